package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/** Resets the track info flag when the track info dialog's button is clicked. */
final class Radio135942TrackInfoOkListener implements DialogInterface.OnClickListener
{	final Radio135942 radio;

	Radio135942TrackInfoOkListener(Radio135942 radio)
	{	this.radio = radio;
	}

	/**
	 * Any button resets the flag; which is not checked.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{	this.radio.showingTrackInfo = false;
	}
}
