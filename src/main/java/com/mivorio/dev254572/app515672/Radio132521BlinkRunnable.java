/*
 * Each run flips the time label: it is shown when hasPendingUpdate is true and hidden when false,
 * and the flag is then inverted so the next run does the opposite.
 */
package com.mivorio.dev254572.app515672;

import android.view.View;

final class Radio132521BlinkRunnable implements Runnable {
	final Radio132521 radio;

	Radio132521BlinkRunnable(Radio132521 host) {
		radio = host;
	}

	@Override
	public void run() {
		if (radio.timeCurrentView != null) {
			if (radio.hasPendingUpdate) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.hasPendingUpdate = !radio.hasPendingUpdate;
		}
	}
}
