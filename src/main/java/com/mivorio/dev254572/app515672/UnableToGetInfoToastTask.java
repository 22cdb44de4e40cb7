/*
 * Removes dialog 3 from radio and shows a long toast saying the track info could not be obtained.
 */
package com.mivorio.dev254572.app515672;

import android.widget.Toast;

final class UnableToGetInfoToastTask
    implements Runnable
{

    final Radio135422 radio;

    UnableToGetInfoToastTask(Radio135422 radio1)
    {
        radio = radio1;
    }

    public void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
