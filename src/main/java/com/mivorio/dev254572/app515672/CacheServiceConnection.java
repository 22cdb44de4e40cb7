/*
 * Keeps Radio135864's link to the cache service. On connect it takes the service from the binder,
 * marks it bound and asks it for the named cache file. On disconnect it clears the flag and the
 * reference.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Radio135864 radio;

    CacheServiceConnection(Radio135864 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName arg0, IBinder arg1) {
        // The cast assumes the binder is a ServiceBinder; any other binder type throws
        // ClassCastException.
        radio.cacheService = (AudioCacheService) ((ServiceBinder) arg1).getService();
        // Set on connect and cleared on disconnect.
        radio.cacheServiceBound = true;

        radio.cacheService.requestCache("Radio135864_cache.dat");

    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        radio.cacheServiceBound = false;

        radio.cacheService = null;

    }
}
