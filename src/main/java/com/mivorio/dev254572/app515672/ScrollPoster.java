package com.mivorio.dev254572.app515672;

import android.widget.ScrollView;

/**
 * Restores the saved scroll offset of the track info view; posted so it runs after layout.
 */
final class ScrollPoster implements Runnable {
    final Radio135421 activity;
    final ScrollView scrollView;

    ScrollPoster(Radio135421 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // x is always 0; ScrollView clamps a saved y beyond its current scroll range.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
