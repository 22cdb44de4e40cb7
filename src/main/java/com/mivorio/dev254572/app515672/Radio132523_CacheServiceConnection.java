/*
 * Connects a Radio132523 screen to the cache service. On connect it stores the service and asks it
 * to load this station's cache file. On disconnect it sets the field back to null, and code that
 * reads the field, such as the playlist task, then skips its work.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it to load this station's cache file.
 */
final class Radio132523_CacheServiceConnection implements ServiceConnection {
    final Radio132523 radio;

    Radio132523_CacheServiceConnection(Radio132523 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.audioCacheService.requestCache("Radio132523_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.audioCacheService = null;
    }
}
