package com.mivorio.dev254572.app515672;

import android.view.View;

/**
 * One step of the time text's blink while paused: shows it when hidden, hides it when shown.
 */
final class ProgressListener2 implements Runnable {
    final Radio135421 activity;

    ProgressListener2(Radio135421 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            activity.currentTimeView.setVisibility(activity.currentTimeView.getVisibility() == View.VISIBLE
                    ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
