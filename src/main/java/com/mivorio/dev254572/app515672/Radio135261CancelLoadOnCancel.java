/*
 * On cancel, stops any running info task, clears the looked-up item and removes progress dialog 3;
 * with no task it does nothing.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class Radio135261CancelLoadOnCancel implements DialogInterface.OnCancelListener {
	final Radio135261 radio;

	Radio135261CancelLoadOnCancel(Radio135261 activity) {
		this.radio = activity;
	}

	public void onCancel(DialogInterface dialog) {
		if (radio.infoTask != null) {
			radio.infoTask.cancel(true);
			radio.infoTask = null;
			radio.trackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
