/*
 * Keeps the Radio133946 activity's cache service reference in step with the binding.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it to load this station's cache file.
 */
final class Radio133946AudioCacheServiceConnection implements ServiceConnection {
    final Radio133946 radio;

    Radio133946AudioCacheServiceConnection(Radio133946 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, and requestCache follows at once, so the station's
        // cache file is requested on each connect.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.audioCacheService.requestCache("Radio133946_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.audioCacheService = null;
    }
}
