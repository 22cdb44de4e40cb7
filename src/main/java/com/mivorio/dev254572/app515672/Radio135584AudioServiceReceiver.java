/*
 * Copies AudioService broadcasts onto Radio135584's playback controls. State changes set the
 * play/pause buttons, seek bar, time text, title and indicator blinking, and then refresh the
 * list. Position changes move the seek bar and the time text. Now-playing text becomes the title,
 * falling back to the no-track string. Error messages are shown as the title.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio135584AudioServiceReceiver extends BroadcastReceiver {
	final Radio135584 activity;

	public Radio135584AudioServiceReceiver(Radio135584 radio135584) {
		this.activity = radio135584;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// This check comes first, so every broadcast is ignored, errors included, while the
		// service is on another playlist.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent
						.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
				// valueOf throws NullPointerException when the STATE extra is missing and
				// IllegalArgumentException when it names no PlayerState.
				switch (PlayerState.valueOf(stateName)) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.progressIndicator != null && activity.timeCurrentView != null) {
						activity.progressIndicator.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				case Stopped:
					// Stopped is the only case that looks the seek bar up by id when the field is
					// null; it keeps the result for later broadcasts.
					if (activity.seekBar == null) activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					if (activity.seekBar != null) activity.seekBar.setProgress(0);
					activity.setTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressIndicator != null && activity.timeCurrentView != null) {
						activity.progressIndicator.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// The title is cleared on stop unless it is null or already the no-track
					// string, in which case it stays as it is.
					if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
					} else {
						activity.setTrackTitle("");			      
					}
					break;
				case Playing:
					activity.refreshNowPlaying();
					activity.updatePlayPauseButtons(true);
					if (activity.progressIndicator != null && activity.timeCurrentView != null) {
						activity.progressIndicator.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					// Paused starts the blinking that Preparing, Stopped and Playing each stop,
					// and leaves the time view's visibility as it is.
					if (activity.progressIndicator != null) activity.progressIndicator.startBlinking();
					break;
				default:
					break;
				}
				// The list is notified after every state, including states the switch does nothing
				// for.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing SEEK_POSITION extra reads as 0.
					int pos = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					activity.setTimeText(TimeFormat.formatDuration(pos));
				} else {
					activity.setTimeText(TimeFormat.formatDuration(intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0)));
				}
			} else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
				if (text != null && text.length() != 0) {
					// While the service is stopped and the title shows something other than the
					// no-track string, incoming text is replaced by an empty title.
					if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				} else {
					// Null or empty text becomes the no-track string.
					text = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(text);
			} else if ("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
				// An ERROR broadcast without a message leaves the title unchanged.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
