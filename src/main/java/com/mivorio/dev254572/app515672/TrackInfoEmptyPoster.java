/*
 * Closes dialog 3 of the Radio135584 screen, then shows a long toast with the "unable to get track
 * info" message.
 */
package com.mivorio.dev254572.app515672;

import android.widget.Toast;

final class TrackInfoEmptyPoster implements Runnable {
    final Radio135584 radio;

    TrackInfoEmptyPoster(Radio135584 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
