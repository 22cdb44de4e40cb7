/*
 * Resets the host's showingTrackInfo flag to false when the attached dialog is cancelled rather
 * than confirmed.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class ProgressDismissListener implements DialogInterface.OnCancelListener {
	final Radio132520 radio;

	ProgressDismissListener(Radio132520 host) {
		radio = host;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
