/*
 * Runs on the screen's thread to close dialog 3 and show a long toast saying the track info could
 * not be fetched.
 */
package com.mivorio.dev254572.app515672;

import android.widget.Toast;

final class Radio135871TrackInfoErrorRunnable implements Runnable {
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Radio135871TrackInfoErrorRunnable(Radio135871 radio) {
        this.radio = radio;
    }

    final Radio135871 radio;
}
