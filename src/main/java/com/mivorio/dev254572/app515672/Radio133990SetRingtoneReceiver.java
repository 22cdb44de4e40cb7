/*
 * Broadcast receiver built around a Radio133990 activity kept in a final field; on each broadcast
 * it reads the intent's action and compares it with the set-ringtone service's RINGTONE_SET and
 * ERROR action strings.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receive messages from the SetRingtoneService. */ 
public class Radio133990SetRingtoneReceiver extends BroadcastReceiver
  {final Radio133990 activity;
  	
  	public Radio133990SetRingtoneReceiver(Radio133990 activity)
	    {this.activity = activity;
	    }
  	
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {String action = intent.getAction();
	    
	    if (!"com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action))
	    	{"com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action);
	    	}
	    }
    }
