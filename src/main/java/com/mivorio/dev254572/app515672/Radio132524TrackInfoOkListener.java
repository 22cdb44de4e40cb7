package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Marks the track info dialog as closed when its button is clicked.
 */
final class Radio132524TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio132524 radio;

    Radio132524TrackInfoOkListener(Radio132524 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button press counts as closing, because the which argument is not checked.
        radio.showingTrackInfoFlag = false;
    }
}
