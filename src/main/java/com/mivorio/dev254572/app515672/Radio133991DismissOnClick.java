/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog this listener is
 * attached to is clicked.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class Radio133991DismissOnClick implements DialogInterface.OnClickListener {
	final Radio133991 radio;

	Radio133991DismissOnClick(Radio133991 activity) {
		this.radio = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
