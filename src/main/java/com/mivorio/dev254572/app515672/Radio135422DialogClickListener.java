/*
 * Clears the activity's showingTrackInfo flag when any dialog button is clicked; the button index
 * is ignored.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class Radio135422DialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final Radio135422 radio;

    Radio135422DialogClickListener(Radio135422 radio1)
    {
        radio = radio1;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }
}
