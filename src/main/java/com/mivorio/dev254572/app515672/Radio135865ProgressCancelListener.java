/*
 * Cancel listener for the track-info progress dialog: a pending info task is cancelled with
 * interruption, the task and pending item are cleared, and dialog 3 is removed. With no task,
 * nothing happens.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class Radio135865ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio135865 radio;

    Radio135865ProgressCancelListener(Radio135865 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface arg0) {
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }
}
