package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog stops the running task and forgets the pending item,
 * so the saved state no longer reports a fetch in progress.
 */
final class Radio131801ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio131801 activity;

    Radio131801ProgressCancelListener(Radio131801 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.backgroundTask != null) {
            activity.backgroundTask.cancel(true);
        }
        // The task and item are cleared whether or not a task existed, so a repeated cancel finds
        // nothing to stop.
        activity.backgroundTask = null;
        activity.pendingItem = null;
        // removeDialog rather than dismiss, so dialog 3 is built afresh the next time it is shown.
        activity.removeDialog(3);
    }
}
