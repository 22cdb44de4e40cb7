/*
 * Blinks a time display by flipping it between visible and invisible on each run, with the radio's
 * restoringState field carrying the phase from one run to the next.
 */
package com.mivorio.dev254572.app515672;

import android.view.View;

// Toggles the visibility of the current time view on each run.
final class BlinkIndicatorRunnable implements Runnable {
    final Radio135583 radio;

    BlinkIndicatorRunnable(Radio135583 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        boolean z = true;
        if (this.radio.timeCurrentView != null) {
            // When restoringState is true the view is shown and the flag becomes false, so the
            // next run hides it; a null view leaves both untouched.
            if (this.radio.restoringState) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            Radio135583 radio135583 = this.radio;
            if (this.radio.restoringState) {
                z = false;
            }
            radio135583.restoringState = z;
        }
    }
}
