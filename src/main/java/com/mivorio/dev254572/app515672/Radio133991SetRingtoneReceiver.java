/*
 * Accepts the ringtone-set and error broadcasts of the ringtone service and takes no action for
 * either. Registering it changes nothing on screen, and onReceive never reads the stored activity
 * reference.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the SetRingtoneService.
 */
public class Radio133991SetRingtoneReceiver extends BroadcastReceiver {
    
    final Radio133991 radio;
    
    public Radio133991SetRingtoneReceiver(final Radio133991 radio) {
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
