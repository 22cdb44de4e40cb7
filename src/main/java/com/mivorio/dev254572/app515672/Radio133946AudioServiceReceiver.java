/*
 * Mirrors the audio service's broadcasts onto the Radio133946 screen. Play state drives the
 * buttons, seek bar, time blinking and track title, position updates move the seek bar and time,
 * and text or error broadcasts set the title. Every broadcast is dropped while the service is not
 * playing this screen's playlist.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio133946AudioServiceReceiver extends BroadcastReceiver 
{
	final Radio133946 radio;

	public Radio133946AudioServiceReceiver(Radio133946 radio) 
	{
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		if (radio.isPlayingThisPlaylist())
		{
			if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action))
			{
				String stateAsString = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
				// A missing STATE extra makes valueOf throw NullPointerException, and an unknown
				// name throws IllegalArgumentException; any state without a case still reaches the
				// adapter refresh.
				switch (PlayerState.valueOf(stateAsString))
				{
				case Playing:
					radio.updateNowPlaying();
					radio.updatePlayPauseButtons(true);
					if (radio.progressHelper != null)
					{
						// The time view is made visible again after blinking stops; both steps are
						// skipped when the view is absent.
						if (radio.timeCurrentView != null)
						{
							radio.progressHelper.stopBlinking();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					break;
				case Stopped:
					// The seek bar is looked up lazily and may still be null if the layout lacks
					// it.
					if (radio.seekBar == null)
					{
						radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
					}
					if (radio.seekBar != null)
					{
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					radio.updatePlayPauseButtons(false);
					if (radio.progressHelper != null)
					{
						if (radio.timeCurrentView != null)
						{
							radio.progressHelper.stopBlinking();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					// The title is cleared unless the status text is null or already shows the
					// no-track string.
					if (radio.statusText == null || radio.statusText.equals(radio.getString(R.string.no_track)))
					{
						// Do nothing
					}
					else
					{
						radio.setTrackTitle("");
					}
					break;
				case Paused:
					radio.updatePlayPauseButtons(false);
					if (radio.progressHelper != null)
					{
						radio.progressHelper.startBlinking();
					}
					break;
				case Preparing:
					// Preparing shows the service's now-playing text and resets the seek bar and
					// time to zero.
					if (radio.audioService != null)
					{
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPauseButtons(true);
					if (radio.progressHelper != null)
					{
						if (radio.timeCurrentView != null)
						{
							radio.progressHelper.stopBlinking();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					if (radio.seekBar != null)
					{
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					break;
				}
				// The list adapter is redrawn after every state broadcast so the rows match the
				// new state.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action))
			{
				// Without a seek bar only the time label follows the position; a missing extra
				// counts as 0.
				if (radio.seekBar != null)
				{
					int seekPosition = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					radio.setTimeText(TimeFormat.formatDuration(seekPosition));
				}
				else
				{
					int seekPosition = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormat.formatDuration(seekPosition));
				}
				
			}
			else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
				// Empty or null text becomes the no-track string; other text is blanked while the
				// service is stopped, unless the status is null or no-track.
				if (nowPlayingText == null || nowPlayingText.length() == 0)
				{
					nowPlayingText = radio.getString(R.string.no_track);
				}
				else if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped)
				{
					if (radio.statusText == null || radio.statusText.equals(radio.getString(R.string.no_track)))
					{
						// Do nothing
					}
			        else
			        {
						nowPlayingText = "";
			        }
				}
				radio.setTrackTitle(nowPlayingText);
			}
			else if ("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action))
			{
				String errorTitle = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
				if (errorTitle != null)
				{
					radio.setTrackTitle(errorTitle);
				}
			}
		}
	}

}
