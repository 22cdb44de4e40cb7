/*
 * Listens for the ringtone service's broadcasts for Radio132519; onReceive compares the action
 * with the RINGTONE_SET and ERROR actions and changes nothing in the activity.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132519SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio132519 activity;

	public Radio132519SetRingtoneReceiver(Radio132519 radioActivity) {
		activity = radioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        if (!"com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {
        	"com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action);
        }
    }
}
