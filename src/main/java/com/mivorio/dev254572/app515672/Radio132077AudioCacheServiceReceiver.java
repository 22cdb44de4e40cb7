/*
 * Holds a Radio132077 field and ignores every intent it receives, leaving all state unchanged.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132077AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio132077 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
