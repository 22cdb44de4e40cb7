package com.mivorio.dev254572.app515672;

import android.widget.Toast;

// Runnable posted when the track info dialog has no item to show.
final class MissingItemRunnable implements Runnable
{
    final Radio135942 radio;

    MissingItemRunnable(Radio135942 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        // The progress dialog is removed first, so the screen is not left waiting on a lookup that
        // has no item.
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
