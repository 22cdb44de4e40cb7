/*
 * Each run flips the elapsed-time view between visible and invisible, using the activity's ready
 * flag as the phase and inverting it afterwards; without the view, nothing changes.
 */
package com.mivorio.dev254572.app515672;

import android.view.View;

final class Radio133991BlinkRunnable implements Runnable {
	final Radio133991 radio;

	Radio133991BlinkRunnable(Radio133991 activity) {
		this.radio = activity;
	}

	public void run() {
		if (radio.currentTimeView != null) {
			if (radio.ready) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.ready = !radio.ready;
		}
	}
}
