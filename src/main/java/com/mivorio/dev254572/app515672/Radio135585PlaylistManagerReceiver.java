/*
 * Applies results from the radio playlist manager to a Radio135585 activity. When a playlist is
 * loaded or expanded, the manager's current playlist replaces the activity's and takes the stored
 * repeat mode and the activity's playlist mode. It is then synced, rebound to the list and, when
 * allowed, pushed to the audio service. A not-loaded result starts an expansion, and an expansion
 * error hides the refresh progress.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives communications from the radio playlist manager.
 */
public class Radio135585PlaylistManagerReceiver extends BroadcastReceiver {

	/**
	 * The activity that created this receiver.
	 */
	final Radio135585 radio;

	/**
	 * Creates a receiver for the radio playlist manager.
	 * 
	 * @param owner The activity
	 */
	public Radio135585PlaylistManagerReceiver(Radio135585 owner) {
		this.radio = owner;
	}

	/**
	 * Handles messages from the radio playlist manager.
	 * 
	 * @param context The context that sent the message
	 * @param intent Intent that holds the data we need.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		RepeatMode repeatMode;
		PlaylistMode playlistMode;
		boolean updateService = true;
		String action = intent.getAction();
		if ("com.mivorio.dev254572.app515672.Radio135585.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Pushing is skipped when there is no service, or when the service holds a non-null
			// playlist that differs from the activity's current one; that check runs before the
			// activity's playlist is replaced. A service with no playlist receives the new one.
			// The check also keeps the later audioService calls off a null service.
			if (radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().matches(radio.playlist)) {
				updateService = false;
			}
			// The stored REPEAT_MODE name defaults to OFF. A stored name that matches no
			// RepeatMode constant makes valueOf throw.
			repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			playlistMode = radio.getPlaylistMode();
			Playlist loadedPlaylist = Radio135585_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				radio.playlist = loadedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.bindListAdapter(radio.getListView());
				// Only the loaded path saves the playlist; the expanded path below does not.
				radio.savePlaylist();
				if (updateService) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}
				radio.updateNowPlaying();
				// When the service has this activity's playlist paused, the progress display is
				// hidden.
				if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
					radio.hideProgress();
				}
			}
		} else if ("com.mivorio.dev254572.app515672.Radio135585.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			radio.expandPlaylist();
		} else if ("com.mivorio.dev254572.app515672.Radio135585.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().matches(radio.playlist)) {
				updateService = false;
			}
			repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			playlistMode = radio.getPlaylistMode();
			Playlist loadedPlaylist = Radio135585_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				radio.playlist = loadedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.bindListAdapter(radio.getListView());
				if (updateService) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}
			}
			// This runs even when the manager has no current playlist, so the refresh indicator is
			// hidden after every expansion result.
			radio.hideRefreshProgress();
		} else if (!"com.mivorio.dev254572.app515672.Radio135585.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev254572.app515672.Radio135585.PlaylistManager.broadcast.ERROR".equals(action)) {
			String stateString = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
			if (stateString != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(stateString);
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
