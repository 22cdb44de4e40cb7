package com.mivorio.dev254572.app515672;

import android.widget.Toast;

/**
 * Toast runnable shown when track info cannot be retrieved.
 * Displays a message to the user indicating that track
 * information is unavailable.
 */
final class UnableToGetInfoToastRunnable implements Runnable {
    
    final Radio135416 radio;
    
    // Store radio reference for dialog management
    UnableToGetInfoToastRunnable(Radio135416 host) {
        this.radio = host;
    }
    
    // Remove the progress dialog and show the error message
    @Override
    public final void run() {
        // The loading dialog is removed before the toast, so the toast does not appear under it.
        radio.removeDialog(3);
        Toast.makeText(
                radio,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
