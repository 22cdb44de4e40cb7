/*
 * Handles the playlist manager's result broadcasts for one Radio132518 activity, called host here.
 * For LOADED and EXPANDED it decides whether the bound service should switch, then installs the
 * manager's static current playlist on the host with the stored repeat mode and the host's
 * playlist mode. It updates and redraws through static Radio132518 helpers, and hands the list to
 * the service only when restartPlaylist stayed true. NOT_LOADED starts an expansion, and EXPANDED
 * or an ERROR_EXPANDING status hides the refresh spinner.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132518PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Activity whose playlist, audioService and list view every branch works on; set once in the
     * constructor.
     */
    final Radio132518 host;

    public Radio132518PlaylistManagerReceiver(Radio132518 radio) {
        host = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts true and is only cleared in the LOADED and EXPANDED branches.
        boolean restartPlaylist = true;
        String action = intent.getAction();
        if ("com.mivorio.dev254572.app515672.Radio132518.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The service is not switched when it is unbound or already playing another playlist.
            if (host.audioService == null || host.audioService.getPlaylist() != null
                    && !host.audioService.getPlaylist().matches(host.playlist)) {
                // Because && binds tighter than ||, the test reads: no service, or a service
                // holding a non-null list that does not match the host's old one. For example, a
                // bound service with no playlist fails both parts, so the flag stays true.
                restartPlaylist = false;
            }
            // The stored REPEAT_MODE wins, with getPlaylistRepeatMode() only as the default name;
            // an unknown stored name makes valueOf throw.
            RepeatMode playlistRepeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", Radio132518.getPlaylistRepeatMode().name()));
            PlaylistMode playlistMode = host.getPlaylistMode();
            // When this is null, the host keeps its old list and nothing else in this branch runs.
            Playlist playlist = Radio132518_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                host.playlist = playlist;
                host.playlist.setRepeatMode(playlistRepeatMode);
                host.playlist.setPlaylistMode(playlistMode);
                // These static helpers take the host as their first argument and run for every
                // non-null result, whatever restartPlaylist says.
                Radio132518.updatePlaylistFor(host, host.playlist);
                Radio132518.restoreListStateFor(host, host.getListView());
                // The loaded playlist is saved again right away, which a reload after expanding
                // relies on.
                host.savePlaylist();
                if (restartPlaylist) {
                    // Guarded by restartPlaylist, which is only true when audioService was
                    // non-null.
                    host.audioService.setPlaylist(host.playlist);
                    host.audioService.updatePlaylist();
                }
                host.updateNowPlaying();
                // When a bound service is paused on the host's playlist,
                // releaseProgressIndicatorFor is called for the host.
                if (host.audioService != null && host.hasPlayingPlaylist()
                        && host.audioService.getState() == PlayerState.Paused) {
                    Radio132518.releaseProgressIndicatorFor(host);
                }
            }
        } else if ("com.mivorio.dev254572.app515672.Radio132518.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A failed load falls back to building the playlist from resources.
            host.expandPlaylist();
        } else if ("com.mivorio.dev254572.app515672.Radio132518.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same test as for a load, run before host.playlist is replaced so matches still sees
            // the old list.
            if (host.audioService == null || host.audioService.getPlaylist() != null
                    && !host.audioService.getPlaylist().matches(host.playlist)) {
                restartPlaylist = false;
            }
            RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", Radio132518.getPlaylistRepeatMode().name()));
            PlaylistMode playlistMode = host.getPlaylistMode();
            Playlist playlist = Radio132518_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                host.playlist = playlist;
                host.playlist.setRepeatMode(repeatMode);
                host.playlist.setPlaylistMode(playlistMode);
                Radio132518.updatePlaylistFor(host, host.playlist);
                Radio132518.restoreListStateFor(host, host.getListView());
                // An expanded list is not saved here, unlike a loaded one.
                if (restartPlaylist) {
                    host.audioService.setPlaylist(host.playlist);
                    host.audioService.updatePlaylist();
                }
            }
            // Progress is hidden even when no playlist came back.
            host.hideRefreshProgress();
        } else if ("com.mivorio.dev254572.app515672.Radio132518.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do once the playlist is saved
        } else if ("com.mivorio.dev254572.app515672.Radio132518.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing STATUS extra makes the ERROR broadcast a no-op.
            String playlistStatusStr = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
            if (playlistStatusStr != null) {
                // Unknown status names make valueOf throw.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusStr);
                // ERROR_EXPANDING is the only status with an effect.
                switch(playlistStatus) {
                    case ERROR_EXPANDING: {
                        host.hideRefreshProgress();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
