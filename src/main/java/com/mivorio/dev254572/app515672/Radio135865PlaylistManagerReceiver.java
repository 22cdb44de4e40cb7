/*
 * Applies playlist-manager broadcasts to a Radio135865 screen. A loaded or expanded playlist is
 * taken from Radio135865_PlaylistManager and given the saved repeat mode and the screen's playlist
 * mode. finalizePlaylist then aligns it with the service's current item, and the list is
 * refreshed. The service also receives the playlist when it had none or a matching one. A
 * not-loaded playlist starts expansion, and an expansion error hides the refresh progress.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver class to receive broadcast intents from the playlist manager service
 *
 */
public class Radio135865PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio135865 activity;

    /**
     * Constructor for PlaylistManagerReceiver
     * @param activity The Activity that is registering itself to receive Intents
     */
    public Radio135865PlaylistManagerReceiver(Radio135865 activity) {
    	super();
    	this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent incoming) {

		String action = incoming.getAction();
		if ("com.mivorio.dev254572.app515672.Radio135865.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// The flag is decided against the screen's old playlist, before that playlist is
        	// replaced below, and stays false while the service is unbound.
        	boolean sync = false;
			if (activity.audioService != null) {
				Playlist pl = activity.audioService.getPlaylist();
	        	sync = pl == null || pl.matches(activity.playlist);
	        }
        	// The repeat mode comes from the AudioActivity preferences and defaults to OFF;
        	// valueOf throws if the stored name is not a RepeatMode.
        	RepeatMode mode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			PlaylistMode shuffle = activity.getPlaylistMode();
			Playlist incomingPlaylist = Radio135865_PlaylistManager.getCurrentPlaylist();
			if (incomingPlaylist != null) {
				activity.playlist = incomingPlaylist;
	        	activity.playlist.setRepeatMode(mode);
	        	activity.playlist.setPlaylistMode(shuffle);
				// This runs after both modes are set, because finalizePlaylist hands the playlist
				// to the service.
				finalizePlaylist();
				activity.refreshList(activity.getListView());
            	// Only the loaded branch saves the playlist; the expanded branch below does not.
            	activity.savePlaylist();
            	if (sync) {
	        		// sync can be true only when audioService was non-null above, so these calls
	        		// do not see a null service.
	        		activity.audioService.setPlaylist(activity.playlist);
	        		activity.audioService.updatePlaylist();
            	}
			    activity.updateNowPlaying();
				// A paused track of this playlist restarts the progress indicator, just as a
				// Paused state broadcast does.
				if (activity.audioService != null &&
					activity.isPlayingThisPlaylist() &&
							activity.audioService.getState() == PlayerState.Paused) {
					activity.startProgressIndicator();
				}
			}
		} else if ("com.mivorio.dev254572.app515672.Radio135865.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.mivorio.dev254572.app515672.Radio135865.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        	boolean sync = false;
			if (activity.audioService != null) {
				Playlist pl = activity.audioService.getPlaylist();
	        	sync = pl == null || pl.matches(activity.playlist);
	        }
        	RepeatMode mode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			PlaylistMode shuffle = activity.getPlaylistMode();
			Playlist incomingPlaylist = Radio135865_PlaylistManager.getCurrentPlaylist();
			if (incomingPlaylist != null) {
				activity.playlist = incomingPlaylist;
	        	activity.playlist.setRepeatMode(mode);
	        	activity.playlist.setPlaylistMode(shuffle);
				finalizePlaylist();
				activity.refreshList(activity.getListView());
            	if (sync) {
	        		activity.audioService.setPlaylist(activity.playlist);
	        		activity.audioService.updatePlaylist();
            	}
			}
			// Progress is hidden even when the manager returned no playlist.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev254572.app515672.Radio135865.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do
		} else if ("com.mivorio.dev254572.app515672.Radio135865.PlaylistManager.broadcast.ERROR".equals(action)) {
			String freeTextError = incoming.getStringExtra(
				"com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
			if (freeTextError != null) {
				// valueOf throws for a name that is not a PlaylistStatus; of all statuses, only
				// ERROR_EXPANDING has an effect.
				PlaylistStatus status = PlaylistStatus.valueOf(freeTextError);
				switch (status) {
					case ERROR_EXPANDING: {
						activity.hideRefreshProgress();
						break;
					}
					default: {
						break;
					}
				}
			}
		}
	}

	/**
	 * Copies the service's position and player state into the screen's playlist, then installs
	 * that playlist in the service. If the service holds a different but matching playlist, the
	 * service's index is kept when it points at the service's current item. Otherwise that item is
	 * looked up in the incoming list, first as an item and then by its URI, e.g. a service index
	 * of 2 that misses the item, with the item found at 5, sets index 5. Unrelated playlists
	 * return before the service is touched.
	 */
	private void finalizePlaylist() {
		Radio135865 act = activity;
		Playlist r = act.playlist;
		if (act.audioService == null || r == null) {
			return;		// The service is not yet running
		}
		Playlist ps = act.audioService.getPlaylist();
		if (ps != null) {
			// For the same instance, the index already agrees, so only the player state is copied
			// below.
			if (!ps.isSameInstance(act.playlist)) {
				// These are not the same
				if (!ps.matches(r)) {
				    return;	// Playlists are not related
				}
				int i = ps.getCurrentIndex();
				// Find the service's current item in the incoming playlist
				if (i == -1 || !AudioItem.isSame(ps.getItem(i), act.audioService.getCurrentItem())) {
					AudioItem item = act.audioService.getCurrentItem();
					if (item != null) {
						i = r.indexOf(item);
						if (i == -1) {
							// See if we can match the URI
							i = r.indexOf(item.getUri());
						}
					} else {
						i = -1;
					}
				}
				if (r.isValidIndex(i)) {
					r.setCurrentIndex(i);
				}
			}
			r.setPlayerState(act.audioService.getState());
		}
		// This is also reached when the service has no playlist, which installs the screen's
		// playlist there.
		act.audioService.setPlaylist(act.playlist);
		act.audioService.updatePlaylist();
	}
}
