package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service and syncs the playlist between the screen and the service.
 */
final class RadioPlaybackServiceConnection implements ServiceConnection {
    final Radio135865 radio;

    RadioPlaybackServiceConnection(Radio135865 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName arg0, IBinder arg1) {
        radio.audioService = (AudioService) ((ServiceBinder) arg1).getService();
        // Marked bound before the UI refresh so that code sees the service as available.
        radio.isServiceBound = true;

        Radio135865.refreshPlayState();

        radio.updateNowPlaying();

        // A paused track of this playlist needs its position shown, so updates start now.
        if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
            if (radio.audioService.getState() == PlayerState.Paused) {
                Radio135865.startPositionUpdates(radio);
            }
        }

        if (radio.playlist != null) {
            if (radio.audioService != null) {
                Playlist newPlaylist = radio.audioService.getPlaylist();
                // A non-empty, differing service playlist replaces the local one; an empty or
                // missing one gets the local playlist.
                if (newPlaylist != null && newPlaylist.size() != 0) {
                    if (radio.playlist.differsFrom(newPlaylist)) {
                        // The playlist has changed. Let's use the newly loaded one.
                        radio.playlist = newPlaylist;
                        radio.audioService.refreshPlaylist();
                        radio.audioService.setMode(Radio135865.getMode());
                        Radio135865.getMode();

                        // The adapter must get the new playlist or the list shows stale items.
                        PlaylistAdapter a = (PlaylistAdapter) radio.getListAdapter();
                        if (a != null) {
                            a.setPlaylist(newPlaylist);
                        }
                    }
                } else {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setMode(Radio135865.getMode());
                }
                Radio135865.getMode();

                // Saved state is restored only after the playlist is settled.
                if (radio.needsReload) {
                    Radio135865.restorePlayerState(radio);

                    Radio135865.restoreTrackInfoView(radio);

                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.isServiceBound = false;
    }
}
