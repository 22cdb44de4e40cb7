/*
 * Clears the host's showingTrackInfo flag when a dialog button wired to this listener is clicked,
 * whichever button it is.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class PlaylistProgressOkListener implements DialogInterface.OnClickListener {
	final Radio132521 radio;

	PlaylistProgressOkListener(Radio132521 host) {
		radio = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
