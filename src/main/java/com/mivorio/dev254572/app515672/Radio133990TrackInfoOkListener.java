package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * OK of the track info dialog: the dialog is no longer showing.
 */
final class Radio133990TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio133990 activity;

    Radio133990TrackInfoOkListener(Radio133990 activity) {
        this.activity = activity;
    }

    /**
     * OK and cancel both lower the flag, whichever way the dialog closes.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
