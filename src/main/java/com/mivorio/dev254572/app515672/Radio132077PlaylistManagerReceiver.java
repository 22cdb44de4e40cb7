/*
 * Applies the playlist manager's result broadcasts to one Radio132077 activity. On LOADED or
 * EXPANDED it first checks whether the bound service had no playlist or was on the activity's
 * current one. It then replaces the activity's playlist with the manager's static current
 * playlist, sets the stored repeat mode and the activity's playlist mode, and redraws the list.
 * Only when that check passed does it push the new list straight into the service. NOT_LOADED
 * starts an expansion, and ERROR broadcasts only matter for ERROR_EXPANDING.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists loaded or expanded by the playlist manager and hides the refresh spinner once
 * expansion is finished or has failed.
 */
public class Radio132077PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Activity whose playlist, audioService and views this receiver changes; set once in the
     * constructor.
     */
    final Radio132077 activity;

    public Radio132077PlaylistManagerReceiver(Radio132077 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // alertUser is computed before activity.playlist is swapped, so matches still sees the old
        // list. For example, a service already playing a different list gives false and keeps
        // playing it.
        if ("com.mivorio.dev254572.app515672.Radio132077.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // true when the service has no playlist or already plays this one
            boolean alertUser = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().matches(activity.playlist));

            // Stored repeat mode, defaulting to OFF; a stored value that is not a RepeatMode name
            // makes valueOf throw.
            final RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            final PlaylistMode playMode = activity.getPlaylistMode();

            // The manager's static current playlist; when null, the activity keeps its old list
            // and nothing else in this branch runs.
            final Playlist serviceList = Radio132077_PlaylistManager.getCurrentPlaylist();
            if (serviceList != null) {
                activity.playlist = serviceList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playMode);

                // usePlaylist is called for every non-null result, while the direct service
                // handoff below depends on alertUser.
                activity.usePlaylist(activity.playlist);

                activity.updateListView(activity.getListView());

                // The loaded list is saved again straight away, with the repeat and playlist modes
                // now set on it.
                activity.savePlaylist();
                if (alertUser) {
                    // alertUser implies audioService was non-null when it was computed.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }

                // Refreshes the playback display after the service may have switched lists.
                activity.updatePlaybackUi();

                // Blinking needs a bound service that is paused on the list this activity shows.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    activity.startTimeBlink();
                }
            }
        } else if ("com.mivorio.dev254572.app515672.Radio132077.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // If no saved playlist could be loaded, it is built again from the resources.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev254572.app515672.Radio132077.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same test as for a load, also taken before activity.playlist is replaced.
            boolean alertUser = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().matches(activity.playlist));

            final RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            final PlaylistMode playMode = activity.getPlaylistMode();

            final Playlist serviceList = Radio132077_PlaylistManager.getCurrentPlaylist();
            if (serviceList != null) {
                activity.playlist = serviceList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playMode);

                activity.usePlaylist(activity.playlist);

                activity.updateListView(activity.getListView());
                // An expanded list is not saved here, unlike a loaded one.
                if (alertUser) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }

            // Runs even when the manager had no playlist.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev254572.app515672.Radio132077.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do
        } else if ("com.mivorio.dev254572.app515672.Radio132077.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing STATUS extra ends the ERROR handling with no effect.
            final String stateValue =
                    intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
            if (stateValue != null) {
                // valueOf throws on an unknown status name.
                final PlaylistStatus state = PlaylistStatus.valueOf(stateValue);
                // ERROR_EXPANDING is the only status with an effect.
                switch (state) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
