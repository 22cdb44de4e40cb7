package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog removes it and clears the showing flag.
 */
final class Radio131802RadioTrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio131802 activity;

    Radio131802RadioTrackInfoCancelListener(Radio131802 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Dialog 2 is the one the track info listener shows, so it is rebuilt with fresh fields.
        activity.removeDialog(2);
        activity.showingTrackInfo = false;
    }
}
