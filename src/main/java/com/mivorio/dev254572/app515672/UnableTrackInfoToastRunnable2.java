package com.mivorio.dev254572.app515672;

import android.widget.Toast;

// runnable that reports that the track info could not be loaded
final class UnableTrackInfoToastRunnable2 implements Runnable {
    final Radio132078 radio;

    UnableTrackInfoToastRunnable2(Radio132078 radio) {
        this.radio = radio;
    }

    /**
     * Removes the pending dialog first, then reports the failure as a long toast.
     */
    @Override
    public final void run() {
        // dismiss the "getting" dialog
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
