/*
 * Keeps the Radio133944 playback controls in step with the audio service's broadcasts, but only
 * while the service plays this screen's playlist. State changes set the play/pause buttons,
 * progress display, seek bar, time label and title, then redraw the list; position changes move
 * the seek bar and time label; now-playing and error broadcasts set the title line.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * BroadcastReceiver for AudioService
 */
public class Radio133944AudioServiceReceiver extends BroadcastReceiver {

    final Radio133944 activity;

    public Radio133944AudioServiceReceiver(Radio133944 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any broadcast while the service plays a different playlist is dropped, so other
        // playlists never touch this screen.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
                // The STATE extra must name a PlayerState constant; a missing extra makes valueOf
                // throw NullPointerException and an unknown name IllegalArgumentException.
                PlayerState playerState = PlayerState.valueOf(state);
                switch (playerState) {
                    case Preparing:
                        // A preparing track starts from zero: title from the service when bound,
                        // buttons in playing form, seek bar and label back to 0:00.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.showProgressUpdater();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.showProgressUpdater();
                        // clear the status text when stopped, unless it is "no track"
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        activity.showProgressUpdater();
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Paused is the only state that hides the progress updater; Preparing,
                        // Stopped and Playing show it.
                        activity.hideProgressUpdater();
                        break;
                    default:
                        break;
                }
                // Each state change redraws the list rows, skipped when no adapter is set.
                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position extra defaults to 0 when absent; for example 75000 sets the
                    // bar's progress to 75000 and the label to formatDuration(75000). Without a
                    // seek bar only the label changes.
                    int msecs = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(msecs);
                    activity.setTimeText(TimeFormat.formatDuration(msecs));
                } else {
                    int msecs = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormat.formatDuration(msecs));
                }
            } else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no-track string; a real text arriving while
                // the service is stopped and the status text is something other than no-track is
                // blanked, so a stopped player shows an empty line.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            nowPlaying = "";
                        }
                    }
                }
                activity.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
                // A missing message leaves the title as it is; otherwise the error text replaces
                // it.
                if (error != null) {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
