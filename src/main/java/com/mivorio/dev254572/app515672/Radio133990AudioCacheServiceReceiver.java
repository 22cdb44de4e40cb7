/*
 * Receives audio-cache broadcasts for Radio133990 and ignores every one of them, since onReceive
 * has an empty body.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio133990AudioCacheServiceReceiver extends BroadcastReceiver
  {	Radio133990 activity;
  
	    @Override
	    public void onReceive(Context context, Intent intent)
		    {// Cache service messages are not handled
		    }
  }
