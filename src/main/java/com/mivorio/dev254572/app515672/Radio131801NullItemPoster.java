package com.mivorio.dev254572.app515672;

import android.widget.Toast;

/**
 * Removes the "getting track info" dialog and tells the user there is no track info.
 */
final class Radio131801NullItemPoster implements Runnable {
    final Radio131801 activity;

    Radio131801NullItemPoster(Radio131801 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Id 3 is the progress dialog that the cancel listener and the track info poster also
        // remove.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
