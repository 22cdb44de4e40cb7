package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Click listener for the track info dialog.
 * Resets the showing state when a button is clicked.
 */
final class Radio135416DialogClickListener implements DialogInterface.OnClickListener {
    
    /**
     * Works with the cancel listener, so the flag is cleared whether the dialog ends by a button
     * or by a cancel.
     */
    final Radio135416 radio;
    
    // Store the radio reference
    Radio135416DialogClickListener(Radio135416 host) {
        this.radio = host;
    }
    
    // Handle dialog button clicks — reset showing flag
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag; which button was clicked does not matter.
        radio.showingTrackInfo = false;
    }
}
