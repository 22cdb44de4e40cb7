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

  Radio132518CacheConnection(Radio132518 paramRadio132518)
  {
    this.radio = paramRadio132518;
  }

  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.radio.audioCacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    this.radio.audioCacheService.requestCache("Radio132518_cache.dat");
  }

  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.radio.audioCacheService = null;
  }
}
