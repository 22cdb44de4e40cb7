/*
 * Blinks the activity's current-time view, using extraFlag as the phase: true shows the view and
 * flips the flag to false, so the next run hides it. A null view skips both the visibility change
 * and the flip.
 */
package com.mivorio.dev254572.app515672;

import android.view.View;

final class Radio135582BlinkTask
    implements Runnable
{
    final Radio135582 radio;

    Radio135582BlinkTask(Radio135582 radio1)
    {
        radio = radio1;
    }

    public void run()
    {
        if (radio.currentTimeView != null)
        {
            if (radio.extraFlag)
            	radio.currentTimeView.setVisibility(View.VISIBLE);
            else
            	radio.currentTimeView.setVisibility(View.INVISIBLE);
            boolean f = radio.extraFlag;
            boolean flag = false;
            if (!f)
                flag = true;
            radio.extraFlag = flag;
        }
    }
}
