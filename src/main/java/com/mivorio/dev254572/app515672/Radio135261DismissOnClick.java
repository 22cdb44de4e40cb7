/*
 * Clears showingTrackInfo when any button of the dialog this listener is attached to is clicked.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class Radio135261DismissOnClick implements DialogInterface.OnClickListener {
	final Radio135261 radio;

	Radio135261DismissOnClick(Radio135261 activity) {
		this.radio = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
