/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, for example by the back key.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class Radio135585TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio135585 radio;

    Radio135585TrackInfoCancelListener(Radio135585 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface arg0) {
        radio.showingTrackInfo = false;
    }
}
