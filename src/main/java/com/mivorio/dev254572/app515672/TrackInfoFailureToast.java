package com.mivorio.dev254572.app515672;

import android.widget.Toast;

// Runnable shown when track info retrieval fails.
// Must run on the UI thread.
final class TrackInfoFailureToast implements Runnable
{
    final Radio135872 radio;

    TrackInfoFailureToast(Radio135872 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is closed first, so the toast is not left under a spinning dialog.
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
