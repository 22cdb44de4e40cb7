package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Marks the track info dialog as closed when the user backs out of it.
 */
final class Radio132523TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio132523 radio;

    Radio132523TrackInfoCancelListener(Radio132523 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling and clicking OK both leave showingTrackInfo false.
        radio.showingTrackInfo = false;
    }
}
