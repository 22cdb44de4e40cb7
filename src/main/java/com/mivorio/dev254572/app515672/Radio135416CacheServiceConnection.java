package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the AudioCacheService and asks it for this activity's cache file once
 * connected.
 */
final class Radio135416CacheServiceConnection implements ServiceConnection {
    
    final Radio135416 radio;
    
    // Store the radio reference for later use
    Radio135416CacheServiceConnection(Radio135416 host) {
        this.radio = host;
    }
    
    // Store the service reference and pass it the cache file name
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The service reference is stored before requestCache is called, so it can be used right
        // away.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheServiceBound = true;
        // The cache file name is fixed per activity class, so every instance of this activity
        // shares one cache file.
        radio.audioCacheService.requestCache("Radio135416_cache.dat");
    }
    
    // Mark the service as unbound and release the cache
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Both fields are cleared, so later work sees no service. CacheSyncTask skips all cache
        // work while audioCacheService is null.
        radio.cacheServiceBound = false;
        // The cache is released on an unexpected disconnect, because the service reference is no
        // longer valid.
        radio.audioCacheService = null;

    }
}
