/*
 * Listens for the ringtone service's broadcasts while holding the Radio132520 host. onReceive
 * reads the intent's action and compares it with the ringtone-set and error action strings, and
 * updates nothing on the host.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for messages sent by the SetRingtoneService.
 */
public class Radio132520SetRingtoneReceiver extends BroadcastReceiver {
	final Radio132520 radio;

	public Radio132520SetRingtoneReceiver(Radio132520 radio) {
		super();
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
