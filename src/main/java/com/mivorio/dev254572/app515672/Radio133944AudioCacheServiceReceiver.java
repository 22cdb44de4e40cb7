/*
 * Receives the audio cache service's broadcasts for Radio133944; onReceive copies the activity
 * field to a local and null-checks it, and the guarded body is empty, so broadcasts have no
 * effect.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for AudioCacheService
 */
public class Radio133944AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio133944 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio133944 activity = this.activity;
        if (activity != null) {
        }
    }
}
