package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog stops the running lookup and forgets its item.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio131799 activity;

    ProgressCancelListener(Radio131799 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // cancel(true) lets the running lookup be interrupted. Clearing the field marks that no
        // lookup is running.
        if (activity.trackInfoLoadTask != null) {
            activity.trackInfoLoadTask.cancel(true);
            activity.trackInfoLoadTask = null;
        }
        // The item is forgotten even when no lookup was running.
        activity.pendingTrackInfoItem = null;
        activity.removeDialog(Radio131799.TRACK_INFO_PROGRESS_DIALOG);
    }
}
