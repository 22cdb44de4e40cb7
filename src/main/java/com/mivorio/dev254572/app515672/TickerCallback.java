/*
 * Each run shows or hides the activity's current-time view according to audioBound, then inverts
 * that flag, so repeated posts blink the view.
 */
package com.mivorio.dev254572.app515672;

import android.view.View;

final class TickerCallback implements Runnable {
    final Radio132077 activity;

    TickerCallback(Radio132077 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no view, nothing happens and the flag keeps its value.
        if (activity.timeCurrentView != null) {
            activity.timeCurrentView.setVisibility(activity.audioBound ? View.VISIBLE : View.INVISIBLE);
            activity.audioBound = !activity.audioBound;
        }
    }
}
