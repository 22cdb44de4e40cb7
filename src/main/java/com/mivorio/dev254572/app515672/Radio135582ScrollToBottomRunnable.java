/*
 * Restores the track info scroll position when run, scrolling the given view to x 0 and the
 * activity's stored trackInfoScrollY.
 */
package com.mivorio.dev254572.app515672;

import android.widget.ScrollView;

final class Radio135582ScrollToBottomRunnable implements Runnable {
    final ScrollView scrollView;
    final Radio135582 radio;

    Radio135582ScrollToBottomRunnable(Radio135582 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
