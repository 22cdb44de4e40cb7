/*
 * Each run toggles the time text's visibility: it is shown when legacyFlag is true and hidden
 * otherwise, then the flag is flipped so the next run does the opposite.
 */
package com.mivorio.dev254572.app515672;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Radio135864 radio;

    BlinkRunnable(Radio135864 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeText != null) {
            if (radio.legacyFlag) {
                radio.timeText.setVisibility(View.VISIBLE);
            } else {
                radio.timeText.setVisibility(View.INVISIBLE);
            }
            radio.legacyFlag = !radio.legacyFlag;
        }
    }
}
