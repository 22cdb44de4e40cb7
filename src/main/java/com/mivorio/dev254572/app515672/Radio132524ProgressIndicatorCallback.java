package com.mivorio.dev254572.app515672;

import android.view.View;

/**
 * Each run flips the elapsed-time label between visible and hidden, so posting it repeatedly makes
 * it blink.
 */
final class Radio132524ProgressIndicatorCallback implements Runnable {
    final Radio132524 radio;

    Radio132524ProgressIndicatorCallback(Radio132524 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // A run while the label is null changes nothing. Each later run toggles from the label's
        // current visibility.
        if (radio.timeView != null) {
            radio.timeView.setVisibility(radio.timeView.getVisibility() == View.VISIBLE
                    ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
