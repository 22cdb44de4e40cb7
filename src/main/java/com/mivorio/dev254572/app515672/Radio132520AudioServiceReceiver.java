/*
 * Updates Radio132520's screen from the audio service's broadcasts, only while that activity's
 * playlist is the one playing. STATE_CHANGED sets the buttons, progress display, seek bar, time
 * and title through Radio132520's static helpers, then refreshes the list. POSITION_CHANGED moves
 * the seek bar and time text. NOW_PLAYING_TEXT_CHANGED and ERROR set the title, while
 * TRACK_CHANGED changes nothing.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * BroadcastReceiver that receives status messages from the audio service and
 * updates the user interface.
 */
public class Radio132520AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Screen to update; fixed at construction.
	 */
	final Radio132520 radio;

	public Radio132520AudioServiceReceiver(Radio132520 radio) {
		super();
		this.radio = radio;
	}

	/**
	 * Invoked when the player state, position or now playing text changes or an error occurs.
	 * Messages are only handled while this activity's playlist is being played.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (radio.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
				String stateStr = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");

				// A missing or unknown STATE name makes valueOf throw, and nothing below runs.
				switch (PlayerState.valueOf(stateStr)) {
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					Radio132520.setPlayButtons(radio, true);
					Radio132520.showProgress(radio);
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					Radio132520.updateTimeText(radio, "0:00");
					break;
				// Stopped resets the seek bar through the helper and blanks a real title, leaving
				// the no-track placeholder as it is.
				case Stopped:
					Radio132520.resetSeekBar(radio);
					Radio132520.setPlayButtons(radio, false);
					Radio132520.showProgress(radio);
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;
				case Playing:
					radio.updateNowPlaying();
					Radio132520.setPlayButtons(radio, true);
					Radio132520.showProgress(radio);
					break;
				// Paused is the only state that hides the progress display.
				case Paused:
					Radio132520.setPlayButtons(radio, false);
					Radio132520.hideProgress(radio);
					break;
				default:
					break;
				}
				// Every state change redraws the list so rows reflect the new play state.
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
				// A missing position extra reads as 0; without a seek bar only the time text is
				// updated.
				if (radio.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					Radio132520.updateTimeText(radio, Radio132520.formatTime(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
					Radio132520.updateTimeText(radio, Radio132520.formatTime(position));
				}
			} else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String string = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
				// Non-empty text is blanked when the player is stopped and the title is not the
				// placeholder; missing or empty text becomes the placeholder. Example: stopped,
				// title "Song A", new text "Song B", so the title becomes "".
				if (string != null && string.length() != 0) {
					if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped
							&& radio.statusText != null
							&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
						string = "";
					}
				} else {
					string = radio.getString(R.string.no_track);
				}
				radio.setTrackTitle(string);
			} else if (!"com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
				// A missing error message keeps the current title.
				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
