package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio cache service of the Radio135943 screen and has it load the station's cache.
 */
final class Radio135943AudioCacheServiceConnection implements ServiceConnection {
    final Radio135943 radio;

    Radio135943AudioCacheServiceConnection(Radio135943 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // No ready flag is kept for this screen; a null audioCacheService is the only sign that
        // the service is unbound.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.audioCacheService.requestCache("Radio135943_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.audioCacheService = null;
    }
}
