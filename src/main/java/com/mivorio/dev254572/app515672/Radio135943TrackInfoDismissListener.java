package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the track info dialog is cancelled.
 */
final class Radio135943TrackInfoDismissListener implements DialogInterface.OnCancelListener {
    final Radio135943 radio;

    Radio135943TrackInfoDismissListener(Radio135943 radio) {
        this.radio = radio;
    }

    /**
     * Cancelling clears showingTrackInfo just as the button does, so both ways of closing reset
     * it.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
