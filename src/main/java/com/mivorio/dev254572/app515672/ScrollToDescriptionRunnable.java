package com.mivorio.dev254572.app515672;

import android.widget.ScrollView;

/**
 * Restores the saved scroll position of the track info text.
 */
final class ScrollToDescriptionRunnable implements Runnable {
    final Radio135943 radio;
    final ScrollView scrollView;

    ScrollToDescriptionRunnable(Radio135943 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Reads trackScrollY; x stays 0 and ScrollView clamps a y past the end.
        scrollView.scrollTo(0, radio.trackScrollY);
    }
}
