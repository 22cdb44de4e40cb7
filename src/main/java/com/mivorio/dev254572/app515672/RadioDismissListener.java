/*
 * Clears showingTrackInfo when the dialog is cancelled. As an OnCancelListener it is not called
 * for a plain dismiss.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class RadioDismissListener implements DialogInterface.OnCancelListener {
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }

    RadioDismissListener(Radio135871 radio) {
        this.radio = radio;
    }

    final Radio135871 radio;
}
