/*
 * Distinguishes the ringtone service's set and error broadcasts for the Radio133944 screen; both
 * branches are empty, so receiving either one changes nothing on the screen.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio133944SetRingtoneReceiver extends BroadcastReceiver {

    final Radio133944 activity;

    public Radio133944SetRingtoneReceiver(Radio133944 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
