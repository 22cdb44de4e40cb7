/*
 * Turns playlist manager broadcasts into updates of one Radio132523 activity, matching each action
 * by its full string. For a load or an expansion it first decides, against the activity's current
 * playlist, whether the audio service may take the new one. It then reads the playlist from the
 * manager's static getCurrentPlaylist, applies the stored repeat mode and the activity's playlist
 * mode, syncs it and repopulates the list. Only a load also saves it, refreshes now-playing and
 * may start the time blinker. A failed load calls expandPlaylist, and an expansion or an
 * ERROR_EXPANDING status hides the refresh progress.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists produced by the manager service. Both a loaded and an expanded playlist get
 * repeat OFF and the current shuffle mode, then go to the service and the list.
 */
public class Radio132523PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Keeps the activity for later broadcasts; radio is final, so it is assigned only here.
     */
    public Radio132523PlaylistManagerReceiver(Radio132523 radio) {
        this.radio = radio;
    }

    final Radio132523 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev254572.app515672.Radio132523.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Evaluated before radio.playlist is replaced, so it compares the service with the old
            // playlist.
            boolean restoreMetadata = (radio.audioService != null && (radio.audioService.getPlaylist() == null
                    || radio.audioService.getPlaylist().matches(radio.playlist)));
            // Read fresh on each broadcast from the shared preference "REPEAT_MODE"; when it is
            // absent the name of OFF is used, and a stored name that is not a RepeatMode constant
            // makes valueOf throw.
            final RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            final PlaylistMode playlistMode = radio.getPlaylistMode();
            final Playlist loadedPlaylist = Radio132523_PlaylistManager.getCurrentPlaylist();
            // With no playlist in the manager's slot, nothing in the activity or the service
            // changes.
            if (loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist runs for every new playlist, while the setPlaylist call
                // below is limited by restoreMetadata.
                radio.syncServicePlaylist(radio.playlist);
                radio.populateList(radio.getListView());
                // A loaded playlist is saved straight back, which refreshes its stored copy.
                radio.savePlaylist();
                // restoreMetadata can only be true when audioService was non-null, so the calls
                // below are not made on null.
                if (restoreMetadata) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.updatePlaylist();
                }
                radio.updateNowPlaying();
                // The blinker starts only for a bound service that is playing this playlist and is
                // in the Paused state; a missing timeBlinker is skipped.
                if (radio.audioService != null
                        && radio
                                .isPlayingThisPlaylist()) {
                    if (radio.audioService.getState() == PlayerState.Paused) {
                        if (radio.timeBlinker != null) {
                            radio.timeBlinker.startBlinking();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev254572.app515672.Radio132523.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Without a saved playlist, the playlist is built by expanding it.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev254572.app515672.Radio132523.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Recomputed here, again against the playlist that is about to be replaced.
            boolean restoreMetadata = (radio.audioService != null && (radio.audioService.getPlaylist() == null
                    || radio.audioService.getPlaylist().matches(radio.playlist)));
            final RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            final PlaylistMode playlistMode = radio.getPlaylistMode();
            final Playlist expandedPlaylist = Radio132523_PlaylistManager.getCurrentPlaylist();
            // Unlike the loaded branch, an expanded playlist is not saved and now-playing is not
            // refreshed.
            if (expandedPlaylist != null) {
                radio.playlist = expandedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.populateList(radio.getListView());
                if (restoreMetadata) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.updatePlaylist();
                }
            }
            // Hidden even if no expanded playlist was delivered.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev254572.app515672.Radio132523.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev254572.app515672.Radio132523.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            String playlistStatusName = intent
                    .getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
            // A missing status extra means the error is ignored.
            if (playlistStatusName != null) {
                // valueOf throws on an unknown status name; only an expansion error changes the
                // UI.
                PlaylistStatus status = PlaylistStatus
                        .valueOf(playlistStatusName);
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
