/*
 * Broadcast receiver for Radio132078 whose onReceive only copies the activity reference into a
 * local and changes nothing.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132078AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio132078 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio132078 activity = this.activity;
	}
	
}
