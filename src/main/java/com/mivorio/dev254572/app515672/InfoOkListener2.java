package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * OK of the track info dialog: the dialog is no longer showing.
 */
final class InfoOkListener2 implements DialogInterface.OnClickListener {
    final Radio135421 activity;

    InfoOkListener2(Radio135421 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
