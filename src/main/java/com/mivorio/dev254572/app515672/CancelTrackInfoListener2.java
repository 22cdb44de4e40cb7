/*
 * Cancel listener that stops the activity's pending track-info work when the dialog is dismissed,
 * clears the shared pending fields and removes dialog 3.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class CancelTrackInfoListener2 implements DialogInterface.OnCancelListener {
    final Radio131800 activity;

    CancelTrackInfoListener2(Radio131800 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // If no task is pending, cancelling does nothing.
        if (activity.pendingTask != null) {
            activity.pendingTask.cancel(true);
            activity.pendingTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }
}
