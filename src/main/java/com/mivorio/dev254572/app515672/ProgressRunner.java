/*
 * Blinks Radio135942's current time view. The radio's pendingUpdate flag, not the view's own
 * visibility, picks each state.
 */
package com.mivorio.dev254572.app515672;

import android.view.View;

// UI-thread runnable: toggles currentTimeView visibility on each run, so the time blinks.
final class ProgressRunner implements Runnable
{
    final Radio135942 radio;

    ProgressRunner(Radio135942 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if(this.radio.currentTimeView != null)
        {
            // True shows the view and false hides it; each run flips the flag. When the view is
            // null, the flag stays put.
            if(this.radio.pendingUpdate)
            {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else
            {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.radio.pendingUpdate = !this.radio.pendingUpdate;
        }
    }
}
