/*
 * Scrolls the track-info view to the saved offset trackInfoScrollY, read when the task runs rather
 * than when built.
 */
package com.mivorio.dev254572.app515672;

import android.widget.ScrollView;

final class TrackInfoScrollTask implements Runnable {

	final Radio135417 radio;
	final ScrollView scrollView;

	TrackInfoScrollTask(Radio135417 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

}
