package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Marks the track info dialog as closed when the user backs out of it.
 */
final class Radio133945TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio133945 radio;

    Radio133945TrackInfoCancelListener(Radio133945 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Backing out and the OK button both clear the flag set when dialog 2 opens.
        radio.showingTrackInfo = false;
    }
}
