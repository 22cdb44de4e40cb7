/*
 * Reacts to audio-service broadcasts for the Radio135582 activity while that activity's playlist
 * is the one playing. State changes reset or update the seek bar, time text, play buttons,
 * blinking and track title, then redraw the list. Position changes move the seek bar and time
 * text, now-playing text changes set the title, and errors show their message. Blinking runs
 * through the activity's progressUpdater, and the time view is made visible whenever blinking
 * stops.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

// A BroadcastReceiver that intercepts the notifications sent from the audio
// service to this activity
public class Radio135582AudioServiceReceiver extends BroadcastReceiver {

   // Keep a back reference to the main audio player activity
   final Radio135582 radio;
   
   public Radio135582AudioServiceReceiver (Radio135582 radio) {
      super();
      this.radio = radio;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Every action is ignored while another playlist is playing.
      if (radio.isPlayingThisPlaylist()) {
         if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
            PlayerState playerState = parsePlayerState(state);
            // A missing or unknown state returns early, so unlike parsed states it does not redraw
            // the list.
            if (playerState == null) {
               return;
            }
            switch (playerState) {
            case Stopped:
               // The seek bar is looked up by id if the activity has not stored it yet, and the
               // found view is kept for later broadcasts.
               if (radio.seekBar == null) {
                  radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
               }
               if (radio.seekBar != null) {
                  radio.seekBar.setProgress(0);
               }
               radio.setTimeText("0:00");
               radio.updatePlayButtons(false);
               // Blinking is stopped only when both the updater and the time view exist. The view
               // is then made visible, because the blink task may have left it INVISIBLE.
               if (radio.progressUpdater != null) {
                  if (radio.currentTimeView != null) {
                     radio.progressUpdater.stopBlinking();
                     radio.currentTimeView.setVisibility(View.VISIBLE);
                  }
               }
               if ((radio.statusText != null)
                     && (radio.statusText.equals(radio.getString(R.string.no_track)) == false)) {
                  // Clear text unless it just shows "No Track"
                  radio.setTrackTitle("");
               }
               break;
            // Preparing shows the service's now-playing text, sets the buttons to the playing look
            // and resets the position to 0 and the time text to 0:00.
            case Preparing:
               if (radio.audioService != null) {
                  radio.setTrackTitle(radio.audioService.getNowPlayingText());
               }
               radio.updatePlayButtons(true);
               if (radio.progressUpdater != null) {
                  if (radio.currentTimeView != null) {
                     radio.progressUpdater.stopBlinking();
                     radio.currentTimeView.setVisibility(View.VISIBLE);
                  }
               }
               if (radio.seekBar != null) {
                  radio.seekBar.setProgress(0);
               }
               radio.setTimeText("0:00");
               break;
            case Paused:
               // Set the pause button appropriately
               radio.updatePlayButtons(false);
               // Show the paused indicator
               if (radio.progressUpdater != null) {
                  radio.progressUpdater.startBlinking();
               }
               break;
            case Playing:
               // Playing refreshes the now-playing display and shows the time steadily instead of
               // blinking.
               radio.refreshNowPlaying();
               radio.updatePlayButtons(true);
               if (radio.progressUpdater != null) {
                  if (radio.currentTimeView != null) {
                     radio.progressUpdater.stopBlinking();
                     radio.currentTimeView.setVisibility(View.VISIBLE);
                  }
               }
               break;
            default:
               break;
            }

            // Each parsed state change redraws the list rows so they can reflect the new state.
            BaseAdapter arrayAdapter = (BaseAdapter) radio.getListAdapter();
            if (arrayAdapter != null) {
               arrayAdapter.notifyDataSetChanged();
            }

         } else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
            if (radio.seekBar != null) {
               // The position extra defaults to 0 when absent, and the time text is formatted from
               // it even without a seek bar.
               int pos = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
               radio.seekBar.setProgress(pos);
               radio.setTimeText(TimeFormat.formatDuration(pos));
            } else {
               int pos = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
               radio.setTimeText(TimeFormat.formatDuration(pos));
            }
         } else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlayingText = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
            // A null or empty text is replaced by the no-track string.
            if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
               nowPlayingText = radio.getString(R.string.no_track);
            } else {
               if (radio.audioService != null) {
                  // While the service is stopped, non-empty text is blanked unless the status
                  // already shows the no-track string, matching the Stopped handling above.
                  if ((radio.audioService.getState() == PlayerState.Stopped)
                        && ((radio.statusText != null) && (radio.statusText.equals(radio.getString(R.string.no_track)) == false))) {
                     nowPlayingText = "";
                  }
               }
            }
            radio.setTrackTitle(nowPlayingText);
         } else if ("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)) {
            // Not used
         } else if ("com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
            // An error without a message leaves the current title in place.
            String errorMessage = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
            if (errorMessage != null) {
               radio.setTrackTitle(errorMessage);
            }
         }
      }
   }

   /**
    * Maps the STATE extra to a PlayerState by exact enum constant name; null and any name valueOf
    * rejects both give null.
    */
   private static PlayerState parsePlayerState(String state) {
      if (state == null) {
         return null;
      }
      try {
         return PlayerState.valueOf(state);
      } catch (IllegalArgumentException e) {
         return null;
      }
   }

}
