package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it to load this screen's own cache file.
 */
final class Radio132080CacheServiceConnection
  implements ServiceConnection
{
  final Radio132080 radio;

  Radio132080CacheServiceConnection(Radio132080 paramRadio132080)
  {
    this.radio = paramRadio132080;
  }

  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The binder must be a ServiceBinder wrapping an AudioCacheService, or this cast throws.
    this.radio.cacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    this.radio.cacheService.requestCache("Radio132080_cache.dat");
  }

  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.radio.cacheService = null;
  }
}
