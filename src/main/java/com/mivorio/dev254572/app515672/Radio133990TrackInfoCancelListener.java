/*
 * When a dialog it listens to is cancelled, clears showingTrackInfo on the activity given at
 * construction, the flag the track info listener sets before showing its dialog.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class Radio133990TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio133990 activity;

    Radio133990TrackInfoCancelListener(Radio133990 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
