package com.mivorio.dev254572.app515672;

import android.widget.ScrollView;

/**
 * Restores the saved scroll offset of the track info view; posted so it runs after layout.
 */
final class RadioTrackInfoScroller implements Runnable {
    final Radio133990 activity;
    final ScrollView scrollView;

    RadioTrackInfoScroller(Radio133990 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Only the vertical offset is kept; x is always 0, and ScrollView clamps an offset past
        // the end.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
