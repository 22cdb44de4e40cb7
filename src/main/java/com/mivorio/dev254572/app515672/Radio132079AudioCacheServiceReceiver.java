/*
 * Receives audio cache broadcasts for Radio132079 through a settable reference; onReceive is
 * empty, so each broadcast is ignored.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132079AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio132079 radio;

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
