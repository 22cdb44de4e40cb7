/*
 * Reacts to playlist manager broadcasts for the Radio135422 activity by changing its fields and
 * calling its methods. Loaded and expanded playlists come from the static
 * Radio135422_PlaylistManager.getCurrentPlaylist() and take the stored repeat mode and the
 * activity's playlist mode. They are pushed to the bound service when it was playing the previous
 * list or had none. Only a loaded list is saved and refreshes now-playing; a missing saved list
 * starts expansion, and the end of expansion or an expand error hides the progress.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity.
 */
public class Radio135422PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio135422 activity;

	public Radio135422PlaylistManagerReceiver(Radio135422 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev254572.app515672.Radio135422.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist field is replaced, so it compares against the old list;
			// a service with no list counts as same.
			boolean sameList = activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches(activity.playlist));
			// An absent preference gives OFF; a stored value that is not a RepeatMode name throws
			// here.
			RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			PlaylistMode mode = activity.getPlaylistMode();
			Playlist playlist = Radio135422_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager leaves the activity untouched for this broadcast.
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(mode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				// A loaded list is saved again right away.
				activity.savePlaylist();
				// A true sameList implies audioService was non-null when it was computed, which
				// covers the dereference below.
				if (sameList) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				activity.updateNowPlaying();
				// stopTimeBlink runs only when the service is paused on this screen's playlist.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.stopTimeBlink();
				}
			}
		} else if ("com.mivorio.dev254572.app515672.Radio135422.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// When no saved list loads, one is expanded instead.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev254572.app515672.Radio135422.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean sameList = activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			PlaylistMode mode = activity.getPlaylistMode();
			Playlist playlist = Radio135422_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(mode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				if (sameList) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}
			// Hidden whether or not the manager returned a playlist.
			activity.hideProgress();
		} else if (!"com.mivorio.dev254572.app515672.Radio135422.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)
				&& "com.mivorio.dev254572.app515672.Radio135422.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Reached only for ERROR: a string equal to ERROR can never equal PLAYLIST_SAVED, so
			// the negated test adds nothing, and PLAYLIST_SAVED or any other action does nothing.
			String statusText = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
			PlaylistStatus status = null;
			if (statusText != null) {
				try {
					// An unknown status name is caught and turned into null instead of throwing,
					// so that broadcast is dropped.
					status = PlaylistStatus.valueOf(statusText);
				} catch (IllegalArgumentException e) {
					status = null;
				}
			}
			// Only ERROR_EXPANDING stops the spinner; other statuses are ignored.
			if (status != null) {
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
