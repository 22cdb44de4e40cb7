/*
 * Receives the ringtone service's result broadcasts for the activity; both recognised actions,
 * success and error, have empty branches, so receipt changes no state.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132077SetRingtoneReceiver extends BroadcastReceiver {
    final Radio132077 activity;

    public Radio132077SetRingtoneReceiver(Radio132077 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches neither constant, since equals is called on the string literal.
        String action = intent.getAction();

        if ("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {

        } else if ("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action)) {

        }
    }
}
