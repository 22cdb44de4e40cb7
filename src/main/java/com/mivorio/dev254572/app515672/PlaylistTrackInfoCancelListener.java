/*
 * On cancel, stops any running info task with interruption, then clears the pending item and task
 * reference and removes dialog 3. It does nothing when no task is set.
 */
package com.mivorio.dev254572.app515672;

import android.content.DialogInterface;

final class PlaylistTrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Radio132521 radio;

	PlaylistTrackInfoCancelListener(Radio132521 host) {
		radio = host;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (radio.infoTask != null) {
			radio.infoTask.cancel(true);
			radio.pendingItem = null;
			radio.infoTask = null;
			radio.removeDialog(3);
		}
	}
}
