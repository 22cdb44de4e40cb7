/*
 * Applies the playlist manager's broadcasts to the Radio132521 screen. A loaded or expanded
 * broadcast replaces the screen's playlist with the manager's current one, reapplies the stored
 * repeat mode and the screen's shuffle mode, refreshes the list and, when allowed, hands the
 * playlist to the audio service. Only the loaded path also saves the playlist and updates
 * now-playing. Not-loaded starts an expansion, and an ERROR_EXPANDING error hides the progress.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132521PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio132521 radio;

    public Radio132521PlaylistManagerReceiver(Radio132521 activity) {
        super();
        radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev254572.app515672.Radio132521.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            RepeatMode repeatMode;
            PlaylistMode playlistMode;
            // Set only when the service exists and holds no playlist, or one matching the screen's
            // previous playlist, so a different playlist in the service is left in place. The
            // check runs before loadedPlaylist replaces radio.playlist.
            boolean pendingSync = false;

            if (radio.audioService != null) {
                if (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist)) {
                    pendingSync = true;
                }
            }
            // Apply the repeat and shuffle modes
            repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            playlistMode = radio.getPlaylistMode();

            // A null current playlist skips everything below, leaving the screen's playlist and
            // the service as they were.
            Playlist loadedPlaylist = Radio132521_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshListAdapter(radio.getListView());
                // Save the loaded playlist
                radio.savePlaylist();

                // A true pendingSync guarantees audioService is non-null, because the flag is only
                // set inside the null check above.
                if (pendingSync) {
                    // Synchronize the service playlist with the new loaded playlist
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.updatePlaylist();
                }
                radio.updateNowPlaying();
                // If the service is paused on this playlist, the time label starts blinking to
                // show the pause.
                if (radio.audioService != null && radio.isServicePlayingThis()
                        && radio.audioService.getState() == PlayerState.Paused) {
                    if (radio.progressController != null) {
                        radio.progressController.startBlinking();
                    }
                }
            }
        } else if ("com.mivorio.dev254572.app515672.Radio132521.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A playlist that could not be loaded is passed to expandPlaylist.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev254572.app515672.Radio132521.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            RepeatMode repeatMode;
            PlaylistMode playlistMode;
            boolean pendingSync = false;

            if (radio.audioService != null) {
                if (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist)) {
                    pendingSync = true;
                }
            }
            // Apply the repeat and shuffle modes
            repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            playlistMode = radio.getPlaylistMode();

            // Unlike the loaded path, the expanded playlist is not saved and now-playing is not
            // refreshed.
            Playlist loadedPlaylist = Radio132521_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshListAdapter(radio.getListView());
                if (pendingSync) {
                    // Synchronize the service playlist with the new loaded playlist
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.updatePlaylist();
                }
            }
            // Hides the progress whether or not a playlist came back, so the indicator stops after
            // every expansion broadcast.
            radio.hideProgress();
        } else if ("com.mivorio.dev254572.app515672.Radio132521.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved
        } else if ("com.mivorio.dev254572.app515672.Radio132521.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
            // A missing STATUS extra is ignored, and valueOf throws on a name that is not a
            // PlaylistStatus constant; only ERROR_EXPANDING hides the progress.
            if (statusText != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                    case ERROR_EXPANDING:
                        radio.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
