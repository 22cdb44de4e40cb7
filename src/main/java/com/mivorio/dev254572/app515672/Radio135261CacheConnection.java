/*
 * Binds the activity to the audio cache service: on connect it stores the service, marks audio
 * ready and asks it for its cache file; on disconnect it clears both.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio135261CacheConnection implements ServiceConnection {
	final Radio135261 radio;

	Radio135261CacheConnection(Radio135261 activity) {
		this.radio = activity;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.audioReady = true;

		// Called only after the service reference is stored, since the request goes through it.
		radio.audioCacheService.requestCache("Radio135261_cache.dat");

	}

	public void onServiceDisconnected(ComponentName name) {
		radio.audioReady = false;
		radio.audioCacheService = null;

	}
}
