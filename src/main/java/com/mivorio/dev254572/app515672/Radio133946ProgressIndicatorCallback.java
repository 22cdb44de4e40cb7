package com.mivorio.dev254572.app515672;

import android.view.View;

/**
 * Each run flips the elapsed-time label between visible and hidden, so posting it repeatedly makes
 * it blink.
 */
final class Radio133946ProgressIndicatorCallback implements Runnable {
    /**
     * A null label makes a run do nothing. Hiding uses INVISIBLE, not GONE, so the label keeps its
     * space while it blinks.
     */
    final Radio133946 radio;

    Radio133946ProgressIndicatorCallback(Radio133946 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            radio.timeCurrentView.setVisibility(radio.timeCurrentView.getVisibility() == View.VISIBLE
                    ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
