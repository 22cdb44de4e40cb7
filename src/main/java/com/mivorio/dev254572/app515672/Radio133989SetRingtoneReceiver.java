/*
 * Matches the ringtone service's success and error broadcasts for Radio133989; both branches are
 * empty, so receiving either leaves the activity unchanged.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio133989SetRingtoneReceiver extends BroadcastReceiver {
    final Radio133989 radio;

    public Radio133989SetRingtoneReceiver(Radio133989 podcastPlaylist) {
        radio = podcastPlaylist;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
