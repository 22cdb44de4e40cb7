/*
 * Applies playlist-manager broadcasts to Radio133989. A loaded or expanded playlist replaces the
 * activity's playlist and gets the stored repeat mode and the activity's playlist mode. It is then
 * bound to the service and the list, and pushed into the service when the service held a matching
 * playlist. Loading also saves the playlist and refreshes the playback UI. A not-loaded result
 * triggers expansion, whose outcome arrives later as the expanded or error action, and either
 * outcome hides the refresh progress.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio133989PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio133989 radio;

	public Radio133989PlaylistManagerReceiver(Radio133989 podcastPlaylist) {
		radio = podcastPlaylist;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean playlistActive = true;
		String action = intent.getAction();
		if ("com.mivorio.dev254572.app515672.Radio133989.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Active means the service exists and holds either no playlist or one matching the
			// current one; this must be checked before the playlist field is replaced below.
			if (radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().matches(radio.playlist)) {
				playlistActive = false;
			}
			// The saved repeat-mode name falls back to the activity's default; valueOf throws if
			// the saved name is not a RepeatMode constant.
			RepeatMode defaultRepeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", Radio133989.getDefaultRepeatMode().name()));
			PlaylistMode defaultMode = radio.getPlaylistMode();
			Playlist newPlaylist = Radio133989_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				radio.playlist = newPlaylist;
				radio.playlist.setRepeatMode(defaultRepeatMode);
				radio.playlist.setPlaylistMode(defaultMode);
				radio.applyPlaylistToService(radio.playlist);
				radio.refreshList(radio.getListView());
				radio.savePlaylist();

				//reset player state if loading new playlist
				if (playlistActive) {
					// playlistActive can only still be true when audioService is non-null, so this
					// call relies on the check above.
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}

				//update UI
				radio.updatePlaybackUi();
				// A paused player that belongs to this playlist resumes the blinking time label
				// after the UI refresh.
				if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
					radio.startProgressBlink();
				}
			}
		} else if ("com.mivorio.dev254572.app515672.Radio133989.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			//try to expand
			radio.expandPlaylist();
		} else if ("com.mivorio.dev254572.app515672.Radio133989.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().matches(radio.playlist)) {
				playlistActive = false;
			}
			RepeatMode defaultRepeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", Radio133989.getDefaultRepeatMode().name()));
			PlaylistMode defaultMode = radio.getPlaylistMode();
			Playlist newPlaylist = Radio133989_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				radio.playlist = newPlaylist;
				radio.playlist.setRepeatMode(defaultRepeatMode);
				radio.playlist.setPlaylistMode(defaultMode);
				radio.applyPlaylistToService(radio.playlist);
				radio.refreshList(radio.getListView());
				if (playlistActive) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}
			}
			// Runs even when no playlist is available, so the refresh indicator is cleared after
			// every expansion result.
			radio.hideRefreshProgress();
		} else if ("com.mivorio.dev254572.app515672.Radio133989.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev254572.app515672.Radio133989.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String playlistStatus = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
			if (playlistStatus != null) {
				// Only ERROR_EXPANDING is acted on; a status name that is not a PlaylistStatus
				// constant makes valueOf throw.
				PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
				switch (status) {
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
