/*
 * Receives ringtone-service broadcasts for the Radio135584 activity passed in at construction. The
 * action is compared with the ringtone-set and error actions, but both branches are empty, so no
 * broadcast changes anything.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135584SetRingtoneReceiver extends BroadcastReceiver {
	final Radio135584 activity;
	public Radio135584SetRingtoneReceiver(Radio135584 radio135584) {
		this.activity = radio135584;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
