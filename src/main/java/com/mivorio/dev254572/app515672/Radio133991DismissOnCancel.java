/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class Radio133991DismissOnCancel implements DialogInterface.OnCancelListener {
	final Radio133991 radio;

	Radio133991DismissOnCancel(Radio133991 activity) {
		this.radio = activity;
	}

	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
