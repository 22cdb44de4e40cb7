/*
 * Receives audio cache service broadcasts for Radio135422; onReceive only copies the activity
 * field to a local and has no effect.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135422AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio135422 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio135422 activity = this.activity;
	}
}
