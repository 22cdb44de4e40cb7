/*
 * Receiver holding a Radio132518 for ringtone-service broadcasts; onReceive compares the action
 * with RINGTONE_SET and ERROR but alters no state for either.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132518SetRingtoneReceiver extends BroadcastReceiver {
    final Radio132518 host;

    public Radio132518SetRingtoneReceiver(Radio132518 radio) {
        host = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action);
        }
    }
}
