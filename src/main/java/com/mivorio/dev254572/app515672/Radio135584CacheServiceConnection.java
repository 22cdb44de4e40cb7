/*
 * Stores the bound AudioCacheService on Radio135584 and requests the Radio135584_cache.dat cache
 * right away. Disconnection nulls the reference, which Radio135584BackgroundTask checks before it
 * touches the cache.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio135584CacheServiceConnection implements ServiceConnection {
    final Radio135584 radio;

    Radio135584CacheServiceConnection(Radio135584 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName arg0, IBinder arg1) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) arg1).getService();
        radio.audioCacheService.requestCache("Radio135584_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        radio.audioCacheService = null;
    }
}
