/*
 * Listens for the ringtone service's results for the Radio135953 screen. It matches both the set
 * and the error actions, and each leaves the screen unchanged.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135953SetRingtoneReceiver extends BroadcastReceiver {
    final Radio135953 radio;

    public Radio135953SetRingtoneReceiver(Radio135953 radio) {
      super();
      this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {
      } else if ("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action)) {
      }
    }
  }
