/*
 * Relays the audio service's broadcasts to Radio132519's screen, but only while its playlist is
 * the one being played. onReceive dispatches on the intent action. State changes set the
 * play/pause buttons, the time label's blinking, the seek bar and the title, then refresh the
 * list. Position changes move the seek bar and time text, and now-playing text and error messages
 * become the track title. Every branch reads and writes the activity's view fields directly.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio132519AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Activity whose views and service references are updated; fixed at construction.
	 */
	final Radio132519 activity;

	public Radio132519AudioServiceReceiver(Radio132519 radioActivity) {
		activity = radioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Read once into a local so every branch below uses the same reference.
		final Radio132519 activity = this.activity;
		// Broadcasts are handled only when this activity's playlist is the one in the service, so
		// playback started from another screen cannot change this one.
		if (activity.isPlaylistPlaying()) {
        	if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
        		String stateName = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
        		// valueOf throws IllegalArgumentException for an unknown name and
        		// NullPointerException if the STATE extra is missing, so senders must always
        		// include a valid PlayerState name.
        		switch (PlayerState.valueOf(stateName)) {
        		// A new track is loading: show its title and the pause button, stop blinking, and
        		// reset the seek bar and time to zero.
        		case Preparing:
            		if (activity.audioService != null) {
            			activity.setTrackTitle(activity.audioService.getNowPlayingText());
            		}
        			activity.updatePlayPauseButtons(true);
            		// Stopping the blink can leave the time label hidden mid-blink, so it is made
            		// visible again; both views must exist for this.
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
        			// Stopped may arrive before the seek bar was looked up, so it is fetched here;
        			// the null check covers a layout without R.id.seekbar.
        			if (activity.seekBar == null) {
        				activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        			}
        			if (activity.seekBar != null) {
        				activity.seekBar.setProgress(0);
        			}
            		activity.setTimeText("0:00");
        			activity.updatePlayPauseButtons(false);
	        		if (activity.progressIndicator != null && activity.timeCurrentView != null) {
	            		activity.progressIndicator.stopBlinking();
	            		activity.timeCurrentView.setVisibility(View.VISIBLE);
	        		}
	        		// A real title is blanked, but a title that already shows the no-track text is
	        		// kept.
	        		if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
		        		activity.setTrackTitle("");
	        		}
        			break;
	        	case Playing:
	        		activity.updateNowPlaying();
        			activity.updatePlayPauseButtons(true);
	        		if (activity.progressIndicator != null && activity.timeCurrentView != null) {
	            		activity.progressIndicator.stopBlinking();
	            		activity.timeCurrentView.setVisibility(View.VISIBLE);
	        		}
	        		break;
        		// Paused starts the time label blinking instead of hiding it, and leaves the seek
        		// bar where it is.
        		case Paused:
        			activity.updatePlayPauseButtons(false);
	        		if (activity.progressIndicator != null) {
	        			activity.progressIndicator.startBlinking();
	        		}
        			break;
        		default:
        			break;
        		}
        		// Every state change redraws the list so rows that show play state update; the
        		// cast requires the list adapter to be a BaseAdapter.
        		BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        		if (adapter != null) {
        			adapter.notifyDataSetChanged();
        		}
        	}
        	else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
        		// A missing position extra reads as 0; without a seek bar only the time text
        		// moves.
        		if (activity.seekBar != null) {
	        		int position = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
	        		activity.seekBar.setProgress(position);
		    		activity.setTimeText(TimeFormat.formatDuration(position));
        		}
        		else {
		    		int position = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
		    		activity.setTimeText(TimeFormat.formatDuration(position));
        		}
        	}
        	else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        		String nowPlayingText = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
        		// A missing or empty text shows the no-track placeholder.
        		if (nowPlayingText == null || nowPlayingText.length() == 0) {
        			nowPlayingText = activity.getString(R.string.no_track);
        		}
        		else {
            		// When the player is stopped and the title is anything other than the
            		// placeholder, the title is blanked instead; if it is the placeholder, the new
            		// text is shown.
            		if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
            			if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
		            		nowPlayingText = "";
            			}
            		}
        		}
        		activity.setTrackTitle(nowPlayingText);
        	}
        	else if ("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)) {
        	}
        	else if ("com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
        		// A missing error message leaves the current title as it is.
        		String message = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
        		if (message != null) {
	        		activity.setTrackTitle(message);
        		}
        	}
		}
    }
}
