package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135418AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * Never read here, since onReceive ignores every broadcast it receives.
	 */
	Radio135418 radio;

	/**
	 * Received broadcasts are ignored, so cache state changes do not update this activity.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		// Audio cache broadcasts are not acted upon
	}
}
