/*
 * Receiver tied to a Radio132524 screen by a package field; its onReceive does nothing with any
 * intent.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132524AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio132524 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
