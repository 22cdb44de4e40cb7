/*
 * Listens for the two result broadcasts of the ringtone-setting service on behalf of Radio133946;
 * both the success and the error action are matched by exact string, and neither branch changes
 * any state.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio133946SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio133946 radio;

	public Radio133946SetRingtoneReceiver(Radio133946 radio) 
	{
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action))
		{
		}
	}

}
