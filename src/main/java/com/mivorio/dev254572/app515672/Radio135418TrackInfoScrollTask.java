/*
 * Scrolls the track-info view to the saved vertical offset trackInfoScrollY, read when the task
 * runs rather than when it is built.
 */
package com.mivorio.dev254572.app515672;

import android.widget.ScrollView;

final class Radio135418TrackInfoScrollTask implements Runnable {

	final Radio135418 radio;
	final ScrollView scrollView;

	Radio135418TrackInfoScrollTask(Radio135418 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

}
