package com.mivorio.dev254572.app515672;

import android.widget.ScrollView;

/** Small runnable that restores the saved scroll position. */
final class ScrollToOffsetRunnable implements Runnable
{	final Radio135872 radio;
	final ScrollView scrollView;

	ScrollToOffsetRunnable(Radio135872 radio, ScrollView scrollView)
	{	this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{	// Scroll ScrollView to previously saved position:
		// Only the vertical offset is restored; x is always 0.
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
