package com.mivorio.dev254572.app515672;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll of the track info text; it is posted so it runs after layout.
 */
final class Radio132524TrackInfoScrollRunnable implements Runnable {
    final Radio132524 radio;
    final ScrollView scrollView;

    Radio132524TrackInfoScrollRunnable(Radio132524 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Only the vertical offset is restored. The horizontal position is always reset to 0.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
