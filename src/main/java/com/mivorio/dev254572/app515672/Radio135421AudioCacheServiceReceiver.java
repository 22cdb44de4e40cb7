/*
 * Receives audio cache service broadcasts for Radio135421; onReceive only reads the activity
 * field, so no broadcast changes the screen.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135421AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio135421 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		@SuppressWarnings("unused")
		final Radio135421 la = activity;
	}

}
