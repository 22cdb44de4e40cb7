/*
 * Turns the audio service's broadcasts into changes on a Radio131799 screen: play and pause
 * buttons, time blinking, seek bar, time text, track title and list rows. The intent's action
 * picks the branch. Only STATE_CHANGED redraws the list.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

// BroadcastReceiver for the audio service
public class Radio131799AudioServiceReceiver extends BroadcastReceiver
{
    final Radio131799 activity;

    public Radio131799AudioServiceReceiver(Radio131799 radio)
    {
        super();
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // While isPlayingPlaylist is false, every action is dropped.
        if (activity.isPlayingPlaylist())
        {
            if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent
                        .getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
                intent.getIntExtra(
                        "com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 0);
                // A missing state extra or an unknown name throws here, out of onReceive.
                PlayerState newState = PlayerState.valueOf(stateName);
                switch (newState)
                {
                    // Preparing starts a track, so the title comes from the service, the seek bar
                    // and time go back to zero, and any blink stops.
                    case Preparing:
                        if (activity.audioService != null)
                        {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlinking();
                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    case Stopped:
                        activity.resetPosition();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlinking();
                        // The title is cleared only when statusText is not already the no_track
                        // string, so that message stays.
                        if (activity.statusText != null
                                && !activity.statusText
                                        .equals(activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlinking();
                        break;
                    // Paused is the only state that starts the time blinking; each other state
                    // listed stops it.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startTimeBlinking();
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change, so the rows that show the player
                // state follow it.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action))
            {
                String nowPlayingText = intent
                        .getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
                String trackTitle = null;
                // Example: "Song A" with the service Stopped and statusText not no_track gives "".
                // "Song A" while playing shows as is. A null or empty extra shows no_track.
                if (nowPlayingText != null && nowPlayingText.length() != 0)
                {
                    trackTitle = nowPlayingText;
                    AudioService _audioService = activity.audioService;
                    if (_audioService != null
                            && _audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity
                                    .getString(R.string.no_track)))
                    {
                        trackTitle = "";
                    }
                }
                else
                {
                    trackTitle = activity.getString(R.string.no_track);
                }

                activity.setTrackTitle(trackTitle);
            }
            else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED"
                    .equals(action))
            {
                SeekBar seekBar = activity.seekBar;
                if (seekBar != null)
                {
                    // Without the extra the position is 0, so the time shows formatDuration(0);
                    // the time text follows the position with or without a seek bar.
                    int position = intent.getIntExtra(
                            "com.mivorio.dev254572.app515672.extra.SEEK_POSITION",
                            0);
                    seekBar.setProgress(position);
                    activity.setTimeText(TimeFormat
                            .formatDuration(position));
                }
                else
                {
                    int position = intent.getIntExtra(
                            "com.mivorio.dev254572.app515672.extra.SEEK_POSITION",
                            0);
                    activity.setTimeText(TimeFormat
                            .formatDuration(position));
                }
            }
            else if ("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED"
                    .equals(action))
            {
                // Nothing to do
            }
            else if ("com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent
                        .getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
                // An error without a message leaves the title unchanged.
                if (errorMessage != null)
                {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
