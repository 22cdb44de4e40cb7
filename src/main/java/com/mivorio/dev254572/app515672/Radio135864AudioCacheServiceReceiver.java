/*
 * Holds a Radio135864 reference that is assigned from outside. onReceive reads it into a local and
 * otherwise ignores every broadcast.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135864AudioCacheServiceReceiver extends BroadcastReceiver {

	 Radio135864 radio;

		@Override
		public void onReceive(Context context, Intent intent) {

			Radio135864 myActivity = radio;

		}
	}
