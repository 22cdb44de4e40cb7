/*
 * Blinks the activity's current-time view, using playlistLoading as the phase: when it is true the
 * view is shown and the flag flips to false, so the next run hides the view.
 */
package com.mivorio.dev254572.app515672;

import android.view.View;

final class Radio135422BlinkTask
    implements Runnable
{

    final Radio135422 radio;

    Radio135422BlinkTask(Radio135422 radio1)
    {
        radio = radio1;
    }

    public void run()
    {
        if (radio.currentTimeView != null)
        {
            if (radio.playlistLoading)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            // Inverting the phase after each run is what makes repeated runs alternate; a null
            // view leaves the phase unchanged.
            boolean f = radio.playlistLoading;
            boolean flag = false;
            if (!f)
                flag = true;
            radio.playlistLoading = flag;
        }
    }
}
