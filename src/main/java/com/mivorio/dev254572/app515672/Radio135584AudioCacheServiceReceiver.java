/*
 * Receives cache service broadcasts and reads the Radio135584 held in its package-visible activity
 * field on each one.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135584AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio135584 activity;
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio135584 current = activity;
	}
}
