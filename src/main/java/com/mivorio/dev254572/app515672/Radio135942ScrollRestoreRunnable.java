package com.mivorio.dev254572.app515672;

import android.widget.ScrollView;

/** Restores the saved scroll position of the track info text. */
final class Radio135942ScrollRestoreRunnable implements Runnable
{	final Radio135942 radio;
	final ScrollView scrollView;

	/**
	 * trackInfoScrollY is read when run executes, not when this runnable is built.
	 */
	Radio135942ScrollRestoreRunnable(Radio135942 radio, ScrollView scrollView)
	{	this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{	this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
