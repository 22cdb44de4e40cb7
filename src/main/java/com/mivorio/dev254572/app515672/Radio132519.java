/*
 * Shows a radio playlist in a list with play, pause and stop controls, and drives playback by
 * binding to AudioService in onStart and sending it started-service intents. The playlist is
 * either built straight from resource arrays or, when it is expandable, loaded, expanded and saved
 * by Radio132519_PlaylistManager, whose results come back through local broadcast receivers
 * registered in onStart and dropped in onStop. Track info is fetched by a background task chosen
 * when METADATA_PROGRESS_DIALOG is prepared, posted back through uiHandler into the trackInfo
 * fields, and shown by TRACK_INFO_DIALOG. Shuffle and repeat modes are pushed to both the local
 * playlist and the service's playlist and persisted in shared preferences. List scroll and dialog
 * contents are saved to the instance bundle and restored in onCreate.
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

public class Radio132519 extends SherlockListActivity implements View.OnClickListener {
	
	ProgressIndicator progressIndicator = new ProgressIndicator(new Radio132519BlinkRunnable(this));
	
	/**
	 * Created with no looper argument while the activity is being constructed, so it posts onto
	 * that thread's queue; postTrackInfo and the error posters rely on this to reach the UI
	 * thread.
	 */
	private final Handler uiHandler = new Handler();
	
	private static boolean flagEnabled = true;
	
	private ImageView backgroundImage;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	/**
	 * Last text passed to setTrackTitle; saved under "StatusText" so onCreate can put the same
	 * title back after recreation.
	 */
	String statusText;

	/**
	 * Static, so one instance serves every activity instance; onCreate only asks it whether the
	 * action bar home button should act as up.
	 */
	private static UpNavigation upNavigation = new UpNavigation();

	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it once and it is later used
	 * for the action bar theme and as fallback share text.
	 */
	int themeIndex = -1;
	
	/**
	 * Reloaded from PodcastPreferences on every onStart.
	 */
	private PlayerType playerMode = PlayerType.STREAM;
    
	/**
	 * The playlist backing the list; many handlers check it for null and show error_no_playlist
	 * instead of acting.
	 */
	Playlist playlist;
	
	/**
	 * List scroll state held between onSaveInstanceState or onRestoreInstanceState and the next
	 * onResume, which applies it once and clears it.
	 */
	private Parcelable listState;

	/**
	 * Posted by updateNowPlaying on timeCurrentView with a 1000 ms delay while the service reports
	 * it is playing.
	 */
	Runnable positionUpdater = new Radio132519PositionUpdater(this);
	TextView timeCurrentView;
	SeekBar seekBar;
	
	/**
	 * One toast reused by showToast, so a new message replaces the text of the current toast
	 * rather than queueing another one.
	 */
	private Toast toast = null;

	AudioService audioService;
	/**
	 * Cleared together with bindPending in onStop, which lets the next onStart bind again.
	 */
	boolean serviceBound = false;
	/**
	 * Stops onStart from issuing a second bindService while one is already outstanding.
	 */
	private boolean bindPending = false;
	
	/**
	 * Each of these flags decides whether onCreateContextMenu adds the matching item, and
	 * onContextItemSelected checks the flag again before acting.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * While false, onCreateOptionsMenu removes the share action item from the menu.
	 */
	private boolean shareMenuEnabled = false;
	
	/**
	 * Ids passed to showDialog; onCreateDialog builds each dialog and onPrepareDialog refreshes it
	 * every time it is shown.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int METADATA_PROGRESS_DIALOG = 3;
	
	/**
	 * The track whose info is being fetched; onContextItemSelected sets it before showing the
	 * progress dialog, and it is saved under "GettingTrackInfo" so a fetch can restart after
	 * recreation.
	 */
	AudioItem pendingTrackItem;
    private View trackInfoView;
    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingInstance;
    /**
     * Scroll offset of the track info dialog, captured in onSaveInstanceState only while the
     * dialog is showing.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    /**
     * Text for the stream status section; like the other trackInfo strings, a null or empty value
     * hides its section in onPrepareDialog.
     */
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True when the playlist comes through Radio132519_PlaylistManager and a JSON file rather than
     * straight from the resource arrays; it gates loading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * shows the spinner when it finds this set.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps its refresh item.
     */
    private boolean needRefreshAction;
    /**
     * Added to every list position to get a playlist index; nothing in this class assigns it, so
     * it stays 0 and list positions equal playlist indices here.
     */
    private int listOffset;
    /**
     * When true, the next refreshListView may start track 0 once and then clears it; onCreate
     * resets it to false.
     */
    boolean pendingPlaybackSync;
    /**
     * The running metadata task, cancelled in onDestroy and cleared by postTrackInfo or the asset
     * error path.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared against a live stream's uri by hasNewHtml; a match skips the network fetch.
     */
    volatile String lastHtml;
    /**
     * Null whenever the refresh item was removed or the menu has not been created, which makes
     * showRefreshSpinner defer its work.
     */
    private MenuItem refreshItem;
    boolean showingTrackInfo;
    boolean serviceReady;
    
    /**
     * Cancelled and dropped in onStop.
     */
    private Radio132519CacheSyncTask playlistLoadTask;
    AudioCacheStore trackLoaderTask;
    /**
     * The three receivers are created and registered in onStart only when null, and unregistered
     * and set back to null in onStop, so each start registers exactly one of each.
     */
    private Radio132519PlaylistManagerReceiver playlistManagerReceiver;
    private Radio132519SetRingtoneReceiver setRingtoneReceiver;
    private Radio132519AudioServiceReceiver audioServiceReceiver;
    /**
     * When null, the download and delete context actions fall back to sending intents to
     * AudioCacheService.
     */
    AudioCacheService cacheService;
    boolean pendingRefresh = false;
	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The layout must be set before any findViewById below, including the stub lookup.
    	setContentView(R.layout.audio_list);

		// Inflate the radio controls into the music control stub
    	ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
    	// Null when the layout has no stub with this id, in which case no radio controls are
    	// inflated here.
    	if (controlStub != null) {
        	controlStub.setLayoutResource(R.layout.radio_controls);
        	// An inflated id of -1 (View.NO_ID) makes the inflated root keep the id declared in
        	// radio_controls instead of being renamed.
        	controlStub.setInflatedId(-1);
        	View controlsView = controlStub.inflate();
        	if (controlsView == null) {
        		controlStub.setVisibility(View.GONE);
        	}
        	else {
        		TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
				if (null != titleView) {
					// Any IllegalArgumentException from ColorParser is swallowed, leaving the
					// title in its layout colour.
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
					}
				}
           	}
        }

    	// These lookups run after the stub has been inflated, so buttons that live in
    	// radio_controls can be found.
    	if (playButton == null) {
    		playButton = (ImageButton) findViewById(R.id.play);
    	}
    	if (playButton != null) {
    		playButton.setOnClickListener(this);
    	}
    	
    	if (pauseButton == null) {
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
    	if (pauseButton != null) {
    		pauseButton.setOnClickListener(this);
    	}
    	
    	if (stopButton == null) {
    		stopButton = (ImageButton) findViewById(R.id.stop);
    	}
    	if (stopButton != null) {
    		stopButton.setOnClickListener(this);
    	}
    	
		// Analytics is initialised before any logEvent call that later handlers make.
		Analytics.init(this);
		if (themeIndex == -1) {
			themeIndex = ThemeHelper.getThemeId(this);
		}
        
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
    		// The "gallery" argument is passed to upNavigation to decide whether the home icon
    		// acts as up.
    		ThemeHelper.setupActionBar(actionBar, false, upNavigation.shouldUseHomeAsUp(this, "gallery"));
        	ThemeHelper.applyTheme(this, actionBar, themeIndex);
		}
        
        ListView listView = getListView();
        // Registering the list makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio132519_background_image);
        }
        View overlay = findViewById(R.id.background_frosting);
        if (overlay != null) {
        	int tintColor = 0x7F333333;
            overlay.setBackgroundColor(tintColor);
        }
        
        // Set when the saved bundle carried a track whose info was still being fetched; together
        // with showingTrackInfo it forces a max age of 0 in the load below.
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
	    	// Each key read here is written by onSaveInstanceState; a missing key yields null,
	    	// false or the given default.
	    	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	    	
	    	lastHtml = savedInstanceState.getString("LastBad7Html");
	    	
	    	pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
	    	if (pendingTrackItem != null) {
	    		gettingTrackInfo = true;
	    	}
	    	
	    	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	    	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	    	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	    	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	    	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	    	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

	    	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	    	
	    	statusText = savedInstanceState.getString("StatusText");
	    	if (statusText != null) {
	    		// setTrackTitle writes statusText back and pushes the text into the title view.
	    		setTrackTitle(statusText);
	    	}

	    	// The saved spinner request is applied once onCreateOptionsMenu finds the refresh
	    	// item.
	    	refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");

	    	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	    	
	    	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingPlaybackSync = false;

		// If the manager is not already loading, the playlist is either requested from it
		// (expandable) or built right here from the resource arrays.
		if (!Radio132519_PlaylistManager.isLoading(this)) {
			boolean enabled = Playlist.isExpandable(this, R.array.Radio132519_track_types, R.array.Radio132519_track_files);
			playlistExpandable = enabled;
			if (playlistExpandable) {
				needRefreshAction = true;
	        	// maxAgeMillis stays 0 while a track info dialog is showing or pending; otherwise
	        	// it is 24 × 60 × 60 × 1000 = 86,400,000 ms, sent to the manager as
	        	// MAX_AGE_MILLISECS.
	        	long maxAgeMillis = 0;
	        	if (!showingTrackInfo && !gettingTrackInfo) {
	        		maxAgeMillis = 24 * 60 * 60 * 1000; // 24 hours
	        	}
				loadPlaylist(maxAgeMillis);
			}
			else {
		        // At this point the playlist field is still null and audioService is not yet
		        // bound, so getPlaylistMode gives SEQUENTIAL for a fresh instance.
		        playlist = new PlaylistExpander(this)
		        .setPath("Radio132519/radio_playlist_515672_254572_132519")
		        .setTracks(this, R.array.Radio132519_track_files, R.array.Radio132519_track_titles, R.array.Radio132519_track_descriptions, R.array.Radio132519_track_types)
		        .setExpandMode(ExpandMode.AUTOMATIC)
		        .setPlaylistMode(getPlaylistMode())
		        .setRepeatMode(RepeatMode.OFF)
		        .setOwner(getClass().getName())
		        .build();
				// Attaches the adapter right away because no manager broadcast will deliver this
				// playlist.
				refreshListView(listView);
			}
		}
		else {
			// A load is already running: only a fresh start recomputes the flags, while a
			// recreated activity keeps the values restored from the bundle.
			if (savedInstanceState == null) {
				boolean enabled = Playlist.isExpandable(this, R.array.Radio132519_track_types, R.array.Radio132519_track_files);
				playlistExpandable = enabled;
				needRefreshAction = enabled;
			}
			// An expansion in progress gets its spinner back; with no menu yet this only records
			// the request in refreshInProgress.
			if (Radio132519_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}
		
		// Makes the hardware volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBannerAd(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		ThemeApplier.apply(this);
		// The rotation is stored in displayRotation, which is declared further down and holds -1
		// until this point.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (null != display) {
			displayRotation = display.getRotation();
		}
    }
    
    /**
	 * @see android.app.Activity#onDestroy()
	 */
    @Override
    protected void onDestroy() {
    	// The ad manager is told before super.onDestroy runs.
    	AdManager.onActivityDestroyed(this);
    	
		super.onDestroy();
		
		AudioService service = audioService;
		// Cancelling and dropping the task, then clearing pendingTrackItem, leaves no pending
		// fetch attached to this instance.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
	    pendingTrackItem = null;
		audioService = null;
		// Clearing both drawables drops the image view's reference to the background bitmap before
		// the view itself is let go.
		if (backgroundImage != null) {
	        backgroundImage.setImageDrawable(null);
	        backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }
    
    /**
	 * @see android.app.ListActivity#onListItemClick(ListView, View, int, long)
	 */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
	    // Adds listOffset to the row position; a negative result is ignored and nothing plays.
	    int actualPos = listOffset + position;
	    if (actualPos >= 0) {
			playTrack(actualPos);
			Analytics.logEvent("Radio", "Play", "Radio132519");
	    }
    	super.onListItemClick(l, v, position, id);
    }

	/**
	 * @see android.view.View.OnClickListener#onClick(View)
	 */
    @Override
    public void onClick(View view) {
    	if (view != null) {
    		int id = view.getId();
    		// Play hands the current playlist to the service first, so the PLAY intent's
    		// TRACK_INDEX (current index, or 0 with no playlist) refers to this list.
    		if (id == R.id.play) {
    			if (audioService != null) {
    				audioService.setPlaylist(playlist);
    				audioService.updatePlaylist();
    				Intent intent = new Intent(audioService.getPlayAction(), 
    					null, 
    					this, 
    					audioService.getClass());
    				intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
    				intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
    				startService(intent);
    				Analytics.logEvent("Radio", "Play", "Radio132519");
    			}
    		}
    		else if (id == R.id.pause) {
    			if (audioService != null) {
    				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
    			}
    		}
    		else if (id == R.id.stop) {
    			if (audioService != null) {
    				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
    			}
    		}
    		else if (id == R.id.prev) {
    			// When the service owns this playlist it moves the track itself; otherwise only
    			// the local current index moves and the adapter is told to redraw the rows.
    			if (isPlaylistPlaying()) {
    				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
    			}
    			else if (playlist != null) {
    				playlist.moveToPrevious();
    				BaseAdapter adapter = (BaseAdapter) getListAdapter();
    				if (adapter != null) {
    					adapter.notifyDataSetChanged();
    				}
    			}
    			else {
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
    		}
    		else if (id == R.id.next) {
    			if (isPlaylistPlaying()) {
    				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
    			}
    			else if (playlist != null) {
    				playlist.moveToNext(AdvanceMode.MANUAL);
    				BaseAdapter adapter = (BaseAdapter) getListAdapter();
    				if (adapter != null) {
    					adapter.notifyDataSetChanged();
    				}
    			}
    			else {
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
    		}
    		else if (id == R.id.indicator_shuffle_box) {
    			// Toggles between the two modes, reading the current one through getPlaylistMode.
    			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
    				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
    			}
    			else {
    				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
    			}
    		}
    		else if (id == R.id.indicator_repeat_box) {
    			// repeatMode is the last mode saved by setRepeatMode, and each tap moves on to the
    			// next mode.
    			RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE)
    				.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    			switch (repeatMode) {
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
	 * @see android.app.Activity#onCreateDialog(int)
	 */
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Activity calls this once per id, on the first showDialog for it; later shows reuse the
    	// dialog and only onPrepareDialog runs again.
    	Dialog d = null;
    	switch (id) {
    	case TRACK_INFO_DIALOG:
            // Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read its
            // scroll position.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this)
		        .setTitle(R.string.track_info_dialog_title)
		        .setView(trackInfoView)
		        .setPositiveButton(android.R.string.ok, new Radio132519TrackInfoOkListener(this))
		        .setOnCancelListener(new Radio132519TrackInfoCancelListener(this));
	    	d = builder.create();
	    	break;

    	case METADATA_PROGRESS_DIALOG:
    		ProgressDialog pd = new ProgressDialog(this);
    		d = pd;
    		pd.setMessage(getString(R.string.getting_track_info));
    		pd.setIndeterminate(true);
    		pd.setOnCancelListener(new Radio132519ProgressCancelListener(this));
    		break;

    	case ABOUT_DIALOG:
			d = AboutDialogs.createAboutDialog(this);
    		break;

    	default:
            d = super.onCreateDialog(id);
            break;
        }
    	return d;
    }
    
    /**
	 * @see android.app.Activity#onPrepareDialog(int, Dialog)
	 */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
        	// Filled only once showingTrackInfo is set; each of the five sections below shows its
        	// heading, divider and text only when its string is non-empty and hides all three
        	// otherwise.
        	if (showingTrackInfo && trackInfoView != null) {
        		TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
		    	if (titleView != null) {
		        	// An empty or null title shows the track_has_no_title string instead of a
		        	// blank line.
		        	if (null != trackInfoTitle && trackInfoTitle.length() > 0) {
		    		    titleView.setText(trackInfoTitle);
		        	}
		        	else {
		    		    titleView.setText(getString(R.string.track_has_no_title));
		        	}
		    	}
		    	
        		View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
        		View artistLineView = trackInfoView.findViewById(R.id.artist_line);
        		TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
        		if (null != trackInfoArtist && trackInfoArtist.length() > 0) {
        	    	if (artistHeadingView != null) {
        	    		artistHeadingView.setVisibility(View.VISIBLE);
        	    	}
        	    	if (artistLineView != null) {
        	    		artistLineView.setVisibility(View.VISIBLE);
        	    	}
        	    	if (artistView != null) {
        	    		artistView.setText(trackInfoArtist);
        	    		artistView.setVisibility(View.VISIBLE);
        	    	}
        		}
        		else {
        	    	if (artistHeadingView != null) {
        	    		artistHeadingView.setVisibility(View.GONE);
        	    	}
        	    	if (artistLineView != null) {
        	    		artistLineView.setVisibility(View.GONE);
        	    	}
        	    	if (artistView != null) {
        	    		artistView.setVisibility(View.GONE);
        	    	}
        		}
        		
        		View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
        		View albumLineView = trackInfoView.findViewById(R.id.album_line);
        		TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
        		if (null != trackInfoAlbum && trackInfoAlbum.length() > 0) {
        	    	if (albumHeadingView != null) {
        	    		albumHeadingView.setVisibility(View.VISIBLE);
        	    	}
        	    	if (albumLineView != null) {
        	    		albumLineView.setVisibility(View.VISIBLE);
        	    	}
        	    	if (albumView != null) {
        	    		albumView.setText(trackInfoAlbum);
        	    		albumView.setVisibility(View.VISIBLE);
        	    	}
        		}
        		else {
        	    	if (albumHeadingView != null) {
        	    		albumHeadingView.setVisibility(View.GONE);
        	    	}
        	    	if (albumLineView != null) {
        	    		albumLineView.setVisibility(View.GONE);
        	    	}
        	    	if (albumView != null) {
        	    		albumView.setVisibility(View.GONE);
        	    	}
        		}
        		
        		View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
        		View yearLineView = trackInfoView.findViewById(R.id.year_line);
        		TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
        		if (null != trackInfoYear && trackInfoYear.length() > 0) {
        	    	if (yearHeadingView != null) {
        	    		yearHeadingView.setVisibility(View.VISIBLE);
        	    	}
        	    	if (yearLineView != null) {
        	    		yearLineView.setVisibility(View.VISIBLE);
        	    	}
        	    	if (yearView != null) {
        	    		yearView.setText(trackInfoYear);
        	    		yearView.setVisibility(View.VISIBLE);
        	    	}
        		}
        		else {
        	    	if (yearHeadingView != null) {
        	    		yearHeadingView.setVisibility(View.GONE);
        	    	}
        	    	if (yearLineView != null) {
        	    		yearLineView.setVisibility(View.GONE);
        	    	}
        	    	if (yearView != null) {
        	    		yearView.setVisibility(View.GONE);
        	    	}
        		}
        		
        		View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
        		View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
        		TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        		if (null != trackInfoShoutcast && trackInfoShoutcast.length() > 0) {
        	    	if (shoutcastHeadingView != null) {
        	    		shoutcastHeadingView.setVisibility(View.VISIBLE);
        	    	}
        	    	if (shoutcastLineView != null) {
        	    		shoutcastLineView.setVisibility(View.VISIBLE);
        	    	}
        	    	if (shoutcastView != null) {
        	    		shoutcastView.setText(trackInfoShoutcast);
        	    		shoutcastView.setVisibility(View.VISIBLE);
        	    	}
        		}
        		else {
        	    	if (shoutcastHeadingView != null) {
        	    		shoutcastHeadingView.setVisibility(View.GONE);
        	    	}
        	    	if (shoutcastLineView != null) {
        	    		shoutcastLineView.setVisibility(View.GONE);
        	    	}
        	    	if (shoutcastView != null) {
        	    		shoutcastView.setVisibility(View.GONE);
        	    	}
        		}
        		
        		View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
        		View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
        		TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
        		if (null != trackInfoDescription && trackInfoDescription.length() > 0) {
        	    	if (descriptionHeadingView != null) {
        	    		descriptionHeadingView.setVisibility(View.VISIBLE);
        	    	}
        	    	if (descriptionLineView != null) {
        	    		descriptionLineView.setVisibility(View.VISIBLE);
        	    	}
        	    	if (descriptionView != null) {
        	    		descriptionView.setText(trackInfoDescription);
        	    		descriptionView.setVisibility(View.VISIBLE);

		    			ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
		    			if (sv != null) {
		    				// Posting defers the runnable to the UI queue, so it runs after this
		    				// method returns and the description text has been set.
		    				sv.post(new Radio132519ScrollToBottomRunnable(this, sv));
		    			}
        	    	}
        		}
        		else {
        	    	if (descriptionHeadingView != null) {
        	    		descriptionHeadingView.setVisibility(View.GONE);
        	    	}
        	    	if (descriptionLineView != null) {
        	    		descriptionLineView.setVisibility(View.GONE);
        	    	}
        	    	if (descriptionView != null) {
        	    		descriptionView.setVisibility(View.GONE);
        	    	}
        		}
        	}
        }
        else if (id == METADATA_PROGRESS_DIALOG) {
        	// Picks a task by track kind: a live stream uses MetadataFetchTask on the uri, an
        	// asset uses MetadataExtractTask on an asset file descriptor, and anything else uses
        	// FileMetadataTask on the uri; a null item posts an error instead.
        	AudioItem pendingTrack = pendingTrackItem;
        	if (pendingTrack != null) {
            	if (pendingTrack.getTrackType().isLiveStream()) {
            		// If lastHtml already equals this stream's uri, hasNewHtml is false, no fetch
            		// runs and empty metadata is posted straight away.
            		if (hasNewHtml(pendingTrack.getUri())) {
            			// make sure pendingTrackItem is set, because we may have been restored
            			pendingTrackItem = pendingTrack;

            	    	Radio132519MetadataCallback callback = new Radio132519MetadataCallback(this, pendingTrack);
            	    	MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
            	    	trackInfoTask = fetchTask;
            	    	fetchTask.execute(new String[]{pendingTrack.getUri()});
        			}
        			else {
        				// postTrackInfo clears trackInfoTask and pendingTrackItem before posting,
        				// so the dialog is not left waiting on a task.
        				postTrackInfo(pendingTrack, TrackMetadata.empty());
        			}
            	}
            	else {
                    // make sure pendingTrackItem is set, because we may have been restored
            	    pendingTrackItem = pendingTrack;

            		Radio132519TrackInfoCallback extractCallback = new Radio132519TrackInfoCallback(this, pendingTrack);
            		if (pendingTrack.isAsset()) {
            			MetadataExtractTask extractTask = new MetadataExtractTask(extractCallback);
            			trackInfoTask = extractTask;
            			try {
	            			String fromUri = pendingTrack.getUri();
	            			String sourceFolderName = playlist != null ? playlist.getFolder() : null;
	            			// With folder "music" and uri "a.mp3" the asset path becomes
	            			// "music/a.mp3"; a null or empty folder leaves the uri as it is.
	            			if (sourceFolderName != null && !"".equals(sourceFolderName)) {
	            				fromUri = sourceFolderName + "/" + fromUri;
	            			}
	            			extractTask.execute(new AssetFileDescriptor[]{getAssets().openFd(fromUri)});
	            		}
	            		catch (IOException e) {
	            			// openFd throws IOException when the asset cannot be opened; the fetch
	            			// state is cleared and an error poster is queued instead of starting a
	            			// task.
	            			e.printStackTrace();
	            		    // make sure pendingTrackItem is clear, because we won't get a task
	            		    trackInfoTask = null;
	            		    pendingTrackItem = null;
							if (null != uiHandler) {
								uiHandler.post(new Radio132519TrackInfoErrorPoster(this, pendingTrack));
							}
	            		}
            		}
            		else {
            			FileMetadataTask metadataTask = new FileMetadataTask(extractCallback);
            			trackInfoTask = metadataTask;
	            		metadataTask.execute(new String[]{pendingTrack.getUri()});
            		}
            	}
            }
        	else {
        		if (uiHandler != null) {
            		// A null item cannot be looked up, so an error runnable is posted and the
            		// event is reported to analytics.
            		uiHandler.post(new Radio132519NullItemPoster(this));
        		}
        	    Analytics.reportEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == ABOUT_DIALOG) {
			// The about dialog's analytics notice is refreshed every time the dialog is shown.
			AboutDialogs.updateAnalyticsNotice(dialog);
        }
    }
    
	/**
	 * True only for a non-null url that differs from lastHtml; a null lastHtml with any non-null
	 * url gives true.
	 */
	boolean hasNewHtml(String url) {
		return (url != null && !url.equals(lastHtml));
	}

	/**
	 * @see android.app.Activity#onSaveInstanceState(Bundle)
	 */
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The list state is also kept in the field, matching what onRestoreInstanceState would put
		// there.
		listState = getListView().onSaveInstanceState();

		outState.putParcelable("listState", listState);

		// Written only when a fetch is pending, so onCreate reads null and does not restart one
		// otherwise.
		if (pendingTrackItem != null) {
    		outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
    	outState.putString("LastBad7Html", lastHtml);
    	outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	// The scroll offset is written only while the dialog is showing; otherwise the key is
    	// absent and onCreate falls back to 0.
    	if (showingTrackInfo && trackInfoView != null) {
    		View scrollView = trackInfoView.findViewById(R.id.scrollview);
    		if (scrollView != null) {
    			trackInfoScrollY = scrollView.getScrollY();
    			outState.putInt("TrackInfoScrollY", trackInfoScrollY);
    		}
    	}
    	outState.putString("TrackInfoTitle", trackInfoTitle);
    	outState.putString("TrackInfoAlbum", trackInfoAlbum);
    	outState.putString("TrackInfoArtist", trackInfoArtist);
    	outState.putString("TrackInfoYear", trackInfoYear);
    	outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    	outState.putString("TrackInfoDescription", trackInfoDescription);
    	// The pending spinner request is saved under "StartProgressWhenActionReady".
    	outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
    	outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	outState.putString("StatusText", statusText);
	}

	/**
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
    @Override
    public Object onRetainNonConfigurationInstance() {
    	// Only records the flag; the superclass result is returned unchanged.
    	retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
    }

	/**
	 * @see android.app.Activity#onRestoreInstanceState(Bundle)
	 */
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		listState = savedInstanceState.getParcelable("listState");
    }
	
    /**
	 * @see android.app.Activity#onCreateContextMenu(ContextMenu, View, ContextMenuInfo)
	 */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	// For rows of a ListView the menu info is an AdapterContextMenuInfo carrying the row
    	// position.
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int listPosition = info.position + listOffset;
    	if (playlist != null) {
    		if (playlist.isValidIndex(listPosition)) {
    			AudioItem item = playlist.getItem(listPosition);
        		if (item != null) {
    				menu.setHeaderTitle(item.getTitle());
		    		// Each item's group id selects the action in onContextItemSelected, and its
		    		// item id carries the raw row position, to which onContextItemSelected adds
		    		// listOffset again.
		    		menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        		}
        		else {
    				menu.setHeaderTitle(R.string.audio_context_menu_title);
        		}
        		// Ringtone is offered only on devices that report a phone type, since
        		// setAsRingtone refuses that type otherwise.
        		if (ringtoneEnabled && hasPhoneService()) {
		    		menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
        		}
        		if (notificationEnabled) {
		    		menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
        		}
        		if (alarmEnabled) {
		    		menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
        		}
        		if (shareEnabled) {
		    		menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        		}
	    	}
    	}
    }

	/**
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the row position stored by onCreateContextMenu; -1 means the item did not
		// come from that menu and is left to the superclass.
		int feedIndex = item.getItemId();
		boolean ok;
    	if (feedIndex != -1) {
	    	
    		int listPosition = listOffset + feedIndex;
    		// Groups 1 to 4 and 6 come from onCreateContextMenu; 11 and 12 download with and
    		// without autoplay, 13 cancels a download, 14 and 15 play, 16 and 17 pause or stop, 18
    		// resets and 19 deletes the cached file.
    		switch (item.getGroupId()) {
	    	case 1:
				if (ringtoneEnabled) {
					setAsRingtone(listPosition, RingtoneManager.TYPE_RINGTONE);
				}
	    		break;
	    	case 2:
				if (notificationEnabled) {
					setAsRingtone(listPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
	    		break;
	    	case 3:
				if (alarmEnabled) {
					setAsRingtone(listPosition, RingtoneManager.TYPE_ALARM);
				}
	    		break;
	    	case 4:
				if (shareEnabled) {
		    		Intent shareIntent = null;
			    	if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listPosition);
						if (audioItem != null) {
							String stringToShare = buildNowPlayingText(audioItem);
							if (stringToShare.length() == 0) {
								stringToShare = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex));
							}
				    		shareIntent = new Intent(Intent.ACTION_SEND);
				    		shareIntent.setType("text/plain");
				    		shareIntent.putExtra(Intent.EXTRA_TEXT, stringToShare);
						}
						else {
					        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
			    	}
			    	else {
				        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
		    		if (shareIntent != null) {
			    		startActivity(shareIntent);
		    		}
	    		}
	    		break;
	    	case 6:
	    		if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listPosition);
					if (audioItem != null) {
						// Set before showDialog because onPrepareDialog for the progress dialog
						// reads it to start the fetch.
						pendingTrackItem = audioItem;
						showDialog(METADATA_PROGRESS_DIALOG);
					}
				}
	    		break;
	    	case 11:
	        	if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listPosition);
					if (audioItem != null) {
						// Only downloadable items that are not live streams are sent to the cache.
						if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								// The third argument matches the AUTOPLAY extra that the fallback
								// intent below carries.
								cacheService.download(audioItem.getUri(), false, true);
							}
							else {
					    		Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", 
				    				null, 
				    				getApplicationContext(), 
				    				AudioCacheService.class);
								intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
								startService(intent);
							}
				    		Analytics.logEvent("Radio", "Play", "Radio132519");
						}
					}
	        	}
	    		break;
	    	case 12:
	        	if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listPosition);
					if (audioItem != null) {
						if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, false);
							}
							else {
					    		Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", 
				    				null, 
				    				getApplicationContext(), 
				    				AudioCacheService.class);
								intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
	        	}
	    		break;
	    	case 13:
	        	if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(listPosition);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
	        	}
	    		break;
	    	case 14:
	    		playTrack(listPosition);
	    		Analytics.logEvent("Radio", "Play", "Radio132519");
	    		break;
	    	case 15:
	    		playTrack(listPosition);
	    		Analytics.logEvent("Radio", "Play", "Radio132519");
	    		break;
	    	case 16:
	    		if (audioService != null) {
	        		// Pause is sent only when the service runs this playlist and the long-pressed
	        		// row is its current track; autoplay is switched off first.
	        		if (playlist != null && playlist.matches(audioService.getPlaylist())
	        			&& playlist.isCurrentIndex(listPosition)) {
	        			audioService.updatePlaylist();
	        			audioService.setAutoPlay(false);
	            		Intent intent = new Intent(audioService.getPauseAction(), 
	        				null, 
	        				this, 
	        				audioService.getClass());
	            		startService(intent);
	        		}
	    		}
	    		break;
	    	case 17:
	    		if (audioService != null) {
	        		if (playlist != null && playlist.matches(audioService.getPlaylist())
	        			&& playlist.isCurrentIndex(listPosition)) {
	        			audioService.updatePlaylist();
	        			audioService.setAutoPlay(false);
	            		Intent intent = new Intent(audioService.getStopAction(), 
	        				null, 
	        				this, 
	        				audioService.getClass());
	            		startService(intent);
	        		}
	    		}
	    		break;
	    	case 18:
	    		if (audioService != null && playlist != null) {
	    			boolean listChanged;
					// When the row is the service's current track, the player is reset as well as
					// the cache order being set to 0; the adapter is refreshed only if something
					// changed.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listPosition)) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
						audioService.resetPlayer();
						if (cacheService != null) {
							cacheService.setOrder(playlist.getItemUri(listPosition), 0);
						}
						listChanged = true;
					}
					else if (cacheService != null) {
						cacheService.setOrder(playlist.getItemUri(listPosition), 0);
						listChanged = true;
					}
					else {
						listChanged = false;
					}
					if (listChanged) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
	    		}
	    		break;
	    	case 19:
	        	if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listPosition);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.delete(audioItem.getUri());
						}
						else {
							Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE", 
								null, 
								getApplicationContext(), 
								AudioCacheService.class);
							intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
	        	}
	    		break;
    		default:
    			return super.onContextItemSelected(item);
	    	}
    		// Every handled group reports true, even when its guards let nothing happen.
    		ok = true;
    	}
    	else {
    		ok = super.onContextItemSelected(item);
    	}
    	return ok;
    }

	/**
	 * @see android.app.Activity#onCreateOptionsMenu(Menu)
	 */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
    
    	// The share provider gets a history file name and an intent built now by buildShareIntent;
    	// the intent is set only when the menu is created.
    	if (shareMenuEnabled) {
        	MenuItem shareItem = menu.findItem(R.id.share);
        	if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
        	}
    	}
    	else {
        	menu.removeItem(R.id.share);
    	}
        
        ThemeHelper.inflateCommonMenu(inflater, menu);
        
        // Removing refresh also nulls refreshItem, so later spinner requests are only recorded.
        if (!needRefreshAction) {
			refreshItem = null;
        	menu.removeItem(R.id.refresh);
        }
        else {
    		refreshItem = menu.findItem(R.id.refresh);
    		// Applies a spinner request that arrived before the menu existed.
    		if (refreshInProgress) {
    			showRefreshSpinner();
    		}
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
	/**
	 * @see android.app.Activity#onPrepareOptionsMenu(Menu)
	 */
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {

    	return super.onPrepareOptionsMenu(menu);
    }

	/**
	 * @see android.app.Activity#onOptionsItemSelected(MenuItem)
	 */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Shuffle items leave ok false, so after changing the mode they still pass through
        // ThemeHelper.handleMenuItem and super.
        boolean ok = false;
        switch (item.getItemId()) {
        case R.id.goto_current_track:
        	ok = true;
    		if (playlist != null) {
    			AudioService platformService = audioService;
    		}
    		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;
            
        case R.id.shuffle_mode_on:
        	setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
            
        case R.id.shuffle_mode_off:
        	setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
            
        case R.id.repeat_mode_off:
        	// The repeat items act and report handled only when a playlist exists.
        	if (null != playlist) {
            	setRepeatMode(RepeatMode.OFF, null);
				ok = true;
        	}
            break;
            
        case R.id.repeat_mode_single:
        	if (null != playlist) {
            	setRepeatMode(RepeatMode.ONE_TRACK, null);
				ok = true;
        	}
            break;
            
        case R.id.repeat_mode_all:
        	if (null != playlist) {
            	setRepeatMode(RepeatMode.ALL_TRACKS, null);
				ok = true;
        	}
            break;
            
        case R.id.refresh:
        	ok = true;
			// Saving the scroll position first lets refreshListView return to it once the expanded
			// playlist is shown.
			saveListPosition();
			expandPlaylist();
	    	Analytics.logEvent("Radio", "Refresh", "Radio132519");
			Analytics.reportEvent("Radio", "Refresh", null);
            break;
            
        case R.id.stop:
        	ok = true;
        	if (audioService != null) {
        		Intent intent = new Intent(audioService.getStopAction(), 
    				null, 
    				this, 
    				audioService.getClass());
        		startService(intent);
        	}
            break;

        case R.id.share:
        	ok = true;
		    startActivity(buildShareIntent());
            break;

        }
        // The checks run in order and stop at the first that handles the item: this method, then
        // ThemeHelper, then the superclass.
        if (ok || ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item)) {
        	return true;
        }
    	else {
    		return false;
    	}
    }

	/**
	 * @see android.app.Activity#onActivityResult(int, int, Intent)
	 */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    }

	/**
	 * @see android.app.Activity#onBackPressed()
	 */
    @Override
    public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * @see android.app.Activity#onUserLeaveHint()
	 */
    @Override
	protected void onUserLeaveHint() {
    	final AudioService platformService = audioService;
	}

	/**
	 * @see android.app.Activity#onRestart()
	 */
    @Override
	protected void onRestart() {
		super.onRestart();
		// On returning to the screen, the manager's saved status decides the step: EXPANDED
		// expands again, SAVED loads the file with an 86,400,000 ms (24 hour) max age, and any
		// other status does nothing.
		if (playlistExpandable) {
			PlaylistStatus status = Radio132519_PlaylistManager.readSavedStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000); // 24 hours
			}
		}
	}
    
	/**
	 * @see android.app.Activity#onStart()
	 */
    @Override
	protected void onStart() {
		super.onStart();
		
		AdManager.onActivityStarted(this);
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);

		playerMode = PodcastPreferences.getPlayerType(this);

		// The START action and BIND_AUTO_CREATE make the bind create AudioService if it is not
		// running.
		if (!serviceBound && !bindPending) {
    		bindPending = true;
    		Intent intent = new Intent("com.mivorio.dev254572.app515672.audio.action.START", 
				null, 
				this, 
				AudioService.class);
    		intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
    		bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		
		// The audio service receiver listens for state, now playing text, position, track and
		// error broadcasts.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio132519AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, audioServiceReceiver, filter);
			}
		}

		// The ringtone receiver listens for the SetRingtoneService success and error broadcasts.
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Radio132519SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, setRingtoneReceiver, filter);
			}
		}

		// The playlist manager receiver listens for loaded, not loaded, saved, expanded and error
		// broadcasts.
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.Radio132519.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio132519.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio132519.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio132519.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio132519.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Radio132519PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, playlistManagerReceiver, filter);
			}
		}
		
		// On a first start audioService is still null here, so this changes nothing until the
		// service connection supplies it.
		updateNowPlaying();
		
		Analytics.startSession(this, "Radio");
    }
    
    /**
     * Holds the display rotation read at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// The saved list state is applied once and then cleared, so later resumes keep the user's
    	// current scroll.
    	if (null != listState) {
    		getListView().onRestoreInstanceState(listState);
    		listState = null;
    	}
        
        AdManager.onActivityResumed(this);
    }

	/**
	 * @see android.app.Activity#onPause()
	 */
    @Override
    protected void onPause() {
    	AdManager.onActivityPaused(this);
    	
    	super.onPause();

    	// Each pause stores the scroll position and the playlist's player state and current index
    	// in the activity's preferences.
    	saveListPosition();
    	retainingInstance = false;
    }

	/**
	 * @see android.app.Activity#onStop()
	 */
    @Override
	protected void onStop() {
		super.onStop();
		
		// Saves the playlist unless the manager is already saving it.
		if (playlistExpandable && !Radio132519_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}

		// Unbinds only when bound; resetting both flags lets the next onStart bind again.
		if (serviceBound) {
		    unbindService(audioConnection);
			serviceBound = false;
			bindPending = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Nulling trackTitleView makes the next updateNowPlaying write the title again, and
		// seekBar is dropped with it.
		trackTitleView = null;
		seekBar = null;
		// Removes the spinner and clears any pending request, so a stopped screen keeps no spinner
		// state.
		hideRefreshSpinner();
		
		AdManager.onActivityStopped(this);

		Analytics.endSession(this);
    }
	
	private ServiceConnection audioConnection = new Radio132519AudioServiceConnection(this);

	/**
	 * Hands the playlist to the manager through its static setCurrentPlaylist, then asks it to
	 * save to "Radio132519_playlist.json".
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio132519.PlaylistManager.action.SAVE", 
			null, 
			this, 
			Radio132519_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio132519_playlist.json");
		Radio132519_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	private ServiceConnection cacheConnection = new Radio132519CacheServiceConnection(this);

	/**
	 * Refreshes the controls only when the service is bound and runs this playlist; the title is
	 * rewritten only when trackTitleView is null, as it is after onStop or playTrack.
	 */
	final void updateNowPlaying() {
		if (audioService != null) {
	       	boolean isActive = isPlaylistPlaying();
			if (isActive) {
	        	if (audioService.hasCurrentTrack()) {
	        		if (trackTitleView == null) {
	        			setTrackTitle(audioService.getNowPlayingText());
	        		}
	        		int position = audioService.getPosition();
	        		// A position of -1 shows "0:00"; any other value is formatted by
	        		// TimeFormat.formatDuration.
	        		if (position != -1) {
	        			setTimeText(TimeFormat.formatDuration(position));
	        		}
	        		else {
	        			setTimeText("0:00");
	        		}
	        		boolean isPlaying = audioService.isPlaying();
	        		if (isPlaying && timeCurrentView != null) {
	        			// The updater is posted only when playing and the time view exists, so
	        			// paused playback does not tick.
	        			timeCurrentView.postDelayed(positionUpdater, 1000);
	        		}
	        	}
	        	else {
	        		setTimeText("0:00");
	        	}
	        	boolean isPlaying = audioService.isPlaying();
	        	// Buttons follow the service's playing state, filtered again by
	        	// updatePlayPauseButtons.
	        	updatePlayPauseButtons(isPlaying);
			}
		}
    }
    
    /**
     * Asks the manager to load "Radio132519_playlist.json", passing maxAgeMillis as
     * MAX_AGE_MILLISECS.
     */
    private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio132519.PlaylistManager.action.LOAD", 
				null, 
				this, 
				Radio132519_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio132519_playlist.json");
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
    }

    final void expandPlaylist() {
  		Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio132519.PlaylistManager.action.EXPAND", 
				null, 
				getApplicationContext(), 
				Radio132519_PlaylistManager.class);
        // Built without tracks; the manager receives the track resource ids through the extras
        // below, and the local variable shadows the field, which stays unchanged.
        Playlist playlist = new PlaylistExpander(this)
            .setPath("Radio132519/radio_playlist_515672_254572_132519")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();
        if (playlist != null) {
        	Radio132519_PlaylistManager.setCurrentPlaylist(playlist);
	        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", R.array.Radio132519_track_files);
	        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio132519_track_titles);
	        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio132519_track_descriptions);
	        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio132519_track_types);
	    	intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio132519_playlist.json");
	    	// SAVE_AFTER_EXPANDING is true, so the expanded result is written to the same file
	    	// name.
	    	intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	    	startService(intent);
	    	showRefreshSpinner();
	    }
	    else {
	        // When no playlist can be built the user is told and the list is redrawn with the
	        // existing playlist.
	        Toast.makeText(Radio132519.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListView(getListView());
	    }
    }

    /**
     * Creates the PlaylistAdapter on the first call and otherwise swaps in the current playlist,
     * then restores the saved scroll from "listIndex" and "listTop", which default to 0.
     */
    void refreshListView(ListView listView) {
		if (null != listView) {
			if (null == getListAdapter()) {
		       	PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio132519);
				setListAdapter(adapter);
			}
			else {
		        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		        if (null != adapter) {
			       	adapter.setPlaylist(playlist);
		        }
			}
			
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (null != prefs) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (pendingPlaybackSync && playlist != null && audioService != null) {
				boolean playlistActive = playlist.matches(audioService.getPlaylist());
				// && binds tighter than ||, so track 0 starts when the service is stopped, or when
				// it is paused and not running this playlist.
				if (audioService.isStopped() || audioService.isPaused() && !playlistActive) {
		    		playTrack(0);
				}
				pendingPlaybackSync = false;
			}
		}
	}

	/**
	 * Clears the fetch state before posting, so a new fetch can start even before the posted
	 * runnable runs.
	 */
	void postTrackInfo(AudioItem audioItem, TrackMetadata metadata) {
		trackInfoTask = null;
		pendingTrackItem = null;
		if (null != uiHandler) {
			uiHandler.post(new Radio132519TrackInfoPoster(this, audioItem, metadata));
		}
	}

	void setTrackInfo(AudioItem audioItem, TrackMetadata metadata) {
		// TrackMetadata.empty() is compared by reference, so only that exact instance takes the
		// plain-title branch.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// With item title "Station" and song "Tune" the title becomes "Station", two line
				// separators, then "Tune".
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = audioItem.getTitle();
			}
			// Status 0 shows the offline string and any other value the online one; listener
			// counts and bitrate follow on separate lines.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
				.toString();
		}
		else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are set to empty strings, which hides those sections in
		// onPrepareDialog.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * True only when the cache service is bound, the uri is non-empty, and the cache's local path
	 * for it exists as a file.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
			&& new File(cacheService.getLocalPath(uri)).exists();
	}

	// Hands the loaded playlist to the audio service, keeping its current track where possible
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds this exact playlist instance, the index search is
				// skipped and only the player state is copied.
				if (!servicePlaylist.isSameInstance(playlist)) {
					// A service playlist that neither is this instance nor matches the new one is
					// left in place, and the service is not touched.
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's own index is kept when its item is the one playing; otherwise
					// the playing item is looked up in the new playlist, first as an item and then
					// by uri, and -1 means not found.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOf(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's current index
					// as it was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Reached when the service has no playlist too; the new playlist is then handed over
			// without an index or state.
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

    /**
     * Applies the mode to the local playlist and the service's playlist, persists it as
     * "PLAYLIST_MODE", and shows the message only when it is non-empty; the menu handlers pass
     * null and get no toast.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
    	if (null != playlist) {
    		playlist.setPlaylistMode(playlistMode);
    	}
    	Playlist audioPlaylist = null;
    	if (null != audioService) {
    		audioPlaylist = audioService.getPlaylist();
    	}
    	if (null != audioPlaylist) {
    		audioPlaylist.setPlaylistMode(playlistMode);
    	}
    	final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
    	if (null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			if (null != editor) {
		        editor.putString("PLAYLIST_MODE", playlistMode.name());
		        editor.commit();
			}
    	}
		if (null != message && message.length() > 0) {
			showToast(message);
		}
    }
    
	/**
	 * If row 5 is the first visible and is scrolled 12 pixels above the top, this stores listIndex
	 * 5 and listTop -12, which setSelectionFromTop later restores; an empty list stores top 0.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			if (null != editor) {
		        editor.putInt("listIndex", listIndex);
		        editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
		        editor.commit();
			}
		}
	}

	/**
	 * With the refresh item present the spinner view is installed and the request cleared; without
	 * it the request is only recorded in refreshInProgress.
	 */
	private void showRefreshSpinner() {
		if (null != refreshItem) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else {
			refreshInProgress = true;
		}
	}
	
	final void hideRefreshSpinner() {
		if (null != refreshItem) {
	        refreshItem.setActionView(null);
		}
	    refreshInProgress = false;
	}

	/**
	 * Sets the mode on the service and the local playlist, then persists it as "REPEAT_MODE",
	 * which the repeat button in onClick reads to pick the next mode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
    	if (null != audioService) {
    		audioService.setRepeatMode(repeatMode);
    	}
    	if (null != playlist) {
    		playlist.setRepeatMode(repeatMode);
    	}
    	final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
    	if (null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			if (null != editor) {
		        editor.putString("REPEAT_MODE", repeatMode.name());
		        editor.commit();
			}
    	}
		if (null != message && message.length() > 0) {
			showToast(message);
		}
    }

	/**
	 * In onCreate the field is still null and the service is not yet bound, so a fresh screen
	 * starts in SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
    	PlaylistMode playlistMode = null;
    	// The mode is read from the playlist, then the service, and is SEQUENTIAL otherwise.
    	if (null == playlistMode) {
	    	if (null != playlist) {
	    		playlistMode = playlist.getPlaylistMode();
	    	}
	    	else if (null != audioService) {
	    		playlistMode = audioService.getPlaylistMode();
	    	}
	    	else {
	    		playlistMode = PlaylistMode.SEQUENTIAL;
	    	}
    	}
    	return playlistMode;
	}

	/**
	 * Requires the list adapter to be set, since the item is read from it; the PLAY intent carries
	 * the list position as TRACK_INDEX.
	 */
	void playTrack(int listPosition) {
    	if (null != playlist) {
    		playlist.setCurrentIndex(listPosition);
    	}
    	AudioItem parcelableItem = (AudioItem) getListAdapter().getItem(listPosition);
		if (null != parcelableItem && null != audioService) {
        	audioService.setPlaylist(playlist);
    		audioService.updatePlaylist();
            audioService.setAutoPlay(false);
    		Intent intent = new Intent(audioService.getPlayAction(), 
				null, 
				this, 
				audioService.getClass());
    		intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", listPosition);
    		startService(intent);
        	
        	// Nulling the cached title view makes updateNowPlaying write the new track's title.
        	trackTitleView = null;
            
    		// When not yet bound, the same PLAY intent is used to bind, and the controls update
    		// once the connection arrives.
    		if (!serviceBound) {
        		bindPending = true;
    			bindService(intent, audioConnection, BIND_AUTO_CREATE);
    		}
    		else {
    			updateNowPlaying();
    		}
    	}
    }

	/**
	 * True only when the service is bound and its playlist matches the one shown here.
	 */
	final boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}
	
	/**
	 * A playing service counts only when it runs this playlist; then play is hidden and pause
	 * shown, and otherwise the reverse.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		if (isPlaying) {
			isPlaying = isPlaylistPlaying();
		}
		if (playButton == null) {
        	playButton = (ImageButton) findViewById(R.id.play);
        }
    	if (playButton != null) {
    		if (isPlaying) {
    			playButton.setVisibility(View.GONE);
    		}
        	else {
    			playButton.setVisibility(View.VISIBLE);
        	}
    	}
		if (pauseButton == null) {
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        }
    	if (pauseButton != null) {
	    	if (isPlaying) {
	    		pauseButton.setVisibility(View.VISIBLE);
	    	}
	    	else {
	    		pauseButton.setVisibility(View.GONE);
	    	}
    	}
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * track is not a live stream, and either a phone exists or the type is not a ringtone; each
	 * failed check shows its own toast.
	 */
	private void setAsRingtone(int listPosition, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = 
					playlist.isValidIndex(listPosition) ? 
					playlist.getItem(listPosition) : 
						null;
				if (null != audioItem) {
					if (!audioItem.getTrackType().isLiveStream()) {
						if (hasPhoneService() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
						else {
					        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
					else {
				        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					}
				}
				else {
			        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
		        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
	        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	private boolean hasPhoneService() {
	    TelephonyManager telephonyManager = 
	        (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    // A missing telephony manager counts as having phone service; only PHONE_TYPE_NONE gives
	    // false.
	    return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Maps the three RingtoneManager types to labels and throws IllegalArgumentException for any
	 * other value.
	 */
	private String getTypeLabel(int ringtoneType) {
		String typeLabel = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeLabel = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeLabel = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeLabel = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeLabel;
	}

	/**
	 * Ignores null or empty messages; otherwise the shared toast is created on first use and its
	 * text replaced on later calls.
	 */
	private void showToast(String message) {
    	if (null != message && message.length() > 0) {
	        if (null == toast) {
	        	toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	        }
	        if (null != toast) {
		        toast.setText(message);
		        toast.show();
	        }
    	}
	}

	/**
	 * Stores the text even when the view cannot be found, so onSaveInstanceState still saves it.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (null == trackTitleView) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (null != trackTitleView) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Looks the view up once and caches it; the same view is where updateNowPlaying posts
	 * positionUpdater.
	 */
	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
	/**
	 * Appends the non-empty parts in brackets, so title "Song" with artist "A" and album "B" gives
	 * "Song (A, B)"; a link item also appends a space and its uri, and an empty title falls back
	 * to the uri or "". The result is wrapped in the listening_to string.
	 */
	private String buildNowPlayingText(final AudioItem audioItem) {
		String stringToShare = "";
		if (null != audioItem) {
			String trackName = audioItem.getTitle();
			int len = trackName == null ? 0 : trackName.length();
			if (trackName != null && len > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					trackName += " (";
					if (hasArtist) {
						trackName += artist;
						if (hasAlbum) {
							trackName += ", " + album;
						}
						if (hasYear) {
							trackName += ", " + year;
						}
					}
					else if (hasAlbum) {
						trackName += album;
						if (hasYear) {
							trackName += ", " + year;
						}
					}
					else if (hasYear) {
						trackName += year;
					}
					trackName += ")";
				}
				if (audioItem.isLink()) {
					if (trackName.length() > 0) {
						trackName += " ";
					}
					String link = audioItem.getUri();
					trackName += link;
				}
			}
			else {
				trackName = audioItem.getUri();
				if (trackName != null && trackName.length() > 0) {
					trackName = audioItem.getUri();
				}
				else {
					trackName = "";
				}
			}
			stringToShare = trackName;
		}
		return getString(R.string.listening_to, stringToShare);
	}

	/**
	 * Prefers the service's now playing text unless it equals no_track, adding the link uri for
	 * link items; otherwise the playlist's current item; and when the text is still empty, the
	 * theme name.
	 */
	private Intent buildShareIntent() {
	    Intent shareIntent = null;
		String stringToShare = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackName = audioService.getNowPlayingText();
			int n = trackName == null ? 0 : trackName.length();
			if (trackName != null && n > 0 
					&& !trackName.equals(getString(R.string.no_track))) {
				stringToShare = getString(R.string.listening_to, trackName);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isLink()) {
				if (stringToShare.length() > 0) {
					stringToShare += " ";
				}
				String link = item.getUri();
				stringToShare += link;
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem audioItem = playlist.getCurrentItem();
			String s = buildNowPlayingText(audioItem);
			stringToShare = s;
		}
		if (stringToShare.length() == 0) {
			stringToShare = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex));
		}
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, stringToShare);
	    return shareIntent;
	}
}
