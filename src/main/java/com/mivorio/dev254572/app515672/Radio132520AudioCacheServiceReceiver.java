/*
 * onReceive ignores every intent, and the radio field is not assigned in this class.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for messages sent by the AudioCacheService.
 */
public class Radio132520AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio132520 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
