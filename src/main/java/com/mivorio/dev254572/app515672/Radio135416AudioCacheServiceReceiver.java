/*
 * Broadcast receiver with a field for a Radio135416 activity; onReceive takes no action for any
 * intent.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135416AudioCacheServiceReceiver
      extends BroadcastReceiver
{
   Radio135416 activity;

   @Override
   public void onReceive( Context context, Intent intent )
   {
   }
}
