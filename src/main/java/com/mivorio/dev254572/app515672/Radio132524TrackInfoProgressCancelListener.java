package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog stops the running fetch and forgets its item.
 */
final class Radio132524TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio132524 radio;

    Radio132524TrackInfoProgressCancelListener(Radio132524 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            // cancel(true) may interrupt the fetch thread. The field is then nulled so later
            // checks see no task.
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
        }
        // This is cleared even when no task was running.
        radio.pendingItem = null;
        radio.removeDialog(3);
    }
}
