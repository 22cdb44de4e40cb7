/*
 * Turns AudioService broadcasts into screen updates on Radio132518. Player state changes update
 * the buttons, time and title and redraw the list; position changes move the seek bar and time
 * text; now-playing text and error messages set the title. Every branch is skipped unless the host
 * reports that its playlist is the one playing, and each use of audioService is null-guarded.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio132518AudioServiceReceiver extends BroadcastReceiver {
    final Radio132518 host;

    public Radio132518AudioServiceReceiver(Radio132518 radio) {
        host = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only react when this activity's playlist is the one being played
        if (host.hasPlayingPlaylist()) {
            if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
                // PlayerState.valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the STATE extra is missing, so senders must supply a
                // valid constant name.
                String playerStateStr = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 0);
                PlayerState playerState = PlayerState.valueOf(playerStateStr);
                switch(playerState) {
                    // Preparing resets the display to the start: the title comes from the service,
                    // the buttons are in playing mode, the seek bar is at 0 and the time reads
                    // "0:00".
                    case Preparing: {
                        if (host.audioService != null) host.setTrackTitle(host.audioService.getNowPlayingText());
                        Radio132518.updatePlayPauseButtonsFor(host, true);
                        Radio132518.showCurrentTimeFor(host);
                        if (host.seekBar != null) host.seekBar.setProgress(0);
                        Radio132518.setTimeTextFor(host, "0:00");
                        break;
                    }
                    case Stopped: {
                        // Stopped clears the title except when it already reads the no_track
                        // string, so that message survives a stop.
                        Radio132518.resetSeekBarFor(host);
                        Radio132518.updatePlayPauseButtonsFor(host, false);
                        Radio132518.showCurrentTimeFor(host);
                        if (host.statusText != null &&
                                !host.statusText.equals(host.getString(R.string.no_track))) {
                            host.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        host.updateNowPlaying();
                        Radio132518.updatePlayPauseButtonsFor(host, true);
                        Radio132518.showCurrentTimeFor(host);
                        break;
                    }
                    case Paused: {
                        // Paused gives the buttons their paused look and calls
                        // releaseProgressIndicatorFor, the same call the connection makes on
                        // binding to a paused player.
                        Radio132518.updatePlayPauseButtonsFor(host, false);
                        Radio132518.releaseProgressIndicatorFor(host);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // The list is redrawn after every state change, including unlisted states, so its
                // rows reflect the new player state.
                BaseAdapter adapter = (BaseAdapter)host.getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
                // SEEK_POSITION defaults to 0. Both branches format it with formatPosition for the
                // time text, and only the first moves the seek bar.
                if (host.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                    host.seekBar.setProgress(seekPosition);
                    Radio132518.setTimeTextFor(host, Radio132518.formatPosition(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                    Radio132518.setTimeTextFor(host, Radio132518.formatPosition(seekPosition));
                }
            } else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String newNowPlayingText = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");

                String nowPlayingText;
                // A null or empty text falls back to the no_track string; for example, an empty
                // extra shows no_track rather than a blank title.
                if (newNowPlayingText != null && newNowPlayingText.length() != 0) {
                    nowPlayingText = newNowPlayingText;
                    // a stopped player clears the title unless it already shows "no track"
                    if (host.audioService != null && host.audioService.getState() == PlayerState.Stopped
                            && host.statusText != null
                            && !host.statusText.equals(host.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = host.getString(R.string.no_track);
                }
                host.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do on track changes
            } else if ("com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
                // A missing message leaves the current title unchanged.
                if (errorMessage != null) {
                    host.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
