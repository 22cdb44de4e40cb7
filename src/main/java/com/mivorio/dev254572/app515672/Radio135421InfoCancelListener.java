/*
 * Clears Radio135421's showingTrackInfo flag when the dialog it listens to is cancelled, so the
 * activity no longer treats track info as shown.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class Radio135421InfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio135421 activity;

    Radio135421InfoCancelListener(Radio135421 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
