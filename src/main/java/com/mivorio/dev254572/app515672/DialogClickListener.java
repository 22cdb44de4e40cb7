/*
 * Clears the activity's showingTrackInfo flag on any dialog button click; the which argument is
 * ignored, so every button has the same effect.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Radio131800 activity;

    DialogClickListener(Radio131800 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
