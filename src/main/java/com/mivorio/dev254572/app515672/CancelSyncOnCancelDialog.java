package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

// cancels the track info task when the "getting" dialog is cancelled
final class CancelSyncOnCancelDialog implements DialogInterface.OnCancelListener {
    final Radio132078 radio;

    CancelSyncOnCancelDialog(Radio132078 radio) {
        this.radio = radio;
    }

    /**
     * Cancelling stops the task with interruption, saves the scroll position, resets the state and
     * removes dialog 3. Without a task, nothing happens.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        // if there is a task (presumably getting)
        if (radio.trackInfoTask != null) {
            // cancel the task
            radio.trackInfoTask.cancel(true);
            // save positions
            radio.trackInfoScrollY = 0;
            // reset the track info state
            radio.trackInfoTask = null;
            radio.pendingTrackItem = null;
            // remove the cancel dialog
            radio.removeDialog(3);
        }
    }
}
