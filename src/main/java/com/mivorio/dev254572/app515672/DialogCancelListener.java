/*
 * On cancel, clears the activity's showingTrackInfo flag, the same state DialogClickListener
 * resets on a button click.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio131800 activity;

    DialogCancelListener(Radio131800 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
