/*
 * Applies Radio135583_PlaylistManager broadcasts to Radio135583. A loaded or expanded broadcast
 * takes the manager's current playlist, gives it the saved repeat mode and the screen's playlist
 * mode, and syncs it to the service and the list view. When the service was already on the old
 * playlist, it also hands it the new one. A load also saves the playlist and refreshes the
 * now-playing state. A not-loaded broadcast starts expansion. Both a finished expansion and an
 * ERROR_EXPANDING error hide the refresh spinner.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135583PlaylistManagerReceiver extends BroadcastReceiver {

        final Radio135583 radio;

        public Radio135583PlaylistManagerReceiver(Radio135583 radio) {
            super();
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev254572.app515672.Radio135583.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                boolean playing;
                // Are we presently playing the loaded playlist?
                if (radio.audioService != null) {
                    // This is computed before radio.playlist is replaced, so it compares against
                    // the old playlist. A service with no playlist also counts as playing, so it
                    // is handed the new one below.
                    playing = (radio.audioService.getPlaylist() == null ||
                            radio.audioService.getPlaylist().matches(radio.playlist));
                } else {
                    playing = false;
                }

                // The stored REPEAT_MODE name is used, or Radio135583.getRepeatMode() when none is
                // stored. valueOf throws IllegalArgumentException if the stored name matches no
                // RepeatMode constant.
                RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", Radio135583.getRepeatMode().name()));
                PlaylistMode playlistMode = radio.getPlaylistMode();
                Playlist loaded = Radio135583_PlaylistManager.getPlaylist();
                // A null playlist from the manager leaves the screen, the service and the saved
                // playlist untouched.
                if (loaded != null) {
                    radio.playlist = loaded;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaylistMode(playlistMode);
                    radio.syncServicePlaylist(radio.playlist);
                    radio.refreshListAdapter(radio.getListView());
                    radio.savePlaylist();

                    // playing can only be true when audioService was non-null at the check above,
                    // which this dereference relies on.
                    if (playing) {
                        // Update the current service's playlist to refresh the
                        // track list.

                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.updatePlaylist();
                    }
                    radio.refreshNowPlaying();
                    if (radio.audioService != null && radio.isPlayingPlaylist()
                            && radio.audioService.getState() == PlayerState.Paused) {
                        radio.stopProgressIndicator();
                    }
                }

            } else if ("com.mivorio.dev254572.app515672.Radio135583.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // Need to expand the playlist.
                radio.expandPlaylist();
            } else if ("com.mivorio.dev254572.app515672.Radio135583.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean playing;
                // Are we presently playing the expanded playlist?
                if (radio.audioService != null) {
                    playing = radio.audioService.getPlaylist() == null ||
                            radio.audioService.getPlaylist().matches(radio.playlist);
                } else {
                    playing = false;
                }

                RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", Radio135583.getRepeatMode().name()));
                PlaylistMode playlistMode = radio.getPlaylistMode();
                // Unlike the loaded branch, this one neither saves the playlist nor refreshes the
                // now-playing state.
                Playlist expanded = Radio135583_PlaylistManager.getPlaylist();
                if (expanded != null) {
                    radio.playlist = expanded;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaylistMode(playlistMode);
                    radio.syncServicePlaylist(radio.playlist);
                    radio.refreshListAdapter(radio.getListView());
                    if (playing) {
                        // Update the current service's playlist to refresh the
                        // track list.

                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.updatePlaylist();
                    }
                }
                // The spinner is hidden even when the manager returned no playlist.
                radio.hideRefreshSpinner();

            } else if (!"com.mivorio.dev254572.app515672.Radio135583.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.mivorio.dev254572.app515672.Radio135583.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String status = intent.getStringExtra(
                        "com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws IllegalArgumentException for a status that names no
                    // PlaylistStatus; only ERROR_EXPANDING has an effect.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            radio.hideRefreshSpinner();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
