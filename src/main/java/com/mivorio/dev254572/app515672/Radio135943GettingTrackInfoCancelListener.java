package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Cancels the running track info fetch when the "getting track info" dialog is cancelled.
 */
final class Radio135943GettingTrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio135943 radio;

    Radio135943GettingTrackInfoCancelListener(Radio135943 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no running loader, cancelling leaves dialog 3 and pendingTrackItem as they are.
        if (radio.trackInfoLoader != null) {
            // With cancel(true), the worker thread may be interrupted.
            radio.trackInfoLoader.cancel(true);
            radio.trackInfoLoader = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }
}
