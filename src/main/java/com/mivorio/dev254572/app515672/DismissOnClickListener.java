package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/** Resets the track info flag when the track info dialog's button is clicked. */
final class DismissOnClickListener implements DialogInterface.OnClickListener
{	final Radio135872 radio;

	/**
	 * Clears the same flag as a cancel, so a button click and a back press end in the same state.
	 */
	DismissOnClickListener(Radio135872 radio)
	{	this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{	this.radio.showingTrackInfo = false;
	}
}
