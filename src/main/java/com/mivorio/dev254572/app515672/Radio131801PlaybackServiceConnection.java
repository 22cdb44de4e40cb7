/*
 * Binds a Radio131801 screen to the audio playback service and reconciles their playlists once
 * connected. onServiceConnected stores the service and refreshes the playback UI. It starts the
 * time blink if this screen's playlist is paused, then either adopts the service's playlist when
 * it matches or hands the activity's own playlist to the service, and rebuilds the list when a
 * restore is pending. A disconnect clears only serviceBound and leaves the audioService reference
 * set.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio131801PlaybackServiceConnection implements ServiceConnection {
    final Radio131801 activity;

    Radio131801PlaybackServiceConnection(Radio131801 activity) {
        this.activity=activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService=(AudioService)((ServiceBinder)binder).getService();
        activity.serviceBound=true;
        // The UI refresh runs straight after audioService is assigned, before the null check
        // below.
        activity.updatePlaybackUi();
        if (activity.audioService!=null) {
            boolean isPlayingHere=activity.isPlaylistActive();
            if (isPlayingHere) {
                PlayerState state=activity.audioService.getState();
                if (state==PlayerState.Paused)
                    activity.blinkCurrentTime();
            }
        }
        if (activity.playlist!=null && activity.audioService!=null) {
            Playlist service=activity.audioService.getPlaylist();
            // A non-empty service playlist that matches replaces the activity's own; an empty or
            // missing one is filled from the activity instead.
            if (service!=null && service.size()!=0) {
                boolean matches=activity.playlist.matches(service);
                if (matches) {
                    // From here the activity and the service use the same playlist object, so the
                    // adapter is switched to it too.
                    activity.playlist=service;
                    activity.audioService.updatePlaylist();
                    activity.audioService.setRepeatMode(activity.playlist.getRepeatMode());

                    PlaylistAdapter adapter=(PlaylistAdapter)activity.getListAdapter();
                    if (adapter!=null)
                        adapter.setPlaylist(service);
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.updatePlaylist();
                activity.audioService.setRepeatMode(activity.playlist.getRepeatMode());
            }
            // restorePending is acted on only when both a playlist and a service exist.
            if (activity.restorePending) {
                activity.updateList(activity.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound=false;
    }
}
