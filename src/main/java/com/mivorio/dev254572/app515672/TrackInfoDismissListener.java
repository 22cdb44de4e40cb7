/*
 * Clears showingTrackInfo when any dialog button is clicked; the which argument is ignored, so
 * every button acts alike.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class TrackInfoDismissListener implements android.content.DialogInterface.OnClickListener {

	final Radio135417 radio;

	TrackInfoDismissListener(Radio135417 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}

}
