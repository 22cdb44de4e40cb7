/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog it is attached to is
 * clicked. The button index is ignored.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class Radio135584TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio135584 radio;

    Radio135584TrackInfoOkListener(Radio135584 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
        radio.showingTrackInfo = false;
    }
}
