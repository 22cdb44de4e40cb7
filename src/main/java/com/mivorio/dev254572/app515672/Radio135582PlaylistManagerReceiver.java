/*
 * Handles playlist manager broadcasts for the player activity. For a loaded or expanded playlist,
 * the new playlist replaces the activity's playlist and takes the saved repeat mode and the
 * current playback order. It is then shared with the audio service and bound to the list view.
 * Only the loaded case also saves the playlist and refreshes the now-playing display. A not-loaded
 * broadcast starts an expansion, and an ERROR_EXPANDING error hides the refresh progress.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135582PlaylistManagerReceiver extends BroadcastReceiver {

   // Keep a back reference to the main audio player activity
   final Radio135582 radio;
   
   public Radio135582PlaylistManagerReceiver (Radio135582 radio) {
      super();
      this.radio = radio;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev254572.app515672.Radio135582.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // This is computed before radio.playlist is replaced, so it compares the service's
         // playlist with the old one: the service is updated only when it has no playlist or was
         // already on this activity's playlist.
         boolean updateServicePlaylist = ((radio.audioService != null) && ((radio.audioService.getPlaylist() == null) || (radio.audioService
               .getPlaylist().matches(radio.playlist))));
         // The repeat mode is stored by enum name, and a stored name that is not a RepeatMode
         // constant makes valueOf throw IllegalArgumentException.
         RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));

         PlaylistMode playlistMode = radio.getPlaybackOrder();
         Playlist playlist = Radio135582_PlaylistManager.getPlaylist();

         // A null playlist from the manager leaves the activity's playlist, the list and the
         // service unchanged.
         if (playlist != null) {
            radio.playlist = playlist;
            radio.playlist.setRepeatMode(repeatMode);
            radio.playlist.setPlaylistMode(playlistMode);

            // Share the playlist with the audio service
            radio.syncServicePlaylist(radio.playlist);

            // Get rid of the "waiting for download" progress bar if it was
            // shown
            radio.bindListAdapter(radio.getListView());

            // Save the playlist
            radio.savePlaylist();

            // The service gets the new playlist only if it was following this activity's old one,
            // so playback of a different playlist is not replaced.
            if (updateServicePlaylist) {
               radio.audioService.setPlaylist(radio.playlist);
               radio.audioService.updatePlaylist();
            }

            // Update the status text and icons
            radio.refreshNowPlaying();
            // When the service is paused on this playlist, the progress display is set blinking so
            // the pause stays visible after the reload.
            if (radio.audioService != null) {
               if (radio.isPlayingThisPlaylist()) {
                  if (radio.audioService.getState() == PlayerState.Paused) {
                     if (radio.progressUpdater != null) {
                        radio.progressUpdater.startBlinking();
                     }
                  }
               }
            }
         }
      } else if ("com.mivorio.dev254572.app515672.Radio135582.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
            .equals(action)) {
         // Expand the playlist from scratch
         radio.expandPlaylist();
      } else if ("com.mivorio.dev254572.app515672.Radio135582.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
            .equals(action)) {
         boolean updateServicePlaylist = ((radio.audioService != null) && ((radio.audioService.getPlaylist() == null) || (radio.audioService
               .getPlaylist().matches(radio.playlist))));
         RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
         PlaylistMode playlistMode = radio.getPlaybackOrder();

         Playlist Radio = Radio135582_PlaylistManager.getPlaylist();
         if (Radio != null) {
            radio.playlist = Radio;
            radio.playlist.setRepeatMode(repeatMode);
            radio.playlist.setPlaylistMode(playlistMode);
            radio.syncServicePlaylist(radio.playlist);

            // Get rid of the "waiting for download" progress bar
            radio.bindListAdapter(radio.getListView());

            if (updateServicePlaylist) {
               radio.audioService.setPlaylist(radio.playlist);
               radio.audioService.updatePlaylist();
            }
         }

         // The refresh progress is hidden even when the manager returns no playlist.
         radio.hideRefreshProgress();

      } else if ("com.mivorio.dev254572.app515672.Radio135582.PlaylistManager.broadcast.PLAYLIST_SAVED"
            .equals(action)) {
         // Ignore
      } else if ("com.mivorio.dev254572.app515672.Radio135582.PlaylistManager.broadcast.ERROR".equals(action)) {
         String statusStr = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
         if (statusStr != null) {
            PlaylistStatus status;
            try {
               // An unknown status name is dropped instead of thrown; of the known statuses, only
               // ERROR_EXPANDING has an effect.
               status = PlaylistStatus.valueOf(statusStr);
            } catch (IllegalArgumentException e) {
               return;
            }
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
