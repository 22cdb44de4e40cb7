package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
* Binds the audio cache service of the Radio135953 screen and has it load the station's cache.
*/
final class Radio135953PlaylistConnection implements ServiceConnection {
  final Radio135953 radio;

  Radio135953PlaylistConnection(Radio135953 radio) {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName className, IBinder service) {
    radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    // The cache is requested on every connect, a reconnect after a service restart included.
    radio.audioCacheService.requestCache("Radio135953_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName className) {
    // Nulled so a lost service is not called through the old reference.
    radio.audioCacheService = null;
  }
}
