/*
 * Listens for the ringtone service's success and error broadcasts and ignores both, so receiving
 * them has no visible effect. The activity reference kept by the constructor is never read in
 * onReceive.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the SetRingtoneService.
 */
public class Radio135261SetRingtoneReceiver extends BroadcastReceiver {
    
    final Radio135261 radio;
    
    public Radio135261SetRingtoneReceiver(final Radio135261 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        String action = intent.getAction();
        
        if ("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do.
        }
        else if ("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to do.
        }
    }
}
