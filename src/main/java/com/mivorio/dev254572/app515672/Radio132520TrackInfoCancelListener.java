/*
 * When the dialog it listens to is cancelled while a load task exists, it cancels the task with
 * interruption, clears the pending item and the task, and removes dialog 3.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class Radio132520TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Radio132520 radio;

	Radio132520TrackInfoCancelListener(Radio132520 host) {
		radio = host;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (radio.loadTask != null) {
			radio.loadTask.cancel(true);
			Radio132520.clearPendingItem(radio);
			Radio132520.clearLoadTask(radio);
			radio.removeDialog(3);
		}
	}
}
