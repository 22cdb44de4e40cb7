/*
 * Scrolls the given ScrollView to x 0 and y Radio135583.trackInfoScrollY. The offset is read when
 * the runnable runs rather than when it is built, so a later value still applies.
 */
package com.mivorio.dev254572.app515672;

import android.widget.ScrollView;

final class Radio135583ScrollToBottomRunnable implements Runnable {
    final ScrollView scrollView;
    final Radio135583 radio;

    Radio135583ScrollToBottomRunnable(Radio135583 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
