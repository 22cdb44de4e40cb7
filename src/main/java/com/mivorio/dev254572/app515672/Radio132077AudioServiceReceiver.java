/*
 * Turns the audio service's broadcasts into UI updates on the Radio132077 activity. State changes
 * set the title, play/pause buttons, time blink and seek bar. Position updates move the seek bar
 * and time text, and now-playing text or error messages replace the track title. Every broadcast
 * is ignored unless the activity is the one playing its playlist, so another screen's player does
 * not disturb this one. After a state change the list adapter is refreshed so the rows can redraw
 * their state.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio132077AudioServiceReceiver extends BroadcastReceiver {
    final Radio132077 activity;

    public Radio132077AudioServiceReceiver(Radio132077 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
                final String stateValue =
                        intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
                final int playerTypeValue =
                        intent.getIntExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that is not a PlayerState
                // constant, and NullPointerException if the state extra is missing.
                switch (PlayerState.valueOf(stateValue)) {
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        // Preparing counts as active, so the buttons show the playing state while
                        // the seek bar and the time restart from zero.
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;

                    case Stopped:
                        activity.resetSeekBar();

                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlink();

                        // The title is blanked only when it is not already the no-track text, so
                        // that message stays on screen.
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        break;

                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Paused keeps the position and makes the time blink to mark the pause;
                        // Playing and Preparing stop that blink.
                        activity.startTimeBlink();
                        break;

                    default:
                        break;
                }

                // Rows are redrawn after every state broadcast, including states the switch
                // ignores, so the list markers follow the player state.
                final BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing position extra defaults to 0.
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeText(TimeFormat.formatDuration(seekPosition));
                } else {
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormat.formatDuration(seekPosition));
                }
            } else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
                // An empty or missing text falls back to the no-track string. When the service is
                // stopped and the shown title is not the no-track text, a non-empty text is
                // replaced by an empty title.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            nowPlaying = "";
                        }
                    }
                }

                activity.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do
            } else if ("com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
                final String errorText = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
                if (errorText != null) {
                    activity.setTrackTitle(errorText);
                }
            }
        }
    }
}
