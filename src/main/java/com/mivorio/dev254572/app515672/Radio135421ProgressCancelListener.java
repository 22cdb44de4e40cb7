package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog stops the lookup and forgets its item.
 */
final class Radio135421ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio135421 activity;

    Radio135421ProgressCancelListener(Radio135421 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            activity.infoTask = null;
        }
        activity.pendingTrackItem = null;
        activity.removeDialog(3);
    }
}
