/*
 * Blinks currentTimeView: each run sets its visibility from downloadEnabled, then inverts the
 * flag, so successive runs alternate.
 */
package com.mivorio.dev254572.app515672;

import android.view.View;

// UI-thread runnable: toggles currentTimeView visibility on each run.
final class VisibilityToggler implements Runnable
{
    final Radio135872 radio;

    VisibilityToggler(Radio135872 radio)
    {
        this.radio = radio;
    }

    @Override

    public final void run()
    {
        if(this.radio.currentTimeView != null)
        {
            if(this.radio.downloadEnabled == true)
            {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else
            {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // When the flag is true, this run shows the view and leaves the flag false, so the
            // next run hides it. With no view, the flag stays unchanged.
            this.radio.downloadEnabled = !this.radio.downloadEnabled;
        }
    }
}
