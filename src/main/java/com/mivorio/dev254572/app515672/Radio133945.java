/*
 * Runs a radio station screen that lists a playlist, plays it through a bound audio service, and
 * reacts to broadcasts from the audio service, the ringtone service and the playlist manager,
 * which are registered in onStart and dropped in onStop. The playlist comes from one of two
 * sources: onCreate either builds it directly from resource arrays, or hands loading, expanding
 * and saving to the playlist manager service through intents, with an action-bar spinner shown
 * while that work runs. Shuffle and repeat changes go to both the local playlist and the service's
 * playlist and are stored in shared preferences. A track info dialog gets metadata from background
 * tasks and keeps its state across recreation through the saved-state keys at the bottom.
 */
package com.mivorio.dev254572.app515672;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * List activity that is also the click listener for the transport, shuffle and repeat controls;
 * onClick picks the action from the clicked view's id.
 */
public class Radio133945 extends SherlockListActivity implements View.OnClickListener
{
    final static String DATA_FOLDER_NAME = "Radio133945";
    /**
     * Storage path that both PlaylistExpander builders (onCreate and expandPlaylist) receive
     * through setPath.
     */
    final static String PLAYLIST_PATH = DATA_FOLDER_NAME + "/radio_playlist_515672_254572_133945";
    /**
     * File name passed to the playlist manager on every load, save and expand request, so all
     * three refer to the same stored playlist.
     */
    final static String PLAYLIST_FILENAME = "Radio133945_playlist.json";
    final static String PLAYLIST_MANAGER_PREFIX = "com.mivorio.dev254572.app515672.Radio133945.PlaylistManager";
    /**
     * Action strings for the playlist manager service; each is built from PLAYLIST_MANAGER_PREFIX,
     * the same prefix the broadcast filter in onStart uses.
     */
    final static String LOAD_PLAYLIST_ACTION = PLAYLIST_MANAGER_PREFIX + ".action.LOAD";
    final static String SAVE_PLAYLIST_ACTION = PLAYLIST_MANAGER_PREFIX + ".action.SAVE";
    final static String EXPAND_PLAYLIST_ACTION = PLAYLIST_MANAGER_PREFIX + ".action.EXPAND";
    /**
     * Sent to AudioCacheService when a download is requested while no cache service instance is
     * held.
     */
    final static String DOWNLOAD_ACTION = "com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD";
    /**
     * 86400000 ms is 24 hours; onCreate and onRestart pass this as the maximum age when loading,
     * and onCreate passes 0 instead while track info is shown or being restored.
     */
    private static final long PLAYLIST_MAX_AGE_MS = 86400000L;

	/**
	 * Static, so every instance of this screen shares one UpNavigation; onCreate asks it whether
	 * the home button acts as up.
	 */
	private static UpNavigation upNavigation = new UpNavigation();
	/**
	 * -1 means no theme has been resolved yet; onCreate fills it in from ThemeHelper only while it
	 * still holds -1.
	 */
	int themeId = -1;
    /**
     * Re-read from the podcast preferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM; 
    /**
     * serviceBound and serviceBinding together stop onStart from binding a second time; onStop
     * clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * When false, onCreateOptionsMenu removes the share action from the menu.
     */
    private boolean shareEnabled = false;
    /**
     * These flags gate both the context-menu entries that onCreateContextMenu adds and the
     * matching handlers in onContextItemSelected.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    
    private static boolean firstRun = true;
    /**
     * True when the resource arrays describe a playlist that needs expanding; this picks the load,
     * expand and save path over direct building, and it is kept in the saved state.
     */
    private boolean playlistExpandable;
    /**
     * Records a spinner request made before refreshMenuItem existed, so onCreateOptionsMenu can
     * show the spinner once the item is created.
     */
    private boolean progressPending;
    /**
     * Keeps the refresh action in the options menu; when false, onCreateOptionsMenu removes it.
     */
    private boolean refreshActionNeeded;
    /**
     * Refresh item from the inflated menu; it is null until the menu exists and whenever refresh
     * is not offered.
     */
    private MenuItem refreshMenuItem;
    /**
     * A single toast is created once and reused, so a new message replaces the text of the last
     * one instead of stacking.
     */
    private Toast toast = null;
    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageView backgroundImage;
    
    AudioService audioService;
    private ServiceConnection audioServiceConnection = new Radio133945AudioServiceConnection(this);
	private ServiceConnection playlistServiceConnection = new PlaylistServiceConnection(this);
	/**
	 * Makes the time text blink while paused; startProgressAnimation and stopProgressAnimation
	 * toggle it.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new ProgressAnimationListener(this));
	/**
	 * Posted on the time view one second ahead by refreshPlaybackUi while the service is playing.
	 */
	Runnable progressUpdater = new Radio133945ProgressUpdater(this);

	private Radio133945PlaylistManagerReceiver playlistManagerReceiver;
	AudioCacheService audioCacheService;
	boolean alarmIsSet = false;
	private Radio133945AudioServiceReceiver audioServiceReceiver;
	private Radio133945SetRingtoneReceiver ringtoneReceiver;
	boolean hasAudioService;
    private Radio133945PlaylistTask playlistTask;
    /**
     * Added to every adapter position to turn it into a playlist index in the click and
     * context-menu handlers.
     */
    private int positionOffset;
    AudioCacheStore backgroundTask;

    /**
     * Created while the activity is constructed, so runnables posted from background metadata
     * callbacks run on that thread's looper.
     */
    private final Handler handler = new Handler();
    Playlist playlist;
    /**
     * Last text passed to setTrackTitle; saved with the instance state and shown again in
     * onCreate.
     */
    String statusText;
    SeekBar seekBar;
    
	/**
	 * Builds the "listening to" line for one item. Without a title the URI stands in and no
	 * details are added. With a title, any non-empty album, artist and year are joined with ", "
	 * in that order inside parentheses, and a link item also gets its URI after a space. Example:
	 * title "Morning", no album, artist "Band", year "1999" gives "Morning (Band, 1999)". A null
	 * item formats an empty string.
	 */
	private String describeTrack(AudioItem item)
	{
		String text = "";
		if (item != null)
		{
			text = item.getTitle();
			// Both a null and an empty title fall back to the URI, and both a null and an empty
			// URI fall back to the empty string.
			if (text == null || text.length() <= 0)
			{
				text = item.getUri();
				if (text == null || text.length() <= 0)
				{
					text = "";
				}
			}
			else
			{
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				
				// The parentheses are added only when at least one detail is non-empty, so a bare
				// title never gets "()".
				if (hasAlbum || hasArtist || hasYear)
				{
					text += " (";
					if (hasAlbum)
					{
						text += album;
						if (hasArtist)
						{
							text += ", " + artist;
						}
						
						if (hasYear)
						{
							text += ", " + year;
						}
					}
					else if (hasArtist)
					{
						text += artist;
						if (hasYear)
						{
							text += ", " + year;
						}				
					}
					else if (hasYear)
					{
						text += year;
					}
					
					text += ")";
				}
			
				// Only the titled branch appends the URI for links, because the untitled branch
				// already shows the URI.
				if (item.isLink())
				{
					if (text.length() > 0)
					{
						text += " ";
					}
					
					text += item.getUri();
				}
			}
		}
		
		// Every result goes through the listening_to format string, including the empty case.
		return getString(R.string.listening_to, text);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed()
	{
		
		super.onBackPressed();
	}
	
    /**
     * Play, pause and stop need a service reference and do nothing without one. Previous and next
     * go to the service only when it holds this playlist; otherwise they move the local cursor and
     * redraw the list. Shuffle toggles between two modes, and repeat cycles through three.
     */
    @Override
    public void onClick(View v)
    {
    	if (v != null)
    	{
    		int id = v.getId();
    	
    		if (id == R.id.play)
    		{
    			if (audioService != null)
    			{
    				// Load the playlist into the service
    				audioService.setPlaylist(playlist);
    				// The playlist is pushed into the service and refreshed before the play
    				// intent, so the service plays from this list and not from whatever it held
    				// before.
    				audioService.updatePlaylist();

    				final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            		// Starts from the local cursor, or from index 0 when there is no playlist.
            		playIntent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
            		// The same player type value that onStart sends when binding.
            		playIntent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                    
                    Analytics.trackEvent("Radio", "Play", "Radio133945");
    			}
    		}
    		else if (id == R.id.pause)
    		{
    			if (audioService != null)
            	{
     				final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
    				startService(pauseIntent);
            	}
    		}
			else if (id == R.id.stop)
    		{
    			if (audioService != null)
            	{
     				final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            		startService(stopIntent);
            	}
    		}
    		else if (id == R.id.prev)
    		{
    			// The service steps its own playlist only when that playlist matches this one;
    			// otherwise the step stays local and only the list is redrawn.
    			if (isPlayingThisPlaylist())
    			{
    	            final Intent previousIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
    	            startService(previousIntent);
    			}
    			else if (playlist != null)
    			{
    				playlist.moveToPrevious();
    				
                	// notifyDataSetChanged makes the rows redraw, so the display follows the moved
                	// cursor.
                	final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                	if (adapter != null)
                	{
                		adapter.notifyDataSetChanged();
                	}    				
    			}
    			else
    			{
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
    		}
    		else if (id == R.id.next)
    		{
    			if (isPlayingThisPlaylist())
    			{
            		final Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
    			}
    			else if (playlist != null)
    			{
    				playlist.moveToNext(AdvanceMode.MANUAL);
    				
                	final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                	if (adapter != null)
                	{
                		adapter.notifyDataSetChanged();
                	}    				
    			}
    			else
    			{
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
    		}
    		else if (id == R.id.indicator_shuffle_box)
    		{
    			// Any mode other than SEQUENTIAL turns back into SEQUENTIAL, so the toggle always
    			// ends in one of the two modes.
    			final PlaylistMode currentMode = getPlaylistMode();
    			if (currentMode == PlaylistMode.SEQUENTIAL)
    			{
    				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
    			}
    			else
    			{
    				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
    			}
    		}       		
    		else if (id == R.id.indicator_repeat_box)
    		{
				// Step through the repeat modes: Off -> Single -> All -> Off
				final RepeatMode currentMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity",
													  Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				
    			// currentMode comes from the REPEAT_MODE preference that setRepeatMode writes,
    			// with OFF as the default; a stored string that is not a constant name makes
    			// valueOf throw before this switch runs. Example: ONE_TRACK becomes ALL_TRACKS.
    			switch (currentMode)
 		        {
    				case OFF:
    					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
    					break;
    				
    				case ONE_TRACK:
    					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
    					break;
    					
    				case ALL_TRACKS:
    					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
    					break;
    					
    				default:
    					break;
 		        }
    		}
    	}
    }
    
    /**
     * Each menu item's id is the list position that onCreateContextMenu gave it. Here
     * positionOffset shifts that position into a playlist index, and the group id picks the
     * action. An id of -1 or an unknown group falls back to the superclass.
     */
    @Override
    public boolean onContextItemSelected (android.view.MenuItem item)
    {
        boolean handled = false;
        final int position = item.getItemId();
        
    	if (position != -1)
    	{
    		handled = true;
    		
    		final int currentPosition = position + positionOffset;
    		
	    	switch (item.getGroupId())
	    	{
			    case 1:	// Ringtone
			    { 
			    	// Groups 1 to 3 share setAsRingtone with different RingtoneManager types, each
			    	// gated by its own permission flag.
			    	if (ringtoneAllowed)
			    	{
			    		setAsRingtone(currentPosition, RingtoneManager.TYPE_RINGTONE);
			    	}
   				}
   				break;
   			
			    case 2:	// Notification sound
			    { 
			    	if (notificationAllowed)
			    	{
			    		setAsRingtone(currentPosition, RingtoneManager.TYPE_NOTIFICATION);
			    	}
   				}
   				break;
   			
			    case 3:	// Alarm sound
			    { 
			    	if (alarmAllowed)
			    	{
			    		setAsRingtone(currentPosition, RingtoneManager.TYPE_ALARM);
			    	}
   				}
   				break;
   			
			    case 4:	// Share
			    { 
			    	if (shareAllowed)
			    	{
						// Shares the pressed row's item, not the track now playing; a null intent
						// means a toast has already explained the failure.
						Intent shareIntent = null;
						
						if (playlist != null)
						{
							final AudioItem item2 = playlist.getItem(currentPosition);
					        if (item2 != null)
					        {
        				        String nowPlaying = describeTrack(item2);
        				        
        				        // Falls back to the theme name when the description comes out
        				        // empty.
        				        if (nowPlaying.length() == 0)
        				        {
        				        	nowPlaying = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
        				        }
        				        
        					    // Create the intent to display in the share provider text box.
        				        shareIntent = new Intent(Intent.ACTION_SEND);
        				        shareIntent.setType("text/plain");
        				        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
        				    }
        				    else
        				    {
        				    	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        				    }
						}
						else
		    			{
		    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    			}
						
					    // No intent means no item could be shared, so do nothing
					    if (shareIntent != null)
					    {
					        // Let the user share the audio item in another app
					        startActivity(shareIntent);
					    }
			    	}
			    }
			    break;
			    
			    case 6:	// Track info
			    { 
			    	if (playlist != null)
			    	{
			    		final AudioItem item2 = playlist.getItem(currentPosition);
				        if (item2 != null)
				        {				  
				        	// Only records the item and opens the progress dialog; onPrepareDialog
				        	// then reads pendingTrackItem and starts the metadata task.
				        	pendingTrackItem = item2;		        	
				        	showDialog(TRACK_INFO_PROGRESS_DIALOG_ID);
				        }
			    	}
			    }
			    break;
			    
			    case 11:
			    { 
			    	if (playlist != null)
			    	{
				        final AudioItem item2 = playlist.getItem(currentPosition);
				        // Groups 11 and 12 download only items marked downloadable that are not
				        // live streams. They differ only in the third argument to download and in
				        // the AUTOPLAY extra: true for 11, false for 12.
				        if (item2 != null &&
				        	item2.isDownloadable() &&
				        	!item2.getTrackType().isLiveStream())
				        {
				        	// Calls the cache service instance when one is held; otherwise starts
				        	// the service with the URI in an intent.
				        	if (audioCacheService != null)
				        	{
				        		audioCacheService.download(item2.getUri(), false, true);
				        	}
				        	else
				        	{
				        		// Start AudioCacheService
				        		final Intent dlIntent = new Intent(DOWNLOAD_ACTION, null, 
									    			   getApplicationContext(), 
									    			   AudioCacheService.class);
			                	dlIntent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item2.getUri());
			                	dlIntent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
			                	
			                	startService(dlIntent);
				        	}
				        	
                            Analytics.trackEvent("Radio", "Play", "Radio133945");
				        }
			    	}
			    }
			    break;
			    
			    case 12:
			    { 
			    	if (playlist != null)
			    	{
			    		final AudioItem item2 = playlist.getItem(currentPosition);
				        if (item2 != null &&
				        	item2.isDownloadable() &&
				        	!item2.getTrackType().isLiveStream())
				        {			
				        	if (audioCacheService != null)
				        	{
				        		audioCacheService.download(item2.getUri(), false, false);
				        	}
				        	else
				        	{
				        		// Start AudioCacheService
				        		final Intent dlIntent = new Intent(DOWNLOAD_ACTION, null, 
									    			   getApplicationContext(), 
									    			   AudioCacheService.class);
			                	dlIntent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item2.getUri());
			                	dlIntent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
			                	
			                	startService(dlIntent);
				        	}
				        }
			    	}
			    }
			    break;
			    
			    case 13:
			    { 
			    	// Cancelling works only through a held cache service instance; without one
			    	// this group does nothing.
			    	if (playlist != null &&
			    		audioCacheService != null)
			    	{
			    		final AudioItem item2 = playlist.getItem(currentPosition);
				        if (item2 != null)
				        {				  
				        	audioCacheService.cancelDownload(item2.getUri());
				        }
			    	}
			    }
			    break;
			    
			    case 14:
			    {
			        // Groups 14 and 15 run the same code: play the pressed row.
			        playTrack(currentPosition);
                    Analytics.trackEvent("Radio", "Play", "Radio133945");
			    }
			    break;
			    
			    case 15:
			    {
			        playTrack(currentPosition);
                    Analytics.trackEvent("Radio", "Play", "Radio133945");
			    }
			    break;
			    
			    case 16:
			    {
			    	if (audioService != null && playlist != null)
	        		{
				    	// Pause (16) and stop (17) act only when the service holds this playlist
				    	// and the pressed row is its current track, so other rows cannot pause the
				    	// playing track.
				    	if (playlist.matches(audioService.getPlaylist()) &&
				    		playlist.isCurrentIndex(currentPosition))
	        			{
				            // Clear the interruption state
				            audioService.updatePlaylist();
				            audioService.setAutoPlay(false);

				            final Intent playIntent = new Intent(audioService.getPauseAction(), null, 
				            		   							 this, 
				            		   							 audioService.getClass());
				            startService(playIntent);
	        			}
	        		}
			    }
			    break;
			    
			    case 17:
			    {
			    	if (audioService != null && playlist != null)
	        		{
				    	if (playlist.matches(audioService.getPlaylist()) &&
				    		playlist.isCurrentIndex(currentPosition))
	        			{
	        				// Clear the interruption state
				            audioService.updatePlaylist();
				            audioService.setAutoPlay(false);

				            final Intent stopIntent = new Intent(audioService.getStopAction(), null, 
				            		  						  	 this, 
				            		  						  	 audioService.getClass());
				            startService(stopIntent);
	        			}
	        		}
			    }
			    break;			    
			    
			    case 18: 
			    { 
			    	if (audioService != null && playlist != null)
			    	{
			    		boolean refreshUi = false;
			    		
			    		// When the row is the service's current track, the player is reset first;
			    		// in either branch the cache order for that URI becomes 0 when a cache
			    		// service is held, and the list redraws only if something changed.
			    		if (playlist.matches(audioService.getPlaylist()) &&
				    		playlist.isCurrentIndex(currentPosition))
	        			{
			    			// Clear the interruption state
				            audioService.updatePlaylist();
				            audioService.setAutoPlay(false);

				            audioService.resetPlayer();

			                if (audioCacheService != null)
			                {
				    			audioCacheService.setOrder(playlist.getItemUri(currentPosition), 0);
			                }

			                refreshUi = true;
	    				}
			    		else if (audioCacheService != null)
			            {
		    				audioCacheService.setOrder(playlist.getItemUri(currentPosition), 0);

		    				refreshUi = true;
			            }
			    		
  						if (refreshUi)
	  					{
	  						final BaseAdapter adapter = (BaseAdapter)getListAdapter();
			                if (adapter != null)
			                {
			                	adapter.notifyDataSetChanged();
			                }
	  					}
			    	}
			    }
			    break;
			    
			    case 19:
			    { 
			    	if (playlist != null)
			    	{
				        final AudioItem item2 = playlist.getItem(currentPosition);
				        if (item2 != null)
				        {	
				        	if (audioCacheService != null)
				        	{
				        		// Deletion goes through the cache service instance when held, else
				        		// through a DELETE action intent.
				        		audioCacheService.delete(item2.getUri());
				        	}
				        	else
				        	{
				        		// Start AudioCacheService
				        		final Intent dlIntent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE", null, 
									    			   getApplicationContext(), 
									    			   AudioCacheService.class);
			                	dlIntent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item2.getUri());
			                	
			                	startService(dlIntent);
				        	}
				        }
			    	}
			    }
			    break;
			    
			    default:
			    {
			       	handled = false;
			    }
	    	}
    	}
    	
        // Unhandled items, including the default branch that resets handled, go to the superclass.
        if (!handled)
        {    	
        	handled = super.onContextItemSelected(item);
        }
        
        return handled;
    }
    
    /**
     * Fills the control stub, wires the buttons, applies the theme and background, and restores
     * the saved dialog and status state. It then picks the playlist source: if the playlist
     * manager is idle, an expandable playlist is loaded through it and a plain one is built at
     * once; if the manager is busy, it waits for that work and only shows the spinner.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);

    	this.setContentView(R.layout.audio_list);
        
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null)
        {
        	// setInflatedId(View.NO_ID) lets the inflated controls keep their own id instead of
        	// taking the stub's.
        	controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(View.NO_ID);
        	View controls = controlsStub.inflate();
        	
			if (controls == null)
			{
            	controlsStub.setVisibility(View.GONE);
            }
			else
			{
				TextView title = (TextView)controls.findViewById(R.id.track_title);
				if (title != null)
				{
					try
					{
						// If the colour cannot be parsed the exception is swallowed and the title
						// keeps its layout colour.
						title.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
					}					
				}
			}
        }        
                
        // The buttons are looked up only after the controls are inflated, because they live in the
        // inflated layout.
        if (playButton == null)
        {
            playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
                
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

		if (stopButton == null)
        {
            stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }
                
	    Analytics.init(this);
	    
        if (themeId == -1)
        {
        	themeId = ThemeHelper.getThemeId(this);
        }

        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null)
        {
            // The "gallery" argument goes to the shared UpNavigation, which decides whether the
            // home button shows as up.
            ThemeHelper.setupActionBar(actionBar, false, upNavigation.shouldUseHomeAsUp(this, "gallery"));
            ThemeHelper.applyTheme(this, actionBar, themeId);
        }

        final ListView lv = getListView();
        // Registering the list is what makes long presses call onCreateContextMenu.
        registerForContextMenu(lv);
         
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        
    	if (backgroundImage != null)
    	{
    		ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio133945_background_image);
		}
        
        View frosting = this.findViewById(R.id.background_frosting);
        if (frosting != null) 
        { 
        	// ARGB colour with alpha 0x7F, so the layer is about half opaque over the background
        	// image.
        	frosting.setBackgroundColor(0x7F333333); 
        }

        boolean restoringTrackInfo = false;
        if (savedInstanceState != null)
        {
        	showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
        	
        	lastHtml = savedInstanceState.getString(LAST_HTML_KEY);
        	
        	pendingTrackItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
        	// Track info counts as restoring when a fetch was in progress or the dialog was open;
        	// either case changes the load age below.
        	restoringTrackInfo = pendingTrackItem != null || showingTrackInfo;
        	trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
        	trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
        	trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
        	trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
        	trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
        	trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
        	trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
        	 	
        	statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
        	if (statusText != null) 
        	{
        	 	// setTrackTitle also writes statusText, so the restored value stays in the field.
        	 	setTrackTitle(statusText);
        	}
        	
        	progressPending = savedInstanceState.getBoolean(START_PROGRESS_KEY);
        	refreshActionNeeded = savedInstanceState.getBoolean(REFRESH_ACTION_NEEDED_KEY);
        	playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE_KEY);
       }        
        
        // Cleared on every create; refreshList auto-plays only after something else sets it to
        // true.
        needsRefresh = false;
        if (!Radio133945_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio133945_track_types, 
				                                  R.array.Radio133945_track_files);
            // An expandable playlist arrives later from the playlist manager through its
            // broadcast. Otherwise the playlist is built here from the four resource arrays, with
            // shuffle from getPlaylistMode and repeat OFF, and shown at once.
            if (playlistExpandable)
            {  
            	refreshActionNeeded = true;
            	// While track info is involved the load gets a maximum age of 0 instead of the
            	// 24-hour limit.
            	loadPlaylist((showingTrackInfo || restoringTrackInfo) ? 0L : PLAYLIST_MAX_AGE_MS);
            }
            else
            {                	            
                // Create the current playlist
                playlist = new PlaylistExpander(this)
					            .setPath(PLAYLIST_PATH)
					            .setTracks(this, R.array.Radio133945_track_files,
					            		R.array.Radio133945_track_titles,
					            		R.array.Radio133945_track_descriptions,
					            		R.array.Radio133945_track_types)
					            .setExpandMode(ExpandMode.AUTOMATIC)
					            .setPlaylistMode(getPlaylistMode())
					            .setRepeatMode(RepeatMode.OFF)
					            .setOwner(getClass().getName()).build();
                
                // Update the user interface
            	refreshList(lv);
            }
        }
        else
        {
            // On a fresh start the flags are worked out again; on recreation the values restored
            // above stay.
            if (savedInstanceState == null)
            {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio133945_track_types, 
															R.array.Radio133945_track_files);
 				refreshActionNeeded = playlistExpandable;
            }
           
        	if (Radio133945_PlaylistManager.isExpanding(this))
        	{
        		// The options menu does not exist yet at this point, so this normally only sets
        		// progressPending for onCreateOptionsMenu.
        		showRefreshProgress();
        	}
        }
        
        // Disconnect audio stream from ringer
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Show and wire up ads
        AdManager.showBannerAd(this, (LinearLayout)findViewById(R.id.contentLayout));
        
        ThemeApplier.apply(this);
        
        // The window manager's default display provides the rotation stored in displayRotation.
        final Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
    }
    
    /**
     * Items use the unshifted list position as their id, and onContextItemSelected adds
     * positionOffset later. Nothing is added unless the shifted position is valid in the current
     * playlist.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, 
    								final View v, 
    								final ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int pos = info.position + positionOffset;
        if (playlist != null && 
        	playlist.isValidIndex(pos))
        {
	        AudioItem item = playlist.getItem(pos);
	        if (item != null)
	        {
	        	// Items that exist get their title as the header and a track info entry (group 6);
	        	// a null item gets the generic header and no track info entry.
	        	menu.setHeaderTitle(item.getTitle());
	        	
	        	menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
	        }
	        else
	        {
	        	menu.setHeaderTitle(R.string.audio_context_menu_title);
        	}
        	
        	if (ringtoneAllowed)
	        {
	        	// The ringtone entry also needs telephony; notification and alarm entries need
	        	// only their flag.
	        	if (hasTelephony())
	        	{
	        		menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
	        	}
	        }
	        if (notificationAllowed)
	        {
	        	menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
	        }
	        if (alarmAllowed)
	        {
	        	menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
	        }
	        
	        if (shareAllowed)
	        {
	        	menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	        }
        }
    }

    /**
     * Builds the managed dialogs by id. The track info dialog keeps its inflated view in
     * trackInfoView, so onPrepareDialog can fill it and onSaveInstanceState can read its scroll
     * position.
     */
    @Override
    protected Dialog onCreateDialog(final int id)
    {
        Dialog dialog;
        
        switch (id)
        {
	        case ABOUT_DIALOG_ID:
	        {
	        	dialog = AboutDialogs.createAboutDialog(this);
	        }
	        break;
	        
	        case TRACK_INFO_DIALOG_ID:
	        {
	        	// Inflate the track info layout
	        	trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);        			
	        			
	        	dialog = new AlertDialog.Builder(this)
	        								.setTitle(R.string.track_info_dialog_title)
	        								.setView(trackInfoView)
	        								.setPositiveButton(android.R.string.ok, new Radio133945TrackInfoOkListener(this))
	        								.setOnCancelListener(new Radio133945TrackInfoCancelListener(this))
	        								.create();
	        }
	        break;
	        
	        case TRACK_INFO_PROGRESS_DIALOG_ID:
	        {
	        	// The dialog is indeterminate because the metadata task reports no progress; its
	        	// cancel listener handles the user backing out.
	        	final ProgressDialog progressDialog = new ProgressDialog(this);	        	
	        	progressDialog.setMessage(getString(R.string.getting_track_info));
	        	progressDialog.setIndeterminate(true);	
	        	
	        	progressDialog.setOnCancelListener(new Radio133945TrackInfoProgressCancelListener(this));
	        	
	        	dialog = progressDialog;
	        }
	        break;
	        
	        default:
	        {
	            dialog = super.onCreateDialog(id);
	        }
	        break;
        }
        
        return dialog;
    }

    /**
     * The share action gets its intent once, when the menu is inflated. The refresh item is kept
     * only when refreshActionNeeded, and a spinner requested before the menu existed is shown
     * here.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		final MenuInflater inflater = getSupportMenuInflater();	    
		inflater.inflate(R.menu.radio_list_options_menu, menu);
	    
		if (shareEnabled)
		{
		    final MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null)
            {
                final ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
                if (shareActionProvider != null)
                {
                    // The share history file makes the provider remember recent share targets.
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		ThemeHelper.inflateCommonMenu(inflater, menu);
		
		if (refreshActionNeeded)
	    {
			refreshMenuItem = (MenuItem)menu.findItem(R.id.refresh);
			if (progressPending)
			{
				showRefreshProgress();
			}
	    }
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
	    return super.onCreateOptionsMenu(menu);
	}
    
    /**
     * The ad manager is told before the superclass call. The metadata task is cancelled and the
     * service and image references are dropped so the destroyed activity is not kept reachable.
     */
    @Override
    protected void onDestroy()
    {
        AdManager.onActivityDestroyed(this);
        
		super.onDestroy();
		
		if (metadataTask != null)
		{
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingTrackItem = null;
		
		audioService = null;
				
	    if (backgroundImage != null)
    	{
	    	// Both the foreground and background drawables are cleared before the view reference
	    	// is dropped.
	    	backgroundImage.setImageDrawable(null);
    		backgroundImage.setBackgroundDrawable(null);
    		
    		backgroundImage = null;
		}	    
	}
    
    @Override
	protected void onListItemClick (final ListView l, 
								    final View v, 
								    final int position, 
								    final long id)
	{
		// Shifts the row position into a playlist index; negative results are ignored, but the
		// superclass still gets the click.
		final int currentPosition = position + positionOffset;
		if (currentPosition >= 0)
		{
    		playTrack(currentPosition);
    		
    		Analytics.trackEvent("Radio", "Play", "Radio133945");
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
		// The shuffle items leave handled false, so after switching mode they still go through
		// ThemeHelper and the superclass.
		boolean handled = false;
		
		final int itemId = item.getItemId();
		
		if (itemId == R.id.stop)
		{	
			if (audioService != null)
        	{
        		final Intent intent = new Intent(
        								audioService.getStopAction(), 
        								null, this, audioService.getClass());
    			startService(intent);
        	}
			
    		handled = true;
		}
	    else if (itemId == R.id.refresh)
	    {
	    	// The scroll position is saved first so refreshList can bring it back once the
	    	// expanded playlist arrives.
	    	saveListState();	    	
	    	
			expandPlaylist();
			
	        Analytics.trackEvent("Radio", "Refresh", "Radio133945");
	        Analytics.logEvent("Radio", "Refresh", null);
			
			handled = true;
	    }
	    else if (itemId == R.id.share)
	    {
	    	startActivity(buildShareIntent());
	    	
	    	handled = true;
	    }
	    else if (itemId == R.id.shuffle_mode_on)
	    {
	    	setPlaylistMode(PlaylistMode.SHUFFLE, null);	    	
	    }
	    else if (itemId == R.id.shuffle_mode_off) 
	    {
	    	setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
	    }
	    else if (itemId == R.id.repeat_mode_off)
	    {
	    	// The repeat items act only when a playlist exists; otherwise they fall through to the
	    	// theme and superclass handlers.
	    	if (playlist != null)
	    	{
	    		setRepeatMode(RepeatMode.OFF, null);
	    		
	    		handled = true;
	    	}
	    }
	    else if (itemId == R.id.repeat_mode_single)
	    {
	    	if (playlist != null)
	    	{
	    		setRepeatMode(RepeatMode.ONE_TRACK, null);

	    		handled = true;
	    	}
	    }
	    else if (itemId == R.id.repeat_mode_all)
	    {
	    	if (playlist != null)
	    	{
	    		setRepeatMode(RepeatMode.ALL_TRACKS, null);

	    		handled = true;
	    	}
	    }
	    else if (itemId == R.id.goto_current_track)
	    {
			if (playlist != null)
			{
				final AudioService currentService = audioService;
			}
			
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

			handled = true;
	    }
	    
	    if (!handled)
	    {
	    	handled = ThemeHelper.handleMenuItem(this, item);
	    	if (!handled)
	    	{
	    		handled = super.onOptionsItemSelected(item);
	    	}
	    }
	    
	    return handled;
    }
    
	/**
	 * Saves the list position and player state on every pause and clears the retain flag that
	 * onRetainNonConfigurationInstance set.
	 */
	@Override
	protected void onPause()
	{
		AdManager.onActivityPaused(this);
		
		super.onPause();
		
		saveListState();
		
		retainingConfig = false;
	}
	
    /**
     * Fills the dialogs just before they show. Track info copies the stored fields into the
     * inflated view. The progress dialog starts the background metadata fetch that later calls
     * postTrackInfo. The about dialog refreshes its analytics notice.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        
        switch (id)
        {
        case TRACK_INFO_DIALOG_ID:
            // The view is filled only while showingTrackInfo is set; otherwise it keeps whatever
            // it showed last.
            if (showingTrackInfo &&
                trackInfoView != null)
            {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
	            	if (trackInfoTitle != null &&
		                trackInfoTitle.length() > 0)
		            {
		                titleText.setText(trackInfoTitle);
		            }
		            else
		            {
		                titleText.setText(getString(R.string.track_has_no_title));
		            }
                }
                
                View artistLabel = trackInfoView.findViewById(R.id.artist_heading);
                View artistDivider = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Each optional field shows its heading, divider and text together when the value
                // is non-empty, and hides all three otherwise; album, year, Shoutcast and
                // description follow the same pattern.
                if (trackInfoArtist != null &&
                    trackInfoArtist.length() > 0)
                {
                	if (artistLabel != null) artistLabel.setVisibility(View.VISIBLE);
                	if (artistDivider != null) artistDivider.setVisibility(View.VISIBLE);
                	if (artistText != null)
                	{
	                	artistText.setText(trackInfoArtist);
	                	artistText.setVisibility(View.VISIBLE);
                	}
                }
                else
                {
                	if (artistLabel != null) artistLabel.setVisibility(View.GONE);
                	if (artistDivider != null) artistDivider.setVisibility(View.GONE);
	                if (artistText != null) artistText.setVisibility(View.GONE);
                }
                
                View albumLabel = trackInfoView.findViewById(R.id.album_heading);
                View albumDivider = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null &&
                    trackInfoAlbum.length() > 0)
                {
	            	if (albumLabel != null) albumLabel.setVisibility(View.VISIBLE);
	            	if (albumDivider != null) albumDivider.setVisibility(View.VISIBLE);
	            	if (albumText != null)
	            	{
	                	albumText.setText(trackInfoAlbum);
	                	albumText.setVisibility(View.VISIBLE);
	            	}
                }
                else
                {
	            	if (albumLabel != null) albumLabel.setVisibility(View.GONE);
	            	if (albumDivider != null) albumDivider.setVisibility(View.GONE);
	            	if (albumText != null) albumText.setVisibility(View.GONE);
                }
                
                View yearLabel = trackInfoView.findViewById(R.id.year_heading);
                View yearDivider = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null &&
                    trackInfoYear.length() > 0)
                {
	                if (yearLabel != null) yearLabel.setVisibility(View.VISIBLE);
	                if (yearDivider != null) yearDivider.setVisibility(View.VISIBLE);
	                if (yearText != null)
	                {
	                	yearText.setText(trackInfoYear);
	                	yearText.setVisibility(View.VISIBLE);
	                }
                }
                else
                {
		            if (yearLabel != null) yearLabel.setVisibility(View.GONE);
		            if (yearDivider != null) yearDivider.setVisibility(View.GONE);
		            if (yearText != null) yearText.setVisibility(View.GONE);
                }
                
        		View shoutcastLabel = trackInfoView.findViewById(R.id.shoutcast_heading);
        		View shoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_line);
        		TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null &&
                	trackInfoShoutcast.length() > 0)
                {
            		if (shoutcastLabel != null) shoutcastLabel.setVisibility(View.VISIBLE);
            		if (shoutcastDivider != null) shoutcastDivider.setVisibility(View.VISIBLE);
            		if (shoutcastText != null)
            		{
            			shoutcastText.setText(trackInfoShoutcast);
            			shoutcastText.setVisibility(View.VISIBLE);
            		}
                }
                else
                {
            		if (shoutcastLabel != null) shoutcastLabel.setVisibility(View.GONE);
            		if (shoutcastDivider != null) shoutcastDivider.setVisibility(View.GONE);
            		if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                }
                
        		View descriptionLabel = trackInfoView.findViewById(R.id.description_heading);
        		View descriptionDivider = trackInfoView.findViewById(R.id.description_line);
        		TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null &&
                	trackInfoDescription.length() > 0)
                {
            		if (descriptionLabel != null) descriptionLabel.setVisibility(View.VISIBLE);
            		if (descriptionDivider != null) descriptionDivider.setVisibility(View.VISIBLE);
            		if (descriptionText != null)
            		{
            			descriptionText.setText(trackInfoDescription);
            			descriptionText.setVisibility(View.VISIBLE);

						// Restoring the scroll is posted so it runs after the description text has
						// been laid out; the runnable reads trackInfoScrollY from this activity.
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Restore the saved scroll position once laid out
							scrollView.post(new Radio133945ScrollRestoreRunnable(this, scrollView));
						}
            		}
                }
                else
                {
            		if (descriptionLabel != null) descriptionLabel.setVisibility(View.GONE);
            		if (descriptionDivider != null) descriptionDivider.setVisibility(View.GONE);
            		if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                }
            }
            break;
            
        case TRACK_INFO_PROGRESS_DIALOG_ID:
        {
        	final AudioItem item = pendingTrackItem;
        	if (item != null)
            {
        		// Live streams fetch Shoutcast metadata only when the URI differs from lastHtml;
        		// otherwise empty metadata is posted at once and the dialog shows only the title
        		// and description.
        		if (item.getTrackType().isLiveStream())
        		{
        			if (hasNewHtml(item.getUri()))
        			{
        				pendingTrackItem = item;
        				
	        		    final ShoutcastMetadataListener fetchListener = 
	                							new ShoutcastMetadataListener(this, item);
	        			
	        			final MetadataFetchTask task = new MetadataFetchTask(fetchListener);
	        			// metadataTask holds whichever task is running, so onDestroy can cancel
	        			// it.
	        			metadataTask = task;
	        			
	        			task.execute(item.getUri());
        			}
        			else
        			{
            			postTrackInfo(item, TrackMetadata.empty());
        			}
        		}
        		else
        		{
        			pendingTrackItem = item;
				    
			        final MetadataExtractListener extractListener = 
			        		new MetadataExtractListener(this, item);

				    if (item.isAsset())
				    {
				    	// Extract metadata from asset file
    	       		    final MetadataExtractTask extractTask = new MetadataExtractTask(extractListener);	        		
        			    // Asset items are opened as a file descriptor from the assets; an item
        			    // with a folder is opened at folder/uri, and one without a folder at the
        			    // assets root.
        			    metadataTask = extractTask;
        			    
        			    try
	                	{
	        			    String from = item.getUri();
	        			    final String audioFolder = playlist != null ? playlist.getFolder() : null;
	        			    // Items without a folder are at the root of the assets folder
	        			    if (audioFolder != null && 
	        			    	!"".equals(audioFolder))
	        			    {
	        			    	from = audioFolder + "/" + from;
	        			    }
	        			    
	        			    final AssetFileDescriptor fd = this.getAssets().openFd(from);
	        			    extractTask.execute(fd);
	        			}
	                	catch (IOException e)
	                	{
	                		e.printStackTrace();
                		
		        			metadataTask = null;
		        		    pendingTrackItem = null;
		        		    
		                	if (handler != null)
			                {
			                	handler.post(new Radio133945ExtractErrorRunnable(this, item));
			                }
	                	}
				    }
				    else
				    {
				    	// Extract metadata from the remote file
				    	final FileMetadataTask extractTask = 
	        					new FileMetadataTask(extractListener);

	        			// Items that are not assets go to a task that is given the URI.
	        			metadataTask = extractTask;
	        			extractTask.execute(item.getUri());
				    }
			    }
            }
            else
            {
            	if (handler != null)
                {
                	// With no pending item the progress dialog has nothing to fetch, so a runnable
                	// is posted to deal with the missing track.
                	handler.post(new MissingTrackRunnable(this));
                }
        		
	            Analytics.logEvent("Radio", "Show Track Info",  "Error (AudioItem null)");
            }
        }
        break;
        
        case ABOUT_DIALOG_ID:
        {
    		AboutDialogs.updateAnalyticsNotice(dialog);
	    }
		break;
        
        default:
        break;
        }
        
    }
	
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu)
    {
    	return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When returning from the stopped state, an expandable playlist follows the manager's stored
     * status: EXPANDED leads to a new expand, SAVED to a load under the 24-hour age limit, and any
     * other status to nothing.
     */
    @Override
    protected void onRestart()
    {
    	super.onRestart();
    	
	    if (playlistExpandable)
	    {
        	
        	final PlaylistStatus status = Radio133945_PlaylistManager.readStatus(this);
        	if (status == PlaylistStatus.EXPANDED)
        	{
        		expandPlaylist();
        	}
        	else if (status == PlaylistStatus.SAVED)
        	{
        		loadPlaylist(PLAYLIST_MAX_AGE_MS);
        	}
	    }
    }
    
    @Override
	protected void onRestoreInstanceState(Bundle icicle)
	{
		super.onRestoreInstanceState(icicle);
		
		// The list state is only kept here; onResume applies it to the list view once and clears
		// it.
		listState = icicle.getParcelable("listState");
	}
	
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
    	if (listState != null)
    	{
			getListView().onRestoreInstanceState(listState);
			listState = null;
    	}
    	
	    AdManager.onActivityResumed(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance()
    {
    	// Marks that the activity is being recreated for a configuration change; onPause resets
    	// the flag.
    	retainingConfig = true;
    	return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Writes the list position and all track info fields, possibly null, and onCreate reads them
     * back. The scroll offset is measured only while the dialog is showing; otherwise the key is
     * not written, and onCreate's default of 0 applies.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	
		listState = getListView().onSaveInstanceState();
    	outState.putParcelable("listState", listState);
    	
        // pendingTrackItem is written only when a fetch is in progress, so a null item on restore
        // means no fetch.
        if (pendingTrackItem != null)
        {
        	outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingTrackItem);
        }
        outState.putString(LAST_HTML_KEY, lastHtml);
        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        if (showingTrackInfo)
        {
        	if (trackInfoView != null)
        	{
	        	View scrollView = trackInfoView.findViewById(R.id.scrollview);
	        	if (scrollView != null)
	        	{
	        		trackInfoScrollY = scrollView.getScrollY();
	        		outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
	        	}
        	}
        }
        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_KEY, progressPending);
        outState.putBoolean(REFRESH_ACTION_NEEDED_KEY, refreshActionNeeded);
        outState.putBoolean(PLAYLIST_EXPANDABLE_KEY, playlistExpandable);
        
        outState.putString(STATUS_TEXT_KEY, statusText);
    }
   
    /**
     * Binds to the audio service unless bound or already binding, and registers the three
     * broadcast receivers. Each receiver is created only while its field is null, and onStop nulls
     * the fields, so every start registers a new set.
     */
    @Override
	protected void onStart()
	{
		super.onStart();
		
	    AdManager.onActivityStarted(this);
	    
	    ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);
        
		if (!serviceBound &&
			!serviceBinding)
		{
	        serviceBinding = true;
	
            // Bind to the audio service
            final Intent startIntent = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null, 
					  							   this, 
					  							   AudioService.class);
            // The same player type value that the play button sends.
            startIntent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);

        	bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
        if (audioServiceReceiver == null)
        {
	        // The audio receiver hears state, now-playing text, position, track and error
	        // broadcasts.
	        final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
	        intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
	        intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
	        intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	
	        audioServiceReceiver = new Radio133945AudioServiceReceiver(this);
	        if (audioServiceReceiver != null)
	        {
            	AudioCacheService.registerLocalReceiver(this, audioServiceReceiver, intentFilter);
	        }
        }
        
        if (ringtoneReceiver == null)
        {
	        final IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
	        ringtoneFilter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
	        ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
	
	        ringtoneReceiver = new Radio133945SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null)
	        {
            	AudioCacheService.registerLocalReceiver(this, ringtoneReceiver, ringtoneFilter);
	        }
        }
        
        if (playlistManagerReceiver == null)
        {
	        final IntentFilter playlistFilter = new IntentFilter(PLAYLIST_MANAGER_PREFIX + ".broadcast.PLAYLIST_LOADED");
	        playlistFilter.addAction(PLAYLIST_MANAGER_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED");
	        playlistFilter.addAction(PLAYLIST_MANAGER_PREFIX + ".broadcast.PLAYLIST_SAVED");
	        playlistFilter.addAction(PLAYLIST_MANAGER_PREFIX + ".broadcast.PLAYLIST_EXPANDED");
	        playlistFilter.addAction(PLAYLIST_MANAGER_PREFIX + ".broadcast.ERROR");
	        playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
	
	        playlistManagerReceiver = new Radio133945PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null)
	        {
            	AudioCacheService.registerLocalReceiver(this, playlistManagerReceiver, playlistFilter);
	        }
        }
	    
        // Brings the controls up to date at once, before any broadcast arrives.
        refreshPlaybackUi();
        
		Analytics.startSession(this, "Radio");
	}
    
    /**
     * Saves an expandable playlist unless the manager is already saving or expanding it. Then
     * cancels the playlist task, unbinds, unregisters the receivers and drops the cached title and
     * seek bar views, so later calls look them up again.
     */
    @Override
    protected void onStop()
    {
		super.onStop();

		if (playlistExpandable)
		{
			if (!Radio133945_PlaylistManager.isSavingOrExpanding(this))
			{
				savePlaylist();
			}
		}
		
		if (playlistTask != null)
		{
			playlistTask.cancel(true);
			playlistTask = null;
		}
		
		// Unbind from Service and unregister broadcast receiver
		if (serviceBound)
		{
		    // Both binding flags are cleared so the next onStart binds again.
		    unbindService(audioServiceConnection);
		    serviceBound = false;
		    serviceBinding = false;
		}
		
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		trackTitleView = null;
		seekBar = null;
		
		// The spinner is removed because the manager's completion broadcast cannot reach the
		// unregistered receiver.
		hideRefreshProgress();
		
		AdManager.onActivityStopped(this);
		
		Analytics.endSession(this);
	}
	
    @Override
    protected void onUserLeaveHint()
    {
    	final AudioService audioService1 = audioService;
     }
    
     // //////////////////////////////////////////////////////////////////////////////////
    // Instance data

	private View trackInfoView;

	/**
	 * Track info texts: applyTrackMetadata fills them, onPrepareDialog shows them, and they are
	 * saved and restored with the instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * Item whose metadata is being fetched; the context menu sets it, and postTrackInfo or an
	 * asset error clears it.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Running metadata task, or null; onDestroy cancels it.
	 */
	TrackInfoTask metadataTask;

 	/**
 	 * Exactly one of play and pause is visible. Pause shows only when the service is playing and
 	 * holds this playlist, so playback of another list still shows play.
 	 */
 	void updatePlayPauseButtons(final boolean isPlaying)
 	{
 		final boolean playThisPlaylist = isPlaying && isPlayingThisPlaylist();
 		
        if (playButton == null)
        {
            playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (playButton != null)
        {
			if (playThisPlaylist)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
	    		playButton.setVisibility(View.VISIBLE);
			}
        }
        
 		if (pauseButton == null)
 		{
 			pauseButton = (ImageButton)this.findViewById(R.id.pause);
 		}
 		
 		if (pauseButton != null)
 		{
			if (playThisPlaylist)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
 		}
 	}
 	
 	/**
 	 * Sets the mode on the local playlist and on the service's playlist when each exists, then
 	 * stores it under PLAYLIST_MODE. A toast appears only for non-empty text, so the menu path,
 	 * which passes null, stays silent.
 	 */
 	private void setPlaylistMode(final PlaylistMode newMode, final String toastText)
	{
		if (playlist != null)
		{
		    playlist.setPlaylistMode(newMode);
		}
		
	    final Playlist activeServicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (activeServicePlaylist != null)
    	{
		    activeServicePlaylist.setPlaylistMode(newMode);
    	}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity",  
													  Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
			    editor.putString("PLAYLIST_MODE", newMode.name());
				editor.commit();
			}
		}
		
		if (toastText != null &&
			toastText.length() > 0)
		{
			showToast(toastText);
		}
	}
	
	/**
	 * Like setPlaylistMode but for repeat: service first, then the local playlist, then the
	 * REPEAT_MODE preference that onClick reads to choose the next mode.
	 */
	private void setRepeatMode(final RepeatMode newMode, final String toastText)
	{
		// Try to get the audio service
		final AudioService audioService = this.audioService;
		
		if (audioService != null)
		{
    		audioService.setRepeatMode(newMode);
		}
		
		Playlist playlist = this.playlist;
		if (playlist != null)
		{
			playlist.setRepeatMode(newMode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity",  
													  Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
			    editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}
		if (toastText != null &&
			toastText.length() > 0)
		{
			showToast(toastText);
		}
	}

	/**
	 * True when both the service and a playlist exist and the service's playlist matches this one;
	 * the player's state is not checked, so a paused or stopped service still counts.
	 */
	final boolean isPlayingThisPlaylist()
	{
		final boolean allow = (audioService != null && 
							   playlist != null &&
							   playlist.matches(audioService.getPlaylist()));		
		return allow;
	}
	
    // //////////////////////////////////////////////////////////////////////////////////
    // Helpers

	private void showToast(final String text)
	{
		// Empty or null text is ignored; otherwise the shared toast gets new text and is shown
		// again.
		if (text != null && 
			text.length() > 0)
		{
		    if (toast == null)
		    {
			    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		    }
            if (toast != null)
    		{
            	toast.setText(text);
            	toast.show();
    		}
		}
	}
	
	/**
	 * Moves the cursor, then reads the track from the list adapter at the same index. When a
	 * service is held, the playlist is loaded into it, auto-play is cleared and a play intent
	 * carries the index. If not bound, it binds with that same intent; otherwise the controls are
	 * refreshed.
	 */
	void playTrack(final int trackIndex)
	{
        if (playlist != null)
        {
            playlist.setCurrentIndex(trackIndex);
        }

        final AudioItem track = (AudioItem)getListAdapter().getItem(trackIndex);
        if (track != null)
        {
			if (audioService != null)
			{				
			    // Load the playlist into the service
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				
				// Clear the interruption state
	            audioService.setAutoPlay(false);

	            final Intent playIntent = new Intent(audioService.getPlayAction(), null, 
	            		   					  	 	 this, 
	            		   					  	 	 audioService.getClass());
	            playIntent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", trackIndex);
		
	            startService(playIntent);

	            // Clearing the cached title view makes refreshPlaybackUi call setTrackTitle again,
	            // because that call happens only while trackTitleView is null.
	            trackTitleView = null;
	            if (!this.serviceBound)
	            {
	            	serviceBinding = true;
	            	bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
	            }
	            else
	            {
	            	refreshPlaybackUi();
	            }
			}
        }
	}
	
	/**
	 * Loads a new playlist into the service without losing the track the service holds. If the
	 * service's playlist is another instance that does not match, the method returns and nothing
	 * is loaded. On a match, it takes the service's current index when that row is the service's
	 * current item; otherwise it looks the item up in newPlaylist, first by item and then by URI.
	 * Example: the service plays the item at position 2 of newPlaylist, so indexOf gives 2 and
	 * that becomes the cursor.
	 */
	static void applyPlaylist(Radio133945 radioActivity, final Playlist newPlaylist)
    {
		if (radioActivity.audioService != null && 
        	newPlaylist != null)
        {
	        // Try to get the audio service playlist, this may be null
	        final Playlist servicePlaylist = radioActivity.audioService.getPlaylist();
        	if (servicePlaylist != null)
        	{
		    	// When the service already holds this activity's own instance, the index mapping
		    	// is skipped and only the player state is copied.
		    	if (!servicePlaylist.isSameInstance((Object)radioActivity.playlist))
		    	{
		    		if (!servicePlaylist.matches(newPlaylist))
		    		{
		    			return;
		    		}
		    		
		    		int interruptedTrackIndex = servicePlaylist.getCurrentIndex();
		    		if (interruptedTrackIndex == -1 ||
		    			!AudioItem.isSame(servicePlaylist.getItem(interruptedTrackIndex), radioActivity.audioService.getCurrentItem()))
		    		{
			    		final AudioItem interruptedTrack = radioActivity.audioService.getCurrentItem();
			    		if (interruptedTrack != null)
			    		{
			    			// Find the track by the item, and if that fails by its Uri
			        		interruptedTrackIndex = newPlaylist.indexOf(interruptedTrack);
			        		if (interruptedTrackIndex == -1)
			        		{
			        			interruptedTrackIndex = newPlaylist.indexOf(interruptedTrack.getUri());
			        		}
			    		}
			    		else
			    		{
			        		interruptedTrackIndex = -1;
			    		}
		    		}
		    		
		    		// An index of -1 or out of range leaves the new playlist's cursor unchanged.
		    		if (newPlaylist.isValidIndex(interruptedTrackIndex))
		    		{
			    		newPlaylist.setCurrentIndex(interruptedTrackIndex);
		    		}
		    	}
	    		
	    		// The new playlist takes the service's player state, so the rows show the right
	    		// play state once the swap is done.
	    		newPlaylist.setPlayerState(radioActivity.audioService.getState());
        	}
    	
	    	// Load the new playlist into the service
	    	radioActivity.audioService.setPlaylist(newPlaylist);
	    	radioActivity.audioService.updatePlaylist();
        }
    }

    /**
     * Finds the time view lazily and keeps it; text is dropped silently when the layout has no
     * such view.
     */
    void setTimeText(final String text)
    {
    	if (timeCurrentView == null)
    	{
    		timeCurrentView = (TextView)findViewById(R.id.time_current);
    	}
    	if (timeCurrentView != null)
    	{
    		timeCurrentView.setText(text);
    	}
    }    	
	
	TextView timeCurrentView;
    /**
     * Maps the three RingtoneManager types to labels for the error toasts; any other type throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(final int ringtoneType)
	{
	    final String typeLabel;
	    
	    switch (ringtoneType)
	    {
    	    case RingtoneManager.TYPE_RINGTONE:
    	    {
    	    	typeLabel = getString(R.string.ringtone);
    	    }
    	    break;
    		
    		case RingtoneManager.TYPE_NOTIFICATION:
    		{
    			typeLabel = getString(R.string.notification_sound);
    		}
    		break;
    		
    		case RingtoneManager.TYPE_ALARM:
    		{
    			typeLabel = getString(R.string.alarm_sound);
    		}
    		break;
    		
    		default:
    		{
    			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    		}
	    }
	    
		return typeLabel;
	}

	/**
	 * Stores the text even when the view is missing, so onSaveInstanceState still saves it.
	 */
	final void setTrackTitle(String title)
	{			    
		statusText = title;

		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}
	
    /**
     * Asks the playlist manager to load the stored file; the result arrives as a broadcast on the
     * playlist receiver.
     */
    private void loadPlaylist(final long maxAgeMillis)
    {
    	final Intent intent = new Intent(LOAD_PLAYLIST_ACTION, null, this, Radio133945_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    	startService(intent);
    }

	/**
	 * Builds a playlist that has the path and modes but no track arrays, and publishes it through
	 * the manager's static setCurrentPlaylist before starting the service. The four resource ids
	 * travel in the intent so the manager can expand them and then save. A null build shows an
	 * error and redraws the current list.
	 */
	final void expandPlaylist()
	{
		final Intent intent = new Intent(EXPAND_PLAYLIST_ACTION, null, getApplicationContext(), Radio133945_PlaylistManager.class);
		
		// Expand the embedded resources
		final Playlist newPlaylist = new PlaylistExpander(this)
										.setPath(PLAYLIST_PATH)
										.setExpandMode(ExpandMode.AUTOMATIC)
										.setPlaylistMode(getPlaylistMode())
										.setRepeatMode(RepeatMode.OFF)
										.setOwner(getClass().getName())
										.build();
		if (newPlaylist != null)
		{
			Radio133945_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", R.array.Radio133945_track_files);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio133945_track_titles);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio133945_track_descriptions);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio133945_track_types);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);
			
			// The spinner stays until hideRefreshProgress runs.
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			refreshList(getListView());
		}
	}
	
	final PlaylistMode getPlaylistMode()
	{
		// The null branch below takes the playlist's mode, then the service's, then SEQUENTIAL.
		PlaylistMode playlistMode = null;
		
		if (playlistMode == null)
		{
			if (playlist != null)
			{
				playlistMode = playlist.getPlaylistMode();
			}
			else
			{
				if (audioService != null)
				{
					playlistMode = audioService.getPlaylistMode();
				}
				else
				{
					playlistMode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		
		return playlistMode;
	}
	
	/**
	 * Creates the adapter on first use, otherwise hands it the current playlist, then restores the
	 * scroll saved by saveListState. When needsRefresh is set and the service is idle, or active
	 * on another playlist, it starts track 0; the flag is cleared either way.
	 */
	void refreshList(final ListView listView)
    {
	    if (listView != null)
	    {
	    	if (getListAdapter() == null)
	    	{   
	    		setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio133945));
	    	}
	    	else
	    	{
	    		final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
	    		if (adapter != null)
	    		{
	    			adapter.setPlaylist(playlist);
	    		}
	    	}
	    	
			final SharedPreferences preferences = getPreferences(MODE_PRIVATE);		
			if (preferences != null)
			{
				// Defaults of 0 put a list that was never saved at its top.
				final int index = preferences.getInt("listIndex", 0);
				final int top = preferences.getInt("listTop", 0);
				
				getListView().setSelectionFromTop(index, top);
			}
			
		    if (needsRefresh &&
		    	playlist != null &&
	    		audioService != null)
		    {
		    	boolean isThisTrackPlaying = playlist.matches(audioService.getPlaylist());	        	
	            if (audioService.isIdle() ||
	            	(audioService.isActive() &&
	            	!isThisTrackPlaying))
	            {
	            	playTrack(0);
	            }
		            	
			    needsRefresh = false;
		    }
	    }	    
    }

	/**
	 * Saves the first visible row and its pixel offset, used by refreshList to restore the scroll.
	 * Example: row 5 showing 12 pixels above the top is saved as index 5, top -12. The player
	 * state and current track are saved too.
	 */
	private void saveListState()
	{
		final int index = getListView().getFirstVisiblePosition();
		
		int top = 0;
		final View view = getListView().getChildAt(0);	    
		if (view != null)
		{
			top = view.getTop();
		}
		
		final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
    		SharedPreferences.Editor editor = preferences.edit();
    		if (editor != null)
    		{
	    		editor.putInt("listIndex", index);
	            editor.putInt("listTop", top);

	            if (playlist != null)
	            {
	    		    editor.putString("playerState", playlist.getPlayerState().name());
	    		    editor.putInt("currentTrack", playlist.getCurrentIndex());
	            }
	            
	            editor.commit();
    		}
		}
	}
	
	/**
	 * Requires mounted external storage and a valid playlist index. Live streams are refused, and
	 * a ringtone is refused on devices without telephony. Otherwise SetRingtoneService receives
	 * the item, its folder and the type, and reports back through the ringtone receiver registered
	 * in onStart.
	 */
	private void setAsRingtone(final int position, final int type)
	{
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
        	final Playlist activePlaylist = this.playlist;
        	
        	if (activePlaylist != null)
        	{
        		AudioItem item = null;
        		if (activePlaylist.isValidIndex(position))
        		{
        			item = activePlaylist.getItem(position);
        		}
        		
        		if (item != null)
        		{
        			if (item.getTrackType().isLiveStream())
        			{
        				// Warn the user that the streaming live item can't be used
            			Toast.makeText(this, 
            					getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), 
            					Toast.LENGTH_LONG).show();
            		}
        			else
        			{
        				if (!hasTelephony() &&
        					type == RingtoneManager.TYPE_RINGTONE)
        				{
        					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        				}
        				else
        				{
	            			// Start the service to set the ringtone in the background 
		            		final Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);		
		            		ringtoneIntent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", item);
		            		ringtoneIntent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER", activePlaylist.getFolder());
		            		ringtoneIntent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", type);
		            		
		            		startService(ringtoneIntent);
        				}
        			}
        		}
        		else
        		{
        			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        		}
        	}
        	else
        	{
       			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	}
        }
        else
        {
            // Warn the user that there is no external storage
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), 
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The playlist is published through the static setter before the service starts, so the
	 * manager finds it when it handles the save.
	 */
	final void savePlaylist()
	{
		final Intent intent = new Intent(SAVE_PLAYLIST_ACTION, null, this, Radio133945_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Radio133945_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * A missing telephony manager counts as having telephony; only PHONE_TYPE_NONE counts as no
	 * phone.
	 */
	private boolean hasTelephony()
	{
		final TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		
		return (tm == null) ||
			   (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Clears the fetch state at once, then posts the display step to the handler so the dialog
	 * change runs on the handler's thread.
	 */
	void postTrackInfo(final AudioItem forTrack,
					   final TrackMetadata metadata)
	{
		metadataTask = null;
		pendingTrackItem = null;
		
		if (handler != null)
		{
			handler.post(new Radio133945ShowTrackInfoRunnable(this, forTrack, metadata));
		}
	}
	
	/**
	 * Identity comparison with TrackMetadata.empty() means only that shared instance counts as no
	 * metadata. With metadata, the title becomes the station title, two line breaks and the song
	 * title when one is known. The Shoutcast block lists online or offline (any non-zero status is
	 * online), current and unique listeners, peak, maximum and bitrate, one per line. Artist,
	 * album and year are emptied, so onPrepareDialog hides them.
	 */
	static void applyTrackMetadata(final Radio133945 radio,
								   final AudioItem forTrack,
								   final TrackMetadata metadata)		    
	{
		if (metadata != null &&
			metadata != TrackMetadata.empty())
	    {
			final String lineSeparator = System.getProperty("line.separator");
			
			if (metadata.getSongTitle().length() > 0)
			{
				radio.trackInfoTitle = forTrack.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else
			{
				radio.trackInfoTitle = forTrack.getTitle();
			}
			
			radio.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? radio.getString(R.string.metadata_status_online)
							: radio.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(radio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(radio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(radio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(radio.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
	    }
	    else
	    {
	    	radio.trackInfoTitle = forTrack.getTitle();
	    	radio.trackInfoShoutcast = "";
	    }
		
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = forTrack.getDescription();
	}
	
	/**
	 * True only with a cache service instance, a non-empty URI and an existing file at the cache's
	 * local path for it.
	 */
	static boolean isTrackCached(final Radio133945 radio, final String uri)
	{
		return radio.audioCacheService != null &&
			   uri != null &&
			   uri.length() > 0 &&
			   new File(radio.audioCacheService.getLocalPath(uri)).exists();
	}
	
	/**
	 * A null URI is never new; while lastHtml is null, any non-null URI counts as new.
	 */
	boolean hasNewHtml(final String trackUriString)
	{
		final boolean hasNewHtml = (trackUriString != null) && 
					!trackUriString.equals(lastHtml);
		return hasNewHtml;
	}

	/**
	 * Prefers the service's now-playing text unless it is empty or equals the no_track string, and
	 * appends the URI for link items. Without a current service track it describes the local
	 * cursor's item. If that still gives nothing, it uses the theme name.
	 */
	private Intent buildShareIntent()
	{
        String nowPlaying = "";
        if (audioService != null &&
        	audioService.hasCurrentTrack())
        {
        	final String nowPlayingText = audioService.getNowPlayingText();
        	if (nowPlayingText != null &&
        		nowPlayingText.length() > 0 &&
        		!nowPlayingText.equals(getString(R.string.no_track)))
        	{
        		nowPlaying += getString(R.string.listening_to, nowPlayingText);
        	}
        		
        	final AudioItem nowPlayingItem = audioService.getCurrentItem();
        	if (nowPlayingItem != null)
        	{
        		if (nowPlayingItem.isLink())
			    {
        			if (nowPlaying.length() > 0)
        			{
        				nowPlaying += " ";
        			}
        			
        			nowPlaying += nowPlayingItem.getUri();
        		}
        	}
        }
        else if (playlist != null &&
        		 playlist.getCurrentIndex() != -1)
        {
        	final AudioItem nowPlayingItem = playlist.getCurrentItem();
        	nowPlaying += describeTrack(nowPlayingItem);
        }
        
        if (nowPlaying.length() == 0)
        {
        	nowPlaying = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
        }
	    
	    // Create the intent to display in the share provider text box.
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
	    
	    return shareIntent;
	}

	/**
	 * If the refresh item does not exist yet, the request is held in progressPending for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}

	/**
	 * Clears any deferred request too, so a later menu creation does not bring the spinner back.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Acts only while the service holds this playlist. A position of -1 shows 0:00. While playing,
	 * the progress updater is posted one second later, and only when the time view has already
	 * been found.
	 */
	final void refreshPlaybackUi()
    {
		if (audioService != null &&
			isPlayingThisPlaylist())
		{
	        if (audioService.hasCurrentTrack())
	        {
		   		if (trackTitleView == null)
	   			{
		   			setTrackTitle(audioService.getNowPlayingText());
	   			}
		   		
		   		final int position = audioService.getPosition();
		   		if (position != -1)
		   		{
		            setTimeText(TimeFormat.formatDuration(position));
		   		}
		   		else
		   		{
		   			setTimeText("0:00");
		   		}
		   		
	            if (audioService.isPlaying())
	            {
	            	if (timeCurrentView != null)
	            	{
	    				timeCurrentView.postDelayed(progressUpdater, 1000);
	            	}
	            }
	        }
	        else
	        {
	       		setTimeText("0:00");
	        }

	        updatePlayPauseButtons(audioService.isPlaying());	            
        }	
    }
	
	/**
	 * startProgressAnimation and stopProgressAnimation are static and take the activity, so helper
	 * classes can call them; nothing changes while the indicator or time view is missing.
	 */
	static void startProgressAnimation(final Radio133945 radio)
	{
		// Steady time: the blinking stops and the time shows
		if (radio.progressIndicator != null &&
			radio.timeCurrentView != null)
		{
			radio.progressIndicator.stopBlinking();
			radio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	static void stopProgressAnimation(final Radio133945 radio)
	{
		// The time blinks while paused
		if (radio.progressIndicator != null)
		{
			radio.progressIndicator.startBlinking();
		}
	}
	
	/**
	 * Looks the seek bar up lazily, as onStop drops it, then zeroes both the bar and the time
	 * text.
	 */
	static void resetSeekBar(final Radio133945 radio)
	{
		if (radio.seekBar == null)
		{
			radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null)
		{
			radio.seekBar.setProgress(0);
		}
		
		radio.setTimeText("0:00");
	}
	
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    /**
     * Bundle keys for onSaveInstanceState and onCreate; changing one loses that value on the next
     * restore.
     */
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    private static final String LAST_HTML_KEY = "LastBad7Html";
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String START_PROGRESS_KEY = "StartProgressWhenActionReady";
    private static final String REFRESH_ACTION_NEEDED_KEY = "NeedRefreshAction";
    private static final String STATUS_TEXT_KEY = "StatusText";
    private static final String PLAYLIST_EXPANDABLE_KEY = "PlaylistIsExpandable";
	
    /**
     * Volatile, so a value written on another thread is seen by hasNewHtml; saved and restored
     * with the instance state.
     */
    volatile String lastHtml;
    /**
     * When true, the next refreshList may start track 0 and then clears it.
     */
    boolean needsRefresh;
	/**
	 * List scroll state carried from onSaveInstanceState or onRestoreInstanceState to onResume.
	 */
	private Parcelable listState;
    /**
     * Set while the track info dialog is open; onPrepareDialog fills the view only when it is
     * true.
     */
    boolean showingTrackInfo;
    /**
     * Ids for showDialog, onCreateDialog and onPrepareDialog; they must stay distinct for the
     * switches to pick the right dialog.
     */
    private static final int ABOUT_DIALOG_ID = 0;
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int TRACK_INFO_PROGRESS_DIALOG_ID = 3;
	/**
	 * Scroll offset of the track info text, saved while the dialog shows and read back by the
	 * posted restore runnable.
	 */
	int trackInfoScrollY;
}
