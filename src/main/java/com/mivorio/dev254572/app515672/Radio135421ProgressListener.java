package com.mivorio.dev254572.app515672;

import android.view.View;

/**
 * One step of the time text's blink while paused: shows it when hidden, hides it when shown.
 */
final class Radio135421ProgressListener implements Runnable {
    final Radio135421 activity;

    Radio135421ProgressListener(Radio135421 activity) {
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
