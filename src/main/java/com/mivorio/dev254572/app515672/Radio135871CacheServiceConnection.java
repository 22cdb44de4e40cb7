/*
 * Service connection for the cache service. On bind it stores the service on the Radio135871, sets
 * bindPending and requests a cache file by name. On disconnect it clears bindPending and calls
 * Radio135871.releaseCacheService.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio135871CacheServiceConnection implements ServiceConnection {
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires the binder to be a ServiceBinder whose service is an
        // AudioCacheService.
        this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        this.radio.bindPending = true;
        this.radio.audioCacheService.requestCache("Radio135871_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.radio.bindPending = false;
        Radio135871.releaseCacheService(this.radio);
    }

    Radio135871CacheServiceConnection(Radio135871 radio) {
        this.radio = radio;
    }

    final Radio135871 radio;
}
