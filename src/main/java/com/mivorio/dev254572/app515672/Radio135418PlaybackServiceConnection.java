package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects to the playback service, then makes the activity and the service share one playlist.
 */
final class Radio135418PlaybackServiceConnection implements ServiceConnection {
	final Radio135418 radio;

	Radio135418PlaybackServiceConnection(Radio135418 radio) {
		this.radio = radio;
	}

	// Called when the connection with the service is established; the binder
	// gives us the service instance.
	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {

		// Start bound to the service.
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		// syncServiceState and the calls after it need audioService to be set first.
		radio.serviceBound = true;

		// Update now playing.
		radio.updateNowPlaying();

		// If the service was paused then resume it for this
		// activity.
		if (radio.audioService != null && radio.isPlayingPlaylist()
				&& radio.audioService.getState() == PlayerState.Paused) {
			radio.progressIndicator.startBlinking();
		}

		// Ensure we have the same internal playlist as the
		// service.
		if (radio.playlist != null && radio.audioService != null) {
			final Playlist audioPlaylist = radio.audioService.getPlaylist();

			// If the service has no items give it ours.
			if (audioPlaylist == null || audioPlaylist.size() == 0) {

				// Set the service playlist.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.updatePlaylist();

				// Set the playback mode.
				radio.audioService.setRepeatMode(radio.getPlaybackMode());
			}

			// If the service holds its own copy of this playlist, take it over.
			else if (radio.playlist.matches(audioPlaylist)) {
				radio.playlist = audioPlaylist;
				radio.audioService.updatePlaylist();

				// Set the playback mode.
				radio.audioService.setRepeatMode(radio.getPlaybackMode());

				radio.getPlaybackMode();

				// Update the adapter.
				final PlaylistAdapter listAdapter = (PlaylistAdapter) radio.getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(audioPlaylist);
				}
			}

			// Determine the playback mode...
			radio.getPlaybackMode();

			// Check for a pending sync.
			if (radio.pendingPlaylistSync) {
				radio.updateListAdapter(radio.getListView());
				radio.pendingPlaylistSync = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Only the flag is cleared here; audioService keeps its last reference.
		radio.serviceBound = false;
	}
}
