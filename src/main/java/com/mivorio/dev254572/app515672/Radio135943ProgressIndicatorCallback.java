package com.mivorio.dev254572.app515672;

import android.view.View;

/**
 * Toggles the time view on each run, so the time blinks while playback is paused.
 */
final class Radio135943ProgressIndicatorCallback implements Runnable {
    final Radio135943 radio;

    Radio135943ProgressIndicatorCallback(Radio135943 radio) {
        this.radio = radio;
    }

    /**
     * Visibility follows the flag before it flips, so successive runs alternate; with no time view
     * the flag stays as it is.
     */
    @Override
    public final void run() {
        if (radio.timeView != null) {
            radio.timeView.setVisibility(radio.dirtyFlag ? View.VISIBLE : View.INVISIBLE);
            radio.dirtyFlag = !radio.dirtyFlag;
        }
    }
}
