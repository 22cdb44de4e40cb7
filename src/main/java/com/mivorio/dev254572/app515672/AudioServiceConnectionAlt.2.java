package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the AudioService. On connect, syncs the local
 * playlist with the service's playlist and detects playlist
 * changes made in the service.
 */
final class AudioServiceConnectionAlt implements ServiceConnection {
    
    final Radio135417 radio;
    
    // Store the radio reference for later use
    AudioServiceConnectionAlt(Radio135417 host) {
        this.radio = host;
    }
    
    // Store the service reference
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // This cast assumes the binder comes from the same process and is a ServiceBinder; any
        // other binder throws ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        Radio135417.ensureInitialized();
        radio.updateNowPlaying();
        
        if (radio.audioService != null && radio.isPlayingPlaylist()) {
            // A paused service is only resumed when the activity reports that it is playing a
            // playlist.
            if (radio.audioService.getPlayerState() == PlayerState.Paused) {
                Radio135417.resumePlayback(radio);
            }
        }
        
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            
            // An empty or missing service playlist is replaced with the local one, so the service
            // can play it and its state is saved.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.prepare();
                radio.audioService.saveState(Radio135417.getStateKey());
            } else if (radio.playlist.isDifferent(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.prepare();
                radio.audioService.saveState(Radio135417.getStateKey());
                Radio135417.getStateKey();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.updatePlaylist(servicePlaylist);
                }
            }
            
            Radio135417.getStateKey();
            
            // The track state is restored first and the playlist state second, and only when a
            // sync is pending.
            if (radio.pendingPlaylistSync) {
                Radio135417.restoreTrackState(radio);
                Radio135417.restorePlaylistState(radio);
            }
        }
    }
    
    // Mark the service as unbound
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.serviceBound = false;
    }
}
