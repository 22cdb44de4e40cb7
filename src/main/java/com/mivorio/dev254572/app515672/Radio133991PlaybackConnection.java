/*
 * When the playback service binds, stores it, refreshes the now-playing display, and restarts the
 * time blink if the playlist is paused there. It then reconciles playlists: a non-empty service
 * playlist that matches the activity's is adopted, service instance included, while an empty or
 * absent one is replaced by the activity's list. In both cases repeat is turned off. A selection
 * sync held back until binding is applied once.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio133991PlaybackConnection implements ServiceConnection {
	final Radio133991 radio;

	Radio133991PlaybackConnection(Radio133991 activity) {
		this.radio = activity;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {

		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.isServiceBound = true;


		// Make sure the player displays the correct state
		radio.updateNowPlaying();

		if (radio.audioService != null) {
			if (radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
				radio.startTimeBlink();
			}
		}

		// Adopt the service's playlist if it has one; otherwise hand it ours.
		if (radio.playlist != null && radio.audioService != null) {
			Playlist currentServicePlaylist = radio.audioService.getPlaylist();
			if (currentServicePlaylist != null && currentServicePlaylist.size() != 0) {
				// A non-empty service playlist that does not match is left untouched, and nothing
				// is pushed to the service.
				if (radio.playlist.matches(currentServicePlaylist)) {
					radio.playlist = currentServicePlaylist;

					radio.audioService.updatePlaylist();
					radio.audioService.setRepeatMode(RepeatMode.OFF);

					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(currentServicePlaylist);
					}
				}
			} else {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.updatePlaylist();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
			}


			if (radio.pendingSelectionSync) {
				radio.refreshList(radio.getListView());
				radio.pendingSelectionSync = false;
			}
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		radio.isServiceBound = false;
	}
}
