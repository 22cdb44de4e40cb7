/*
 * Broadcast receiver linked to a Radio135865 screen through its activity field; onReceive ignores
 * the context and intent.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135865AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio135865 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
