/*
 * Applies audio service broadcasts to a Radio131801 screen, and only while
 * activity.isPlaylistActive() is true; otherwise every intent is dropped. Actions are matched by
 * full string. A state change sets the title, play buttons, time display and seek bar, then
 * refreshes the list adapter. A position change moves the seek bar and time text, while
 * now-playing text and error messages become the track title. TRACK_CHANGED is matched but does
 * nothing.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio131801AudioServiceReceiver extends BroadcastReceiver {

    final Radio131801 activity;

    public Radio131801AudioServiceReceiver(Radio131801 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity.isPlaylistActive()) {
            if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
                // PlayerState.valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the extra is missing, so the sender must supply an
                // exact constant name.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                    // Preparing puts the seek bar and time text back to zero before any position
                    // broadcast for the new track arrives.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayButtons(true);
                        activity.showCurrentTime();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;

                    // The title is blanked only when statusText is set and is not already the
                    // no-track string.
                    case Stopped:
                        activity.resetSeekPosition();
                        activity.updatePlayButtons(false);
                        activity.showCurrentTime();
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        activity.updatePlaybackUi();
                        activity.updatePlayButtons(true);
                        activity.showCurrentTime();
                        break;

                    // Paused leaves the position as it is and makes the time blink instead of
                    // showing it steadily.
                    case Paused:
                        activity.updatePlayButtons(false);
                        activity.blinkCurrentTime();
                        break;

                    default:
                        break;
                }
                // The list is refreshed after every state, including ones the switch ignores, so
                // its rows are redrawn for the new state.
                BaseAdapter list = (BaseAdapter) activity.getListAdapter();
                if (list != null) {
                    list.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing extra reads as position 0.
                    int position = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormat.formatDuration(position));
                }
                else {
                    int time = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                    activity.setCurrentTime(TimeFormat.formatDuration(time));
                }
            }
            else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
                // A null or empty text falls back to the no-track string.
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                else {
                    if (activity.audioService != null) {
                        // While the service is stopped, a non-empty text becomes an empty title
                        // unless statusText is null or already the no-track string, the same rule
                        // as in the Stopped case.
                        if (activity.audioService.getState() == PlayerState.Stopped) {
                            if (activity.statusText != null &&
                                    !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                nowPlayingText = "";
                            }
                        }
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            }
            else if ("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
                // Without a message the title keeps its current text.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
