/*
 * Tells apart the ringtone service's two result broadcasts, set and error, for the Radio132524
 * screen; both branches are empty, so receiving either changes nothing.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132524SetRingtoneReceiver extends BroadcastReceiver {
	final Radio132524 radio;

	public Radio132524SetRingtoneReceiver(Radio132524 activity) {
		radio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
