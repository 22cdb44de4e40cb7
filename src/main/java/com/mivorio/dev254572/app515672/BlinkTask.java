package com.mivorio.dev254572.app515672;

import android.view.View;

// toggles the visibility of the current time view
final class BlinkTask implements Runnable {
    final Radio132078 radio;

    BlinkTask(Radio132078 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Each run flips visibility, so repeated posting makes the time view blink. A null view
        // makes this a no-op.
        if (radio.timeCurrentView != null) {
            // if the field should be visible
            if (radio.isRefreshing) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // toggle the state
            radio.isRefreshing = !radio.isRefreshing;
        }
    }
}
