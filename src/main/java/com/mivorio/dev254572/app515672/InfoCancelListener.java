/*
 * Clears Radio135865's showingTrackInfo flag whenever the dialog it is attached to is cancelled.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class InfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio135865 radio;

    InfoCancelListener(Radio135865 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface arg0) {
        radio.showingTrackInfo = false;
    }
}
