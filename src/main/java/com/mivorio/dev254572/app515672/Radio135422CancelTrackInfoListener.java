/*
 * When its dialog is cancelled and a track-info task is pending, cancels that task with
 * interruption allowed, clears the pending task and item, and removes dialog 3; otherwise it does
 * nothing.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class Radio135422CancelTrackInfoListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio135422 radio;

    Radio135422CancelTrackInfoListener(Radio135422 radio1)
    {
        radio = radio1;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        if (radio.pendingTask != null)
        {
        	radio.pendingTask.cancel(true);
            radio.pendingTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
