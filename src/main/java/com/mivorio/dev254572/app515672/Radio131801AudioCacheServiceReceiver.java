/*
 * Receives audio cache broadcasts for a Radio131801 screen but ignores every intent, and never
 * reads its activity field.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio131801AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio131801 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache events need no handling here.
    }
}
