package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service and syncs the playlist between the activity and the service.
 */
final class Radio135261PlaybackConnection implements ServiceConnection {
	final Radio135261 radio;

	Radio135261PlaybackConnection(Radio135261 activity) {
		this.radio = activity;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {

		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.isServiceBound = true;

		Radio135261.logPlaybackState();

		// Make sure the player displays the correct state
		radio.updateNowPlaying();

		if (radio.audioService != null) {
			// Position updates restart for a paused playlist, because the progress runnable does
			// not repost itself while paused.
			if (radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
				Radio135261.startPositionUpdates(radio);
			}
		}

		// Adopt the service's playlist if it has one; otherwise hand it ours.
		if (radio.playlist != null && radio.audioService != null) {
			Playlist currentServicePlaylist = radio.audioService.getPlaylist();
			// An empty or absent service playlist is treated the same as having none, so it is
			// replaced by ours.
			if (currentServicePlaylist != null && currentServicePlaylist.getItemCount() != 0) {
				// The service's playlist is adopted only if it matches ours; on a mismatch,
				// neither side is changed.
				if (radio.playlist.matches(currentServicePlaylist)) {
					radio.playlist = currentServicePlaylist;

					radio.audioService.refreshPlaylist();
					radio.audioService.setPlaylistFileName(Radio135261.getPlaylistFileName());

					Radio135261.getPlaylistFileName();
					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(currentServicePlaylist);
					}
				}
			} else {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setPlaylistFileName(Radio135261.getPlaylistFileName());
			}

			Radio135261.getPlaylistFileName();

			// A selection made before binding is applied only now that the service exists.
			if (radio.pendingSelectionSync) {
				Radio135261.applyPendingSelection(radio);
				Radio135261.finishPendingSync(radio);
			}
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		radio.isServiceBound = false;
	}
}
