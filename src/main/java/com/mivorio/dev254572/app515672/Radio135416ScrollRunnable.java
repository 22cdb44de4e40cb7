package com.mivorio.dev254572.app515672;

import android.widget.ScrollView;

/**
 * Scroll position restorer for the track info view.
 * Scrolls to the saved vertical position.
 */
final class Radio135416ScrollRunnable implements Runnable {

    final Radio135416 radio;
    final ScrollView scrollView;

    Radio135416ScrollRunnable(Radio135416 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    /**
     * trackInfoScrollY is read when the runnable runs, not in the constructor, so the latest saved
     * offset is used.
     */
    @Override
    public final void run() {
        // Only the vertical scroll is restored; horizontal is always 0.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
