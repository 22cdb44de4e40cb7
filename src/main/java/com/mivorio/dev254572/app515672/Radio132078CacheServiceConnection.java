package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// connection handlers for the cache service
final class Radio132078CacheServiceConnection implements ServiceConnection {
    final Radio132078 radio;

    Radio132078CacheServiceConnection(Radio132078 radio) {
        this.radio = radio;
    }

    /**
     * The ready flag is set before the cache is requested, so it is already true once loading
     * starts.
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // get the service binder
        final ServiceBinder binder = (ServiceBinder) service;
        // get the cache service
        radio.audioCacheService = (AudioCacheService) binder.getService();
        // set the ready flag
        radio.isServiceReady = true;
        // initialize the data
        radio.audioCacheService.requestCache("Radio132078_cache.dat");

    }

    /**
     * The reference is dropped here, so code using audioCacheService has to allow for null after a
     * disconnect.
     */
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // clear the ready flag
        radio.isServiceReady = false;
        // clear the cache state
        radio.audioCacheService = null;

    }
}
