package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/** Resets the track info flag when the track info dialog is cancelled. */
final class Radio135942TrackInfoCancelListener implements DialogInterface.OnCancelListener
{	final Radio135942 radio;

	Radio135942TrackInfoCancelListener(Radio135942 radio)
	{	this.radio = radio;
	}

	/**
	 * Only the flag is reset; the track info fields keep their values.
	 */
	@Override
	public final void onCancel(DialogInterface dialog)
	{	this.radio.showingTrackInfo = false;
	}
}
