/*
 * Receives ringtone-service broadcasts for a Radio132521 screen and sorts them by action into a
 * success branch and an error branch, neither of which changes the screen.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132521SetRingtoneReceiver extends BroadcastReceiver {
    final Radio132521 radio;

    public Radio132521SetRingtoneReceiver(Radio132521 activity) {
        super();
        radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Comparing from the constant side means a null action falls through both branches without
        // throwing.
        if ("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {

        } else if ("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action)) {

        }
    }
}
