package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receive messages from the PlaylistManager service. */
public class Radio133990PlaylistManagerReceiver extends BroadcastReceiver
{		final Radio133990 activity;
	
	/**
	 * Receives load, expand, save and error results from the playlist manager service.
	 */
	public Radio133990PlaylistManagerReceiver(Radio133990 activity)
	{this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
      String action = intent.getAction();
	
      if ("com.mivorio.dev254572.app515672.Radio133990.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
	      {// See if we're playing the playlist we're getting updated on
		  // A service with no playlist counts as playing this list, so a freshly loaded playlist
		  // is pushed to it.
		  boolean playingThisList = activity.audioService != null && (activity.audioService.getPlaylist() == null
				  || activity.audioService.getPlaylist().matches(activity.playlist));
		  
		  RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
		  
		  PlaylistMode mode = activity.getPlaylistMode();
		  
		  Playlist newPlaylist = Radio133990_PlaylistManager.getCurrentPlaylist();
		  if (newPlaylist != null)
			  {activity.playlist = newPlaylist;
			
			  activity.playlist.setRepeatMode(repeatMode);
			
			  // Set shuffle mode on current playlist
			  activity.playlist.setPlaylistMode(mode);
			    		
	    	  // Bind new playlist to service
			  activity.bindPlaylistToService(activity.playlist);
	    		
	  		  activity.bindListView(activity.getListView());
	  		  // Saves again right away, so the stored copy matches the playlist just bound.
	  		  activity.savePlaylist();
	  		  
	  		  // If we're playing the playlist we got updated, rebind the list
	  		  // to the new playlist and begin/continue playing
	  		  if (playingThisList)
	  			  {activity.audioService.setPlaylist(activity.playlist);
	  			  activity.audioService.updatePlaylist();
	  			  }
	  		  
			  activity.updatePlaybackUi();
	  		  if (activity.audioService != null && activity.isPlayingThisPlaylist()
	  				  && activity.audioService.getState() == PlayerState.Paused)
				  {activity.pauseProgressIndicator();
				  }
			  }
		  }
		else if ("com.mivorio.dev254572.app515672.Radio133990.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		    {// Playlist was not loaded from persistent store.
			// If we have a playlist to expand, do so now.
		    activity.expandPlaylist();
		    }
		else if ("com.mivorio.dev254572.app515672.Radio133990.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		    {// See if we're playing the playlist we're getting updated on
			boolean playingThisList = activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches(activity.playlist));
		     
			RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
		     
			PlaylistMode mode = activity.getPlaylistMode();
	
			Playlist newPlaylist = Radio133990_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
				{activity.playlist = newPlaylist;
		     
				activity.playlist.setRepeatMode(repeatMode);
			
				// Set shuffle mode on current playlist
				activity.playlist.setPlaylistMode(mode);
		     		
		    	// Bind new playlist to service
				activity.bindPlaylistToService(activity.playlist);
		    		
			  activity.bindListView(activity.getListView());
		     
			  // If we're playing the playlist we got updated, rebind the list
			  // to the new playlist and begin/continue playing
			  if (playingThisList)
				  {activity.audioService.setPlaylist(activity.playlist);
				  activity.audioService.updatePlaylist();
				  }
			  
			  activity.updatePlaybackUi();
				}
			      
	  		  // The spinner is hidden even when no playlist came back.
	  		  activity.hideRefreshProgress();
			}
		else if ("com.mivorio.dev254572.app515672.Radio133990.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{// Nothing to do
			}
		else if ("com.mivorio.dev254572.app515672.Radio133990.PlaylistManager.broadcast.ERROR".equals(action))
		    {String statusValue = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
		    if (statusValue != null)
		    	{PlaylistStatus status;
		    	try
		    		{status = PlaylistStatus.valueOf(statusValue);
		    		}
		    	catch (IllegalArgumentException e)
		    		{return;
		    		}
		    	switch (status)
			    	{case ERROR_EXPANDING:
		    	  		activity.hideRefreshProgress();
			    		break;
			    		
			    	default:
			    		break;
			    	}
		    	}
		    }
	}
}
