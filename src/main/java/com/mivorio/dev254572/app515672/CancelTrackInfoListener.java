package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

// Listener that cancels an in-progress track info fetch.
// Must run on the UI thread.
final class CancelTrackInfoListener implements DialogInterface.OnCancelListener
{
    final Radio135872 radio;

    CancelTrackInfoListener(Radio135872 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // With no task running, cancelling the dialog does nothing; dialog 3 is not removed.
        if(this.radio.trackInfoTask != null)
        {
            // true interrupts the running task as well as stopping its result.
            this.radio.trackInfoTask.cancel(true);
            this.radio.pendingTrackItem = null;
            this.radio.trackInfoTask = null;
            this.radio.removeDialog(3);
        }
    }
}
