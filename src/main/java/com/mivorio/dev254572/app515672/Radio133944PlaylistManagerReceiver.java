/*
 * Applies the playlist manager's results to the Radio133944 screen. A loaded or expanded playlist
 * becomes the screen's playlist with the stored repeat mode and current playlist mode, is synced
 * and shown, and is handed to the audio service when that service is bound with no playlist or a
 * matching one. A not-loaded result triggers an expand; a finished expand or an expanding error
 * hides the progress indicator.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for playlist loading and expanding
 */
public class Radio133944PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio133944 activity;

    public Radio133944PlaylistManagerReceiver(Radio133944 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev254572.app515672.Radio133944.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the screen's playlist is replaced, so the match is against the old
            // playlist; for example a bound service holding no playlist gives true and an unbound
            // service gives false.
            boolean samePlaylist =
                    (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));

            // A loaded playlist gets the stored repeat mode, and playlist mode is taken from
            // getPlaylistMode.
            RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio133944_PlaylistManager.getCurrentPlaylist();
            // When the manager has no current playlist, nothing on the screen changes.
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                // The modes are set before the sync and the list refresh so both receive the
                // playlist with them applied.
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                // Saving happens only on load, not after an expand.
                activity.savePlaylist();
                if (samePlaylist) {
                    // samePlaylist being true means audioService was non-null, so no further check
                    // is needed.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
                activity.updatePlaybackUi();
                // A paused track of this playlist gets its progress updater hidden once the screen
                // is refreshed.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    activity.hideProgressUpdater();
                }
            }
        } else if ("com.mivorio.dev254572.app515672.Radio133944.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            activity.expandPlaylist();
        } else if ("com.mivorio.dev254572.app515672.Radio133944.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean samePlaylist =
                    (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));

            RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio133944_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }

            // Runs even when no playlist came back, so the indicator is hidden after every expand
            // result.
            activity.hideProgressIndicator();
        } else if ("com.mivorio.dev254572.app515672.Radio133944.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // don't care
        } else if ("com.mivorio.dev254572.app515672.Radio133944.PlaylistManager.broadcast.ERROR".equals(action)) {
            String error = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
            if (error != null) {
                // valueOf throws on a status string that is not a PlaylistStatus name; only
                // ERROR_EXPANDING is acted on and every other status is ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(error);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgressIndicator();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
