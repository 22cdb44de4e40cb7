/*
 * Applies the playlist manager's result broadcasts to one Radio131801 activity. For a load or
 * expansion it first decides whether the bound audio service should follow. It then installs the
 * manager's static current playlist with the stored repeat mode and the activity's playlist mode,
 * syncs it through the activity and redraws the list. A failed load starts an expansion, and an
 * expansion result or expansion error hides the refresh spinner. The receiver reads and writes the
 * activity's playlist and audioService fields directly, so it must be registered only while that
 * activity is alive.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies load and expand results from the manager service. The service takes the new list only if
 * it had none or was on a matching list.
 */
public class Radio131801PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * Activity whose playlist, list view and audio service every branch updates; set once in the
     * constructor.
     */
    final Radio131801 activity;

    public Radio131801PlaylistManagerReceiver(Radio131801 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Starts true and is only cleared in the LOADED and EXPANDED branches, the only places
        // that read it.
        boolean switchToNewList = true;
        // Loaded and expanded lists start with the stored repeat mode, OFF when none is stored.
        RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
        // The repeat mode above is read for every action, SAVED and ERROR included, so a stored
        // value that is not a RepeatMode name makes valueOf throw before any branch runs.
        if ("com.mivorio.dev254572.app515672.Radio131801.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Checked before activity.playlist is replaced, so matches compares against the old
            // list. With no bound service the flag turns false, a service with no playlist keeps
            // it true, and a service on a list that does not match the old one turns it false.
            if ((activity.audioService == null)
                    || ((activity.audioService.getPlaylist() != null)
                        && !activity.audioService.getPlaylist().matches(activity.playlist))) {
                switchToNewList = false;
            }
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // Null when the manager has no current playlist; the activity then keeps its old list
            // and nothing else in this branch runs.
            Playlist playlistToApply = Radio131801_PlaylistManager.getCurrentPlaylist();
            if (playlistToApply != null) {
                activity.playlist = playlistToApply;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // applyPlaylist runs for every non-null result; only the direct handoff to the
                // service below depends on switchToNewList.
                activity.applyPlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                // Saving right after load refreshes the file's age, so the one-day limit restarts.
                activity.savePlaylist();
                if (switchToNewList) {
                    // Reads the service field again and checks it for null before use.
                    AudioService audioService = activity.audioService;
                    if (audioService != null) {
                        audioService.setPlaylist(activity.playlist);
                        audioService.updatePlaylist();
                    }
                }
                // The now-playing display is refreshed after the service may have switched lists.
                activity.updatePlaybackUi();
                AudioService audioService = activity.audioService;
                if (audioService != null) {
                    // Blinking needs a bound service that is paused on the list this activity
                    // shows.
                    if (activity.isPlaylistActive() &&
                            audioService.getState() == PlayerState.Paused) {
                        activity.blinkCurrentTime();
                    }
                }
            }
        }
        else if ("com.mivorio.dev254572.app515672.Radio131801.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved list was usable, so it is rebuilt from the sources.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev254572.app515672.Radio131801.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same rule as for a load, and likewise evaluated before the activity's playlist is
            // replaced.
            if ((activity.audioService == null)
                    || ((activity.audioService.getPlaylist() != null)
                        && !activity.audioService.getPlaylist().matches(activity.playlist))) {
                switchToNewList = false;
            }
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlistToApply = Radio131801_PlaylistManager.getCurrentPlaylist();
            if (playlistToApply != null) {
                activity.playlist = playlistToApply;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.applyPlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                // An expanded list is not saved here, unlike a loaded one.
                if (switchToNewList) {
                    AudioService audioService = activity.audioService;
                    if (audioService != null) {
                        audioService.setPlaylist(activity.playlist);
                        audioService.updatePlaylist();
                    }
                }
            }
            // The spinner is hidden even when the manager returned no playlist.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev254572.app515672.Radio131801.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.mivorio.dev254572.app515672.Radio131801.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The STATUS extra holds a PlaylistStatus name; a missing extra makes the ERROR
            // broadcast a no-op.
            String statusName = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws on an unknown status name.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                // ERROR_EXPANDING is the only status with an effect.
                switch (status) {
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
