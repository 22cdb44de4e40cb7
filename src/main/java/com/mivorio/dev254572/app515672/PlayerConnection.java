package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service to the Radio133944 screen and makes its playlist match the service's
 * playlist.
 */
final class PlayerConnection implements ServiceConnection {
    final Radio133944 radio;

    PlayerConnection(Radio133944 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, or this cast throws.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        radio.updatePlaybackUi();
        // A paused track of this playlist blinks its time as soon as the screen is back.
        if (radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
            radio.hideProgressUpdater();
        }
        // With no screen playlist, the service's playlist is left untouched and no pending sync
        // runs.
        if (radio.playlist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A non-empty service playlist wins when it is this station's; an empty or missing one
            // is replaced by the screen's playlist.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A non-empty playlist of another station is left as it is, and the screen keeps
                // its own.
                if (radio.playlist.matches(servicePlaylist)) {
                    // The screen switches to the service's object so both hold the same list, and
                    // the adapter is pointed at it too.
                    radio.playlist = servicePlaylist;
                    radio.audioService.updatePlaylist();
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
            }
            // A sync that waited for the service runs now that the playlist is settled.
            if (radio.pendingRestore) {
                radio.updateListAdapter(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; the service field keeps its last reference.
        radio.serviceBound = false;
    }
}
