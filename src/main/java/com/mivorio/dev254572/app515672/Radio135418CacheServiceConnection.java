package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the cache service and loads this screen's cache file.
 */
final class Radio135418CacheServiceConnection implements ServiceConnection {
	final Radio135418 radio;

	Radio135418CacheServiceConnection(Radio135418 radio) {
		this.radio = radio;
	}

	// Called when the connection with the service is established; the binder
	// gives us the service instance.
	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder serviceBinder) {

		// Start bound to the service.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).getService();
		radio.audioBoundFlag = true;

		// Request our cache file.
		radio.audioCacheService.requestCache("Radio135418_cache.dat");

		radio.getPlaybackMode();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		radio.audioBoundFlag = false;

		// Losing the cache service also throws away the cached state held for it.
		radio.audioCacheService = null;

		radio.getPlaybackMode();
	}
}
