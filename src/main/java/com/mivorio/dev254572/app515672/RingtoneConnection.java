/*
 * Stores the bound service in the activity's cacheService field on connect and sets it back to
 * null on disconnect, so users of that field can meet null.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it to load this station's cache file.
 */
final class RingtoneConnection implements ServiceConnection {
    final Radio132076 activity;

    RingtoneConnection(Radio132076 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The casts expect a ServiceBinder wrapping an AudioCacheService; any other binder throws
        // ClassCastException here.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheService.requestCache("Radio132076_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheService = null;
    }
}
