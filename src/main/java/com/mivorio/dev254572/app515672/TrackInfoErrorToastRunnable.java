/*
 * Reports a failed track-info lookup by removing dialog 3 from the radio and showing a long toast
 * with the unable-to-get-track-info message.
 */
package com.mivorio.dev254572.app515672;

import android.widget.Toast;

final class TrackInfoErrorToastRunnable implements Runnable {
    final Radio135582 radio;

    TrackInfoErrorToastRunnable(Radio135582 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
