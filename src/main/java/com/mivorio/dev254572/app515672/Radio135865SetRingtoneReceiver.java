package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver class to receive broadcast info of intents from SetRingtone Service
 *
 */
public class Radio135865SetRingtoneReceiver extends BroadcastReceiver {

    /**
     * Its handler checks the ringtone-set and error actions but does nothing with either.
     */
    final Radio135865 activity;

    /**
     * Constructor for SetRingtoneReceiver
     * @param activity The Activity that is registering itself to receive Intents
     */
    public Radio135865SetRingtoneReceiver(Radio135865 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent incoming) {

        // A null action matches neither constant, since equals is called on the literals.
        String action = incoming.getAction();

        if ("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
