/*
 * Applies the playlist manager's broadcasts to a Radio135864 screen by reading and replacing that
 * activity's playlist and audioService fields directly. LOADED and EXPANDED both adopt the
 * manager's current playlist, give it the stored repeat mode and the screen's playlist mode, sync
 * it to the service and rebind the list; only LOADED also saves it and refreshes the playback UI.
 * NOT_LOADED starts an expansion, an ERROR carrying ERROR_EXPANDING hides the refresh spinner, and
 * SAVED changes nothing.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135864PlaylistManagerReceiver extends BroadcastReceiver {

	/**
	 * The activity whose fields each branch reads and overwrites.
	 */
	final Radio135864 radio;

	public Radio135864PlaylistManagerReceiver(Radio135864 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final Radio135864 myActivity = radio;
		String action = intent.getAction();

		if ("com.mivorio.dev254572.app515672.Radio135864.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// The service is treated as playing this list when it has no playlist or the same one,
			// checked before the playlist is replaced.
			boolean playing = (myActivity.audioService != null) &&
					((myActivity.audioService.getPlaylist() == null) ||
							myActivity.audioService.getPlaylist()
									.matches(myActivity.playlist));

			// Repeat is the stored mode on a reloaded list, while the shuffle mode is carried
			// over.
			RepeatMode oldLoopType =
					RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			// Read while the old playlist is still in place, so the mode carries over from it.
			PlaylistMode oldShuffleType = myActivity.getPlaylistMode();

			// The list comes from a static getter on the manager, not from the intent; when it
			// returns null nothing on the screen changes.
			Playlist loadedPlaylist = Radio135864_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				myActivity.playlist = loadedPlaylist;
				myActivity.playlist.setRepeatMode(oldLoopType);
				myActivity.playlist.setPlaylistMode(oldShuffleType);

				myActivity.syncServicePlaylist(myActivity.playlist);

				myActivity.updateList(myActivity.getListView());
				// The loaded playlist is saved straight back through the manager.
				myActivity.savePlaylist();
				// playing was computed against the old list, so a service busy with some other
				// playlist keeps its queue.
				if (playing) {

					myActivity.audioService.setPlaylist(myActivity.playlist);
					myActivity.audioService.updatePlaylist();

				}

				myActivity.updatePlaybackUi();
				// A paused service on this list makes the time view blink, as on a paused screen.
				if ((myActivity.audioService != null) && myActivity
						.isPlayingThisPlaylist() && (myActivity.audioService.getState() ==
						PlayerState.Paused)) {
					if (myActivity.progressIndicator != null) {
						myActivity.progressIndicator.startBlinking();
					}
				}
			}

		} else if ("com.mivorio.dev254572.app515672.Radio135864.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no usable saved playlist, the list is rebuilt by expansion.
			myActivity.expandPlaylist();
		} else if ("com.mivorio.dev254572.app515672.Radio135864.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            // Same test as in the loaded branch, taken before the playlist is replaced.
            boolean playing = (myActivity.audioService != null) && ((myActivity.audioService.getPlaylist() == null) || myActivity.audioService.getPlaylist().matches(myActivity.playlist));

			RepeatMode oldLoopType =
					RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));

			PlaylistMode oldShuffleType = myActivity.getPlaylistMode();

			Playlist expandedPlaylist = Radio135864_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				myActivity.playlist = expandedPlaylist;

				myActivity.playlist.setRepeatMode(oldLoopType);
				myActivity.playlist.setPlaylistMode(oldShuffleType);

				myActivity.syncServicePlaylist(myActivity.playlist);

				myActivity.updateList(myActivity.getListView());
				// Unlike the loaded branch, nothing is saved and the playback UI is not refreshed
				// here.
				if (playing) {

					myActivity.audioService.setPlaylist(myActivity.playlist);
					myActivity.audioService.updatePlaylist();
                }
			}
			// The spinner is hidden even when no expanded playlist was returned.
			myActivity.hideRefreshProgress();
		} else if (!"com.mivorio.dev254572.app515672.Radio135864.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev254572.app515672.Radio135864.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString =
					intent.getStringExtra(
							"com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
            if (statusString != null) {
				// valueOf throws IllegalArgumentException when the extra is not a PlaylistStatus
				// name.
				PlaylistStatus status = PlaylistStatus.
						valueOf(statusString);

				switch (status) {
					case ERROR_EXPANDING:
						myActivity.hideRefreshProgress();
						break;
					// Other error statuses leave the screen as it is.
					default:
						break;
                }
            }


		}


	}
}
