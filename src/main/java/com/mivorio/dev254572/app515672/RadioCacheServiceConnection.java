/*
 * Holds Radio135865's cache service reference. On connect it takes the service from the binder and
 * requests its named cache file. On disconnect it drops the reference. No bound flag is kept here.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheServiceConnection implements ServiceConnection {
    final Radio135865 radio;

    RadioCacheServiceConnection(Radio135865 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName arg0, IBinder arg1) {
        radio.cacheService = (AudioCacheService) ((ServiceBinder) arg1).getService();

        radio.cacheService.requestCache("Radio135865_cache.dat");

    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {

        radio.cacheService = null;

    }
}
