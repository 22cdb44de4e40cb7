package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// connection handlers for the audio service
final class Radio132078AudioServiceConnection implements ServiceConnection {
    /**
     * Every callback writes the service state straight into this activity.
     */
    final Radio132078 radio;

    Radio132078AudioServiceConnection(Radio132078 radio) {
        this.radio = radio;
    }

    /**
     * The service reference and the bound flag are set first, because each later step reads
     * audioService.
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // get the service binder
        final ServiceBinder binder = (ServiceBinder) service;
        // get the audio service for the binder
        radio.audioService = (AudioService) binder.getService();
        // set the flag that the service is bound
        radio.isServiceBound = true;
        // update the display for the current now playing item
        radio.updateNowPlaying();
        // if returning while paused, restore the playing state
        if (radio.audioService != null && radio.isPlayingFromPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
            Radio132078.stopProgressTicker(radio);
        }
        // if there is a playlist
        if (radio.playlist != null && radio.audioService != null) {
            // get the playlist from the service
            final Playlist servicePlaylist = radio.audioService.getPlaylist();
            // if it is empty, add the current playlist to the service
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // Only a missing or empty service playlist is replaced with this activity's list.
                // A non-empty list that does not match is left alone, so that other playlist keeps
                // its place in the service.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
                // set the current index
                radio.audioService.setRepeatMode(radio.playlist.getRepeatMode());
            } else {
                // if the playlist matches the service's playlist
                if (radio.playlist.matches(servicePlaylist)) {
                    // The activity takes over the service's instance, so both work on one object,
                    // and the adapter is pointed at it too.
                    radio.playlist = servicePlaylist;
                    radio.audioService.updatePlaylist();

                    // set the current index
                    radio.audioService.setRepeatMode(radio.playlist.getRepeatMode());

                    PlaylistAdapter adapter1 = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter1 != null) {
                        adapter1.setPlaylist(servicePlaylist);
                    }
                }
            }
            // if there's a pending sync
            if (radio.isSyncWithServicePending) {
                // execute the sync
                Radio132078.refreshListFor(radio, radio.getListView());
            }
        }
    }

    /**
     * Only the bound flag is cleared. audioService keeps its reference, so isServiceBound is what
     * shows whether the binding is live.
     */
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // clear the connection flag
        radio.isServiceBound = false;
    }
}
