/*
 * Scrolls the given ScrollView to x 0 and the activity's stored trackInfoScrollY, reading that
 * offset when run rather than when constructed.
 */
package com.mivorio.dev254572.app515672;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
    final ScrollView scrollView;
    final Radio131800 activity;

    ScrollToRunnable(Radio131800 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
