/*
 * Flips the current-time label between visible and invisible on each run, which makes it blink
 * when the runnable is posted repeatedly.
 */
package com.mivorio.dev254572.app515672;

import android.view.View;

final class Radio135585ProgressCallback implements Runnable {
    final Radio135585 radio;
    /** Whether the next run shows the label; the first run hides it. */
    boolean showNext;

    Radio135585ProgressCallback(Radio135585 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (showNext) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // The phase advances only while the view exists, so runs without a view leave it
            // unchanged.
            showNext = !showNext;
        }
    }
}
