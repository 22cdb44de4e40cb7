/*
 * Connects Radio135583 to the audio cache service. Connecting stores the service, sets
 * updatePending and requests this activity's cache file. Disconnecting clears updatePending and
 * sets the service back to null.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio135583CacheServiceConnection implements ServiceConnection {
    final Radio135583 radio;

    Radio135583CacheServiceConnection(Radio135583 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder iBinder) {
        // Throws ClassCastException if the binder is not a ServiceBinder.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.radio.updatePending = true;
        this.radio.audioCacheService.requestCache("Radio135583_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.updatePending = false;
        this.radio.audioCacheService = null;
    }
}
