/*
 * A broadcast receiver holding a Radio131799 in a non-final, package-visible field; its onReceive
 * takes no action.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// BroadcastReceiver for AudioCacheService
public class Radio131799AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio131799 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
