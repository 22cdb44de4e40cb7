/*
 * Each run shows or hides the activity's current-time view according to playbackActive, then
 * inverts that flag, so repeated posts blink the view.
 */
package com.mivorio.dev254572.app515672;

import android.view.View;

final class TimeBlinkCallback implements Runnable {
    final Radio132076 activity;

    TimeBlinkCallback(Radio132076 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no view, nothing happens and the flag keeps its value.
        if (activity.timeCurrentView != null) {
            activity.timeCurrentView.setVisibility(activity.playbackActive ? View.VISIBLE : View.INVISIBLE);
            activity.playbackActive = !activity.playbackActive;
        }
    }
}
