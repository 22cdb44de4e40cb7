/*
 * Clears showingTrackInfo when any dialog button is clicked; the which argument is ignored, so
 * every button has the same effect.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class Radio135418TrackInfoDismissListener implements android.content.DialogInterface.OnClickListener {

	final Radio135418 radio;

	Radio135418TrackInfoDismissListener(Radio135418 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}

}
