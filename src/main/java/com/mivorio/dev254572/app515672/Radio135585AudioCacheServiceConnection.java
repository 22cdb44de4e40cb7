/*
 * Tracks the binding to the audio cache service. On connect it unwraps the binder, stores the
 * service and the bound flag on the activity, and requests the cache file. On disconnect it clears
 * both.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio135585AudioCacheServiceConnection implements ServiceConnection {
    final Radio135585 radio;

    Radio135585AudioCacheServiceConnection(Radio135585 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName arg0, IBinder arg1) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService; otherwise the
        // casts throw ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) arg1).getService();
        // Set on connect and cleared on disconnect.
        radio.cacheServiceBound = true;

        radio.audioCacheService.requestCache("Radio135585_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        radio.cacheServiceBound = false;

        radio.audioCacheService = null;

    }
}
