/*
 * Binds Radio135421 to the audio cache service: on connect it stores the service, sets bindingDone
 * and asks it for this screen's cache file; on disconnect both are cleared so callers see no
 * service.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to AudioCacheService: keeps the service and asks it for this station's cache file.
 */
final class Radio135421CacheConnection implements ServiceConnection {
    final Radio135421 activity;

    Radio135421CacheConnection(Radio135421 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.bindingDone = true;
        // Requested on each connection, so a rebind after a disconnect asks for the same cache
        // file again.
        activity.audioCacheService.requestCache("Radio135421_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.bindingDone = false;
        activity.audioCacheService = null;
    }
}
