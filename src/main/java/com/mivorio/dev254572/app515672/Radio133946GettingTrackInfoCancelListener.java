package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog stops the running fetch and forgets its item.
 */
final class Radio133946GettingTrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio133946 radio;

    Radio133946GettingTrackInfoCancelListener(Radio133946 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            radio.pendingTask = null;
        }
        radio.pendingItem = null;
        radio.removeDialog(3);
    }
}
