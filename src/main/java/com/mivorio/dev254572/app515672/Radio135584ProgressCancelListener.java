/*
 * Cancelling its dialog cancels any running trackInfoTask, clears it and radio.pendingTrack, and
 * removes dialog 3; when no task is running, nothing changes.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class Radio135584ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio135584 radio;

    Radio135584ProgressCancelListener(Radio135584 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface arg0) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrack = null;
            radio.removeDialog(3);
        }
    }
}
