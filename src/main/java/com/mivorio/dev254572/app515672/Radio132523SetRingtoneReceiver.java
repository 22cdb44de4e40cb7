/*
 * Receives ringtone-service broadcasts for a Radio132523 screen and matches the action against the
 * success and error constants; neither branch changes the screen.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132523SetRingtoneReceiver extends BroadcastReceiver {

    final Radio132523 radio;

    public Radio132523SetRingtoneReceiver(Radio132523 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // With the constant on the left, a null action falls through both branches without
        // throwing.
        if ("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
