/*
 * Receiver linked to a Radio132518 via host; its onReceive performs no work for any intent.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132518AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio132518 host;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
