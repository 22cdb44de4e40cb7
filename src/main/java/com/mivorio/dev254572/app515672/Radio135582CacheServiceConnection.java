/*
 * Links the player activity to the audio cache service: connecting stores the service, sets
 * cacheActive and requests the cache file for this activity, and disconnecting clears both again.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio135582CacheServiceConnection
    implements ServiceConnection
{
    final Radio135582 radio;

    Radio135582CacheServiceConnection(Radio135582 radio1)
    {
        radio = radio1;
    }

    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
    	// The binder must be a ServiceBinder; any other binder type makes this cast throw
    	// ClassCastException.
    	radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheActive = true;
        radio.audioCacheService.requestCache("Radio135582_cache.dat");
    }

    public void onServiceDisconnected(ComponentName componentname)
    {
    	radio.cacheActive = false;
    	radio.audioCacheService = null;
    }
}
