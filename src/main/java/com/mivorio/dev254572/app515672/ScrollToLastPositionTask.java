/*
 * Scrolls the given view to the screen's saved vertical offset, read at run time, so later resets
 * still apply.
 */
package com.mivorio.dev254572.app515672;

import android.widget.ScrollView;

// scrolls the view to the saved position
final class ScrollToLastPositionTask implements Runnable {
    final Radio132077 radio;
    final ScrollView view;

    ScrollToLastPositionTask(Radio132077 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
