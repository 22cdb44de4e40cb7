/*
 * Dispatches playlist manager broadcasts, matched by action string, to the Radio135584 activity
 * and changes its playlist, service and progress views directly. For loaded and expanded results,
 * the service check is taken first. The stored repeat mode and the activity's playlist mode are
 * then applied to the manager's current playlist before it is synced, shown and, if the check
 * passed, set on the service. Only the loaded path saves and refreshes now-playing; only the
 * expanded and error paths hide the refresh progress.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles playlist manager results. Loaded and expanded playlists replace the activity's list and
 * are pushed to the service when it plays the same source or has no playlist yet. Not loaded falls
 * back to expanding from resources.
 */
public class Radio135584PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio135584 activity;
	public Radio135584PlaylistManagerReceiver(Radio135584 radio135584) {
		this.activity = radio135584;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev254572.app515672.Radio135584.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares against the old list.
			boolean playingThisPlaylist =  activity.audioService != null && (activity.audioService.getPlaylist() == null || 
					activity.audioService.getPlaylist().matches(activity.playlist));
			// REPEAT_MODE is read from the preferences file named for AudioActivity, with OFF as
			// default; an unrecognised stored name throws IllegalArgumentException.
			RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// The result is read from the manager's static state, not from the intent; null skips
			// every update below.
			Playlist result = Radio135584_PlaylistManager.getCurrentPlaylist();
			if (result != null) {
				activity.playlist = result;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				// A loaded playlist is saved again straight after loading.
				activity.savePlaylist();
				// A true flag implies audioService was non-null when it was taken, so a service
				// that had no playlist or matched the old one receives the new list.
				if (playingThisPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				activity.refreshNowPlaying();
				// Blinking starts only for a paused service on this playlist with a non-null
				// progressIndicator.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
					if (activity.audioService.getState() == PlayerState.Paused) {
						if (activity.progressIndicator != null) activity.progressIndicator.startBlinking();
					}
				}
			}
		} else if ("com.mivorio.dev254572.app515672.Radio135584.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Nothing else changes here; the activity keeps its current list until an expanded one
			// is delivered.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev254572.app515672.Radio135584.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Taken before the list is replaced; unlike loading, this path neither saves nor
			// updates now-playing.
			boolean playingThisPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || 
					activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist result = Radio135584_PlaylistManager.getCurrentPlaylist();
			if (result != null) {
				activity.playlist = result;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				if (playingThisPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}
			// Runs even when result is null, so the refresh progress is cleared either way.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev254572.app515672.Radio135584.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev254572.app515672.Radio135584.PlaylistManager.broadcast.ERROR".equals(action)) {
			// A missing extra leaves the error unhandled; only ERROR_EXPANDING hides the refresh
			// progress.
			String status = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws on an unknown status name.
				PlaylistStatus plStatus = PlaylistStatus.valueOf(status);
				switch (plStatus) {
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
