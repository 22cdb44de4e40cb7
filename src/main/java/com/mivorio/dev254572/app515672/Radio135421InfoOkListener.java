package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * OK of the track info dialog: the dialog is no longer showing.
 */
final class Radio135421InfoOkListener implements DialogInterface.OnClickListener {
    final Radio135421 activity;

    Radio135421InfoOkListener(Radio135421 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // This is the same reset as on cancel, so either way of closing the dialog clears the
        // flag.
        activity.showingTrackInfo = false;
    }
}
