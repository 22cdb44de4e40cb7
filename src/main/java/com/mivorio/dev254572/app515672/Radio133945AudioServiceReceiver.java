/*
 * Mirrors the audio service's broadcasts onto the Radio133945 playback controls while the service
 * plays this screen's playlist. State changes update the play/pause buttons, progress animation,
 * seek bar, time label and title, then redraw the list rows; position broadcasts move the seek bar
 * and time label, and now-playing and error broadcasts set the title line.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio133945AudioServiceReceiver extends BroadcastReceiver
{
	final Radio133945 radio;
	
	public Radio133945AudioServiceReceiver(final Radio133945 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) 
	{
		String action = intent.getAction();
		
		// Broadcasts while the service plays another playlist are ignored entirely.
		if (radio.isPlayingThisPlaylist())
        {
			if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action))
			{
				final String state = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
				
				// A missing STATE extra makes valueOf throw NullPointerException, an unknown name
				// IllegalArgumentException.
				switch (PlayerState.valueOf(state))
                {
	                case Playing:
	                {
	        			// Refresh the play/pause button and other UI, etc.
	        			radio.refreshPlaybackUi();
	        			
		                radio.updatePlayPauseButtons(true);
	                    
		                Radio133945.startProgressAnimation(radio);
	                }
	                break;
	                
	                case Paused:
	                {
	                    // Update the play/pause buttons
	                    radio.updatePlayPauseButtons(false);

	                    // Paused is the only state that stops the progress animation; Playing,
	                    // Stopped and Preparing start it.
	                    Radio133945.stopProgressAnimation(radio);
	                }
	                break;
	                
	                case Stopped:
	                {
	                	Radio133945.resetSeekBar(radio);
	
	                    // Update the play/pause buttons
	                    radio.updatePlayPauseButtons(false);
	
	                    Radio133945.startProgressAnimation(radio);
	                    
	                	// The track title is cleared on stop unless the status text already is the
	                	// no-track string, which then stays visible.
	                	if (radio.statusText != null && 
	                		!radio.statusText.equals(radio.getString(R.string.no_track)))
	                	{
	                		radio.setTrackTitle("");
	                	}
	                }
	                break;
	                
	                case Preparing:
	                {
	        			// The title comes from the service only while it is bound; the seek bar
	        			// and label then go back to zero.
	        			if (radio.audioService != null)
	        			{
	            			radio.setTrackTitle(radio.audioService.getNowPlayingText());
	        			}
	        			
	                    // Update the play/pause buttons
	                    radio.updatePlayPauseButtons(true);
	
	                    Radio133945.startProgressAnimation(radio);
		                
		        		if (radio.seekBar != null)
	        			{
		        			radio.seekBar.setProgress(0);
	        			}
	
		        		radio.setTimeText("0:00");
	                }
	                break;
	                
	                default:
	                break;
            	}
            	
                // Every state broadcast, including unhandled states, ends by redrawing the list
                // rows when an adapter is set.
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
	        	if (adapter != null)
	        	{
	    			adapter.notifyDataSetChanged();
	        	}
            }
            else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action))
            {
        		// Update the seekBar
            	if (radio.seekBar != null)
            	{
            		// The position extra defaults to 0 when absent; without a seek bar the time
            		// label alone follows it.
            		final int offsetMilliseconds = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
            	
        			radio.seekBar.setProgress(offsetMilliseconds);
                    radio.setTimeText(TimeFormat.formatDuration(offsetMilliseconds));
            	}
            	else
            	{
            		final int offsetMilliseconds = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
            	
                    radio.setTimeText(TimeFormat.formatDuration(offsetMilliseconds));	            		
            	}
            }
            else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
            	final String nowPlayingText = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
    	        // Three outcomes: an empty or missing text shows the no-track string; otherwise,
    	        // if the service is stopped and the status text is non-null and not the no-track
    	        // string, the title is blanked; else the text is shown. For example, text arriving
    	        // while stopped with an old track's status text gives an empty title.
    	        radio.setTrackTitle((nowPlayingText == null ||
    	        					 nowPlayingText.length() == 0) ? radio.getString(R.string.no_track) : 
    	        									 		   		   	  (radio.audioService != null &&
     			    	    									   		   	radio.audioService.getState() == PlayerState.Stopped &&
     				                								 		   	radio.statusText != null &&
     				                								 		   	!radio.statusText.equals(radio.getString(R.string.no_track))) ?
     												        				"" : 
     												        				nowPlayingText
    	        															);
            }
            else if ("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action))
            {            	
            }
            else if ("com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action))
            {
            	final String error = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
            	// Only a present error message replaces the title; a missing one leaves it
            	// unchanged.
            	if (error != null)
            	{
            		radio.setTrackTitle(error);
            	}
            }
        }
	}
}
