package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// A BroadcastReceiver for notifications sent from the audio caching service
// to this activity
public class Radio135582AudioCacheServiceReceiver extends BroadcastReceiver {

   // Keep a back reference to the main audio player activity
   Radio135582 radio;

   /**
    * No constructor assigns radio, so it stays null unless code in the package sets it.
    */
   @Override
   public void onReceive(Context context, Intent intent) {
      // The reference is read but nothing acts on the broadcast.
      Radio135582 player = radio;
   }
}
