/*
 * Applies the playlist manager's broadcasts to the Radio132524 screen. A loaded or expanded
 * playlist replaces the screen's playlist, takes the stored repeat mode and the screen's playlist
 * mode, is synced and redrawn, and goes to the audio service only when the service is bound and
 * holds no playlist or a matching one. A not-loaded result starts an expand, and an expand result
 * or an expanding error hides the refresh indicator.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132524PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio132524 activity;

	public Radio132524PlaylistManagerReceiver(Radio132524 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean updateService = true;
		final String action = intent.getAction();
		if ("com.mivorio.dev254572.app515672.Radio132524.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// updateService stays true only when the service is bound and its playlist is null or
			// matches the screen's; the check runs before the screen's playlist is replaced, so it
			// compares against the old one.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist)) {
				updateService = false;
			}
			// Each load applies the stored repeat mode and the mode from getPlaylistMode again.
			final RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			final Playlist newPlaylist = Radio132524_PlaylistManager.getCurrentPlaylist();
			// When the manager has no current playlist, the screen is left unchanged.
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				// Only the loaded path saves the playlist and refreshes the now-playing text.
				activity.savePlaylist();
				if (updateService) {
					// updateService being true means audioService was non-null when it was
					// checked.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				activity.updateNowPlaying();
				// A paused track of this playlist gets its time progress hidden after the list is
				// rebuilt.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
					activity.hideTimeProgress();
				}
			}
		} else if ("com.mivorio.dev254572.app515672.Radio132524.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.mivorio.dev254572.app515672.Radio132524.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist)) {
				updateService = false;
			}
			// A stored name that is not a RepeatMode constant makes valueOf throw; with nothing
			// stored the mode is OFF.
			final RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			final Playlist newPlaylist = Radio132524_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}
			// Runs even when no playlist came back, so the refresh indicator is hidden after every
			// expand result.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev254572.app515672.Radio132524.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev254572.app515672.Radio132524.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusString = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
			if (statusString != null) {
        		// valueOf throws on a string that is not a PlaylistStatus name; only
        		// ERROR_EXPANDING has an effect, hiding the refresh indicator.
        		final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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
