package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the track info dialog is cancelled.
 */
final class InfoDialogCancelListener implements DialogInterface.OnCancelListener {
	final Radio135870 radio;

	InfoDialogCancelListener(Radio135870 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Backing out must clear the flag just as the OK button does.
		radio.showingTrackInfo = false;
	}
}
