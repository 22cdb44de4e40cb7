/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog it is attached to is
 * clicked. The button index is ignored.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class Radio135585TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio135585 radio;

    Radio135585TrackInfoOkListener(Radio135585 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
        radio.showingTrackInfo = false;
    }
}
