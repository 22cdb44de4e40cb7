/*
 * Broadcast receiver linked to a Radio135870 screen by its radio field; onReceive only copies that
 * field into a local.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135870AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio135870 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio135870 radio = this.radio;
	}
}
