/*
 * Applies playlist manager broadcasts to the Radio135942 screen. A loaded or expanded playlist
 * replaces the screen's playlist and takes the stored repeat mode and the current playlist mode.
 * It is then synced, shown and pushed to the audio service, unless that service holds a different
 * playlist. A playlist that did not load is expanded instead, and an expand error hides the
 * refresh progress.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcast Intents from the playlist manager.
 */
public class Radio135942PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio135942 radio;

    public Radio135942PlaylistManagerReceiver(Radio135942 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean updateService = true;
        String action = intent.getAction();
        if ("com.mivorio.dev254572.app515672.Radio135942.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Because && binds before ||, updateService becomes false when there is no service, or
            // when the service holds a playlist that does not match ours. Example: a service with
            // a null playlist keeps it true, so ours is handed over.
            if (radio.audioService == null
                    || radio.audioService.getPlaylist() != null
                    && !radio.audioService.getPlaylist().matches(radio.playlist)) {
                updateService = false;
            }
            // The repeat mode comes from the REPEAT_MODE preference, falling back to the current
            // mode's name. The stored text must name a RepeatMode constant, or valueOf throws.
            RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", Radio135942.getRepeatMode().name()));
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist loaded = Radio135942_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the screen, the service and the saved playlist
            // unchanged.
            if (loaded != null) {
                radio.playlist = loaded;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                // Only the loaded path saves the playlist and refreshes now playing; the expanded
                // path below does neither.
                radio.savePlaylist();
                if (updateService) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.updatePlaylist();
                }
                radio.updateNowPlaying();
                if (radio.audioService != null && radio.isPlayingThisPlaylist()
                        && radio.audioService.getState() == PlayerState.Paused) {
                    // If the player is paused on this playlist, the progress display is paused
                    // after the now-playing refresh.
                    radio.pauseProgress();
                }
            }
        } else if ("com.mivorio.dev254572.app515672.Radio135942.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            radio.expandPlaylist();
        } else if ("com.mivorio.dev254572.app515672.Radio135942.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            if (radio.audioService == null
                    || radio.audioService.getPlaylist() != null
                    && !radio.audioService.getPlaylist().matches(radio.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", Radio135942.getRepeatMode().name()));
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist expanded = Radio135942_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                radio.playlist = expanded;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                if (updateService) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.updatePlaylist();
                }
            }
            // Runs whether or not an expanded playlist was available, so the refresh indicator is
            // hidden in both cases.
            radio.hideRefreshProgress();
        } else if (!"com.mivorio.dev254572.app515672.Radio135942.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                && "com.mivorio.dev254572.app515672.Radio135942.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR reaches here, and PLAYLIST_SAVED is ignored. The STATUS extra must name a
            // PlaylistStatus, and only ERROR_EXPANDING hides the refresh progress.
            String errorStatus = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
            if (errorStatus != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(errorStatus);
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
