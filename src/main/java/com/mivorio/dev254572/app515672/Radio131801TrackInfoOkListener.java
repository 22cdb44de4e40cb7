package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * The OK button of the track info dialog: removes the dialog, so it is built afresh next time,
 * and clears the showing flag.
 */
final class Radio131801TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio131801 activity;

    Radio131801TrackInfoOkListener(Radio131801 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(2);
        // This is cleared here and on cancel, so the flag is false whenever dialog 2 has been
        // closed.
        activity.showingTrackInfo = false;
    }
}
