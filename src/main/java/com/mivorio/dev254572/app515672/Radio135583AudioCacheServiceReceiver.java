/*
 * Its onReceive ignores every intent it gets, so registering this receiver changes nothing in the
 * activity.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135583AudioCacheServiceReceiver extends BroadcastReceiver {

        Radio135583 radio;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
}
