/*
 * Turns audio service broadcasts into updates of the Radio132078 screen. Player state changes set
 * the track title, play buttons, progress ticker and seek bar, then redraw the list. Position
 * broadcasts move the seek bar and time text. Now-playing text and error broadcasts replace the
 * shown title.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio132078AudioServiceReceiver extends BroadcastReceiver {

	final Radio132078 activity;

	public Radio132078AudioServiceReceiver(Radio132078 param) {
		activity = param;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Every broadcast is skipped unless the activity is playing from its own playlist, so
		// playback of another playlist leaves this screen alone.
		if (activity.isPlayingFromPlaylist()) {
			if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 0);
		        // valueOf throws if the state extra is missing or names no PlayerState constant.
		        PlayerState state = PlayerState.valueOf(stateName);
		        switch (state) {
		        case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					Radio132078.updatePlayButtonsFor(activity, true);
					Radio132078.startProgressTicker(activity);
			    	if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
			    	}
			    	Radio132078.setTimeTextFor(activity, "0:00");
			    	break;
		        case Stopped:
		        	Radio132078.resetProgress(activity);
		        	Radio132078.updatePlayButtonsFor(activity, false);
		        	Radio132078.startProgressTicker(activity);
			    	// The title is blanked only when a status text exists and differs from the
			    	// no-track string, so that placeholder stays after a stop.
			    	if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
			    		activity.setTrackTitle("");
			    	}
			    	break;
		        case Playing:
		        	activity.updateNowPlaying();
		        	Radio132078.updatePlayButtonsFor(activity, true);
		        	Radio132078.startProgressTicker(activity);
		        	break;
		        case Paused:
		        	Radio132078.updatePlayButtonsFor(activity, false);
		        	Radio132078.stopProgressTicker(activity);
		        	break;
		        default:
		        	break;
		        }
				// After every state change the list is redrawn so it can reflect the new state; a
				// null adapter is skipped.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
				// With or without a seek bar the time text comes from the same position extra,
				// which reads as 0 when absent.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
                    Radio132078.setTimeTextFor(activity, Radio132078.formatTime(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
					Radio132078.setTimeTextFor(activity, Radio132078.formatTime(position));
				}
			} else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
				// Empty or missing text falls back to the no-track string. Otherwise, while the
				// service is stopped and the status already differs from that string, the title is
				// blanked instead.
				if (title == null || title.length() == 0) {
					title = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
				&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
			    	title = "";
				}
				activity.setTrackTitle(title);
			} else if ("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
				// An error broadcast without a message keeps the current title.
				if (message != null) {
			    	activity.setTrackTitle(message);
				}
			}
		}
	}
	
}
