package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog stops the lookup and forgets its item.
 */
final class RadioGetTrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio133990 activity;

    RadioGetTrackInfoCancelListener(Radio133990 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoLoader != null) {
            activity.trackInfoLoader.cancel(true);
            activity.trackInfoLoader = null;
        }
        // The item and the dialog are cleared even when no loader is running, so a cancel always
        // resets this state.
        activity.trackInfoItem = null;
        activity.removeDialog(3);
    }
}
