/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, for example by the back key.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class Radio135584TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio135584 radio;

    Radio135584TrackInfoCancelListener(Radio135584 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface arg0) {
        radio.showingTrackInfo = false;
    }
}
