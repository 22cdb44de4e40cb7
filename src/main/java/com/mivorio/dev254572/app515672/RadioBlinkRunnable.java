/*
 * Blinks Radio135865's currentTimeView. Each run shows it when the finishing flag is true and
 * hides it otherwise, then inverts the flag so the next run does the opposite.
 */
package com.mivorio.dev254572.app515672;

import android.view.View;

final class RadioBlinkRunnable implements Runnable {
    final Radio135865 radio;

    RadioBlinkRunnable(Radio135865 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.finishing) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.finishing = !radio.finishing;
        }
    }
}
