/*
 * Scrolls the given ScrollView to the left edge and to the activity's trackInfoScrollY, read when
 * run, not when constructed.
 */
package com.mivorio.dev254572.app515672;

import android.widget.ScrollView;

final class Radio133991ScrollRunnable implements Runnable {
	final Radio133991 radio;
	final ScrollView scrollView;

	Radio133991ScrollRunnable(Radio133991 activity, ScrollView scrollView) {
		this.radio = activity;
		this.scrollView = scrollView;
	}

	public void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
