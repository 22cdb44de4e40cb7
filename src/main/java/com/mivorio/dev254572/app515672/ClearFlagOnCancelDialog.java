package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

// clears the track info flag when the dialog is cancelled
final class ClearFlagOnCancelDialog implements DialogInterface.OnCancelListener {
    final Radio132078 radio;

    ClearFlagOnCancelDialog(Radio132078 radio) {
        this.radio = radio;
    }

    /**
     * Cancelling also clears the flag, so the state matches a button click.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
