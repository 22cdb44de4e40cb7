package com.mivorio.dev254572.app515672;

import android.widget.ScrollView;

/**
 * Restores the saved scroll offset of the track info view; posted so it runs after layout.
 */
final class Radio131799ScrollRunnable implements Runnable {
    final Radio131799 activity;
    final ScrollView scrollView;

    Radio131799ScrollRunnable(Radio131799 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // x stays 0. ScrollView clamps the offset to its content, so a run before layout would
        // land at the top.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
