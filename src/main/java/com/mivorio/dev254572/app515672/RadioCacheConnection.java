/*
 * Connects Radio133990 to the audio cache service. On connect it stores the service, marks media
 * ready and requests this station's cache file. On disconnect it clears both.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to AudioCacheService: keeps the service and asks it for this station's cache file.
 */
final class RadioCacheConnection implements ServiceConnection {
    final Radio133990 activity;

    RadioCacheConnection(Radio133990 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        // mediaReady follows the connection: it is set here and cleared on disconnect.
        activity.mediaReady = true;
        activity.audioCacheService.requestCache("Radio133990_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.mediaReady = false;
        activity.audioCacheService = null;
    }
}
