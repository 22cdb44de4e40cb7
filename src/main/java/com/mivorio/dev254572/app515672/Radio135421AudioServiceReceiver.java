/*
 * Turns the audio service's broadcasts into Radio135421 display updates, but only while the
 * service plays this screen's playlist. State changes set the play/pause buttons, seek bar, time
 * text and blink, then refresh the list; position updates move the seek bar and time text;
 * now-playing text sets the title; error broadcasts show their message. Other actions, including
 * track changes, are ignored.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio135421AudioServiceReceiver extends BroadcastReceiver {
	final Radio135421 activity;
	
	public Radio135421AudioServiceReceiver(Radio135421 inActivity) {
		activity = inActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Broadcasts from playback of another playlist are dropped whole, so this screen never
		// shows another list's position or title.
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent
						.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
				// valueOf throws NullPointerException when the extra is missing and
				// IllegalArgumentException for an unknown name.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					// Stops any paused blink and forces the time visible, since the blink may have
					// left it hidden.
					if (activity.currentTimeView != null && activity.progressTimer != null) {
						activity.progressTimer.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Playing:
					activity.updatePlaybackUi();

					activity.updatePlayPauseButtons(true);
					if (activity.currentTimeView != null && activity.progressTimer != null) {
						activity.progressTimer.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressTimer != null) {
						activity.progressTimer.startBlinking();
					}
					break;
				case Stopped:
					// The seek bar may not have been looked up yet; it is found in the layout here
					// so the reset to zero reaches it.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.currentTimeView != null && activity.progressTimer != null) {
						activity.progressTimer.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// The title is cleared only when status text exists and differs from the
					// no-track string, so a stopped screen keeps that placeholder.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// Every state change redraws the list so its rows reflect the new playing or
				// paused item.
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra yields 0, which resets the bar and shows the formatted zero
					// duration.
					int seekPosition = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormat.formatDuration(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
					activity.setCurrentTime(TimeFormat.formatDuration(seekPosition));
				}
			} else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes the no-track string; otherwise a stopped service
				// with a real title gets an empty title instead.
				if (nowPlayingText == null || (nowPlayingText.length() == 0)) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if ((activity.audioService != null) &&
						(activity.audioService.getState() == PlayerState.Stopped) &&
						(activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					// Clear the title once playback has stopped.
					nowPlayingText = "";
				}
				activity.setTrackTitle(nowPlayingText);
			} else if (!"com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}

}
