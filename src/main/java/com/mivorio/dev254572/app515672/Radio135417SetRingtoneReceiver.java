/*
 * Holds a Radio135417 screen and, on each broadcast, compares the action with the ringtone
 * service's RINGTONE_SET and ERROR actions without changing the screen.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135417SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio135417 radio;

	public Radio135417SetRingtoneReceiver(final Radio135417 activity)
	{
		radio = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();

		if (!"com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action);
		}
	}
}
