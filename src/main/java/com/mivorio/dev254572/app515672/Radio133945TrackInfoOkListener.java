package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Marks the track info dialog as closed when its button is clicked.
 */
final class Radio133945TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio133945 radio;

    Radio133945TrackInfoOkListener(Radio133945 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Every button index clears the flag, because which is not checked.
        radio.showingTrackInfo = false;
    }
}
