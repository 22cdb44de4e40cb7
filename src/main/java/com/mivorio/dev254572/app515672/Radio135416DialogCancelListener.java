package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Dialog cancel listener for track info dialog.
 * Resets the showing state when the dialog is cancelled.
 */
final class Radio135416DialogCancelListener implements DialogInterface.OnCancelListener {
    
    /**
     * Activity whose showingTrackInfo flag is cleared; a cancel, such as a back press, never
     * reaches the click listener.
     */
    final Radio135416 radio;
    
    // Constructor stores the activity reference
    Radio135416DialogCancelListener(Radio135416 host) {
        this.radio = host;
    }
    
    // Reset showing flag
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Without this reset, cancelling the dialog with back would leave the activity treating
        // the track info as still shown.
        radio.showingTrackInfo = false;
    }
}
