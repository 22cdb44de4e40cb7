/*
 * Removes dialog 3 and shows a long toast from the unable_to_get_track_info string, using the
 * Radio135417 as context.
 */
package com.mivorio.dev254572.app515672;

import android.widget.Toast;

final class UnableToGetInfoTask implements Runnable {
	final Radio135417 radio;

	UnableToGetInfoTask(Radio135417 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
