/*
 * Each run flips currentTimeView between visible and invisible, using playbackPending as the
 * phase: true shows it, false hides it, then the flag inverts. Nothing happens while the view is
 * null.
 */
package com.mivorio.dev254572.app515672;

import android.view.View;

final class Radio131800BlinkRunnable implements Runnable {
    final Radio131800 activity;

    Radio131800BlinkRunnable(Radio131800 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.playbackPending)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.playbackPending = !activity.playbackPending;
        }
    }
}
