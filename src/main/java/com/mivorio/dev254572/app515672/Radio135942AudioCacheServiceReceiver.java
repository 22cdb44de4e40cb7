/*
 * Broadcast receiver with an empty onReceive, so every intent delivered to it is ignored.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135942AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio135942 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
