package com.mivorio.dev254572.app515672;

import android.view.View;

/**
 * Flips the time view between visible and invisible on each run, toggling blinkOn afterwards so
 * repeated posts make it blink; without a view nothing changes.
 */
final class Radio135418BlinkTask implements Runnable {
	final Radio135418 radio;

	Radio135418BlinkTask(Radio135418 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.currentTimeView != null) {
			if (radio.blinkOn) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.blinkOn = !radio.blinkOn;
		}
	}
}
