/*
 * Reacts to audio-service broadcasts for the Radio135422 activity, but only while the activity
 * reports that its own playlist is the one playing. The intent action picks one branch of
 * onReceive. State changes drive the play/pause buttons, time blinking, seek bar and track title.
 * Position changes move the seek bar and time text, now-playing text changes set the title, and
 * errors show their message as the title. All reads and writes go straight to the activity's
 * fields and its bound audio service.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio135422AudioServiceReceiver extends BroadcastReceiver {
	final Radio135422 activity;

	public Radio135422AudioServiceReceiver(Radio135422 activity) {
		this.activity = activity;
	}

	/**
	 * Turns the STATE extra into a PlayerState by exact enum constant name; a missing extra or an
	 * unknown name gives null instead of an exception.
	 */
	private static PlayerState parseState(String state) {
		if (state == null) {
			return null;
		}
		try {
			return PlayerState.valueOf(state);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts that arrive while another playlist is playing are ignored, so this receiver
		// never moves this screen's controls for a different playlist.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
				PlayerState playerState = parseState(state);
				// An unparseable state skips the switch but still falls through to the list
				// refresh below.
				if (playerState != null) {
					switch (playerState) {
					case Playing:
						activity.updateNowPlaying();
						activity.updatePlayPauseButtons(true);
						activity.startTimeBlink();
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.stopTimeBlink();
						break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						// The time display stops blinking when stopped, as when playing.
						activity.startTimeBlink();
						// The title is blanked unless the status already shows the no-track
						// string, which is kept.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.startTimeBlink();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;
					default:
						break;
					}
				}
				// Every state change, parsed or not, redraws the list rows so they can reflect the
				// new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position extra defaults to 0 when absent, and the time text is updated
					// whether or not a seek bar exists.
					int position = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormat.formatDuration(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormat.formatDuration(position));
				}
			} else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else {
					// Non-empty text is still blanked while the service is stopped, unless the
					// status already shows the no-track string.
					if (activity.audioService != null) {
						PlayerState playerState = activity.audioService.getState();
						switch (playerState) {
						case Stopped:
							if (activity.statusText != null
									&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
								text = "";
							}
							break;
						default:
							break;
						}
					}
				}
				activity.setTrackTitle(text);
			} else if (!"com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
				// Only ERROR reaches this branch, because the condition excludes TRACK_CHANGED,
				// which changes nothing. An error without a message leaves the title as it was.
				String message = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
