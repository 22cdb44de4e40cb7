package com.mivorio.dev254572.app515672;

import android.view.View;

/**
 * Each run flips currentTimeView between visible and invisible. It does not post itself, so the
 * caller sets the blink rate.
 */
final class BlinkTask2
    implements Runnable
{

    final Radio135422 radio;

    BlinkTask2(Radio135422 radio1)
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
            // Inverts playlistLoading, so the next run takes the other branch.
            boolean f = radio.playlistLoading;
            boolean flag = false;
            if (!f)
                flag = true;
            radio.playlistLoading = flag;
        }
    }
}
