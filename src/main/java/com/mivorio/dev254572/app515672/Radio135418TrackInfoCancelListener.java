/*
 * Clears showingTrackInfo when the track-info dialog is cancelled, so the Radio135418 no longer
 * treats it as shown.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class Radio135418TrackInfoCancelListener implements DialogInterface.OnCancelListener {

	final Radio135418 radio;

	Radio135418TrackInfoCancelListener(Radio135418 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
