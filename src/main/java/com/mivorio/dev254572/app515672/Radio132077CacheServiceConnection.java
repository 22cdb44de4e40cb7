/*
 * Sets the activity's cacheService field when the binding connects and requests the cache file
 * before any other use. The field is reset to null on disconnect, so readers must check for null.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it to load this station's cache file.
 */
final class Radio132077CacheServiceConnection implements ServiceConnection {
    final Radio132077 activity;

    Radio132077CacheServiceConnection(Radio132077 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Throws ClassCastException if the binder is not a ServiceBinder.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheService.requestCache("Radio132077_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheService = null;
    }
}
