/*
 * Tracks the binding to the audio cache service: on connect it stores the service taken from the
 * binder, sets audioCacheBound and requests the cache file Radio131801_cache.dat; on disconnect it
 * clears both fields.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio131801CacheServiceConnection implements ServiceConnection {
    final Radio131801 activity;

    Radio131801CacheServiceConnection(Radio131801 activity) {
        this.activity=activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The casts require the binder to be a ServiceBinder whose service is an
        // AudioCacheService.
        activity.audioCacheService=(AudioCacheService)((ServiceBinder)binder).getService();
        activity.audioCacheBound=true;
        activity.audioCacheService.requestCache("Radio131801_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.audioCacheBound=false;
        activity.audioCacheService = null;
    }
}
