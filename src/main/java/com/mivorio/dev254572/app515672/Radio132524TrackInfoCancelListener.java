package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Marks the track info dialog as closed when the user backs out of it.
 */
final class Radio132524TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio132524 radio;

    Radio132524TrackInfoCancelListener(Radio132524 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // This is the same reset as the OK listener, so either way out clears the open flag.
        radio.showingTrackInfoFlag = false;
    }
}
