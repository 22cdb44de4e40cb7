/*
 * Receives ringtone service broadcasts for a Radio131801 screen and distinguishes the RINGTONE_SET
 * and ERROR actions by full string, but neither branch acts on the intent, and any other action is
 * ignored.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio131801SetRingtoneReceiver extends BroadcastReceiver {

    final Radio131801 activity;

    public Radio131801SetRingtoneReceiver(Radio131801 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
