/*
 * Broadcast receiver tied to a Radio135864 instance; it reads each intent's action and compares it
 * with the ringtone-set and error action names, but neither match changes any state.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135864SetRingtoneReceiver extends BroadcastReceiver {

	final Radio135864 radio;

	public Radio135864SetRingtoneReceiver(Radio135864 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (!"com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action);
		}
	}
}
