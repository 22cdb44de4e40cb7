/*
 * Cancelling the dialog it is set on clears Radio135583.showingTrackInfo, which
 * TrackInfoErrorRunnable sets before showing dialog 2.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class Radio135583ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio135583 radio;

    Radio135583ResetFlagOnCancelListener(Radio135583 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
