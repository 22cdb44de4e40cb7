/*
 * On cancel of the progress dialog, cancels any pending track-info load, clears the looked-up item
 * and removes dialog 3; with no load pending it does nothing.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class Radio133991CancelLoadOnCancel implements DialogInterface.OnCancelListener {
	final Radio133991 radio;

	Radio133991CancelLoadOnCancel(Radio133991 activity) {
		this.radio = activity;
	}

	public void onCancel(DialogInterface dialog) {
		if (radio.trackInfoLoader != null) {
			radio.trackInfoLoader.cancel(true);
			radio.trackInfoLoader = null;
			radio.trackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
