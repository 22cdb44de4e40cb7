/*
 * A broadcast receiver whose radio field is assigned from outside, since it has no constructor;
 * onReceive only reads that field.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132521AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio132521 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio132521 activity = this.radio;
    }
}
