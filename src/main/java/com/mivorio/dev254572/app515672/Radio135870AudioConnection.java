package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service to the Radio135870 screen and makes its playlist match the service's
 * playlist.
 */
final class Radio135870AudioConnection implements ServiceConnection {
	final Radio135870 radio;

	Radio135870AudioConnection(Radio135870 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must be a ServiceBinder wrapping an AudioService, or these casts throw
		// ClassCastException.
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceConnected = true;
		// The UI is refreshed before the playlists are synced, so it shows the service's state as
		// found.
		radio.refreshPlaybackUi();
		// A paused track of this playlist blinks its time again.
		if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
			Radio135870.startIndicator(radio);
		}
		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A matching non-empty service playlist replaces ours; an empty or missing one is
			// replaced by ours.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				if (radio.playlist.matches(servicePlaylist)) {
					// Taking the service's instance puts this screen and the service on one shared
					// list object.
					radio.playlist = servicePlaylist;
					radio.audioService.updatePlaylist();
					radio.audioService.setRepeatMode(Radio135870.getDefaultRepeatMode());
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.updatePlaylist();
				// Repeat mode is reset to the default in both branches.
				radio.audioService.setRepeatMode(Radio135870.getDefaultRepeatMode());
			}
			// A start that waited for the service runs now that the playlist is settled.
			if (radio.startPending) {
				Radio135870.bindListView(radio, radio.getListView());
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// audioService keeps its reference; only the flag records that the connection was lost.
		radio.serviceConnected = false;
	}
}
