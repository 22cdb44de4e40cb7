/*
 * Mirrors audio-service broadcasts onto Radio133990 while the service is playing this activity's
 * playlist. State changes drive the play/pause buttons, progress indicator, seek bar and title.
 * Position updates move the seek bar and time label, and now-playing text and error messages set
 * the title. The state extra is parsed leniently, so a missing or unknown value skips every state
 * branch but still reaches the list redraw.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** Handle service status communications. */ 
public class Radio133990AudioServiceReceiver extends BroadcastReceiver
  {	final Radio133990 activity;
  
  	public Radio133990AudioServiceReceiver(Radio133990 activity)
	    {this.activity = activity;
	    }
  	
  	/**
  	 * Returns null for a missing extra or a name that is not a PlayerState constant, so valueOf's
  	 * IllegalArgumentException becomes a skipped switch rather than an exception escaping
  	 * onReceive.
  	 */
  	private static PlayerState parseState(String value)
	    {if (value == null) return null;
	    try
		    {return PlayerState.valueOf(value);
		    }
	    catch (IllegalArgumentException e)
		    {return null;
		    }
	    }
  	
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
		    String action = intent.getAction();
		
		    // Broadcasts arriving while the service plays another playlist leave this activity
		    // untouched.
		    if (activity.isPlayingThisPlaylist())
			    {if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action))
				    {
				    String stateValue = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
				    
				    int type = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 0);
				    
				    PlayerState state = parseState(stateValue);
				    
				    if (state != null) switch (state)
					    {case Preparing:
					    	{if (activity.audioService != null)
					    		{activity.setTrackTitle(activity.audioService.getNowPlayingText());
					    		}
					    	
					    	activity.updatePlayPauseButtons(true);
					    	
					    	// Preparing shows the pause control and resets the indicator, then
					    	// zeroes the seek bar and time text ahead of the first position
					    	// update.
					    	activity.resetProgressIndicator();
							
					    	if (activity.seekBar != null)
					    		{activity.seekBar.setProgress(0);
					    		}
							
						    activity.setTimeText("0:00");
					    	}
					    	break;
					    	
					    case Stopped:
					    	{// Clear seek bar and displayed playing time
					    	activity.resetSeekBar();

							// Reset the play/pause controls
					    	activity.updatePlayPauseButtons(false);
							
					    	activity.resetProgressIndicator();
							
					    	// Clear the title unless it shows the no-track text
					    	if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						    	{activity.setTrackTitle("");
						    	}
					    	}
					    	break;
					    
					    case Playing:
					    	{activity.updatePlaybackUi();
					    	
					    	activity.updatePlayPauseButtons(true);
					    	
					    	// Preparing, Stopped and Playing all reset the indicator; only Paused
					    	// calls pauseProgressIndicator.
					    	activity.resetProgressIndicator();
					    	}
					    	break;
					    
					    case Paused:
					    	{activity.updatePlayPauseButtons(false);
					    	
					    	activity.pauseProgressIndicator();
					    	}
					    	break;
					    
					    default:
					    	break;
					    }
				    
				    // Force a redraw of the list
				    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				    // Runs after every state change, including a null state from parseState, so
				    // the current-item marker is redrawn even when no branch ran.
				    if (adapter != null) adapter.notifyDataSetChanged();
				    }
			    else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action))
				    {int position;
				    // The seek bar may still be null; the time label is updated either way from
				    // the same position, which is 0 when the extra is absent.
				    if (activity.seekBar != null)
				    	{position = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
				    	activity.seekBar.setProgress(position);
				    	activity.setTimeText(TimeFormat.formatDuration(position));
				    	}
				    else
					    {position = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
					    activity.setTimeText(TimeFormat.formatDuration(position));
					    }
				    }
			    else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			    	{String newText = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
			    	// An empty or missing text yields the no-track string. A non-empty text yields
			    	// an empty title when the service is Stopped and the title already differs
			    	// from the no-track string. Any other text is shown as sent.
			    	if (newText == null || newText.length() == 0)
			    		{newText = activity.getString(R.string.no_track);
			    		}
			    	else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
			    			&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
			    		{newText = "";
			    		}
				    activity.setTrackTitle(newText);
			    	}
			    else if ("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action))
				    {// Nothing to do
				    }
			    else if ("com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action))
			    	{String message = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
			    	// A null message keeps the current title.
			    	if (message != null)
			    		{activity.setTrackTitle(message);
			    		}
			    	}
			    }
	    	}
    	}
