/*
 * If an info task is still pending when the dialog is cancelled, this cancels the task
 * (interrupting it if it is running), clears the task and the pending track item, and removes
 * dialog 3.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {
    final Radio135864 radio;

    CancelTaskDialogListener(Radio135864 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface arg0) {
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
