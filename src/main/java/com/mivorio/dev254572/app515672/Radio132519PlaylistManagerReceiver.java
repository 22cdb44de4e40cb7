/*
 * Turns playlist manager broadcasts into updates of one Radio132519 activity, matching each action
 * by its full string. A loaded or expanded playlist is read from the manager's static
 * getCurrentPlaylist, not from the intent. It gets the stored repeat mode and the activity's
 * playlist mode, then goes to the list view and, when allowed, to the audio service. A failed load
 * calls expandPlaylist, an expansion or an ERROR_EXPANDING status hides the refresh spinner, and a
 * saved notice does nothing.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies the playlist manager's results: loaded or expanded lists replace the activity's list,
 * and a failed load starts an expansion.
 */
public class Radio132519PlaylistManagerReceiver extends BroadcastReceiver {
	
	/**
	 * Activity whose playlist, audioService and views every branch reads and changes; it is fixed
	 * at construction.
	 */
	final Radio132519 activity;

	public Radio132519PlaylistManagerReceiver(Radio132519 radioActivity) {
		activity = radioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Radio132519 activity = this.activity;
    	if ("com.mivorio.dev254572.app515672.Radio132519.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
    		// updateService is true when the service is bound and either has no playlist or has
    		// one that matches the old list.
    		boolean updateService = !(activity.audioService == null 
    			|| activity.audioService.getPlaylist() != null 
    			&& !activity.audioService.getPlaylist().matches(activity.playlist));
    		
        	// The stored name must be a RepeatMode constant or valueOf throws; with nothing
        	// stored, the default "OFF" gives RepeatMode.OFF.
        	RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
        	PlaylistMode playlistMode = activity.getPlaylistMode();
        	// The new playlist arrives through a static slot, not the intent; when it is null,
        	// this branch changes nothing.
        	Playlist loadedPlaylist = Radio132519_PlaylistManager.getCurrentPlaylist();

			if (null != loadedPlaylist) {
            	activity.playlist = loadedPlaylist;
	        	activity.playlist.setRepeatMode(repeatMode);
	        	activity.playlist.setPlaylistMode(playlistMode);
	        	activity.syncServicePlaylist(activity.playlist);
				activity.refreshListView(activity.getListView());
				// A loaded playlist is saved again right away.
				activity.savePlaylist();
				// updateService is false whenever audioService was null at the check, so this call
				// never runs on a null service.
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
		    	activity.updateNowPlaying();
		    	// Only a bound service that is paused on this playlist makes the progress
		    	// indicator blink, and only if the indicator exists.
		    	if (activity.audioService != null && activity.isPlaylistPlaying()
		    			&& activity.audioService.getState() == PlayerState.Paused) {
		    		if (activity.progressIndicator != null) {
		    			activity.progressIndicator.startBlinking();
		    		}
		    	}
            }
        }
    	else if ("com.mivorio.dev254572.app515672.Radio132519.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    		// When no saved playlist could be loaded, the playlist is built fresh by expanding it.
    		activity.expandPlaylist();
        }
    	else if ("com.mivorio.dev254572.app515672.Radio132519.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    		// Same test as in the loaded branch, again taken before activity.playlist is replaced;
    		// unlike that branch, the expanded list is neither saved nor followed by
    		// updateNowPlaying.
    		boolean updateService = !(activity.audioService == null 
    			|| activity.audioService.getPlaylist() != null 
    			&& !activity.audioService.getPlaylist().matches(activity.playlist));
    		
        	RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
        	PlaylistMode playlistMode = activity.getPlaylistMode();
        	Playlist loadedPlaylist = Radio132519_PlaylistManager.getCurrentPlaylist();
			if (null != loadedPlaylist) {
            	activity.playlist = loadedPlaylist;
	        	activity.playlist.setRepeatMode(repeatMode);
	        	activity.playlist.setPlaylistMode(playlistMode);
	        	activity.syncServicePlaylist(activity.playlist);
				activity.refreshListView(activity.getListView());
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
            }
			// Runs even when getCurrentPlaylist returned null, so the spinner is cleared either
			// way.
			activity.hideRefreshSpinner();
        }
    	else if ("com.mivorio.dev254572.app515672.Radio132519.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
    	else if ("com.mivorio.dev254572.app515672.Radio132519.PlaylistManager.broadcast.ERROR".equals(action)) {
        	// A missing status extra leaves the error ignored.
        	String statusText = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
        	if (statusText != null) {
        		// valueOf throws on a status name it does not know.
        		PlaylistStatus status = PlaylistStatus.valueOf(statusText);
	        	// Every status other than ERROR_EXPANDING is ignored.
	        	switch (status) {
	        	case ERROR_EXPANDING:
	    			activity.hideRefreshSpinner();
	        		break;
        		default:
        			break;
        		}
        	}
        }
    }
}
