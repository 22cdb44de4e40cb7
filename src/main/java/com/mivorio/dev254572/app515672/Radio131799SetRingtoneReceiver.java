/*
 * Listens for the ringtone service's result broadcasts for the Radio131799 activity. Both the
 * success and error actions are recognised but trigger nothing, and any other action is ignored.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// BroadcastReceiver for SetRingtoneService
public class Radio131799SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio131799 activity;

    public Radio131799SetRingtoneReceiver(Radio131799 radio)
    {
        super();
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
