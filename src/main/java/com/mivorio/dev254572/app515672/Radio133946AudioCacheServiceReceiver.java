/*
 * onReceive copies the radio field into a local variable and does nothing further with any intent.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio133946AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio133946 radio;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Radio133946 radio = this.radio;
	}

}
