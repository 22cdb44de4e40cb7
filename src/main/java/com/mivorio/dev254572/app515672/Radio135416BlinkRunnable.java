package com.mivorio.dev254572.app515672;

import android.view.View;

/**
 * Blink task for the current time text. Each run toggles the
 * visibility of the current time view, creating a blink effect.
 */
final class Radio135416BlinkRunnable implements Runnable {
    
    final Radio135416 radio;
    
    // Stores the radio reference
    Radio135416BlinkRunnable(Radio135416 host) {
        this.radio = host;
    }
    
    // Toggles the time text visibility for the blink effect
    @Override
    public final void run() {
        // Each run toggles once and does not post itself again, so blinking needs repeated runs.
        // Without a time view the flag stays as it is.
        if (radio.timeCurrentView != null) {
            // The flag holds the state for the next run: true shows the text and then arms hiding,
            // so each run flips visibility.
            if (radio.autoPlay) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            boolean toggled;
            if (radio.autoPlay) {
                toggled = false;
            } else {
                toggled = true;
            }
            radio.autoPlay = toggled;
        }
    }
}
