/*
 * Each run sets the view from pendingLoad, with true meaning visible, then flips the flag, so
 * successive runs alternate. With no view nothing changes, the flag included.
 */
package com.mivorio.dev254572.app515672;

import android.view.View;

// Blinks the current time view by toggling it between visible and invisible.
final class VisibilityToggleRunnable implements Runnable {
    public final void run() {
        if(this.radio.currentTimeView != null) {
            if(this.radio.pendingLoad) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            this.radio.pendingLoad = !this.radio.pendingLoad;
        }

    }

    VisibilityToggleRunnable(Radio135871 radio) {
        this.radio = radio;
    }

    final Radio135871 radio;
}
