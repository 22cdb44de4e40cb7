/*
 * Removes dialog 3, then shows a long toast with the unable-to-get-track-info message, using the
 * host as context.
 */
package com.mivorio.dev254572.app515672;

import android.widget.Toast;

final class UnableToGetTrackInfoTask implements Runnable {
	final Radio132520 radio;

	UnableToGetTrackInfoTask(Radio132520 host) {
		radio = host;
	}

	@Override
	public void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
