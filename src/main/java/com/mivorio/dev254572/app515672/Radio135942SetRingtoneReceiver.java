/*
 * Receives broadcasts from the ringtone setting service. onReceive reads the action and compares
 * it with the RINGTONE_SET and ERROR actions, but changes nothing on the screen for either.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcast Intents from {@link SetRingtoneService}.
 */
public class Radio135942SetRingtoneReceiver extends BroadcastReceiver {
    final Radio135942 radio;

    public Radio135942SetRingtoneReceiver(Radio135942 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action);
        }
    }
}
