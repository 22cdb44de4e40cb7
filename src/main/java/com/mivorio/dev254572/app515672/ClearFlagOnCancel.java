package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

// clears the track info flag when the dialog is cancelled
final class ClearFlagOnCancel implements DialogInterface.OnCancelListener {
    final Radio132077 radio;

    ClearFlagOnCancel(Radio132077 radio) {
        this.radio = radio;
    }

    /**
     * Cancelling the dialog counts as closing it, so the showing flag is cleared here as well as
     * on click.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
