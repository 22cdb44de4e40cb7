/*
 * Tracks the cache service binding for the activity: the field is set from the binder on connect
 * and reset to null on disconnect, so readers must null-check it.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it to load this station's cache file.
 */
final class Radio131802RadioCacheServiceConnection implements ServiceConnection {
    final Radio131802 activity;

    Radio131802RadioCacheServiceConnection(Radio131802 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // A binder that is not a ServiceBinder throws ClassCastException here.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.audioCacheService.requestCache("Radio131802_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.audioCacheService = null;
    }
}
