/*
 * Closes dialog 3 and shows a long toast with the unable-to-get-track-info string, using
 * Radio135583 as the toast's Context.
 */
package com.mivorio.dev254572.app515672;

import android.widget.Toast;

final class Radio135583TrackInfoErrorToastRunnable implements Runnable {
    final Radio135583 radio;

    Radio135583TrackInfoErrorToastRunnable(Radio135583 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
