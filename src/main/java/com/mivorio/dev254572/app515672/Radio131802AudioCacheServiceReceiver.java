package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio131802AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio131802 radio;

    /**
     * Ignores all cache broadcasts.
     */
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling on this screen.
    }
}
