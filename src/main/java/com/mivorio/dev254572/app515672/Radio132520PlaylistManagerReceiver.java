/*
 * Reacts to the playlist manager's broadcasts for the Radio132520 screen. On a loaded or expanded
 * broadcast it takes the manager's current playlist, reapplies the stored repeat mode and the
 * screen's shuffle mode, refreshes the list and may pass the playlist to the audio service. A
 * not-loaded broadcast calls fillList, and an error broadcast with status ERROR_EXPANDING hides
 * the refresh progress.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132520PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio132520 radio;

	public Radio132520PlaylistManagerReceiver(Radio132520 radio) {
		super();
		this.radio = radio;
	}

	/**
	 * Shows the playlist loaded or expanded by the playlist manager and hands it
	 * to the audio service if the service has no playlist or is playing the same one.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Starts true and is cleared when there is no service, or when the service holds a
		// playlist that differs from the screen's. That keeps a different playlist in the service
		// in place. The check runs against the screen's previous playlist, before pl replaces it.
		boolean setAudioPlaylist = true;
		String action = intent.getAction();
		if ("com.mivorio.dev254572.app515672.Radio132520.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			if (radio.audioService == null || radio.audioService.getPlaylist() != null
					&& !radio.audioService.getPlaylist().matches(radio.playlist)) {
				setAudioPlaylist = false;
			}
			// The repeat mode comes from shared preferences under REPEAT_MODE and falls back to
			// the class's default mode; valueOf throws if the stored name is not a RepeatMode
			// constant.
			RepeatMode repeat = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", Radio132520.getDefaultRepeatMode().name()));
			PlaylistMode shuffle = radio.getPlaylistMode();
			Playlist pl = Radio132520_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {
				radio.playlist = pl;
				radio.playlist.setRepeatMode(repeat);
				radio.playlist.setPlaylistMode(shuffle);
				Radio132520.syncServicePlaylist(radio, radio.playlist);
				Radio132520.refreshListFor(radio, radio.getListView());
				radio.savePlaylist();
				// A true setAudioPlaylist implies audioService is non-null, since a null service
				// clears the flag above.
				if (setAudioPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}
				radio.updateNowPlaying();
				// When the service is paused on this playlist, the progress indicator is hidden.
				if (radio.audioService != null && radio.isPlayingThisPlaylist()
						&& radio.audioService.getState() == PlayerState.Paused) {
					Radio132520.hideProgress(radio);
				}
			}
		} else if ("com.mivorio.dev254572.app515672.Radio132520.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			radio.fillList();
		} else if ("com.mivorio.dev254572.app515672.Radio132520.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			if (radio.audioService == null || radio.audioService.getPlaylist() != null
					&& !radio.audioService.getPlaylist().matches(radio.playlist)) {
				setAudioPlaylist = false;
			}
			RepeatMode repeat = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", Radio132520.getDefaultRepeatMode().name()));
			PlaylistMode shuffle = radio.getPlaylistMode();
			Playlist pl = Radio132520_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {
				radio.playlist = pl;
				radio.playlist.setRepeatMode(repeat);
				radio.playlist.setPlaylistMode(shuffle);
				Radio132520.syncServicePlaylist(radio, radio.playlist);
				Radio132520.refreshListFor(radio, radio.getListView());
				if (setAudioPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}
			}
			// Runs even when the manager returned no playlist, so the refresh progress stops after
			// every expansion broadcast.
			radio.hideRefreshProgress();
		} else if (!"com.mivorio.dev254572.app515672.Radio132520.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)
				&& "com.mivorio.dev254572.app515672.Radio132520.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only the ERROR action reaches this branch. A missing STATUS extra is ignored, and
			// valueOf throws on a name that is not a PlaylistStatus constant.
			String statusStr = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
			if (statusStr != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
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
