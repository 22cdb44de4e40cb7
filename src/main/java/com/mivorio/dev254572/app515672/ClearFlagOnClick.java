package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

// clears the track info flag when the dialog button is clicked
final class ClearFlagOnClick implements DialogInterface.OnClickListener {
    final Radio132077 radio;

    ClearFlagOnClick(Radio132077 radio) {
        this.radio = radio;
    }

    /**
     * Every button of the dialog clears the flag, whichever value which holds.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
