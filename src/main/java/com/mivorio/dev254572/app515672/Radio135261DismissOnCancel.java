/*
 * Clears showingTrackInfo when the dialog this listener is attached to is cancelled.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class Radio135261DismissOnCancel implements DialogInterface.OnCancelListener {
	final Radio135261 radio;

	Radio135261DismissOnCancel(Radio135261 activity) {
		this.radio = activity;
	}

	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
