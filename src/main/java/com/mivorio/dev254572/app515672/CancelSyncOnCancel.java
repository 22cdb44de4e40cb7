package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

// cancels the track info task when the "getting" dialog is cancelled
final class CancelSyncOnCancel implements DialogInterface.OnCancelListener {
    final Radio132077 radio;

    CancelSyncOnCancel(Radio132077 radio) {
        this.radio = radio;
    }

    /**
     * Without a task there is nothing to cancel, so the dialog is left to close by itself.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            // cancel the task
            radio.trackInfoTask.cancel(true);
            // save positions
            radio.trackInfoScrollY = 0;
            // reset the track info state
            radio.trackInfoTask = null;
            radio.gettingTrackInfo = null;
            // remove the cancel dialog
            radio.removeDialog(3);
        }
    }
}
