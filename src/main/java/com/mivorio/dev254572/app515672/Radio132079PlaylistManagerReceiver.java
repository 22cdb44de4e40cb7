/*
 * Handles playlist manager broadcasts for Radio132079. A loaded or expanded playlist replaces the
 * activity's playlist and takes the saved repeat mode and current playlist mode. It is then synced
 * to the audio service and redrawn. A not-loaded playlist triggers expansion, and an expansion
 * error hides the refresh progress. Only the loaded branch also saves the playlist and refreshes
 * now-playing state.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132079PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio132079 radio;

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev254572.app515672.Radio132079.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// play is computed before radio.playlist is replaced, so it compares the service with
			// the old playlist. It is true when the service has none or holds a matching one.
			boolean play = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null
					|| radio.audioService.getPlaylist().matches(radio.playlist));
			// The stored REPEAT_MODE name defaults to OFF; a stored name that is not a RepeatMode
			// makes valueOf throw.
			RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			PlaylistMode playlistMode = radio.getPlaylistMode();

			Playlist p = Radio132079_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the activity and service unchanged.
			if (p != null) {
				radio.playlist = p;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);

				// New playlist, sync up the audio service.
				radio.syncAudioService(radio.playlist);
				radio.refreshList(radio.getListView());

				radio.savePlaylist();

				// The service takes the new playlist only if it had none or was on the old one, so
				// a different playlist it holds is kept.
				if (play) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}
				radio.updateNowPlaying();

				// Show blinking time if player is paused, on this playlist.
				if (radio.audioService != null  &&  radio.isPlayingThisPlaylist()
						&&  radio.audioService.getState() == PlayerState.Paused) {
					radio.startProgressBlink();
				}
			}
		} else if ("com.mivorio.dev254572.app515672.Radio132079.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			radio.expandPlaylist();
		} else if ("com.mivorio.dev254572.app515672.Radio132079.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean play = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null
					|| radio.audioService.getPlaylist().matches(radio.playlist));
			RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			PlaylistMode playlistMode = radio.getPlaylistMode();

			Playlist p = Radio132079_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				radio.playlist = p;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);

				// New playlist, sync up the audio service.
				radio.syncAudioService(radio.playlist);
				radio.refreshList(radio.getListView());

				if (play) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}
			}

			// The refresh progress is hidden even when no expanded playlist is available.
			radio.hideRefreshProgress();
		} else if ("com.mivorio.dev254572.app515672.Radio132079.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev254572.app515672.Radio132079.PlaylistManager.broadcast.ERROR".equals(action)) {
			String stateText = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
			PlaylistStatus status;
			// An ERROR without a status extra is ignored, and only ERROR_EXPANDING acts; an
			// unknown status name makes valueOf throw.
			if (stateText != null) {

				status = PlaylistStatus.valueOf(stateText);

				switch (status) {
					case ERROR_EXPANDING: {
						radio.hideRefreshProgress();
						break;
					}
					default: {
						break;
					}
				}
			}
		}
	}

	public Radio132079PlaylistManagerReceiver(Radio132079 radio) {
		super();
		this.radio = radio;
	}

}
