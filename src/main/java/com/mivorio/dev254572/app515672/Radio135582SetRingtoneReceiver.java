package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for SetRingtoneService results; both the success and error broadcasts are received
 * but produce no UI.
 */
public class Radio135582SetRingtoneReceiver extends BroadcastReceiver {

   // Keep a back reference to the main audio player activity
   final Radio135582 radio;
   
   public Radio135582SetRingtoneReceiver (Radio135582 radio) {
      super();
      this.radio = radio;
   }

   /**
    * Both recognised actions and any other action end here with no effect. The radio reference is
    * kept but not used.
    */
   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {
         // Nothing is shown when a ringtone has been set
      } else if ("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action)) {
         // Errors are not reported here
      }
   }

}
