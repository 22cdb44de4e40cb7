/*
 * Listens for the two result broadcasts of the ringtone-setting service and keeps the activity it
 * was built with; receipt compares the action only and changes no state.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio131802SetRingtoneReceiver extends BroadcastReceiver {
    final Radio131802 radio;

    public Radio131802SetRingtoneReceiver(Radio131802 radio) {
        super();
        this.radio = radio;
    }

    public void onReceive(Context context, Intent intent) {
        // getAction may return null, and equals on the constant then yields false.
        String action = intent.getAction();
        // Both results are received without further handling.
        if(!"com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action);
        }
    }
}
