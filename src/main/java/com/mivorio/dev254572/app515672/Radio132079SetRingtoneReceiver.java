/*
 * Matches the ringtone service's set and error broadcasts for Radio132079, but both branches are
 * empty, so neither changes the activity.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132079SetRingtoneReceiver extends BroadcastReceiver {
	final Radio132079 radio;

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action)) {
		}
	}

	/**
	 * The activity reference is fixed here and cannot be replaced later.
	 */
	public Radio132079SetRingtoneReceiver(Radio132079 radio) {
		super();
		this.radio = radio;
	}

}
