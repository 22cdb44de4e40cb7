package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service and syncs the activity's playlist with the one the service holds.
 */
final class RadioAudioServiceConnection implements ServiceConnection {
    final Radio131802 activity;

    RadioAudioServiceConnection(Radio131802 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast throws ClassCastException unless the binder is a ServiceBinder.
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceConnected = true;
        activity.updateNowPlayingUi();
        // Returning to a paused track of this playlist shows it paused again.
        if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
            // progressIndicator is not null-checked, so it must exist by the time the service
            // connects.
            activity.progressIndicator.startBlinking();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A service playlist that matches this one replaces it, so both share the current
            // track; an empty or missing one is filled from the activity instead.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A service playlist that does not match leaves both sides unchanged.
                if (activity.playlist.matches(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    activity.audioService.updatePlaylist();
                    // Repeat mode comes from the playlist now shared with the service, not from a
                    // default.
                    activity.audioService.setRepeatMode(activity.playlist.getRepeatMode());
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.updatePlaylist();
                // Same rule when the activity's playlist is pushed: the service takes that
                // playlist's repeat mode.
                activity.audioService.setRepeatMode(activity.playlist.getRepeatMode());
            }
            // A list waiting for the service is shown now that the playlist is settled.
            if (activity.initialLoad) {
                activity.updateList(activity.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only serviceConnected reflects the disconnect; audioService keeps its last reference.
        activity.serviceConnected = false;
    }
}
