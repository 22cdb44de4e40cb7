/*
 * Keeps Radio132080's cacheService set while AudioCacheService is bound and requests the
 * "Radio132080_cache.dat" cache on connect; disconnect nulls the field, which CacheSyncTask checks
 * before use.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio132080CacheServiceConnection
  implements ServiceConnection
{
  final Radio132080 radio;

  Radio132080CacheServiceConnection(Radio132080 radio)
  {
    this.radio = radio;
  }

  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    this.radio.cacheService = ((AudioCacheService)((ServiceBinder)service).getService());
    this.radio.cacheService.requestCache("Radio132080_cache.dat");
  }

  public final void onServiceDisconnected(ComponentName name)
  {
    this.radio.cacheService = null;
  }
}
