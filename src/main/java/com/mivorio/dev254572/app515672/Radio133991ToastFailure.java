/*
 * Removes progress dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.mivorio.dev254572.app515672;

import android.widget.Toast;

final class Radio133991ToastFailure implements Runnable {
	final Radio133991 radio;

	Radio133991ToastFailure(Radio133991 activity) {
		this.radio = activity;
	}

	public void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
