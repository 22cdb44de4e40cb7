/*
 * Receiver for the RINGTONE_SET and ERROR actions of SetRingtoneService. Both branches are empty,
 * so any broadcast leaves the held Radio135871 unchanged.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135871SetRingtoneReceiver extends BroadcastReceiver {
	final Radio135871 radio;

	public Radio135871SetRingtoneReceiver(Radio135871 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
