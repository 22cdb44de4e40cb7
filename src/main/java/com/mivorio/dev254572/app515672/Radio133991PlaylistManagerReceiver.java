/*
 * Installs the playlist manager's results into this activity, reacting only to broadcasts carrying
 * the activity's own action prefix. The load and expand results both take the manager's static
 * current playlist. They stamp it with the stored repeat mode and the activity's playlist mode,
 * sync it to the service and refresh the list. When the bound service had no playlist or one
 * matching the previous list, they also hand it to the service. A failed load asks the activity to
 * expand, which returns later as an expand result, and expand results and expand errors hide the
 * refresh spinner.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles playlist manager results: installs loaded or expanded playlists, expands when none could
 * be loaded, and stops the spinner on an expand error.
 */
public class Radio133991PlaylistManagerReceiver extends BroadcastReceiver {
    
    /**
     * Activity whose playlist, audio service reference and list view each branch reads or
     * replaces.
     */
    final Radio133991 radio;
    
    public Radio133991PlaylistManagerReceiver(final Radio133991 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action equals none of the strings below, so such an intent changes nothing.
        final String action = intent.getAction();
        
        if ("com.mivorio.dev254572.app515672.Radio133991.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            
            // Decided before radio.playlist is replaced, comparing the service to the old list.
            boolean serviceShouldPlay = radio.audioService != null &&
                (radio.audioService.getPlaylist() == null ||
                 radio.audioService.getPlaylist().matches(
                         radio.playlist));
            
            // A missing REPEAT_MODE falls back to OFF, but a stored string naming no RepeatMode
            // makes valueOf throw before the playlist is touched.
            final RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            
            final PlaylistMode playlistMode = radio.getPlaylistMode();
            
            final Playlist loadedPlaylist = Radio133991_PlaylistManager.getCurrentPlaylist();
            
            // With no current playlist in the manager the whole update is skipped, so there is no
            // save, no service change and no now-playing refresh.
            if (null != loadedPlaylist) {
                radio.playlist = loadedPlaylist;
                
                // Apply this activity's modes.
                radio.playlist.setRepeatMode(repeatMode);
                // Both modes are set before the sync and the save so that the service and the
                // saved copy carry them.
                radio.playlist.setPlaylistMode(playlistMode);
                
                radio.syncServicePlaylist(radio.playlist);
                
                radio.refreshList(radio.getListView());
                // Saving right after loading rewrites the file; the manager receives the new list
                // through its static slot.
                radio.savePlaylist();
                
                // Example: a bound service with a null playlist gives true and receives the new
                // list, while a bound service with a non-matching list gives false and keeps
                // playing its own. audioService cannot be null here, because the flag requires it.
                if (serviceShouldPlay) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.updatePlaylist();
                }
                
                radio.updateNowPlaying();
                
                // The time blink starts only when the service is bound, is playing this activity's
                // playlist and is paused.
                if (null != radio.audioService && radio.isPlayingPlaylist()) {
                    if (radio.audioService.getState() == PlayerState.Paused) {
                        radio.startTimeBlink();
                    }
                }
            }
        }
        else if ("com.mivorio.dev254572.app515672.Radio133991.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist means building it from the resource arrays.
            radio.expandPlaylist();
        }
        else if ("com.mivorio.dev254572.app515672.Radio133991.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            // Same test as the load branch, but this branch neither saves nor refreshes the
            // now-playing display.
            boolean serviceShouldPlay = radio.audioService != null &&
                (radio.audioService.getPlaylist() == null ||
                 radio.audioService.getPlaylist().matches(
                         radio.playlist));
            
            final RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            
            final PlaylistMode playlistMode = radio.getPlaylistMode();
            
            final Playlist loadedPlaylist = Radio133991_PlaylistManager.getCurrentPlaylist();
            
            if (null != loadedPlaylist) {
                radio.playlist = loadedPlaylist;
                
                // Apply this activity's modes.
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                
                radio.syncServicePlaylist(radio.playlist);
                
                radio.refreshList(radio.getListView());
                
                if (serviceShouldPlay) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.updatePlaylist();
                }
            }
            
            // Runs even when no playlist came back, so the spinner never stays on.
            radio.hideRefreshProgress();
        }
        else if ("com.mivorio.dev254572.app515672.Radio133991.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do.
        }
        else if ("com.mivorio.dev254572.app515672.Radio133991.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusName = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
            // A missing STATUS extra is ignored, and only ERROR_EXPANDING acts, while every other
            // status reaches default and does nothing.
            if (null != statusName) {
                
                // Throws if the status name does not match a PlaylistStatus value.
                final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                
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
