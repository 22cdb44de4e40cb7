/*
 * Turns audio-service broadcasts into updates of a Radio132524 screen, but only while that
 * screen's playlist is the one being played. Player state changes drive the play/pause control,
 * the time progress display and the title, and then redraw the list. Position, now-playing text
 * and error broadcasts update the time label, seek bar and title.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio132524AudioServiceReceiver extends BroadcastReceiver {
	final Radio132524 radio;

	public Radio132524AudioServiceReceiver(Radio132524 activity) {
		radio = activity;
	}
	
   	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (radio.isPlayingPlaylist()) {
			if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
				final String stateString = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
				final int playerType = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 0);
				// valueOf throws when the state extra is missing or is not a PlayerState name.
				switch (PlayerState.valueOf(stateString)) {
          		case Preparing:
   					if (radio.audioService != null) {
   						radio.setTrackTitle(radio.audioService.getNowPlayingText());
   					}
   					radio.updatePlayPause(true);
   					// Preparing resets the bar and label to 0:00 for the new track and shows the
   					// now-playing text before audio starts.
   					radio.showTimeProgress();
   					if (radio.seekBar != null) {
   						radio.seekBar.setProgress(0);
   					}
   					radio.setTimeText("0:00");
   					break;
   				case Stopped:
   					radio.resetPosition();
   					radio.updatePlayPause(false);
   					radio.showTimeProgress();
   					// The empty branch leaves a null or no-track status alone; any other status
   					// text has its title cleared.
   					if (radio.statusText == null || radio.statusText.equals(radio.getString(R.string.no_track))) {
   					} else {
   						radio.setTrackTitle("");
   					}
   					break;
       			case Playing:
       				radio.updateNowPlaying();
       				radio.updatePlayPause(true);
       				radio.showTimeProgress();
					break;
       			case Paused:
					radio.updatePlayPause(false);
					// Paused is the only state that hides the time progress; the other states show
					// it.
					radio.hideTimeProgress();
					break;
       			default:
	       			break;
				}
				// Redrawn after every state change because the rows show playback state.
				BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null) {
					// A missing position extra counts as 0.
					int seekPosition = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					radio.setTimeText(TimeFormat.formatDuration(seekPosition));
				} else {
   					int seekPosition = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormat.formatDuration(seekPosition));
				}
			} else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = radio.getString(R.string.no_track);
				} else {
					// When text is present but the service is stopped, the title is blanked unless
					// the status already reads no-track.
					if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped) {
   						if (radio.statusText == null || radio.statusText.equals(radio.getString(R.string.no_track))) {
   						} else {
   							nowPlayingText = "";
   						}
					}
   				}	
				radio.setTrackTitle(nowPlayingText);
			} else if ("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
				// A null message leaves the title as it is.
				if (message != null) {
					radio.setTrackTitle(message);
				}
			}
		}
	}
}
