package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the track info button is clicked.
 */
final class Radio135943TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio135943 radio;

    Radio135943TrackInfoOkListener(Radio135943 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
