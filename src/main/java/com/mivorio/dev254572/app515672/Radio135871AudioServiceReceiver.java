/*
 * Updates the Radio135871 screen from audio service broadcasts. It acts only while
 * radio.isPlaylistActive() is true and ignores every broadcast otherwise. State-change broadcasts
 * set the playing flag, the indicator, the seek bar and the title, then refresh the list adapter.
 * Position broadcasts move the seek bar and the time label, and now-playing and error broadcasts
 * set the title text. Track-changed broadcasts are matched but change nothing.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio135871AudioServiceReceiver extends BroadcastReceiver {
	final Radio135871 radio;

	public Radio135871AudioServiceReceiver(Radio135871 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		// This gate is read once per broadcast, so a broadcast that arrives while the playlist is
		// inactive is dropped, not deferred.
		final boolean playing = radio.isPlaylistActive();
		if (playing) {
			if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
				final String state = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
				// Enum.valueOf throws NullPointerException when the STATE extra is missing, and
				// IllegalArgumentException when its text names no PlayerState constant.
				final PlayerState st = PlayerState.valueOf(state);
				switch (st) {
				// A pause clears the playing flag but starts the indicator, while Playing,
				// Preparing and Stopped all stop it.
				case Paused:
					Radio135871.setPlayingState(radio, false);
					Radio135871.startIndicator(radio);
					break;
				case Playing:
					radio.updateNowPlayingUi();
					Radio135871.setPlayingState(radio, true);
					Radio135871.stopIndicator(radio);
					break;
				case Preparing:
					if (radio.audioService != null) {
						radio.setTitleText(radio.audioService.getNowPlayingText());
					}
					Radio135871.setPlayingState(radio, true);
					Radio135871.stopIndicator(radio);
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					Radio135871.setTimeText(radio, "0:00");
					break;
				// The title is cleared only when the status text exists and differs from the
				// no_track string, so a "no track" message stays on screen.
				case Stopped:
					Radio135871.resetPosition(radio);
					Radio135871.setPlayingState(radio, false);
					Radio135871.stopIndicator(radio);
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTitleText("");
					}
					break;
				default:
					break;
				}
				// Runs after every state, including default, so list rows redraw with the new
				// playing state.
				final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null) {
					// A broadcast without SEEK_POSITION moves the bar and label to position 0.
					final int position = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					Radio135871.setTimeText(radio, Radio135871.formatTime(position));
				} else {
					final int position = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
					Radio135871.setTimeText(radio, Radio135871.formatTime(position));
				}
			} else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
				// A null or empty text falls back to the no_track string.
				if (text == null || text.length() == 0) {
					text = radio.getString(R.string.no_track);
				} else {
					// Mirrors the Stopped case: while the service is stopped and the status
					// differs from no_track, a late now-playing text is blanked.
					if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped && radio.statusText != null
							&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
						text = "";
					}
				}
				radio.setTitleText(text);
			} else if ("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
				// A null error message leaves the current title unchanged.
				final String text = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
				if (text != null) {
					radio.setTitleText(text);
				}
			}
		}
	}
}
