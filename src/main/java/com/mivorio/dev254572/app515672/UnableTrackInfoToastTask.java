package com.mivorio.dev254572.app515672;

import android.widget.Toast;

// runnable that reports that the track info could not be loaded
final class UnableTrackInfoToastTask implements Runnable {
    final Radio132077 radio;

    UnableTrackInfoToastTask(Radio132077 radio) {
        this.radio = radio;
    }

    /**
     * Dialog 3 is removed before the toast, so no track info dialog is shown on failure.
     */
    @Override
    public final void run() {
        // dismiss the "getting" dialog
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
