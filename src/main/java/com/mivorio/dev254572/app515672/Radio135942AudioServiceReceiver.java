/*
 * Keeps the Radio135942 screen in step with broadcasts from the audio service. Nothing happens
 * unless the service is playing this screen's playlist. Then the action picks the branch: state
 * changes update the title, play/pause buttons, progress and list rows. Position changes update
 * the seek bar and time, now-playing text updates the title, and errors show their message in the
 * title.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives broadcast Intents from the {@link AudioService}.
 */
public class Radio135942AudioServiceReceiver extends BroadcastReceiver {
    final Radio135942 radio;

    public Radio135942AudioServiceReceiver(Radio135942 activity) {
        radio = activity;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        String action = intent.getAction();
        // Broadcasts are dropped while another playlist is playing, so this screen's controls only
        // follow its own playlist.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
                final String stateStr = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
                // The STATE extra must hold the exact name of a PlayerState constant, since
                // Enum.valueOf throws for null or any other text.
                switch (PlayerState.valueOf(stateStr)) {
                case Preparing:
                    if (radio.audioService != null) {
                        radio.setTitleText(radio.audioService.getNowPlayingText());
                    }
                    radio.updatePlayPauseButtons(true);
                    radio.startProgress();
                    if (radio.seekBar != null) {
                        radio.seekBar.setProgress(0);
                    }
                    radio.setTimeText("0:00");
                    break;

                case Stopped:
                    radio.resetPosition();
                    radio.updatePlayPauseButtons(false);
                    radio.startProgress();
                    // On stop the title is blanked, unless the status already reads the no-track
                    // text, in which case it is left as it is.
                    if (radio.statusText != null
                            && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        radio.setTitleText("");
                    }
                    break;

                case Playing:
                    radio.updateNowPlaying();
                    radio.updatePlayPauseButtons(true);
                    radio.startProgress();
                    break;

                case Paused:
                    radio.updatePlayPauseButtons(false);
                    radio.pauseProgress();
                    break;

                default:
                    break;
                }
                // Runs after every state branch, including default, so the list rows are redrawn
                // for each state broadcast.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
                // The position comes from the SEEK_POSITION extra, 0 when absent. Without a seek
                // bar only the time text is updated.
                if (radio.seekBar != null) {
                    final int position = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(Radio135942.formatTime(position));
                } else {
                    final int position = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                    radio.setTimeText(Radio135942.formatTime(position));
                }
            } else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
                // A non-empty title is blanked when the player is stopped and the status is not
                // already the no-track text. A null or empty title becomes the no-track string.
                if (title != null && title.length() != 0) {
                    if (radio.audioService != null
                            && radio.audioService.getState() == PlayerState.Stopped
                            && radio.statusText != null
                            && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        title = "";
                    }
                } else {
                    title = radio.getString(R.string.no_track);
                }
                radio.setTitleText(title);
            } else if (!"com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
                // Only the ERROR action reaches this branch, and TRACK_CHANGED falls through with
                // no effect. An error without a message leaves the title unchanged.
                String msg = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
                if (msg != null) {
                    radio.setTitleText(msg);
                }
            }
        }
    }
}
