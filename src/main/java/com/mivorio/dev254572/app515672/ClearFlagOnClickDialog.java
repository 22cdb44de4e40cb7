package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

// clears the track info flag when the dialog button is clicked
final class ClearFlagOnClickDialog implements DialogInterface.OnClickListener {
    final Radio132078 radio;

    ClearFlagOnClickDialog(Radio132078 radio) {
        this.radio = radio;
    }

    /**
     * The flag is cleared whichever button is pressed.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
