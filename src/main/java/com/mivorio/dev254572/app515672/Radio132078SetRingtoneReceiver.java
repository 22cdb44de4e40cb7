/*
 * Matches the ringtone service's set and error broadcasts for Radio132078, but both branches are
 * empty, so neither broadcast changes the activity.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132078SetRingtoneReceiver extends BroadcastReceiver {
	final Radio132078 activity;

	public Radio132078SetRingtoneReceiver(Radio132078 param) {
		activity = param;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {
			
		} else if ("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action)) {
			
		}
	}
}
