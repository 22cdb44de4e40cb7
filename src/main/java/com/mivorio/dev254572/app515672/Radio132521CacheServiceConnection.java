/*
 * Connects Radio132521 to the audio cache service. On connect it stores the service, sets isBound
 * and at once calls requestCache with Radio132521_cache.dat; on disconnect it clears both.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio132521CacheServiceConnection implements ServiceConnection {
	final Radio132521 radio;

	Radio132521CacheServiceConnection(Radio132521 host) {
		radio = host;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		radio.isBound = true;
		radio.audioCacheService.requestCache("Radio132521_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		radio.isBound = false;
		radio.audioCacheService = null;
	}
}
