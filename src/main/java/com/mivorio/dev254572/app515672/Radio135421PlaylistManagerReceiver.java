/*
 * Reacts to playlist manager broadcasts for the Radio135421 activity, whose fields and methods it
 * reads and changes directly. A loaded or expanded playlist is fetched from the static
 * Radio135421_PlaylistManager.getCurrentPlaylist() rather than from the intent. It then takes the
 * stored repeat mode and the activity's playlist mode, is shown, and is handed to the bound
 * service when that service was playing the old list or had none. A failed load starts expansion,
 * and the end or failure of expansion hides the refresh progress.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists that the playlist manager loaded or expanded, and stops the refresh spinner
 * when expansion ends or fails.
 */
public class Radio135421PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio135421 activity;
	
	public Radio135421PlaylistManagerReceiver(Radio135421 in) {
		super();
		activity = in;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev254572.app515672.Radio135421.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is taken before the playlist is replaced: the service counts as playing it if
			// it has no playlist or the same one.
			boolean playingPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().matches(activity.playlist));
			// The stored repeat name defaults to OFF when absent; a stored string that is not a
			// RepeatMode name makes valueOf throw, ending the handler before anything has changed.
			RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// The intent carries no playlist, so the manager's current one is read; null means
			// nothing below runs and the old list stays.
			Playlist messagePlaylist = Radio135421_PlaylistManager.getCurrentPlaylist();
			if (messagePlaylist != null) {
				activity.playlist = messagePlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// Both modes are set on the same object before syncServicePlaylist receives it, so
				// the instance it gets already carries them.
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				// A loaded playlist is saved again after being merged into the activity.
				activity.savePlaylist();
				// Example: the service holds list A and the activity showed A, so the new list
				// replaces A in the service; if the service plays B, its list is left alone. A
				// true flag implies audioService was non-null when it was taken.
				if (playingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				activity.updatePlaybackUi();
				// Blinking starts only when the service is paused on this playlist and
				// progressTimer exists.
				if (activity.audioService != null && activity.isPlayingPlaylist() &&
						activity.audioService.getState() == PlayerState.Paused) {
					if (activity.progressTimer != null) {
						activity.progressTimer.startBlinking();
					}
				}
			}
		} else if ("com.mivorio.dev254572.app515672.Radio135421.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no saved playlist, it is built by expanding instead.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev254572.app515672.Radio135421.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// The same check as for a loaded list, taken before the field is replaced.
			boolean playingPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist messagePlaylist = Radio135421_PlaylistManager.getCurrentPlaylist();
			if (messagePlaylist != null) {
				activity.playlist = messagePlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				if (playingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}
			// Runs whether or not a playlist came back, so the refresh progress is cleared after
			// every expansion.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev254572.app515672.Radio135421.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev254572.app515672.Radio135421.PlaylistManager.broadcast.ERROR".equals(action)) {
			// A missing status extra leaves the error unhandled; only ERROR_EXPANDING hides the
			// refresh progress, and other statuses do nothing.
			String statusName = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws on an unknown status name.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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
