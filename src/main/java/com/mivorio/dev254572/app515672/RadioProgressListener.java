package com.mivorio.dev254572.app515672;

import android.view.View;

/**
 * One step of the time text's blink while paused: shows it when hidden, hides it when shown.
 */
final class RadioProgressListener implements Runnable {
    final Radio133990 activity;

    RadioProgressListener(Radio133990 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Reads the view's current visibility instead of a flag, so a view hidden elsewhere shows
        // again on the next run.
        if (activity.timeCurrentView != null) {
            activity.timeCurrentView.setVisibility(activity.timeCurrentView.getVisibility() == View.VISIBLE
                    ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
