/*
 * Connects a Radio135417 screen to the AudioService. On connect it stores the service, marks it
 * bound and refreshes the now-playing display. It then reconciles the screen's playlist with the
 * service's, and applies a pending list refresh if one is waiting. Disconnect only clears
 * serviceBound and leaves audioService as it was.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the AudioService. On connect, syncs the local
 * playlist with the service's playlist and detects playlist
 * changes made in the service.
 */
final class Radio135417AudioServiceConnection implements ServiceConnection {
    
    final Radio135417 radio;
    
    // Store the radio reference for later use
    Radio135417AudioServiceConnection(Radio135417 host) {
        this.radio = host;
    }
    
    // Store the service reference
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The cast assumes the binder is a ServiceBinder; any other binder type throws
        // ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        
        if (radio.audioService != null && radio.isPlayingPlaylist()) {
            // Blinking starts only when a playlist is playing and the service reports Paused.
            if (radio.audioService.getState() == PlayerState.Paused) {
                radio.progressIndicator.startBlinking();
            }
        }
        
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            
            // A null or empty service playlist receives the local one. When the two playlists
            // match, the screen adopts the service's instance and repoints its adapter. In any
            // other case neither playlist is changed.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else if (radio.playlist.matches(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.updatePlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            
            
            // The pending flag is consumed only when both the playlist and the service are
            // non-null; otherwise it stays set for a later connection.
            if (radio.pendingPlaylistSync) {
                radio.updateListAdapter(radio.getListView());
                radio.pendingPlaylistSync = false;
            }
        }
    }
    
    // Mark the service as unbound
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.serviceBound = false;
    }
}
