/*
 * Turns playback broadcasts from the audio service into updates of a Radio135865 screen. State
 * changes drive the play/pause buttons, the progress indicator, the seek bar, the time and the
 * title. Position changes move the seek bar and the elapsed time, and now-playing or error texts
 * replace the title. Every broadcast is ignored unless the screen reports that the service is
 * playing its own playlist. The receiver reads the screen's audioService, seekBar and statusText
 * fields directly and null-checks each before use, and after any state change it tells the list
 * adapter to redraw so that rows reflect the new state.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * BroadcastReceiver subclass that receives broadcast Intents from
 * AudioService to let the activity know that a playback event occurred
 *
 */
public class Radio135865AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Screen whose widgets and service reference this receiver updates; it is set once in the
     * constructor.
     */
    final Radio135865 activity;

    /**
     * Constructor for AudioServiceReceiver
     * @param activity The Activity that is registering itself to receive Intents
     */
    public Radio135865AudioServiceReceiver(Radio135865 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent incoming) {

        String action = incoming.getAction();

        // While the service plays another playlist, all broadcasts are dropped and this screen's
        // controls stay as they were.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
                String freeText = incoming.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
                incoming.getIntExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that is not a PlayerState,
                // and NullPointerException when the STATE extra is absent, so senders must always
                // supply a valid state name.
                PlayerState state = PlayerState.valueOf(freeText);
                switch (state) {
                    // A new track is starting: the title takes the service's now-playing text, the
                    // buttons show the playing state, and the seek bar and time rewind to zero,
                    // e.g. a bar at 40 returns to 0 and the time shows "0:00".
                    case Preparing:

                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopProgressIndicator();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");

                        break;

                    case Playing:

                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        activity.stopProgressIndicator();
                        break;

                    // Paused is the only state that starts the progress indicator; Preparing,
                    // Playing and Stopped all stop it.
                    case Paused:

                        activity.updatePlayPauseButtons(false);
                        activity.startProgressIndicator();

                        break;

                    case Stopped:

                        activity.resetProgress();
                        activity.updatePlayPauseButtons(false);
                        activity.stopProgressIndicator();
                        if (activity.statusText != null) {
                            // The title is cleared unless it already shows the no-track text, so
                            // that placeholder stays visible after playback stops.
                            if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                        }
                        break;

                    default:
                        break;
                }
                // Let the list reflect any change in playing state
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

                // When the screen has no adapter yet, the redraw is skipped; the cast assumes that
                // any adapter set on the list extends BaseAdapter.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches show the position as formatted time, and only the seek bar update
                // needs the bar to exist; a missing extra gives position 0 and "0:00".
                if (activity.seekBar != null) {
                    int position = incoming.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormat.formatDuration(position));
                } else {
                    int position = incoming.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                    activity.setCurrentTime(TimeFormat.formatDuration(position));
                }
            } else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = incoming.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to the no-track string, e.g. NOW_PLAYING_TEXT
                // "" shows R.string.no_track.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else {
                    // When the service has stopped, a non-empty text becomes an empty title unless
                    // the title is the no-track placeholder, which matches the Stopped case above.
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlayerState.Stopped) {
                        if (activity.statusText != null) {
                            if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                                nowPlayingText = "";
                            }
                        }
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here
            } else if ("com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
                String freeTextError = incoming
                        .getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
                // A broadcast without an error message leaves the title unchanged.
                if (freeTextError != null) {
                    activity.setTrackTitle(freeTextError);
                }
            }
        }
    }
}
