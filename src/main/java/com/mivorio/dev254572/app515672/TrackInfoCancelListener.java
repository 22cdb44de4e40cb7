/*
 * Clears showingTrackInfo when the track-info dialog is cancelled, so the Radio135417 no longer
 * treats it as shown.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

	final Radio135417 radio;

	TrackInfoCancelListener(Radio135417 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
