/*
 * Copies audio service broadcasts into the Radio135583 player screen, but only while the activity
 * reports it is playing its playlist; otherwise every broadcast is dropped. State changes update
 * the title, the play/pause buttons, the progress indicator and the seek bar, then refresh the
 * list. Position changes set the seek bar and the time text. Now-playing text and error messages
 * set the track title.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio135583AudioServiceReceiver extends BroadcastReceiver {

        final Radio135583 radio;

        public Radio135583AudioServiceReceiver(Radio135583 radio) {
            super();
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // All handling is behind this check, so broadcasts that arrive while the activity is
            // not playing its playlist are lost, not queued.
            if (radio.isPlayingPlaylist()) {

                if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
                    String newState = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
                    // The state extra must hold a PlayerState name: a null makes valueOf throw
                    // NullPointerException and an unknown name throws IllegalArgumentException,
                    // and either way the list refresh below is skipped.
                    switch (PlayerState.valueOf(newState)) {
                        case Preparing:
                            if (radio.audioService != null) {
                                radio.setTrackTitle(radio.audioService.getNowPlayingText());
                            }
                            radio.updatePlayPauseButtons(true);
                            radio.startProgressIndicator();
                            // The seek bar may be absent, so it is null-checked, while the time
                            // text is reset to 0:00 either way.
                            if (radio.seekBar != null) {
                                radio.seekBar.setProgress(0);
                            }
                            radio.setTimeText("0:00");
                            break;

                        case Stopped:
                            radio.resetSeekBar();
                            radio.updatePlayPauseButtons(false);
                            // Preparing, Stopped and Playing all start the progress indicator;
                            // only Paused stops it.
                            radio.startProgressIndicator();

                            // The title is blanked only when a status is shown and it is not the
                            // no-track string, so a no-track message survives a stop.
                            if (radio.statusText != null
                                    && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                                radio.setTrackTitle("");
                            }
                            break;

                        case Playing:
                            radio.refreshNowPlaying();
                            radio.updatePlayPauseButtons(true);
                            radio.startProgressIndicator();
                            break;

                        case Paused:
                            radio.updatePlayPauseButtons(false);
                            radio.stopProgressIndicator();
                            break;

                        default:
                            break;
                    }
                    // The list is refreshed after every state change, including states with no
                    // case of their own.
                    BaseAdapter list = (BaseAdapter) radio.getListAdapter();
                    if (list != null) {
                        list.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
                    if (radio.seekBar != null) {

                        // If the broadcast has no position extra, the position defaults to 0.
                        int seekPosition = intent.getIntExtra(
                                "com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                        radio.seekBar.setProgress(seekPosition);
                        radio.setTimeText(TimeFormat.formatDuration(seekPosition));
                    } else {
                        int time = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                        radio.setTimeText(TimeFormat.formatDuration(time));
                    }
                } else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String text = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
                    // Empty or null text shows the no-track string. Non-empty text becomes an
                    // empty title while the service is stopped and a status other than no-track is
                    // shown, which matches the Stopped branch above.
                    if (text == null || text.length() == 0) {
                        text = radio.getString(R.string.no_track);
                    } else if (radio.audioService != null
                            && radio.audioService.getState() == PlayerState.Stopped
                            && radio.statusText != null
                            && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        text = "";
                    }
                    radio.setTrackTitle(text);
                } else if ("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)) {
                    // Track changes need no handling here.
                } else if ("com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra(
                            "com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
                    // A null error message leaves the current title as it is.
                    if (errorMessage != null) {
                        radio.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }
