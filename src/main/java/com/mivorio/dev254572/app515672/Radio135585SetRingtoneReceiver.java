package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives communications from the ringtone service.
 */
public class Radio135585SetRingtoneReceiver extends BroadcastReceiver {

	/**
	 * The radio that created this receiver.
	 */
	final Radio135585 radio;

	/**
	 * Creates a receiver for the ringtone service.
	 * 
	 * @param owner
	 *            The activity
	 */
	public Radio135585SetRingtoneReceiver(Radio135585 owner) {
		// Holds the owner only; onStart creates a new receiver for each start and onStop drops it.
		this.radio = owner;
	}

	/**
	 * Handles messages from the ringtone service. Neither a set ringtone nor
	 * an error is acted upon.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// getAction may return null. Calling equals on the constant keeps that from throwing.
		String action = intent.getAction();
		if (!"com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action);
		}
	}
}
