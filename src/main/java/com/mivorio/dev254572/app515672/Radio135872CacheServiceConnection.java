/*
 * Hands the bound audio cache service to the Radio135872 screen. On connect it stores the service,
 * sets playerReady and requests the screen's own cache file. On disconnect it clears both fields,
 * so they always change together.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio135872CacheServiceConnection implements ServiceConnection
{	final Radio135872 radio;

	Radio135872CacheServiceConnection(Radio135872 radio)
	{	this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{	ServiceBinder binder = (ServiceBinder)service;
		this.radio.audioCacheService = (AudioCacheService)binder.getService();
		this.radio.playerReady = true;
		this.radio.audioCacheService.requestCache("Radio135872_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className)
	{	this.radio.playerReady = false;
		this.radio.audioCacheService = null;
	}
}
