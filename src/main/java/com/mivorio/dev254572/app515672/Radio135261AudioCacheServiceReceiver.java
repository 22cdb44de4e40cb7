package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the AudioCacheService.
 */
public class Radio135261AudioCacheServiceReceiver extends BroadcastReceiver {
    
    /**
     * Not set in this class; onReceive ignores every broadcast.
     */
    Radio135261 radio;
    
    /**
     * Every broadcast is accepted and dropped; the radio field is never read here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing to handle.
    }
}
