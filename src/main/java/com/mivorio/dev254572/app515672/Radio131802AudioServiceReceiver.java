/*
 * Applies audio service broadcasts to a Radio131802 screen, but only while
 * radio.isPlayingThisPlaylist() holds. A state change drives the play/pause buttons, seek bar,
 * time text, blinking progress indicator and track title, then refreshes the list adapter.
 * Position changes move the seek bar and time text, while now-playing text and error messages
 * become the track title. The local stateName holds each of the three string extras in turn, and
 * TRACK_CHANGED is excluded by the last condition.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio131802AudioServiceReceiver extends BroadcastReceiver {
    final Radio131802 radio;

    public Radio131802AudioServiceReceiver(Radio131802 radio) {
        super();
        this.radio = radio;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String stateName;
        // Broadcasts that arrive while another playlist is playing are dropped without any change.
        if(radio.isPlayingThisPlaylist()) {
            int position;
            if("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
                stateName = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
                int playerTypeId = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException for a missing extra, so the service must send an exact
                // PlayerState constant name.
                PlayerState state = PlayerState.valueOf(stateName);
                switch(state) {
                    // Blinking stops and the time is shown again only when both the indicator and
                    // the time view exist.
                    case Playing:
                        radio.updateNowPlayingUi();
                        radio.updatePlayPauseButtons(true);
                        if(radio.progressIndicator != null && radio.timeCurrentText != null) {
                            radio.progressIndicator.stopBlinking();
                            radio.timeCurrentText.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Preparing also resets the seek bar and time text to zero ahead of the new
                    // track's position broadcasts.
                    case Preparing:
                        if(radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        if(radio.progressIndicator != null && radio.timeCurrentText != null) {
                            radio.progressIndicator.stopBlinking();
                            radio.timeCurrentText.setVisibility(View.VISIBLE);
                        }
                        if(radio.progressBar != null) {
                            radio.progressBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    case Stopped:
                        // Stopped is the only case that looks the seek bar up by R.id.seekbar when
                        // the field is still null, and it keeps the result in progressBar for
                        // later broadcasts.
                        if(radio.progressBar == null) {
                            radio.progressBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if(radio.progressBar != null) {
                            radio.progressBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        radio.updatePlayPauseButtons(false);
                        if(radio.progressIndicator != null && radio.timeCurrentText != null) {
                            radio.progressIndicator.stopBlinking();
                            radio.timeCurrentText.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared only when statusText is non-null and is not already
                        // the no-track string.
                        if(radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    // Paused starts the indicator blinking and, unlike the other cases, does not
                    // need the time view to exist.
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        if(radio.progressIndicator != null) {
                            radio.progressIndicator.startBlinking();
                        }
                        break;
                    default:
                        break;
                }
                // The adapter is notified after every state, including those the switch ignores,
                // so the rows redraw for the new state.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
                if(radio.progressBar != null) {
                    // A missing extra reads as position 0.
                    position = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                    radio.progressBar.setProgress(position);
                    radio.setTimeText(TimeFormat.formatDuration(position));
                } else {
                    position = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormat.formatDuration(position));
                }
            } else if("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                stateName = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
                // A null or empty text is replaced by the no-track string.
                if(stateName == null || stateName.length() == 0) {
                    stateName = radio.getString(R.string.no_track);
                } else if(radio.audioService != null) {
                    // While the service is stopped, a non-empty text is blanked unless statusText
                    // is null or already the no-track string, the same rule as the Stopped case.
                    if(radio.audioService.getState() == PlayerState.Stopped) {
                        if(radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            stateName = "";
                        }
                    }
                }
                radio.setTrackTitle(stateName);
            } else if(!"com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
                // Any action equal to ERROR already differs from TRACK_CHANGED, so only ERROR
                // reaches here; a missing message leaves the title unchanged.
                stateName = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
                if(stateName != null) {
                    radio.setTrackTitle(stateName);
                }
            }
        }
    }
}
