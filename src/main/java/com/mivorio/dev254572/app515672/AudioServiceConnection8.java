package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the AudioService. On connect, syncs the local
 * playlist with the service's playlist and detects playlist
 * changes made in the service.
 */
final class AudioServiceConnection8 implements ServiceConnection {
    
    final Radio135416 radio;
    
    // Store the radio reference for later use
    AudioServiceConnection8(Radio135416 host) {
        this.radio = host;
    }
    
    // Store the service reference
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // This cast assumes the binder comes from the same process and is a ServiceBinder; any
        // other binder throws ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceConnected = true;
        Radio135416.ensureInitialized();
        radio.updateNowPlaying();
        
        if (radio.audioService != null && radio.isPlayingPlaylist()) {
            // A paused service is only resumed when the activity reports that it is playing a
            // playlist.
            if (radio.audioService.getPlayerState() == PlayerState.Paused) {
                Radio135416.resumePlayback(radio);
            }
        }
        
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            
            // An empty or missing service playlist is replaced with the local one, so the service
            // can play it and its state is saved.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.prepare();
                radio.audioService.saveState(Radio135416.getStateKey());
            } else if (radio.playlist.isDifferent(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.prepare();
                radio.audioService.saveState(Radio135416.getStateKey());
                Radio135416.getStateKey();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.updatePlaylist(servicePlaylist);
                }
            }
            
            Radio135416.getStateKey();
            
            // The track state is restored first and the playlist state second, and only when a
            // sync was requested.
            if (radio.needsTrackSync) {
                Radio135416.restoreTrackState(radio);
                Radio135416.restorePlaylistState(radio);
            }
        }
    }
    
    // Mark the service as disconnected
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.serviceConnected = false;
    }
}
