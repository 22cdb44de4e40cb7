package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog stops the running task and forgets the pending item,
 * so the saved state no longer reports a fetch in progress.
 */
final class RadioTrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio131802 activity;

    RadioTrackInfoProgressCancelListener(Radio131802 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // cancel(true) lets a task that is already running be interrupted, not only one still
        // waiting.
        if (activity.pendingTask != null) {
            activity.pendingTask.cancel(true);
        }
        // Both fields are cleared even when there was no task, so pendingItem never outlives the
        // dialog.
        activity.pendingTask = null;
        activity.pendingItem = null;
        activity.removeDialog(3);
    }
}
