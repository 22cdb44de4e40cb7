/*
 * Connects a Radio132524 screen to the cache service and asks it on connect to load this station's
 * cache file. The bound flag and the service field are set together, and both are cleared on
 * disconnect.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it to load this station's cache file.
 */
final class Radio132524CacheServiceConnection implements ServiceConnection {
    final Radio132524 radio;

    Radio132524CacheServiceConnection(Radio132524 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheServiceBound = true;
        radio.cacheService.requestCache("Radio132524_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        radio.cacheService = null;
    }
}
