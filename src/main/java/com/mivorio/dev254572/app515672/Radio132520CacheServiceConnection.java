/*
 * Tracks Radio132520's binding to the cache service. On connect it stores the service, sets
 * cacheServiceBound and asks for this station's cache file. On disconnect it clears both, so code
 * that reads cacheService must handle null.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds Radio132520's AudioCacheService while it is bound and asks it for the station's cache
 * file.
 */
final class Radio132520CacheServiceConnection
  implements ServiceConnection
{
  final Radio132520 radio;

  Radio132520CacheServiceConnection(Radio132520 radio)
  {
    this.radio = radio;
  }

  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    this.radio.cacheService = ((AudioCacheService)((ServiceBinder)service).getService());
    this.radio.cacheServiceBound = true;
    this.radio.cacheService.requestCache("Radio132520_cache.dat");
  }

  public final void onServiceDisconnected(ComponentName name)
  {
    this.radio.cacheServiceBound = false;
    this.radio.cacheService = null;
  }
}
