/*
 * Removes dialog 3 and shows a long toast from the unable_to_get_track_info string, using the
 * Radio135418 as context.
 */
package com.mivorio.dev254572.app515672;

import android.widget.Toast;

final class Radio135418UnableToGetInfoTask implements Runnable {
	final Radio135418 radio;

	Radio135418UnableToGetInfoTask(Radio135418 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
