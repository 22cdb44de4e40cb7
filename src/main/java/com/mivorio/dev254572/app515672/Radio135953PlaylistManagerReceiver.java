/*
 * Applies the playlist manager's broadcasts to the Radio135953 screen. A loaded or expanded
 * playlist from Radio135953_PlaylistManager becomes the screen's playlist, takes the saved repeat
 * mode and the screen's playlist mode, and is synced and shown. It goes to the audio service only
 * when the service had no playlist or a matching one. A load failure triggers expansion, whose
 * result or error then hides the refresh progress.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135953PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio135953 radio;

    public Radio135953PlaylistManagerReceiver(Radio135953 radio) {
      super();
      this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev254572.app515672.Radio135953.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // Computed before radio.playlist is replaced, so the match is against the old playlist; a
        // service holding a different playlist keeps it.
        final boolean isSyncRequested = radio.audioService != null &&
            (radio.audioService.getPlaylist() == null ||
                radio.audioService.getPlaylist().matches(radio.playlist));
        // The repeat mode stored in the AudioActivity preferences wins, falling back to the
        // default; a stored name outside RepeatMode makes valueOf throw.
        RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", Radio135953.defaultRepeatMode().name()));
        PlaylistMode shuffleMode = radio.getPlaylistMode();
        Playlist list = Radio135953_PlaylistManager.getCurrentPlaylist();
        if (list != null) {
          radio.playlist = list;
          radio.playlist.setRepeatMode(repeatMode);
          radio.playlist.setPlaylistMode(shuffleMode);
          Radio135953.syncServicePlaylist(radio, radio.playlist);
          Radio135953.refreshPlaylistView(radio, radio.getListView());
          // Only a loaded playlist is saved; the expanded branch below has no save step.
          radio.savePlaylist();
          if (isSyncRequested) {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.updatePlaylist();
          }
          radio.updateNowPlaying();
          // A paused track of this playlist restarts the blinking time.
          if (radio.audioService != null && radio.isPlayingPlaylist()
              && radio.audioService.getState() == PlayerState.Paused) {
            Radio135953.pauseBanner(radio);
          }
        }
      } else if ("com.mivorio.dev254572.app515672.Radio135953.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // A playlist that could not be loaded is expanded instead; the PLAYLIST_EXPANDED or ERROR
        // broadcast finishes the work.
        radio.expandPlaylist();
      } else if ("com.mivorio.dev254572.app515672.Radio135953.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        final boolean isSyncRequested = radio.audioService != null &&
            (radio.audioService.getPlaylist() == null ||
                radio.audioService.getPlaylist().matches(radio.playlist));
        RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", Radio135953.defaultRepeatMode().name()));
        PlaylistMode shuffleMode = radio.getPlaylistMode();
        Playlist list = Radio135953_PlaylistManager.getCurrentPlaylist();
        if (list != null) {
          radio.playlist = list;
          radio.playlist.setRepeatMode(repeatMode);
          radio.playlist.setPlaylistMode(shuffleMode);
          Radio135953.syncServicePlaylist(radio, radio.playlist);
          Radio135953.refreshPlaylistView(radio, radio.getListView());
          if (isSyncRequested) {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.updatePlaylist();
          }
        }
        // The refresh progress hides even when no current playlist came back.
        radio.hideRefreshProgress();
      } else if ("com.mivorio.dev254572.app515672.Radio135953.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      } else if ("com.mivorio.dev254572.app515672.Radio135953.PlaylistManager.broadcast.ERROR".equals(action)) {
        String statusString = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
        if (statusString != null) {
          // ERROR_EXPANDING is the only status acted on; other statuses leave the progress
          // showing.
          PlaylistStatus status = PlaylistStatus.valueOf(statusString);
          switch (status) {
            case ERROR_EXPANDING:
              radio.hideRefreshProgress();
              break;
            default:
              break;
          }
        }
      }
    }
  }
