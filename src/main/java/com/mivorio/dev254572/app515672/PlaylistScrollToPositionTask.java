/*
 * Scrolls the given ScrollView to x 0 and the host's trackInfoScrollY, reading that offset when
 * run, not when built.
 */
package com.mivorio.dev254572.app515672;

import android.widget.ScrollView;

final class PlaylistScrollToPositionTask implements Runnable {
	final Radio132521 radio;
	
	final ScrollView scrollView;

	PlaylistScrollToPositionTask(Radio132521 host, ScrollView scroll) {
		radio = host;
		scrollView = scroll;
	}

	@Override
	public void run() {
 		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
