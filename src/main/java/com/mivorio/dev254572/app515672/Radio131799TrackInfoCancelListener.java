/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class Radio131799TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio131799 activity;

    Radio131799TrackInfoCancelListener(Radio131799 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
