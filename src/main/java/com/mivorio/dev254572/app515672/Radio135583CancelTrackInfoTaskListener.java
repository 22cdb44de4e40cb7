/*
 * Cancelling the dialog it is set on cancels any running fetchTask, clears that task and
 * pendingItem on Radio135583, and removes dialog 3; with no task running, it changes nothing.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class Radio135583CancelTrackInfoTaskListener implements DialogInterface.OnCancelListener {
    final Radio135583 radio;

    Radio135583CancelTrackInfoTaskListener(Radio135583 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.fetchTask != null) {
            this.radio.fetchTask.cancel(true);
            this.radio.fetchTask = null;
            this.radio.pendingItem = null;
            this.radio.removeDialog(3);
        }
    }
}
