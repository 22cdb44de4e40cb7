package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for broadcasts from AudioCacheService.
 */
public class Radio135585AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * The receiving activity.
	 */
	Radio135585 radio;

	/**
	 * Handles the broadcasts. Nothing is done with them.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
