package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Cancel listener for the loading progress dialog.
 * Stops the background track info task when the user
 * cancels the dialog and resets the track info state.
 */
final class Radio135416TaskCancelListener implements DialogInterface.OnCancelListener {
    
    final Radio135416 radio;
    
    // Store the radio reference for later use
    Radio135416TaskCancelListener(Radio135416 host) {
        this.radio = host;
    }
    
    // Cancel the async task and reset state on dialog cancellation
    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no loader set, nothing is reset and dialog 3 is only closed by the cancel itself.
        if (radio.trackInfoLoader != null) {
            // The interrupt flag is true, so a load already running is interrupted and not left to
            // finish in the background.
            radio.trackInfoLoader.cancel(true);
            radio.trackInfoLoader = null;
            radio.pendingTrackItem = null;

            // removeDialog discards the managed dialog, so the next showDialog(3) creates it anew.
            radio.removeDialog(3);
        }
    }
}
