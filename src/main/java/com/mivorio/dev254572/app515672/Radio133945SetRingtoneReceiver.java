/*
 * Listens for the ringtone service's result broadcasts; the RINGTONE_SET and ERROR actions are
 * matched but both branches are empty, so no intent changes any state.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio133945SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio133945 radio;
	
	public Radio133945SetRingtoneReceiver(final Radio133945 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) 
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
