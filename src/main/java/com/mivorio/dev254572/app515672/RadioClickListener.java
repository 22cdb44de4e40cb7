/*
 * Clears showingTrackInfo on any click in the dialog it is attached to, whichever button which
 * names.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class RadioClickListener implements DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }

    RadioClickListener(Radio135871 radio) {
        this.radio = radio;
    }

    final Radio135871 radio;
}
