/*
 * Binds Radio132079 to the audio cache service, setting the service and cacheBound on connect and
 * clearing both on disconnect.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio132079CacheServiceConnection
  implements ServiceConnection
{
  final Radio132079 radio;

  Radio132079CacheServiceConnection(Radio132079 radio)
  {
    this.radio = radio;
  }

  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    this.radio.audioCacheService = ((AudioCacheService)((ServiceBinder)service).getService());
    this.radio.cacheBound = true;
    // The request goes through the service just stored above, so it must follow that assignment;
    // the file name is specific to this activity.
    this.radio.audioCacheService.requestCache("Radio132079_cache.dat");
  }

  public final void onServiceDisconnected(ComponentName name)
  {
    this.radio.cacheBound = false;
    this.radio.audioCacheService = null;
  }
}
