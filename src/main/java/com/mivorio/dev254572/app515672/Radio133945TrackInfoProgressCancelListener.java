package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog stops the running fetch and forgets its item.
 */
final class Radio133945TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio133945 radio;

    Radio133945TrackInfoProgressCancelListener(Radio133945 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.metadataTask != null) {
            // cancel(true) may interrupt the worker thread. Setting the field to null stops a
            // second cancel on a finished task.
            radio.metadataTask.cancel(true);
            radio.metadataTask = null;
        }
        // This is cleared even when no task was running, so a stale item is never shown later.
        radio.pendingTrackItem = null;
        radio.removeDialog(3);
    }
}
