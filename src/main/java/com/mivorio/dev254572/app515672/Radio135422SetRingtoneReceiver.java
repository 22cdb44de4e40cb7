/*
 * Receives broadcasts from the ringtone-setting service and tells its RINGTONE_SET and ERROR
 * actions apart, but both branches are empty, so neither broadcast changes the activity.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135422SetRingtoneReceiver extends BroadcastReceiver {
	final Radio135422 activity;

	public Radio135422SetRingtoneReceiver(Radio135422 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
