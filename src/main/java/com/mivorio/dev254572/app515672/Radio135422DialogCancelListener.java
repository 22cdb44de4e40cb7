/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class Radio135422DialogCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio135422 radio;

    Radio135422DialogCancelListener(Radio135422 radio1)
    {
        radio = radio1;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }
}
