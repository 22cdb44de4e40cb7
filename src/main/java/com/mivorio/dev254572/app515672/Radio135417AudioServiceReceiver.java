/*
 * Applies audio-service broadcasts to a Radio135417 activity while it plays its playlist, and
 * ignores them otherwise. STATE_CHANGED updates the play/pause buttons, seek bar, time text,
 * progressIndicator blinking and title, then refreshes the list. POSITION_CHANGED moves the seek
 * bar and time. NOW_PLAYING_TEXT_CHANGED sets the title. TRACK_CHANGED does nothing. ERROR shows
 * the message.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio135417AudioServiceReceiver extends BroadcastReceiver
{
	final Radio135417 radio;

	public Radio135417AudioServiceReceiver(final Radio135417 activity)
	{
		radio = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();

		// All actions depend on this check; outside playlist playback every broadcast is dropped.
		if (radio.isPlayingPlaylist())
		{
			if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action))
			{
				final String stateName = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");

				// Unused
				final int type = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 0);

				// valueOf throws NullPointerException for a missing STATE extra and
				// IllegalArgumentException for an unknown name.
				final PlayerState state = PlayerState.valueOf(stateName);

				switch (state)
				{
				case Preparing:

					if (radio.audioService != null)
					{
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}

					radio.updatePlayPauseButtons(true);

					// Blinking stops and the time view is made visible only when both views exist.
					// If either is null, neither happens.
					if (radio.progressIndicator != null && radio.currentTimeView != null)
					{
						radio.progressIndicator.stopBlinking();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}

					if (radio.seekBar != null)
					{
						radio.seekBar.setProgress(0);
					}

					radio.setTimeText("0:00");

					break;
				case Stopped:
					// The seek bar is looked up by id when the field is null. The result is kept
					// in the field, so later POSITION_CHANGED broadcasts move it too.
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

					if (radio.progressIndicator != null && radio.currentTimeView != null)
					{
						radio.progressIndicator.stopBlinking();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}

					// The title is cleared only when it is non-null and not the no_track text, so
					// that text survives a stop.
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
					{
						radio.setTrackTitle("");
					}

					break;
				case Playing:
					radio.updateNowPlaying();
					radio.updatePlayPauseButtons(true);

					if (radio.progressIndicator != null && radio.currentTimeView != null)
					{
						radio.progressIndicator.stopBlinking();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}

					break;
				case Paused:
					radio.updatePlayPauseButtons(false);

					// Paused only starts blinking. The time view's visibility is left as it is.
					if (radio.progressIndicator != null)
					{
						radio.progressIndicator.startBlinking();
					}

					break;
				default:
					break;
				}

				// Runs after every state, default included. The cast requires a BaseAdapter.
				final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();

				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action))
			{
				// A missing SEEK_POSITION extra gives 0. Without a seek bar, only the time text
				// changes.
				if (radio.seekBar != null)
				{
					final int seekPosition = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					radio.setTimeText(TimeFormat.formatDuration(seekPosition));
				}
				else
				{
					final int seekPosition = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormat.formatDuration(seekPosition));
				}
			}
			else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String text = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");

				// Null or empty text shows no_track. Otherwise the text is blanked when the
				// service is bound and Stopped and the title is neither null nor no_track.
				if (text == null || text.length() == 0)
				{
					text = radio.getString(R.string.no_track);
				}
				else
				{
					if (radio.audioService != null)
					{
						final PlayerState state = radio.audioService.getState();

						if (state == PlayerState.Stopped && !(radio.statusText == null || radio.statusText.equals(radio.getString(R.string.no_track))))
						{
							// Stopped with text still shown: clear it
							text = "";
						}
					}
				}

				radio.setTrackTitle(text);
			}
			else if ("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action))
			{
				final String message = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");

				// A null message leaves the title unchanged.
				if (message != null)
				{
					radio.setTrackTitle(message);
				}
			}
		}
	}
}
