/*
 * Mirrors the audio service's broadcasts on the Radio135953 screen. State changes set the play
 * buttons, the blinking time and the seek bar; position updates move the seek bar and time text;
 * now playing and error texts become the track title. Every broadcast is ignored unless the
 * service is playing this screen's playlist, so other playback never touches this screen.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio135953AudioServiceReceiver extends BroadcastReceiver {
    final Radio135953 radio;

    public Radio135953AudioServiceReceiver(Radio135953 radio) {
      super();
      this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if (radio.isPlayingPlaylist()) {
        if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
          String stateName = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
          // Enum valueOf throws for a missing extra or a name outside PlayerState, so the sender
          // must include a valid state.
          final PlayerState state = PlayerState.valueOf(stateName);
          switch (state) {
            case Stopped:
              Radio135953.resetSeekBar(radio);
              Radio135953.showPlayButtons(radio, false);
              Radio135953.resetBanner(radio);
              // The title is cleared only when the status does not already read the no track text,
              // so that message survives a stop.
              if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                radio.setTrackTitle("");
              }
              break;
            case Playing:
              radio.updateNowPlaying();
              Radio135953.showPlayButtons(radio, true);
              Radio135953.resetBanner(radio);
              break;
            case Paused:
              Radio135953.showPlayButtons(radio, false);
              Radio135953.pauseBanner(radio);
              break;
            // While preparing, the title comes from the service, and the seek bar and time restart
            // at zero before any position arrives.
            case Preparing:
              if (radio.audioService != null)
                radio.setTrackTitle(radio.audioService.getNowPlayingText());
              Radio135953.showPlayButtons(radio, true);
              Radio135953.resetBanner(radio);
              if (radio.seekBar != null)
                radio.seekBar.setProgress(0);
              Radio135953.showCurrentTime(radio, "0:00");
              break;
            default:
              break;
          }
          // Each state change redraws the list so its rows reflect the new state.
          BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        } else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
          if (radio.seekBar != null) {
            // A missing position extra defaults to 0.
            int current = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
            radio.seekBar.setProgress(current);
            Radio135953.showCurrentTime(radio, Radio135953.formatPosition(current));
          } else {
            int current = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
            Radio135953.showCurrentTime(radio, Radio135953.formatPosition(current));
          }
        } else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
          String s = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
          // An empty or missing text shows the no track string. A text arriving while the service
          // is stopped is blanked, unless the status already reads no track.
          if (s == null || s.length() == 0)
            s = radio.getString(R.string.no_track);
          else if (radio.audioService != null) {
            if (radio.audioService.getState() == PlayerState.Stopped) {
              if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                s = "";
            }
          }
          radio.setTrackTitle(s);
        } else if ("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)) {
        } else if ("com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
          String errorText = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
          if (errorText != null)
            radio.setTrackTitle(errorText);
        }
      }
    }
  }
