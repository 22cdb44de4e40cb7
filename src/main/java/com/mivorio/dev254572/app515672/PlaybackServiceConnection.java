/*
 * Connects Radio135864 to the playback service. On connect it stores the service, marks it bound
 * and refreshes the playback UI. If the service is paused on this playlist, it starts the progress
 * indicator blinking. It then reconciles playlists: a non-empty matching service playlist replaces
 * the local one and the adapter's, while an empty or missing one receives the local playlist.
 * Disconnect only clears the bound flag and leaves the service reference set.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Radio135864 radio;

    PlaybackServiceConnection(Radio135864 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName arg0, IBinder arg1) {
        radio.audioService = (AudioService) ((ServiceBinder) arg1).getService();
        radio.serviceBound = true;

        radio.updatePlaybackUi();

        // The null check covers a binder whose getService returns null. Blinking starts only when
        // the service is paused on this radio's playlist.
        if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
            if (radio.audioService.getState() == PlayerState.Paused) {
                radio.progressIndicator.startBlinking();
            }
        }

        if (radio.playlist != null) {
            if (radio.audioService != null) {
                Playlist newPlaylist = radio.audioService.getPlaylist();
                // A non-empty service copy of this playlist wins over the local one; an empty or
                // missing one is replaced by the local playlist.
                if (newPlaylist != null && newPlaylist.size() != 0) {
                    // A non-empty service playlist that does not match is left in place, and the
                    // local playlist is not pushed to the service.
                    if (radio.playlist.matches(newPlaylist)) {
                        // The playlist has changed. Let's use the newly loaded one.
                        radio.playlist = newPlaylist;
                        radio.audioService.updatePlaylist();
                        radio.audioService.setRepeatMode(radio.playlist.getRepeatMode());

                        PlaylistAdapter a = (PlaylistAdapter) radio.getListAdapter();
                        if (a != null) {
                            a.setPlaylist(newPlaylist);
                        }
                    }
                } else {
                    // The local playlist is set first, so updatePlaylist and the repeat mode both
                    // act on it.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.updatePlaylist();
                    radio.audioService.setRepeatMode(radio.playlist.getRepeatMode());
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        radio.serviceBound = false;
    }
}
