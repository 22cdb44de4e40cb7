package com.mivorio.dev254572.app515672;

import android.widget.Toast;

/**
 * No item to look up: the "getting track info" dialog goes and a toast says so.
 */
final class Radio135421NullItemPoster implements Runnable {
    final Radio135421 activity;

    Radio135421NullItemPoster(Radio135421 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // This removes dialog 3, the one the progress cancel listener also removes, before the
        // failure toast.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
