/*
 * Keeps the Radio133989 playback controls in step with broadcasts from the audio service. Nothing
 * happens unless the service is playing this activity's playlist. When it is, state changes update
 * the play/pause buttons, progress blinking, seek bar and title, and position updates move the
 * seek bar and time label. Now-playing text and error messages replace the title, and track
 * changes are ignored. After any state change the list adapter is told to redraw, so the
 * current-item marker follows playback.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio133989AudioServiceReceiver extends BroadcastReceiver {
    final Radio133989 radio;

    public Radio133989AudioServiceReceiver(Radio133989 podcastPlaylist) {
        radio = podcastPlaylist;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts arriving while the service plays another playlist are dropped entirely, so
        // this activity's widgets only reflect its own playlist.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 0);

                // valueOf needs the extra to be the exact name of a PlayerState constant; a
                // missing extra throws a NullPointerException and an unknown name an
                // IllegalArgumentException.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                case Preparing:
                    if (radio.audioService != null) {
                        radio.setTrackTitle(radio.audioService.getNowPlayingText());
                    }
                    // Preparing already shows the pause control and ends any blink, and the seek
                    // bar and time label restart from zero before the first position arrives.
                    radio.updatePlayPauseButtons(true);
                    radio.stopProgressBlink();
                    if (radio.seekBar != null) {
                        radio.seekBar.setProgress(0);
                    }
                    radio.setTimeText("0:00");
                    break;
                case Stopped:
                    radio.resetProgress();
                    radio.updatePlayPauseButtons(false);
                    radio.stopProgressBlink();

                    //clear the status text if this playlist has been active
                    if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        radio.setTrackTitle("");
                    }
                    break;
                case Playing:
                    radio.updatePlaybackUi();
                    radio.updatePlayPauseButtons(true);
                    radio.stopProgressBlink();
                    break;
                case Paused:
                    radio.updatePlayPauseButtons(false);
                    // Pausing starts the blinking of the elapsed-time label, which Preparing,
                    // Stopped and Playing all stop.
                    radio.startProgressBlink();
                    break;
                default:
                    break;
                }
                // Runs after every state, including ones the switch ignores; the list adapter must
                // be a BaseAdapter or this cast throws.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged(); //update currently playing indicator
                }
            } else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
                // The time label updates whether or not the seek bar has been found yet, with
                // position 0 when the extra is absent.
                if (radio.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    radio.setTimeText(TimeFormat.formatDuration(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormat.formatDuration(seekPosition));
                }
            } else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no-track string. Otherwise, when the
                // service is stopped and the title shows something other than that string, the
                // title is blanked instead of taking the new text.
                if (status == null || status.length() == 0) {
                    status = radio.getString(R.string.no_track);
                } else if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                    status = "";
                }
                radio.setTrackTitle(status);
            } else if ("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
                // A missing message leaves the title as it was.
                if (errorMessage != null) {
                    radio.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
