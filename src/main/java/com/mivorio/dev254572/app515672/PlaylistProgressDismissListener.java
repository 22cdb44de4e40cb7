/*
 * Clears the host's showingTrackInfo flag when the dialog it is attached to is cancelled rather
 * than confirmed.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class PlaylistProgressDismissListener implements DialogInterface.OnCancelListener {
	final Radio132521 radio;

	PlaylistProgressDismissListener(Radio132521 host) {
		radio = host;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
