/*
 * Updates the Radio135585 player screen from audio service broadcasts, but only while
 * isPlayingThisPlaylist holds; otherwise every broadcast is ignored. State changes set the title,
 * play/pause buttons, progress display and seek bar for that state, then refresh the list rows.
 * Position changes move the seek bar and time text. Now-playing text changes set the title, and
 * errors show their message as the title.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives messages from the audio service.
 */
public class Radio135585AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity that owns this receiver.
	 */
	final Radio135585 radio;

	/**
	 * Creates a receiver for the audio service.
	 * 
	 * @param owner The activity
	 */
	public Radio135585AudioServiceReceiver(Radio135585 owner) {
		this.radio = owner;
	}

	/**
	 * Receives messages from the audio service.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (radio.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
				// Issued when the player state changes
				String stateStr = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
				// PlayerState.valueOf throws NullPointerException if the STATE extra is missing
				// and IllegalArgumentException if the extra names no constant.
				switch (PlayerState.valueOf(stateStr)) {
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPauseButtons(true);
					radio.showProgress();
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					break;
				case Stopped:
					radio.resetSeekBar();
					radio.updatePlayPauseButtons(false);
					radio.showProgress();
					// Stopping blanks the title unless statusText is null or already equals the
					// no-track text.
					if (radio.statusText != null
							&& !radio.statusText.equals(radio
									.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;
				case Playing:
					radio.updateNowPlaying();
					radio.updatePlayPauseButtons(true);
					radio.showProgress();
					break;
				case Paused:
					radio.updatePlayPauseButtons(false);
					radio.hideProgress();
					break;
				default:
					break;
				}
				// Rows are redrawn after every state change, including states the switch ignores.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null) {
					// A missing SEEK_POSITION extra counts as 0. The time text is updated even
					// when there is no seek bar.
					int seekPosition = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					radio.setTimeText(TimeFormat.formatDuration(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormat.formatDuration(seekPosition));
				}
			} else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes the no-track string. A non-empty text is blanked
				// while the service is stopped and statusText is set and differs from the no-track
				// string, which matches the Stopped case above.
				if (nowPlayingText != null && nowPlayingText.length() != 0) {
					if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				} else {
					nowPlayingText = radio.getString(R.string.no_track);
				}
				radio.setTrackTitle(nowPlayingText);
			} else if (!"com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
				if (message != null) {
					radio.setTrackTitle(message);
				}
			}
		}
	}

}
