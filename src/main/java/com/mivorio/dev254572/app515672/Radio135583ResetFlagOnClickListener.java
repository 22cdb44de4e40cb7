/*
 * Clicking any button of the dialog it is set on clears Radio135583.showingTrackInfo, the same
 * reset its cancel listener performs.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class Radio135583ResetFlagOnClickListener implements DialogInterface.OnClickListener {
    final Radio135583 radio;

    Radio135583ResetFlagOnClickListener(Radio135583 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
