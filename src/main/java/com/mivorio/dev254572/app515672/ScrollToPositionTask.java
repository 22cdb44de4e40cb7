/*
 * Scrolls the given ScrollView back to the host's stored trackInfoScrollY, read at run time,
 * keeping x at 0.
 */
package com.mivorio.dev254572.app515672;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
	final Radio132520 radio;
	
	final ScrollView scrollView;

	ScrollToPositionTask(Radio132520 host, ScrollView scroll) {
		radio = host;
		scrollView = scroll;
	}

	@Override
	public void run() {
 		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
