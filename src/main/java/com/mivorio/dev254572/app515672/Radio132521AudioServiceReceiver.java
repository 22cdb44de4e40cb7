/*
 * Updates the Radio132521 screen from the audio service's broadcasts, but only while the service
 * is playing this screen's playlist; broadcasts for other playlists are dropped. State changes
 * drive the play/pause buttons, the blinking time label, the seek bar and the title, and then
 * refresh the list. Position, now-playing text and error broadcasts update the time label or the
 * title.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio132521AudioServiceReceiver extends BroadcastReceiver {
    final Radio132521 radio;

    public Radio132521AudioServiceReceiver(Radio132521 activity) {
        super();
        radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The check runs on every broadcast, so after the service switches playlists none of the
        // branches below run.
        if (radio.isServicePlayingThis()) {
            if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
                int streamType = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or names no PlayerState constant.
                switch (PlayerState.valueOf(state)) {
                    case Playing:
                        radio.updateNowPlaying();
                        radio.updatePlayPauseButtons(true);
                        // Stops blinking and forces the label visible, so a blink cycle that ended
                        // on invisible does not leave the time hidden.
                        boolean isActive = radio.progressController != null && radio.timeCurrentView != null;
                        if (isActive) {
                            radio.progressController.stopBlinking();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        // Paused makes the time label blink through the progress controller until
                        // a Playing, Stopped or Preparing broadcast stops it.
                        if (radio.progressController != null) {
                            radio.progressController.startBlinking();
                        }
                        break;
                    case Stopped:
                        // The seek bar is looked up here because the field may still be null; the
                        // lookup itself can also return null, which the next check covers.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        radio.updatePlayPauseButtons(false);
                        isActive = radio.progressController != null && radio.timeCurrentView != null;
                        if (isActive) {
                            radio.progressController.stopBlinking();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared unless the stored status text already equals the
                        // no-track string. For example, a stopped station titled with a song name
                        // becomes blank.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    // Preparing shows the service's now-playing text as the title and resets the
                    // seek bar and time to 0:00 before playback starts.
                    case Preparing:
                        if (radio.audioService != null) {
                            String stationName = radio.audioService.getNowPlayingText();
                            radio.setTrackTitle(stationName);
                        }
                        radio.updatePlayPauseButtons(true);
                        isActive = radio.progressController != null && radio.timeCurrentView != null;
                        if (isActive) {
                            radio.progressController.stopBlinking();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    default:
                        break;
                }
                // Every state, including ones with no case above, ends by notifying the adapter so
                // the rows redraw with the new state.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches format the SEEK_POSITION extra for the label, using 0 when it is
                // absent; only the first also moves the seek bar.
                if (radio.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    String text = TimeFormat.formatDuration(position);
                    radio.setTimeText(text);
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                    String text = TimeFormat.formatDuration(position);
                    radio.setTimeText(text);
                }
            } else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String statusText = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no-track string. Otherwise, if the service
                // has stopped and the title shows something other than no-track, the incoming text
                // is replaced with an empty title.
                if (statusText == null || statusText.length() == 0) {
                    statusText = radio.getString(R.string.no_track);
                } else {
                    if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped) {
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            statusText = "";
                        }
                    }
                }
                radio.setTrackTitle(statusText);
            } else if ("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do when the track changes
            } else if ("com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
                // A missing message leaves the title unchanged.
                String error = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
                if (error != null) {
                    radio.setTrackTitle(error);
                }
            }
        }
    }
}
