/*
 * Moves the given scroll view back to the vertical offset held in the activity's trackInfoScrollY,
 * with x fixed at zero, each time it runs.
 */
package com.mivorio.dev254572.app515672;

import android.widget.ScrollView;

final class RadioScrollRestorer implements Runnable {
    final Radio131802 activity;
    final ScrollView scrollView;

    RadioScrollRestorer(Radio131802 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
