/*
 * Receives ringtone service broadcasts for Radio135421; it reads the action and compares it with
 * the ringtone-set and error actions, but neither comparison changes state or touches the
 * activity.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135421SetRingtoneReceiver extends BroadcastReceiver {

	final Radio135421 activity;
	
	public Radio135421SetRingtoneReceiver(Radio135421 in) {
		super();
		activity = in;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (!"com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action);
		}
	}
	
}
