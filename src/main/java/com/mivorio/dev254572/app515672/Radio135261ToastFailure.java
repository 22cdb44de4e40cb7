/*
 * Removes progress dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.mivorio.dev254572.app515672;

import android.widget.Toast;

final class Radio135261ToastFailure implements Runnable {
	final Radio135261 radio;

	Radio135261ToastFailure(Radio135261 activity) {
		this.radio = activity;
	}

	public void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
