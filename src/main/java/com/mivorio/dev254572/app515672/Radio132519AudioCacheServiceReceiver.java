/*
 * Receiver linked to a Radio132519 through activity; onReceive copies that field to a local and
 * changes nothing else.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132519AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Radio132519 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio132519 activity = this.activity;
	}
	
}
