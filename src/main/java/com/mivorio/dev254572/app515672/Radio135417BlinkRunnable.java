package com.mivorio.dev254572.app515672;

import android.view.View;

/**
 * Blink task for the current time text. Each run toggles the
 * visibility of the current time view, creating a blink effect.
 */
final class Radio135417BlinkRunnable implements Runnable {
    
    final Radio135417 radio;
    
    // Stores the radio reference
    Radio135417BlinkRunnable(Radio135417 host) {
        this.radio = host;
    }
    
    // Toggles the time text visibility for the blink effect
    @Override
    public final void run() {
        boolean toggled;
        // With a null view, neither the visibility nor the flag changes.
        if (radio.currentTimeView != null) {
            // The flag holds the state for the next run: true shows the text and then arms hiding,
            // so each run flips visibility.
            if (radio.hasNowPlayingText) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            if (radio.hasNowPlayingText) {
                toggled = false;
            } else {
                toggled = true;
            }
            // The runnable never reposts itself. Whatever drives the blink must schedule every
            // run.
            radio.hasNowPlayingText = toggled;
        }
    }
}
