package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

/**
 * Cancels the running track info fetch when the "getting track info" dialog is cancelled.
 */
final class Radio135870ProgressCancelListener implements DialogInterface.OnCancelListener {
	final Radio135870 radio;

	Radio135870ProgressCancelListener(Radio135870 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Acts only while a fetch is running. Dialog 3 is removed rather than dismissed, so it is
		// created anew next time.
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.pendingItem = null;
			radio.removeDialog(3);
		}
	}
}
