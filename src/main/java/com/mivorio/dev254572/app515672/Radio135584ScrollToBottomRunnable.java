/*
 * Scrolls the given ScrollView to x 0 and y Radio135584.trackInfoScrollY, read at run time so the
 * latest stored offset is used.
 */
package com.mivorio.dev254572.app515672;

import android.widget.ScrollView;

final class Radio135584ScrollToBottomRunnable implements Runnable {
    final Radio135584 radio;
    final ScrollView scrollView;

    Radio135584ScrollToBottomRunnable(Radio135584 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
