/*
 * Connection to the playback service. On bind it stores the AudioService, marks the radio
 * connected and refreshes the now-playing UI. It resumes a paused active playlist and reconciles
 * the activity's playlist with the service's playlist. It restores the list position and selection
 * when needsSelectionRestore is set. On disconnect it only clears serviceConnected.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio135871PlaybackServiceConnection implements ServiceConnection {
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.radio.audioService = (AudioService)((ServiceBinder)service).getService();
        this.radio.serviceConnected = true;
        this.radio.updateNowPlayingUi();
        // getService may yield null, so every use below needs the service to be present.
        if(this.radio.audioService != null) {
            if(this.radio.isPlaylistActive() && this.radio.audioService.getState() == PlayerState.Paused) {
                Radio135871.resumePlayback(this.radio);
            }

            if(this.radio.playlist != null && this.radio.audioService != null) {
                Playlist servicePlaylist = this.radio.audioService.getPlaylist();
                if(servicePlaylist != null && servicePlaylist.size() != 0) {
                    // A matching service playlist replaces the local reference, so the activity,
                    // the service and the adapter all share one Playlist object. A non-empty
                    // playlist that does not match leaves everything unchanged.
                    if(this.radio.playlist.matches(servicePlaylist)) {
                        this.radio.playlist = servicePlaylist;
                        this.radio.audioService.updatePlaylist();
                        this.radio.audioService.setRepeatMode(Radio135871.getPlaybackMode());
                        PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
                        if(adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // A null or empty service playlist gets the activity's playlist and the saved
                    // repeat mode.
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.updatePlaylist();
                    this.radio.audioService.setRepeatMode(Radio135871.getPlaybackMode());
                }

                // Runs after the playlist is settled, so the position and selection apply to the
                // final list.
                if(this.radio.needsSelectionRestore) {
                    Radio135871.restoreListPosition(this.radio);
                    Radio135871.restoreSelection(this.radio);
                }
            }
        }

    }

    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceConnected = false;
    }

    Radio135871PlaybackServiceConnection(Radio135871 radio) {
        this.radio = radio;
    }

    final Radio135871 radio;
}
