/*
 * Hands the bound audio cache service to the Radio135942 screen. On connect it stores it in
 * cacheService, sets ready and requests the screen's cache file. On disconnect it clears ready and
 * cacheService together.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio135942CacheServiceConnection implements ServiceConnection
{	final Radio135942 radio;
	
	Radio135942CacheServiceConnection(Radio135942 radio)
	{	this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{	ServiceBinder binder = (ServiceBinder)service;
		this.radio.cacheService = (AudioCacheService)binder.getService();
		this.radio.ready = true;
		this.radio.cacheService.requestCache("Radio135942_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className)
	{	this.radio.ready = false;
		this.radio.cacheService = null;
	}
	
	
}
