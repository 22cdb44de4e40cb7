/*
 * Broadcast receiver for the Radio135953 screen whose onReceive changes nothing for any intent.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135953AudioCacheServiceReceiver extends BroadcastReceiver {
  Radio135953 radio;

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
