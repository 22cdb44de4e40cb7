package com.mivorio.dev254572.app515672;

import android.widget.Toast;

/**
 * No item to look up: the "getting track info" dialog goes and a toast says so.
 */
final class NullItemHandler implements Runnable {
    final Radio131799 activity;

    NullItemHandler(Radio131799 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The dialog is removed by its named constant, then the failure is shown as a long toast.
        activity.removeDialog(Radio131799.TRACK_INFO_PROGRESS_DIALOG);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
