package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

// Cancels the running track info fetch when the "getting track info" dialog is cancelled.
final class GettingInfoCancelListener implements DialogInterface.OnCancelListener
{
    final Radio135942 radio;

    GettingInfoCancelListener(Radio135942 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // Without a running fetch the cancel changes nothing, and no dialog is removed.
        if(this.radio.infoTask != null)
        {
            // The fields are cleared as well, so a late result does not find a pending item.
            this.radio.infoTask.cancel(true);
            this.radio.pendingItem = null;
            this.radio.infoTask = null;
            this.radio.removeDialog(3);
        }
    }
}
