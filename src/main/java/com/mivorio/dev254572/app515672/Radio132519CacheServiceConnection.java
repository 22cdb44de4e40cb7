package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds Radio132519's AudioCacheService while it is bound and asks it for the station's cache
 * file.
 */
final class Radio132519CacheServiceConnection
  implements ServiceConnection
{
  final Radio132519 radio;

  Radio132519CacheServiceConnection(Radio132519 radio)
  {
    this.radio = radio;
  }

  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    // The binder is cast to ServiceBinder, so this connection works only with a service that
    // returns one.
    this.radio.cacheService = ((AudioCacheService)((ServiceBinder)service).getService());
    // The cache is requested right after binding, under this station's own file name.
    this.radio.cacheService.requestCache("Radio132519_cache.dat");
  }

  public final void onServiceDisconnected(ComponentName name)
  {
    this.radio.cacheService = null;
  }
}
