/*
 * Receives audio cache broadcasts for Radio133945; onReceive only copies the radio field into a
 * local, so broadcasts have no effect.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio133945AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio133945 radio;
	
	@Override
	public void onReceive(final Context context, final Intent intent) 
	{
        final Radio133945 radio = this.radio;
	}
}
