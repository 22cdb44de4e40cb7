/*
 * Scrolls the given ScrollView to vertical offset radio.trackInfoScrollY, which is read when run
 * executes, not when the runnable is built.
 */
package com.mivorio.dev254572.app515672;

import android.widget.ScrollView;

final class Radio135871ScrollToPositionRunnable implements Runnable {
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }

    Radio135871ScrollToPositionRunnable(Radio135871 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    final Radio135871 radio;
    final ScrollView scrollView;
}
