package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service to the Radio135943 screen and makes its playlist match the service's
 * playlist.
 */
final class Radio135943AudioServiceConnection implements ServiceConnection {
    final Radio135943 radio;

    Radio135943AudioServiceConnection(Radio135943 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        // A paused track of this playlist blinks its time again.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
            radio.progressIndicator.startBlinking();
        }
        // With no playlist on this screen, the service is left alone and no pending sync runs.
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A matching non-empty service playlist replaces ours; an empty or missing one is
            // replaced by ours.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A non-matching service playlist is kept as it is, and so is ours.
                if (radio.playlist.matches(servicePlaylist)) {
                    radio.playlist = servicePlaylist;
                    radio.audioService.updatePlaylist();
                    // On this screen repeat is always OFF in both branches, whatever the saved
                    // setting.
                    radio.audioService.setRepeatMode(RepeatMode.OFF);
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            }
            // A sync that waited for the service runs now that the playlist is settled.
            if (radio.needsSync) {
                radio.bindListAdapter(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // audioService is not cleared on disconnect; only serviceBound shows that the link is
        // gone.
        radio.serviceBound = false;
    }
}
