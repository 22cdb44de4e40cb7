/*
 * Stops the radio's running track-info task when a dialog is cancelled, interrupting it and
 * clearing the task and pending item so a later request starts fresh.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class CancelTrackInfoTaskListener implements DialogInterface.OnCancelListener {
    final Radio135582 radio;

    CancelTrackInfoTaskListener(Radio135582 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task running, a cancel does nothing, so repeated cancels are harmless.
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.trackInfoTask = null;
            this.radio.pendingTrackInfoItem = null;
            // removeDialog discards the managed dialog with id 3, so the next showDialog rebuilds
            // it.
            this.radio.removeDialog(3);
        }
    }
}
