/*
 * Applies audio service broadcasts to the Radio132079 screen while the service plays this
 * activity's playlist. State changes update the title, play/pause buttons and blinking time, then
 * redraw the list. Position, now-playing text and error broadcasts update the seek bar, time text
 * and title.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio132079AudioServiceReceiver extends BroadcastReceiver {
	final Radio132079 radio;


	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Broadcasts about another playlist's playback are skipped entirely.
		if (radio.isPlayingThisPlaylist()) {

			if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
				String stateText = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
				// valueOf throws if the state extra is missing or is not a PlayerState name.
				PlayerState newState = PlayerState.valueOf(stateText);

				switch (newState) {
				case Playing: {
					radio.updateNowPlaying();
					radio.updatePlayPauseButtons(true);
					// Only Paused starts the time blink; Playing, Preparing and Stopped all stop
					// it.
					radio.stopProgressBlink();
					break;
				}
				case Paused: {
					radio.updatePlayPauseButtons(false);
					radio.startProgressBlink();
					break;
				}
				case Preparing: {
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPauseButtons(true);
					radio.stopProgressBlink();
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					break;
				}
				case Stopped: {
					radio.resetPosition();
					radio.updatePlayPauseButtons(false);
					radio.stopProgressBlink();
					// The title is blanked only when a status text exists and is not the no-track
					// string, so that placeholder survives a stop.
					if (radio.statusText == null
							|| radio.statusText.equals(radio.getString(R.string.no_track))) {
					} else {
						radio.setTrackTitle("");
					}
					break;
				}
				default: {
					break;
				}
				}

				// Every state change redraws the list so it can show the new state; a null adapter
				// is skipped.
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
				// Both branches read the same position extra, defaulting to 0, and format it with
				// TimeFormat.formatDuration.
				if (radio.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormat.formatDuration(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormat.formatDuration(position));
				}
			} else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no-track string. Otherwise a stopped service
				// with a different status text blanks the title instead.
				if (text == null  ||  text.length() == 0) {
					text = radio.getString(R.string.no_track);
				} else {
					if (radio.audioService != null
							&&  radio.audioService.getState() == PlayerState.Stopped
							&&  radio.statusText != null
							&&  !radio.statusText.equals(radio.getString(R.string.no_track))) {
						text = "";
					}
				}
				radio.setTrackTitle(text);
			} else if ("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)) {
			}  else if ("com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
				String audioMessage = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
				// A null message leaves the current title unchanged.
				if (audioMessage != null) {
					radio.setTrackTitle(audioMessage);
				}
			}

		}
	}

	public Radio132079AudioServiceReceiver(Radio132079 radio) {
		this.radio = radio;
	}

}
