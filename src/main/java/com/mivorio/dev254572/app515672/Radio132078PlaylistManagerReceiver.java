/*
 * Applies the playlist manager's broadcasts to one Radio132078 activity. LOADED and EXPANDED
 * replace the activity's playlist with the manager's static current playlist, carrying over the
 * stored repeat mode and the activity's playlist order. They sync and redraw through static
 * Radio132078 helpers that take the activity as an argument, and pass the list to the service only
 * when samePlaylist holds. NOT_LOADED starts an expansion, and EXPANDED or an ERROR_EXPANDING
 * status hides the refresh spinner.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies the playlist manager's results: takes over a loaded or expanded playlist, or falls back
 * to expanding it.
 */
public class Radio132078PlaylistManagerReceiver extends BroadcastReceiver {

	/**
	 * Activity whose fields this receiver reads and writes; set once in the constructor.
	 */
	final Radio132078 activity;

	public Radio132078PlaylistManagerReceiver(Radio132078 param) {
		activity = param;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only assigned and read in the ERROR branch.
		String message;
		String action = intent.getAction();
		// Starts false and can only become true in the LOADED or EXPANDED branch.
		boolean samePlaylist = false;
		if ("com.mivorio.dev254572.app515672.Radio132078.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// samePlaylist is taken before the swap: the service has no playlist, or the same one
			// as before.
			if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist))) {
				samePlaylist = true;
			}
			// The stored REPEAT_MODE wins, and defaultRepeatMode() only supplies the name when
			// none is stored; an unknown stored name makes valueOf throw.
			RepeatMode newRepeat = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", Radio132078.defaultRepeatMode().name()));
			PlaylistMode order = activity.getPlaylistOrder();
			// When this is null, the activity keeps its old list and nothing else in the branch
			// runs.
			Playlist newPlaylist = Radio132078_PlaylistManager.getCurrentPlaylist();
    		if (newPlaylist != null) {
    			activity.playlist = newPlaylist;
	   			activity.playlist.setRepeatMode(newRepeat);
	   			activity.playlist.setPlaylistMode(order);
	   			Radio132078.syncServicePlaylist(activity, activity.playlist);
	   			Radio132078.refreshListFor(activity, activity.getListView());
				// Saves the loaded copy so it stays fresh for the next one-day reuse check.
				activity.savePlaylist();
	    		// samePlaylist is only true when audioService was non-null at the check above.
	    		if (samePlaylist) {
	    			activity.audioService.setPlaylist(activity.playlist);
	    			activity.audioService.updatePlaylist();
	    		}
				activity.updateNowPlaying();
				// When a bound service is paused on this activity's playlist, stopProgressTicker
				// is called for the activity.
				if (activity.audioService != null && activity.isPlayingFromPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
					Radio132078.stopProgressTicker(activity);
				}
    		}
		} else if ("com.mivorio.dev254572.app515672.Radio132078.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// if the playlist fails to load, try expanding it
			activity.expandPlaylist();
		} else if ("com.mivorio.dev254572.app515672.Radio132078.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same check as for a load, done before activity.playlist is replaced.
			if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist))) {
				samePlaylist = true;
			}
			RepeatMode newRepeat = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", Radio132078.defaultRepeatMode().name()));
			PlaylistMode order = activity.getPlaylistOrder();
			Playlist newPlaylist = Radio132078_PlaylistManager.getCurrentPlaylist();
    		if (newPlaylist != null) {
    			activity.playlist = newPlaylist;
    			activity.playlist.setRepeatMode(newRepeat);
    			activity.playlist.setPlaylistMode(order);
    			Radio132078.syncServicePlaylist(activity, activity.playlist);
    			Radio132078.refreshListFor(activity, activity.getListView());
	    		// An expanded list is not saved here, unlike a loaded one.
	    		if (samePlaylist) {
	    			activity.audioService.setPlaylist(activity.playlist);
	    			activity.audioService.updatePlaylist();
	    		}
    		}
			// The spinner is hidden even when no playlist came back.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev254572.app515672.Radio132078.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev254572.app515672.Radio132078.PlaylistManager.broadcast.ERROR".equals(action)) {
			// A missing STATUS extra leaves the ERROR broadcast with no effect.
			message = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
    		if (message != null) {
    			// valueOf throws on an unknown status name.
    			PlaylistStatus status = PlaylistStatus.valueOf(message);
    			// ERROR_EXPANDING is the only status that changes anything.
    			switch (status) {
    			case ERROR_EXPANDING:
    				activity.hideRefreshProgress();
    				break;
    			default:
    				break;
    			}
    		}
		}
	}

}
