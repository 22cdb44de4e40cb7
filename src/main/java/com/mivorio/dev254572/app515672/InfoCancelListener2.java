package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Lowers the showing flag when the track info dialog is cancelled.
 */
final class InfoCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio135421 activity;

    InfoCancelListener2(Radio135421 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
