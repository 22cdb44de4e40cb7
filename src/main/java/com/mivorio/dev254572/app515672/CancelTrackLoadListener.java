/*
 * When its dialog is cancelled and a track-info task exists, cancels that task with interruption
 * allowed, hides the progress, resets the track info and removes dialog 3. With no task it does
 * nothing.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class CancelTrackLoadListener implements DialogInterface.OnCancelListener {
    public final void onCancel(DialogInterface dialog) {
        if(this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            Radio135871.hideTrackInfoProgress(this.radio);
            Radio135871.resetTrackInfo(this.radio);
            this.radio.removeDialog(3);
        }

    }

    CancelTrackLoadListener(Radio135871 radio) {
        this.radio = radio;
    }

    final Radio135871 radio;
}
