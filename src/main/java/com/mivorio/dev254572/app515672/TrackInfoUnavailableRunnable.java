package com.mivorio.dev254572.app515672;

import android.widget.Toast;

/**
 * Closes the progress dialog and tells the user that track info could not be had.
 */
final class TrackInfoUnavailableRunnable implements Runnable {
    final Radio133944 radio;

    TrackInfoUnavailableRunnable(Radio133944 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // The dialog is removed before the toast, and the next showDialog(3) rebuilds it from
        // scratch.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
