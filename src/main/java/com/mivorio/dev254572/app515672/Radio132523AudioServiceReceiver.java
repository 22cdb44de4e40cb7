/*
 * Turns audio-service broadcasts into updates of a Radio132523 screen's seek bar, time label,
 * track title, play/pause buttons and list. A broadcast is dropped unless the screen's playlist is
 * the one the service is playing. State changes pick a UI branch for each player state and then
 * redraw the list. Position changes move the bar and label, and now-playing text and error
 * broadcasts set the title.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio132523AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Takes the screen whose views and fields every branch of onReceive reads and writes.
     */
    public Radio132523AudioServiceReceiver(Radio132523 radio) {
        this.radio = radio;
    }

    final Radio132523 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked before the action, so broadcasts about another playlist change nothing on this
        // screen.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
                String playerStateName = intent
                        .getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
                intent.getIntExtra(
                        "com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 0);
                // valueOf throws NullPointerException when the state extra is missing and
                // IllegalArgumentException for a name that is not a PlayerState, so the sender has
                // to supply a valid name.
                PlayerState state = PlayerState.valueOf(playerStateName);
                switch (state) {
                case Stopped:
                    // The seek bar may not have been looked up yet, so it is fetched from the
                    // layout here, letting the reset below reach it.
                    if (radio.seekBar == null) {
                        radio.seekBar = (SeekBar) radio
                                .findViewById(R.id.seekbar);
                    }
                    if (radio.seekBar != null) {
                        radio.seekBar.setProgress(0);
                    }
                    radio.setTimeText("0:00");
                    radio.updatePlayPauseButtons(false);
                    // Stopping the blink and forcing the time view visible brings back a label
                    // that was left hidden partway through a pause blink.
                    if (radio.timeBlinker != null) {
                        if (radio.timeCurrentView != null) {
                            radio.timeBlinker.stopBlinking();
                            radio.timeCurrentView
                                    .setVisibility(View.VISIBLE);
                        }
                    }
                    // The title is cleared only when the status text holds something other than
                    // the no-track string, such as a song name; a null status or the no-track text
                    // is left as it is.
                    if (radio.statusText != null
                            && !radio.statusText
                                    .equals(radio.getString(R.string.no_track))) {
                        radio.setTrackTitle("");
                    }
                    break;
                case Paused:
                    radio.updatePlayPauseButtons(false);
                    if (radio.timeBlinker != null) {
                        // Paused is the only state that starts the blinker; every other branch
                        // stops it.
                        radio.timeBlinker.startBlinking();
                    }
                    break;
                case Preparing:
                    // Preparing shows the service's now-playing text at once and resets the bar
                    // and label to 0:00 for the new track.
                    if (radio.audioService != null) {
                        radio.setTrackTitle(radio.audioService
                                .getNowPlayingText());
                    }
                    radio.updatePlayPauseButtons(true);
                    if (radio.timeBlinker != null) {
                        if (radio.timeCurrentView != null) {
                            radio.timeBlinker.stopBlinking();
                            radio.timeCurrentView
                                    .setVisibility(View.VISIBLE);
                        }
                    }
                    if (radio.seekBar != null) {
                        radio.seekBar.setProgress(0);
                    }
                    radio.setTimeText("0:00");
                    break;
                case Playing:
                    // Playing refreshes the now-playing display from the service and stops any
                    // blink left over from Paused.
                    radio.updateNowPlaying();
                    radio.updatePlayPauseButtons(true);
                    if (radio.timeBlinker != null) {
                        if (radio.timeCurrentView != null) {
                            radio.timeBlinker.stopBlinking();
                            radio.timeCurrentView
                                    .setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    break;
                }
                // The list is redrawn after every state change because its rows show per-item
                // playback state.
                BaseAdapter adapter = (BaseAdapter) radio
                        .getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar, only the label follows the position. A missing position
                // extra counts as 0 ms and is shown as formatDuration(0).
                if (radio.seekBar != null) {
                    int msecond = intent.getIntExtra(
                            "com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(msecond);
                    radio.setTimeText(TimeFormat.formatDuration(msecond));
                } else {
                    int msecond = intent.getIntExtra(
                            "com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormat.formatDuration(msecond));
                }
            } else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String nowPlayingText = intent
                        .getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
                // A null or empty text falls back to the no-track string.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = radio
                            .getString(R.string.no_track);
                } else if (radio.audioService != null
                        && radio.audioService.getState() == PlayerState.Stopped) {
                    final String noTrack = radio.getString(R.string.no_track);
                    if (radio.statusText != null
                            && !radio.statusText.equals(noTrack)) {
                        nowPlayingText = "";
                    }
                }
                radio.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
                String errorMessage = intent
                        .getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the title unchanged.
                if (errorMessage != null) {
                    radio.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
