/*
 * Binds the activity to the audio cache service. On connect it stores the service taken from the
 * ServiceBinder, sets pendingBind and requests the Radio135422_cache.dat cache; on disconnect it
 * clears both.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio135422CacheServiceConnection
    implements ServiceConnection
{

    final Radio135422 radio;

    Radio135422CacheServiceConnection(Radio135422 radio1)
    {
        radio = radio1;
    }

    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
    	// The binder must be a ServiceBinder holding an AudioCacheService, otherwise these casts
    	// throw ClassCastException.
    	radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.pendingBind = true;
        radio.cacheService.requestCache("Radio135422_cache.dat");
    }

    public void onServiceDisconnected(ComponentName componentname)
    {
    	radio.pendingBind = false;
    	radio.cacheService = null;
    }
}
