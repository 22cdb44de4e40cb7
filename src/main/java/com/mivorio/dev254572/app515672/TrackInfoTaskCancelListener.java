/*
 * On cancel, stops any stored track-info task, clears task and item references and removes dialog
 * 3; with no task stored, cancelling does nothing.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class TrackInfoTaskCancelListener implements DialogInterface.OnCancelListener {

	final Radio135417 radio;

	TrackInfoTaskCancelListener(Radio135417 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoItem = null;
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}

}
