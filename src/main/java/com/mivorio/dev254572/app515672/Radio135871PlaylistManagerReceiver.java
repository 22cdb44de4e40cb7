/*
 * Handles PlaylistManager broadcasts for Radio135871. Loaded and expanded playlists are adopted
 * with the stored repeat mode and the current playlist mode, applied and bound to the list view.
 * They are handed to the audio service only if the service was already on the previous playlist. A
 * not-loaded playlist triggers expansion. The expanded case and an ERROR_EXPANDING error hide the
 * progress display, and saved broadcasts are ignored.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135871PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio135871 radio;

	public Radio135871PlaylistManagerReceiver(Radio135871 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev254572.app515672.Radio135871.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before radio.playlist is replaced, so it compares against the old playlist.
			// A service with no playlist counts as current.
			final boolean serviceIsCurrentPlaylist = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
			// Reads REPEAT_MODE from shared preferences, defaulting to getPlaybackMode(). A stored
			// name that is not a RepeatMode makes valueOf throw.
			final RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", Radio135871.getPlaybackMode().name()));
			final PlaylistMode playlistMode = radio.getPlaylistMode();

			final Playlist playlist = Radio135871_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the activity and the service unchanged.
			if (playlist != null) {
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				Radio135871.applyPlaylist(radio, radio.playlist);
				Radio135871.bindListView(radio, radio.getListView());
				// Only the loaded case saves the playlist, and the expanded case does not.
				radio.savePlaylist();
				if (serviceIsCurrentPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}
				radio.updateNowPlayingUi();
				// Restarts the indicator for a paused active playlist, the same indicator the
				// audio receiver starts on Paused.
				if (radio.audioService != null && radio.isPlaylistActive() && radio.audioService.getState() == PlayerState.Paused) {
					Radio135871.startIndicator(radio);
				}
			}
		} else if ("com.mivorio.dev254572.app515672.Radio135871.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A playlist that could not be loaded is handed to expandPlaylist instead of being
			// adopted here.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev254572.app515672.Radio135871.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			final boolean serviceIsCurrentPlaylist = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
			final RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", Radio135871.getPlaybackMode().name()));
			final PlaylistMode playlistMode = radio.getPlaylistMode();

			final Playlist playlist = Radio135871_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				Radio135871.applyPlaylist(radio, radio.playlist);
				Radio135871.bindListView(radio, radio.getListView());
				if (serviceIsCurrentPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}
			}
			// Runs even when no playlist is available, so the progress display is closed either
			// way.
			radio.hideProgress();
		} else if ("com.mivorio.dev254572.app515672.Radio135871.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("com.mivorio.dev254572.app515672.Radio135871.PlaylistManager.broadcast.ERROR".equals(action)) {
			// A missing STATUS extra is ignored, and a status name that is not a PlaylistStatus
			// makes valueOf throw.
			final String statusName = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					radio.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
