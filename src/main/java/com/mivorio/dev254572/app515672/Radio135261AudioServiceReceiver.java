/*
 * Applies playback broadcasts from the audio service to the Radio135261 screen, but only while
 * that activity is playing its playlist. State changes drive the play/pause buttons, the time
 * blink, the seek bar and the title, then refresh the list. Position, now-playing text and error
 * broadcasts each touch one part of the display.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Handles state changes from the AudioService.
 */
public class Radio135261AudioServiceReceiver extends BroadcastReceiver {
    
    final Radio135261 radio;
    
    public Radio135261AudioServiceReceiver(final Radio135261 radio) {
        this.radio = radio;
    }
    
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        String action = intent.getAction();
        
        // All handling sits behind this check, so a broadcast received while another list is shown
        // has no effect.
        if (this.radio.isPlayingPlaylist()) {
            if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
                
                String stateName = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
                
                
                // valueOf needs the exact name of a PlayerState constant; a null or unknown extra
                // throws here rather than falling to the default branch.
                PlayerState state = PlayerState.valueOf(stateName);
                
                switch (state) {
                // A track being prepared shows the service's now-playing text and the pause
                // button, and zeroes the seek bar and the time.
                case Preparing:
                    if (null != this.radio.audioService) {
                        this.radio.setTrackTitle(radio.audioService.getNowPlayingText());
                    }
                    this.radio.updatePlayPauseButtons(true);
                    
                    this.radio.stopTimeBlink();
                    
                    if (null != this.radio.seekBar) {
                        this.radio.seekBar.setProgress(0);
                    }
                    
                    this.radio.setTimeText("0:00");
                    break;
                case Playing:
                    this.radio.updateNowPlaying();
                    this.radio.updatePlayPauseButtons(true);
                    
                    this.radio.stopTimeBlink();
                    break;
                // Only Paused starts the blink; Preparing, Playing and Stopped all stop it.
                case Paused:
                    this.radio.updatePlayPauseButtons(false);
                    
                    this.radio.startTimeBlink();
                    break;
                case Stopped:
                    this.radio.resetSeekBar();
                    this.radio.updatePlayPauseButtons(false);
                    
                    this.radio.stopTimeBlink();
                    
                    // Keep the 'No Track' message; clear any other status text.
                    if (null != this.radio.statusText &&
                        !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                        
                        this.radio.setTrackTitle("");
                    }
                    break;
                default:
                    break;
                }
                
                // Any state change rebinds the list rows; the adapter can be null before the list
                // exists.
                final BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
                
                // The seek bar follows the position when it exists, and the time text follows it
                // either way; an absent extra counts as 0.
                if (this.radio.seekBar != null) {
                    final int position = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormat.formatDuration(position));
                }
                else {
                    final int duration = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                    this.radio.setTimeText(TimeFormat.formatDuration(duration));
                }
            }
            else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String titleDisplay = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
                
                // An empty or null text becomes 'No Track'. A real text is blanked instead when
                // the service is stopped and the status shows something other than 'No Track',
                // matching the Stopped case.
                if (titleDisplay == null || titleDisplay.length() == 0) {
                    titleDisplay = this.radio.getString(R.string.no_track);
                }
                else if (this.radio.audioService != null &&
                         PlayerState.Stopped == this.radio.audioService.getState() &&
                         this.radio.statusText != null &&
                         !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                    
                    titleDisplay = "";
                }
                
                this.radio.setTrackTitle(titleDisplay);
            }
            else if ("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update on a track change.
            }
            else if ("com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
                // The title changes only if the error broadcast carries a message.
                String status = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
                if (status != null) {
                    this.radio.setTrackTitle(status);
                }
            }
        }
    }
}
