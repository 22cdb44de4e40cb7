package com.mivorio.dev254572.app515672;

import android.view.View;

/**
 * Toggles the time view on each run, so the time blinks while playback is paused.
 */
final class Radio135870ProgressCallback implements Runnable {
	final Radio135870 radio;

	Radio135870ProgressCallback(Radio135870 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.timeView != null) {
			radio.timeView.setVisibility(radio.pendingRefresh ? View.VISIBLE : View.INVISIBLE);
			// Flipping after each run alternates visible and invisible, so posting this repeatedly
			// makes the time blink.
			radio.pendingRefresh = !radio.pendingRefresh;
		}
	}
}
