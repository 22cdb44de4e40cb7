/*
 * Reacts to the Radio133945 playlist manager's broadcasts by moving the manager's current playlist
 * into the activity. When the audio service plays that list or has no playlist, the list goes into
 * the service too. A loaded playlist is also saved and refreshes the playback UI. An unloaded one
 * starts expandPlaylist, whose result comes back as an expanded broadcast, and an expansion error
 * only hides the refresh progress.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio133945PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio133945 radio;
	
	public Radio133945PlaylistManagerReceiver(final Radio133945 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) 
	{
		final String action = intent.getAction();
		if ("com.mivorio.dev254572.app515672.Radio133945.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
	    	// Checked before radio.playlist is replaced, so it compares the service's playlist
	    	// with the old one; a service with no playlist also counts as playing this list.
	    	final boolean isThisTrackPlaying = radio.audioService != null &&
	    									   (radio.audioService.getPlaylist() == null ||
	    									    radio.audioService.getPlaylist().matches(radio.playlist));
	    	
	    	// The stored repeat mode defaults to OFF when unset; a stored string that is not a
	    	// RepeatMode name makes valueOf throw IllegalArgumentException.
	    	final RepeatMode repeat = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
	    	final PlaylistMode mode = radio.getPlaylistMode();
	    	final Playlist newPlaylist = Radio133945_PlaylistManager.getCurrentPlaylist();
	    	// With no current playlist in the manager nothing changes, not even the list view.
	    	if (newPlaylist != null)
	    	{	    		
	    		radio.playlist = newPlaylist;
	    		 
	    		// The manager's list gets the stored repeat mode and the activity's playlist mode
	    		// before applyPlaylist, the list refresh or the service use it.
	    		radio.playlist.setRepeatMode(repeat);
	    		radio.playlist.setPlaylistMode(mode);

	    		Radio133945.applyPlaylist(radio, radio.playlist);
	    		
	    		// Update the user interface
	            radio.refreshList(radio.getListView());
       		
        		// Only the loaded case saves the playlist; the expanded case below does not.
        		radio.savePlaylist();
        		
	            if (isThisTrackPlaying)
	            {
	            	// Load the new playlist into the service
	     		    radio.audioService.setPlaylist(radio.playlist);
	     		    radio.audioService.updatePlaylist();
	            }
	            
            	// Refresh the playback UI
            	radio.refreshPlaybackUi();
            	// After the playback UI refresh, a paused service on this playlist has its
            	// progress animation stopped.
            	if (radio.audioService != null &&
            		radio.isPlayingThisPlaylist() &&
	    			radio.audioService.getState() == PlayerState.Paused)
            	{
            		Radio133945.stopProgressAnimation(radio);
            	}
	    	}
		}
		else if ("com.mivorio.dev254572.app515672.Radio133945.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			radio.expandPlaylist();
		}			
		else if ("com.mivorio.dev254572.app515672.Radio133945.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{	    		
	    	// Same steps as the loaded case, minus the save, the playback UI refresh and the
	    	// paused check.
	    	final boolean isThisTrackPlaying = radio.audioService != null &&
	    									   (radio.audioService.getPlaylist() == null ||
	    									    radio.audioService.getPlaylist().matches(radio.playlist));
	    	
	    	final RepeatMode repeat = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
	    	final PlaylistMode mode = radio.getPlaylistMode();
	    	final Playlist newPlaylist = Radio133945_PlaylistManager.getCurrentPlaylist();
	    	if (newPlaylist != null)
	    	{
	    		radio.playlist = newPlaylist;
	    		 
	    		radio.playlist.setRepeatMode(repeat);
	    		radio.playlist.setPlaylistMode(mode);

	    		Radio133945.applyPlaylist(radio, radio.playlist);
	    		
	    		// Update the user interface
	            radio.refreshList(radio.getListView());
	            
	            if (isThisTrackPlaying)
	            {
	            	// Load the new playlist into the service
	     		    radio.audioService.setPlaylist(radio.playlist);
	     		    radio.audioService.updatePlaylist();
	            }	            
	    	}
	    	
	    	// Runs even when the manager has no playlist, so the refresh indicator is cleared
	    	// after every expanded broadcast.
	    	radio.hideRefreshProgress();
		}
		else if ("com.mivorio.dev254572.app515672.Radio133945.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.mivorio.dev254572.app515672.Radio133945.PlaylistManager.broadcast.ERROR".equals(action))
		{
			final String statusString = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
			if (statusString != null)
			{
				// valueOf throws IllegalArgumentException for a name outside PlaylistStatus; only
				// ERROR_EXPANDING leads to an action.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				
				switch (status)
				{
					case ERROR_EXPANDING:
					{
						radio.hideRefreshProgress();
				    }
					break;
					
					default:
					break;
				}
			}
		}
	}
}
