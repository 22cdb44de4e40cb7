/*
 * Receives ringtone-setting service broadcasts for a Radio135583, keeping the instance passed to
 * its constructor and reading each intent's action.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135583SetRingtoneReceiver extends BroadcastReceiver {

        final Radio135583 radio;

        public Radio135583SetRingtoneReceiver(Radio135583 radio) {
            super();
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The error action is tested only when the action is not RINGTONE_SET. Neither test
            // changes Radio135583.
            if (!"com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
