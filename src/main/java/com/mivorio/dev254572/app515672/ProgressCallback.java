package com.mivorio.dev254572.app515672;

import android.view.View;

/**
 * One step of the time text's blink while paused: shows it when hidden, hides it when shown.
 */
final class ProgressCallback implements Runnable {
    final Radio131799 activity;

    ProgressCallback(Radio131799 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            // INVISIBLE, not GONE, keeps the label's space so the layout does not jump while it
            // blinks.
            activity.timeCurrentView.setVisibility(activity.timeCurrentView.getVisibility() == View.VISIBLE
                    ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
