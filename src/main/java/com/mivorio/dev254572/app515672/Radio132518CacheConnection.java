package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds Radio132518's AudioCacheService while it is bound and asks it for the station's cache
 * file.
 */
final class Radio132518CacheConnection
  implements ServiceConnection
{
  final Radio132518 radio;

  Radio132518CacheConnection(Radio132518 radio)
  {
    this.radio = radio;
  }

  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    // The binder must be a ServiceBinder wrapping an AudioCacheService, or the cast throws.
    this.radio.audioCacheService = ((AudioCacheService)((ServiceBinder)service).getService());
    // The cache is requested again on every reconnection.
    this.radio.audioCacheService.requestCache("Radio132518_cache.dat");
  }

  public final void onServiceDisconnected(ComponentName name)
  {
    // Unlike the audio connection, this reference is cleared on disconnect.
    this.radio.audioCacheService = null;
  }
}
