package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/** Resets the track info flag when the track info dialog is cancelled. */
final class DismissOnCancelListener implements DialogInterface.OnCancelListener
{	final Radio135872 radio;

	/**
	 * Clears the flag so the track info dialog is not treated as still showing.
	 */
	DismissOnCancelListener(Radio135872 radio)
	{	this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{	this.radio.showingTrackInfo = false;
	}
}
