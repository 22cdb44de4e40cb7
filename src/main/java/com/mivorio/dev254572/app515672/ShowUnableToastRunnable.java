/*
 * Removes dialog 3 and then shows a long toast with the unable_to_get_track_info string, using the
 * activity as its context.
 */
package com.mivorio.dev254572.app515672;

import android.widget.Toast;

final class ShowUnableToastRunnable implements Runnable {
    final Radio131800 activity;

    ShowUnableToastRunnable(Radio131800 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
