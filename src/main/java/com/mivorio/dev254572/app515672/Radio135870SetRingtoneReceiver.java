/*
 * Receives the ringtone service's broadcasts for the screen it was built with, and tells the two
 * outcomes apart by action: one for a ringtone that was set, one for an error.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135870SetRingtoneReceiver extends BroadcastReceiver {
	final Radio135870 radio;

	public Radio135870SetRingtoneReceiver(Radio135870 radio) {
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
