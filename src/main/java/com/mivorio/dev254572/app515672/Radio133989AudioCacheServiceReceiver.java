/*
 * Accepts audio-cache broadcasts for Radio133989 and does nothing with them, since onReceive has
 * an empty body.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio133989AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio133989 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
