/*
 * Receiver holding a Radio135416 activity that tells the two SetRingtoneService broadcasts apart
 * by action. Neither branch, nor any other action, changes any state.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135416SetRingtoneReceiver
      extends BroadcastReceiver
{
   final Radio135416 activity;

   public Radio135416SetRingtoneReceiver(
         Radio135416 activity )
   {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive( Context context, Intent intent )
   {
      final String action = intent.getAction();

      // The constant is on the left, so a null action matches neither branch.
      if( "com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals( action ) )
      {
      }
      else if( "com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals( action ) )
      {
      }
   }

}
