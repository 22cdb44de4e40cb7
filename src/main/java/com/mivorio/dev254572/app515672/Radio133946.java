/*
 * Shows a radio playlist in a list, drives an AudioService through start intents plus a bound
 * connection, and fetches and displays per-track info in managed dialogs. In onCreate the playlist
 * is either built at once from resource arrays or, when expandable, requested from
 * Radio133946_PlaylistManager, whose broadcasts come back through a receiver registered in
 * onStart. onStart binds the service and registers three receivers; onStop unbinds, unregisters
 * them and saves an expandable playlist. Receivers, service connections, dialog listeners and
 * runnables are all constructed with this activity, and the package-private fields and methods are
 * within their reach. Track info goes from a context-menu choice into pendingItem, through dialog
 * 3 starting a metadata task, to showTrackInfo posting a ready runnable.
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

public class Radio133946 extends SherlockListActivity implements View.OnClickListener
{

	/**
	 * Receiver for the playlist manager's loaded, not-loaded, saved, expanded and error
	 * broadcasts. onStart creates and registers it, and onStop unregisters it and sets it back to
	 * null, so null means not registered.
	 */
	private Radio133946PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Static, so it is shared by every instance; onCreate asks it, with "gallery", whether the
     * action bar home button should act as up.
     */
    private static UpNavigation upNavigation = new UpNavigation();
    /**
     * Content view of dialog 2, inflated once in onCreateDialog; onPrepareDialog fills its
     * sections and onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private TrackInfoLoader trackInfoTask;
    /**
     * Set in onCreateOptionsMenu only while needRefreshAction is true, and null when the refresh
     * item has been removed; showRefreshProgress and hideRefreshProgress swap its action view.
     */
    private MenuItem refreshMenuItem;
    
    /**
     * Text for the track info dialog, written by setTrackInfo and restored from saved state;
     * onPrepareDialog hides any section whose string is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it to true
     * whenever the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Set by showRefreshProgress while the menu item does not exist yet, and acted on in
     * onCreateOptionsMenu; it is saved across recreation as "StartProgressWhenActionReady".
     */
    private boolean progressShowing; // If true then start showing the progress indicator when the action is available           
    /**
     * Computed from the track type and file arrays. It chooses between loading through the manager
     * and building the playlist inline, and gates saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    
    /**
     * Every use is null-checked, since onDestroy clears it and a click or menu action can arrive
     * before it is available.
     */
    AudioService audioService;
	private Radio133946AudioServiceReceiver audioServiceReceiver;
	boolean serviceRunning;
	/**
	 * When null, download and delete actions fall back to sending intents to AudioCacheService
	 * instead of calling it directly.
	 */
	AudioCacheService audioCacheService;
	private Radio133946SetRingtoneReceiver setRingtoneReceiver;
	
	/**
	 * Cleared by showTrackInfo and onDestroy, and saved as "GettingTrackInfo" so a fetch in
	 * progress survives recreation.
	 */
	AudioItem pendingItem; // Saves item we are getting track info for
	/**
	 * isNewTrack compares a stream URI against this value, and it is saved and restored under
	 * "LastBad7Html"; volatile makes a write from one thread visible to reads on another.
	 */
	volatile String lastHtml; // For caching Bad7 stuff
	/**
	 * Cancelled with interruption in onDestroy.
	 */
	TrackInfoTask pendingTask; // Saves task we are creating for track info so we can cancel if needed.
	
	/**
	 * When true, refreshListView starts track 0 if the service is idle, or stopped on a different
	 * playlist, and then clears the flag so this happens at most once per request.
	 */
	boolean needsRefresh;
	/**
	 * Theme id, -1 until onCreate fills it from ThemeHelper; the theme name derived from it is the
	 * share text of last resort.
	 */
	int startIndex = -1;
	/**
	 * Added to list positions to turn them into playlist indices. Nothing in this class assigns
	 * it, so it stays 0 and a position equals its index.
	 */
	private int listOffset;
    private ImageView backgroundImage;
	/**
	 * Set true in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean inConfigChange;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, applied once and then
	 * cleared.
	 */
	private Parcelable listState;
	/**
	 * The activity's own playlist; it is compared against the service's playlist with matches() to
	 * tell whether the service is playing this station.
	 */
	Playlist playlist;
	AudioCacheStore loadTask;
	
	/**
	 * Set to null in onStop.
	 */
	SeekBar seekBar;
	/**
	 * Found lazily by setTimeText; updateNowPlaying also uses it as the host for the delayed
	 * timeUpdater post.
	 */
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last title passed to setTrackTitle, kept even when the view is missing so
	 * onSaveInstanceState can store it.
	 */
	String statusText;
	/**
	 * Saved scroll offset of the track info dialog, reapplied by TrackInfoScrollRestorer.
	 */
	int trackInfoScrollY;
	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM; 
	/**
	 * A single Toast is reused, so a new message replaces the text of the current one instead of
	 * queuing another toast.
	 */
	private Toast toast = null;
	/**
	 * Saved across recreation; together with pendingItem it makes onCreate pass a max age of 0
	 * when loading the playlist.
	 */
	boolean showingTrackInfo;
	/**
	 * Display rotation read at the end of onCreate; it stays -1 when no display is returned.
	 */
	private int rotation = -1;

	/**
	 * serviceBound and serviceBinding together stop a second bind: onStart and playTrack bind only
	 * while the activity is not bound, and onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false; // True when in the process of binding to service
	
	/**
	 * Feature flags for the context menu: the ringtone, notification and alarm entries are added
	 * only when their flag is set, and of these flags only shareEnabled starts true.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * Chooses between attaching a ShareActionProvider to the share item and removing that item
	 * from the options menu.
	 */
	private boolean shareInMenu = false;

	boolean pendingFlag;
	
	/**
	 * Created when the activity is constructed, so it is tied to that thread's Looper, and
	 * runnables posted to it run on that thread.
	 */
	private final Handler handler = new Handler();
	
	private static boolean firstLaunch = true;
    /**
     * Builds the share text for an item: the title, then artist, album and year inside parentheses
     * joined by ", " with empty parts skipped, then the URI for link items. For example, title
     * "Song", artist "A", no album and year "1999" give "Song (A, 1999)". Without a title the URI
     * alone is used, or "" when there is none. The parameter hides the field of the same name.
     */
    private String describeItem(AudioItem pendingItem) 
	{
		String description = "";
		if (pendingItem != null)
		{
			description = pendingItem.getTitle();
			if (description != null && description.length() > 0)
			{
				String artist = pendingItem.getArtist();
				String album = pendingItem.getAlbum();
				String year = pendingItem.getYear();
				
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				
				if (hasArtist || hasAlbum || hasYear)
				{
					description += " (";
					if (hasArtist)
					{
						description += artist;
						if (hasAlbum)
						{
							description += ", " + album;
						}
						if (hasYear)
						{
							description += ", " + year;
						}
					}
					else if (hasAlbum)
					{
						description += album;
						if (hasYear)
						{
							description += ", " + year;
						}
					}
					else if (hasYear)
					{
						description += year;
					}
					description += ")";
				}
				// Reached only for titled items, so the URI follows the title after one space; an
				// untitled link item already got its URI in the else branch.
				if (pendingItem.isLink())
				{
					if (description.length() > 0) 
					{
						description += " ";
					}
					description += pendingItem.getUri();
				}
			}
			else
			{
				String fn = pendingItem.getUri();
				if (fn != null && fn.length() > 0)
				{
					description = pendingItem.getUri();
				}
				else
				{
					description = "";
				}
			}
		}
		// The listening_to resource is formatted with the description as its argument, even when
		// the description is empty or the item is null.
		description = getString(R.string.listening_to, description);
		return description;
	}
	
    /**
     * Asks the playlist manager service to load the saved JSON playlist; maxAgeMillis is forwarded
     * unchanged. startService returns at once, and playlistManagerReceiver listens for the loaded
     * and not-loaded broadcasts.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
		Intent i = new Intent("com.mivorio.dev254572.app515672.Radio133946.PlaylistManager.action.LOAD", null, this, Radio133946_PlaylistManager.class);
		i.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio133946_playlist.json");
		i.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(i);
    }
    
    /**
     * Shows the current playlist: the first call creates the adapter, and later calls hand the
     * existing adapter the new playlist. It then restores the scroll position saved by
     * savePlaybackState and, if requested, starts playback. A null list view does nothing.
     */
    void refreshListView(ListView lv)
    {
    	if (lv != null)
    	{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio133946));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
			// Per-activity preferences; the keys come from savePlaybackState, and the defaults of
			// 0 put the list at the top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Example: with needsRefresh set, an idle service starts track 0, a service stopped on
			// another station starts track 0, and a service playing another station is left alone.
			if (needsRefresh && playlist != null && audioService != null)
			{
				boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isStopped() && !playingThisPlaylist))
				{
	    			playTrack(0);
				}
				needsRefresh = false;
			}
    	}
	}
    
    /**
     * True for a non-null song that differs from lastHtml; while lastHtml is null, any non-null
     * song counts as new.
     */
    boolean isNewTrack(String song) 
    {
    	boolean result = song != null && !song.equals(lastHtml);
    	return result;
	}
    
    /**
     * Checks whether the file at the cache's local path for this URI exists; false without a cache
     * service or with an empty URI.
     */
    boolean isCachedFile(String uri)
    {
    	return audioCacheService != null && uri != null && uri.length() > 0
    			&& new File(audioCacheService.getLocalPath(uri)).exists();
    }
    
    /**
     * Clears the pending task and item first so the fetch counts as finished, then posts the ready
     * runnable; posting defers the dialog work to the handler's thread and past the current
     * callback.
     */
    void showTrackInfo(AudioItem item, TrackMetadata metadata)
    {
    	pendingTask = null;
    	pendingItem = null;
		if (handler != null)
		{
			handler.post(new Radio133946TrackInfoReadyRunnable(this, item, metadata));
		}
	}
    
    /**
     * Fills the track info strings. Metadata counts as absent when it is null or is the very
     * instance TrackMetadata.empty() returns, compared by identity. Artist, album and year are
     * always blanked, which hides those dialog sections.
     */
    void setTrackInfo(AudioItem item, TrackMetadata metadata)
    {
    	if (metadata != null && metadata != TrackMetadata.empty())
    	{
    		String lineSeparator = System.getProperty("line.separator");
    		// Example: item "Station" with song "Tune" gives "Station", two line separators, then
    		// "Tune".
    		if (metadata.getSongTitle().length() > 0)
    		{
    			trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
    		}
    		else
    		{
    			trackInfoTitle = item.getTitle();
    		}
    		// One line each: online or offline (any nonzero status counts as online), current and
    		// unique listeners, peak, maximum, and bitrate.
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
    	else
    	{
    		trackInfoTitle = item.getTitle();
    		trackInfoShoutcast = "";
    	}
    	trackInfoArtist = "";
    	trackInfoAlbum = "";
    	trackInfoYear = "";
    	trackInfoDescription = item.getDescription();
    }
    
    /**
     * Gives the service a newly loaded playlist without losing its place. If the service holds a
     * different instance that does not match the new list, it returns without touching the
     * service. Otherwise it carries the current index over, copies the player state and hands the
     * service the new list. When the service has no playlist, the new one is set directly.
     */
    void syncPlaylistWithService(Playlist newPlaylist)
    {
    	if (audioService != null && newPlaylist != null)
    	{
    		Playlist serviceList = audioService.getPlaylist();
    		if (serviceList != null)
    		{
    			if (!serviceList.isSameInstance(playlist))
    			{
    				if (!serviceList.matches(newPlaylist))
    				{
    					// The service keeps its own list here, for example while it plays a
    					// different station.
    					return;
    				}
    				// Carry the service's current track over to the new playlist
    				int index = serviceList.getCurrentIndex();
    				// The service's index is trusted only if it points at the item the service
    				// reports as current. Otherwise the new list is searched for that item, then
    				// for its URI, and -1 is left when neither is found.
    				if (index == -1 || !AudioItem.isSame(serviceList.getItem(index), audioService.getCurrentItem()))
    				{
    					AudioItem audioItem = audioService.getCurrentItem();
    					if (audioItem != null)
    					{
    						index = newPlaylist.indexOf(audioItem);
    						if (index == -1)
    						{
    							index = newPlaylist.indexOf(audioItem.getUri());
    						}
    					}
    					else
    					{
    						index = -1;
    					}
    				}
    				// An index of -1, or one past the new list's end, leaves the new playlist's
    				// current index unchanged.
    				if (newPlaylist.isValidIndex(index))
    				{
    					newPlaylist.setCurrentIndex(index);
    				}
    			}
    			// Runs for both the same and a different instance, as long as the service has a
    			// playlist.
    			newPlaylist.setPlayerState(audioService.getState());
    		}
    		audioService.setPlaylist(newPlaylist);
    		audioService.updatePlaylist();
    	}
    }
    
    /**
     * At most one of play and pause is visible: pause shows only while playing and the service's
     * playlist matches this one, and play shows in every other case. Buttons are looked up lazily
     * and skipped if absent.
     */
    void updatePlayPauseButtons(boolean isPlaying)
    {
		boolean playingThisPlaylist = isPlaying && isPlayingThisPlaylist();
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (playingThisPlaylist)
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
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (playingThisPlaylist)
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
     * Applies the mode to both the local and the service playlist, which may be different objects,
     * then stores its name as PLAYLIST_MODE. commit() writes synchronously. The toast is shown
     * only for non-empty text; menu callers pass null.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastText) 
    {
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
		}
		Playlist thisPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (thisPlaylist != null)
		{
			thisPlaylist.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null)
			{
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}
		if (toastText != null && toastText.length() > 0)
		{
			showToast(toastText);
		}
	}

	/**
	 * Same pattern for repeat. The stored REPEAT_MODE is what the repeat indicator click reads in
	 * order to cycle to the next mode.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) 
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null)
			{
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}
		if (toastText != null && toastText.length() > 0)
		{
			showToast(toastText);
		}
	}

	/**
	 * Precondition: a list adapter must already be set, since the item is taken from it. The
	 * service gets this playlist with autoplay off and a play intent carrying the index; the same
	 * intent is used to bind when not yet bound. serviceBinding is set first so onStart does not
	 * bind again.
	 */
	void playTrack(int index) 
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}
		
		AudioItem selectedItem = (AudioItem) getListAdapter().getItem(index);
		if (selectedItem != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setAutoPlay(false);
				Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				i.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", index);
				startService(i);
				trackTitleView = null; // We'll find it again once we get the now playing broadcast.
				if (!serviceBound)
				{
					serviceBinding = true;
					bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					updateNowPlaying();
				}
			}
		}
	}
    
	/**
	 * Does nothing for null or empty text; the first call creates the shared toast with empty text
	 * and later calls reuse it.
	 */
	private void showToast(String toastText)
	{
		if (toastText != null && toastText.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(Radio133946.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(toastText);
				toast.show();
			}
		}
	}

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException, so callers must pass one of those three.
     */
    private String ringtoneTypeName(int ringtoneType) 
	{
		String typeName = null;
		switch (ringtoneType)
		{
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	/**
	 * Checks in order: external storage mounted, a playlist, a valid item, not a live stream, and
	 * telephony for the ringtone type; each failure shows its own long toast. On success it starts
	 * SetRingtoneService with the item, folder and type, and the outcome returns through
	 * setRingtoneReceiver.
	 */
	private void setRingtoneType(int itemIndex, int ringtoneType) 
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (playlist != null)
			{
				// An out-of-range index gives null here, so it reaches the could-not-get-item
				// toast instead of calling getItem.
				AudioItem item = playlist.isValidIndex(itemIndex) ? playlist.getItem(itemIndex) : null;
				if (item != null)
				{
					if (item.getTrackType().isLiveStream())
					{
						Toast.makeText(Radio133946.this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(Radio133946.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent intent = new Intent(Radio133946.this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", item); 
						intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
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
			Toast.makeText(Radio133946.this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows the progress view now if the refresh item exists; otherwise progressShowing records a
	 * request that onCreateOptionsMenu fulfils. After a request is applied the flag is false, so
	 * it means pending, not visible.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressShowing = false;
		}
		else
		{
			progressShowing = true;
		}
	}
	
	/**
	 * Stores the first visible row and the pixel offset of its top edge so refreshListView can
	 * restore the exact scroll with setSelectionFromTop; an empty list stores top 0. When a
	 * playlist exists, its player state name and current index are stored too.
	 */
	private void savePlaybackState()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = v == null ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null)
			{
				ed.putInt("listIndex", listIndex);
				ed.putInt("listTop", listTop);
				if (playlist != null)
				{
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	/**
	 * Builds a placeholder playlist and registers it as the manager's current playlist before
	 * sending EXPAND with the resource array ids, the file name and save-after-expanding. Success
	 * shows refresh progress until the manager's broadcast; if the builder returns null, a toast
	 * is shown and the list is redrawn from the existing playlist.
	 */
	final void expandPlaylist()
	{
		Intent i = new Intent("com.mivorio.dev254572.app515672.Radio133946.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio133946_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist listInProgress = expander
		.setPath("Radio133946/radio_playlist_515672_254572_133946")
		.setExpandMode(ExpandMode.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwner(getClass().getName())
		.build();
		if (listInProgress != null)
		{
			Radio133946_PlaylistManager.setCurrentPlaylist(listInProgress);
			i.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", R.array.Radio133946_track_files);
			i.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio133946_track_titles);
			i.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio133946_track_descriptions);
			i.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio133946_track_types);
			
			i.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio133946_playlist.json");
			i.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListView(getListView());
		}
	}

	/**
	 * Reads the mode from the playlist, then from the service, and falls back to SEQUENTIAL when
	 * neither is available.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getPlaylistMode();
			}
			else
			{
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}
    /**
     * The manager's current playlist is set before the intent goes out, because the SAVE intent
     * carries only the file name and not the playlist.
     */
    final void savePlaylist()
    {
		Intent i = new Intent("com.mivorio.dev254572.app515672.Radio133946.PlaylistManager.action.SAVE", null, this, Radio133946_PlaylistManager.class);
		i.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio133946_playlist.json");
		Radio133946_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
    }
    
    /**
     * Stores statusText even when the view cannot be found, so saved state still has the title.
     */
    final void setTrackTitle(String title)
    {
		statusText = title;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);							
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}
    
    /**
     * False whenever either side is missing; otherwise it relies on Playlist.matches rather than
     * instance identity.
     */
    final boolean isPlayingThisPlaylist()
    {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}
    
	/**
	 * A null TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as no phone.
	 */
	private boolean hasTelephony() 
	{
		boolean hasTelephony = false;
		final TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		hasTelephony = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return hasTelephony;
	}
    
    ProgressIndicator progressHelper = new ProgressIndicator(new Radio133946ProgressIndicatorCallback(this));

    
    /**
     * Acts only while the service plays this playlist. The title is reloaded only when
     * trackTitleView is null, which playTrack and onStop arrange. A position of -1 shows "0:00",
     * and while playing, timeUpdater is posted for one second later. The buttons are updated last.
     */
    final void updateNowPlaying() 
    {
		if (audioService != null && isPlayingThisPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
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
						timeCurrentView.postDelayed(timeUpdater, 1000);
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
     * Unlike showRefreshProgress, this always clears the pending flag, even without a menu item.
     */
    final void hideRefreshProgress()
    {
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		progressShowing = false;
	}
    
	/**
	 * Picks share text in order: the service's now-playing text unless it equals the no_track
	 * string, plus the URI of a link item; else the playlist's current item through describeItem;
	 * else listening_to with the theme name when the text is still empty.
	 */
	private Intent createShareIntent() 
	{
		String postText = "";
		if (audioService != null && audioService.hasCurrentTrack())
		{
			String np = audioService.getNowPlayingText();
			/*
			 * Create a default message with the now playing text.
			 */
			if (np != null && np.length() > 0 && !np.equals(getString(R.string.no_track)))
			{
				postText = getString(R.string.listening_to, np);
			}
			/*
			 * Append the current item's URI when it is a link.
			 */
			AudioItem item = audioService.getCurrentItem();
			if (item != null)
			{
				if (item.isLink())
				{
					if (postText.length() > 0) 
					{
						postText += " ";
					}
					postText += item.getUri();
				}
			}
		}
		else
		{
			if (playlist != null)
			{
				if (playlist.getCurrentIndex() != -1)
				{
					postText = describeItem(playlist.getCurrentItem());
				}
			}
		}
		if (postText.length() == 0)
		{
			postText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, startIndex));
		}
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_TEXT, postText);
		return i;
	}

	/**
	 * Looks the view up lazily and silently skips the update when the layout has none.
	 */
	final void setTimeText(String time)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView) findViewById(R.id.time_current);							
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(time);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * AdManager is notified before super, which may finish the activity.
	 */
	@Override
	public void onBackPressed() 
	{
		AdManager.onActivitySaveInstanceState(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches the control buttons by view id. Play hands the service this playlist and requests
	 * the current index, or 0 without a playlist. Prev and next go to the service only when it
	 * plays this playlist; otherwise they move the local cursor and redraw the list.
	 */
	@Override
	public void onClick(View v) 
	{
		if (v != null)
		{
			switch (v.getId())
			{
			case R.id.play:
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					i.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					i.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
					startService(i);
					Analytics.trackEvent("Radio", "Play", "Radio133946");
				}
				break;
			case R.id.pause:
				if (audioService != null)
				{
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case R.id.stop:
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case R.id.prev:
				if (isPlayingThisPlaylist())
				{
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else
				{
					if (playlist != null)
					{
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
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
				break;
			case R.id.next:
				if (isPlayingThisPlaylist())
				{
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else
				{
					if (playlist != null)
					{
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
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
				break;
			case R.id.indicator_shuffle_box:
				// A toggle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box:
				// Cycles from the repeat mode last stored by setRepeatMode: off, one track, all
				// tracks.
				switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name())))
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
				}
				break;
			}
		}
	}

	/**
	 * The item id holds the adapter position set in onCreateContextMenu, and listOffset turns it
	 * into a playlist index. Each listed group is consumed even when its feature flag is off, so
	 * super sees only unknown groups or an id of -1.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) 
	{
		boolean consumed = false;
		int id = item.getItemId();
		if (id != -1)
		{
			int listIndex = id + listOffset;
			switch(item.getGroupId())
			{
			case 1:
				if (ringtoneEnabled)
				{
					setRingtoneType(listIndex, RingtoneManager.TYPE_RINGTONE);
				}
				consumed = true;
				break;
			case 2:
				if (notificationEnabled)
				{
					setRingtoneType(listIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				consumed = true;
				break;
			case 3:
				if (alarmEnabled)
				{
					setRingtoneType(listIndex, RingtoneManager.TYPE_ALARM);
				}
				consumed = true;
				break;
			case 4:
				if (shareEnabled)
				{
					Intent shareIntent = null;
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null)
						{
							String postText = describeItem(audioItem);
							if (postText.length() == 0)
							{
								postText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, startIndex));
							}
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, postText);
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
					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
				consumed = true;
				break;
			// Only records the item and shows dialog 3, whose onPrepareDialog starts the metadata
			// fetch.
			case 6: // Track info
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null)
					{
						if (audioItem.getTrackType().isLiveStream())
						{
							pendingItem = audioItem;
						}
						else
						{
							pendingItem = audioItem;
						}
						showDialog(3);
					}
				}
				consumed = true;
				break;
			// Downloads with autoplay requested; live streams and non-downloadable items are
			// ignored.
			case 11:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
					{
						if (audioCacheService != null)
						{
							audioCacheService.download(audioItem.getUri(), false, true);
						}
						else
						{
							Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
							startService(intent);
						}
						Analytics.trackEvent("Radio", "Play", "Radio133946");
					}
				}
				consumed = true;
				break;
			// Same as group 11 but without autoplay.
			case 12: // Download
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
					{
						if (audioCacheService != null)
						{
							audioCacheService.download(audioItem.getUri(), false, false);
						}
						else
						{
							Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				consumed = true;
				break;
			case 13: // Cancel download
				if (playlist != null && audioCacheService != null)
				{
					AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null)
					{
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				consumed = true;
				break;
			case 14:
				playTrack(listIndex);
				Analytics.trackEvent("Radio", "Play", "Radio133946");
				consumed = true;
				break;
			case 15:
				playTrack(listIndex);
				Analytics.trackEvent("Radio", "Play", "Radio133946");
				consumed = true;
				break;
			// Pauses only when the service plays this playlist and the chosen row is its current
			// track.
			case 16:
				if (audioService != null && playlist != null)
				{
					boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
					boolean inPlaylist = playingThisPlaylist && playlist.isCurrentIndex(listIndex);
					if (inPlaylist)
					{
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				consumed = true;
				break;
			case 17: // Stop
				if (audioService != null && playlist != null)
				{
					boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
					boolean inPlaylist = playingThisPlaylist && playlist.isCurrentIndex(listIndex);
					if (inPlaylist)
					{
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				consumed = true;
				break;
			// Moves the item to order 0 in the cache; if it is the current track, the player is
			// reset first. The list is redrawn only when a reorder actually happened.
			case 18: // Play next
				if (audioService != null && playlist != null)
				{
					boolean reordered = false;
					boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
					boolean inPlaylist = playingThisPlaylist && playlist.isCurrentIndex(listIndex);
					if (inPlaylist)
					{
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
						audioService.resetPlayer();
						if (audioCacheService != null)
						{
							audioCacheService.setOrder(playlist.getItemUri(listIndex), 0);
						}
						reordered = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setOrder(playlist.getItemUri(listIndex), 0);
						reordered = true;
					}
					if (reordered)
					{
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				consumed = true;
				break;
			case 19: // Delete
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null)
					{
						if (audioCacheService != null)
						{
							audioCacheService.delete(audioItem.getUri());
						}
						else
						{
							Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				consumed = true;
				break;
			}
		}
		if (!consumed)
		{
			consumed = super.onContextItemSelected(item);
		}
		return consumed;
	}
	
	/**
	 * Order matters: the layout and controls are inflated before the buttons are looked up, theme
	 * and list come next, saved state is restored before deciding how to get the playlist, and ads
	 * and theme are applied last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView tv = (TextView)inflated.findViewById(R.id.track_title);
				if (tv != null)
				{
					try
					{
						// If ColorParser rejects the value, the exception is swallowed and the
						// title keeps its layout color.
						tv.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}
		}
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null)
		{
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}
		
		Analytics.init(this);
		
		// Reads the theme only once per instance.
		if (startIndex == -1)
		{
			startIndex = ThemeHelper.getThemeId(this);
		}
		final ActionBar ab = getSupportActionBar();
		if (ab != null)
		{
			ThemeHelper.setupActionBar(ab, false, upNavigation.shouldUseHomeAsUp(this, "gallery"));
			ThemeHelper.applyTheme(this, ab, startIndex);
		}
		ListView lv = getListView();
		registerForContextMenu(lv);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio133946_background_image);
		}
		View view = findViewById(R.id.background_frosting);
		if (view != null)
		{
			view.setBackgroundColor(0x7f333333);
		}
		
		/*
		 * Restore track info, pending items, etc.
		 */
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			lastHtml = savedInstanceState.getString("LastBad7Html");

			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}	
		
		// If the manager is already loading or expanding, another request is not started and its
		// broadcast supplies the playlist.
		needsRefresh = false;
		if (!Radio133946_PlaylistManager.isLoadingOrExpanding(this)) // If we're not loading or expanding, then load or expand playlist.
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio133946_track_types, R.array.Radio133946_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// One day (86400000 ms) normally, and 0 while track info is showing or pending;
				// the value is forwarded as MAX_AGE_MILLISECS.
				long maxAgeMillis = !showingTrackInfo && pendingItem == null ? 86400000L : 0L;
				loadPlaylist(maxAgeMillis);
			}
			else
			{				
				// Non-expandable playlists are built here from the resource arrays and shown at
				// once, without the manager.
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setPath("Radio133946/radio_playlist_515672_254572_133946")
				.setTracks(this, R.array.Radio133946_track_files,
						R.array.Radio133946_track_titles,
						R.array.Radio133946_track_descriptions,
						R.array.Radio133946_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(this.getClass().getName())
				.build();
				refreshListView(lv);
			}
		}
		else
		{
			// With saved state the expandable and refresh flags were already restored, so they are
			// recomputed only on a fresh start.
			if (savedInstanceState == null) // If we've just opened the activity
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio133946_track_types, R.array.Radio133946_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio133946_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.contentLayout);
		AdManager.showBannerAd(this, ll);
		
		ThemeApplier.apply(this);
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null)
		{
			rotation = display.getRotation();
		}
		
	}

	/**
	 * Menu item ids are adapter positions, not playlist indices, because onContextItemSelected
	 * adds listOffset again. Nothing is added for an index outside the playlist, and the ringtone
	 * entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int listIndex = adapterMenuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(listIndex))
		{
			AudioItem item = playlist.getItem(listIndex);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony())
			{
				menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
			{
				menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
			{
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Managed dialogs are built once per id and reused; per-showing content is filled in
	 * onPrepareDialog. Id 0 is the about dialog, 2 track info and 3 the fetching progress.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog result = null;
		switch (id)
		{
		case 0:
			result = AboutDialogs.createAboutDialog(this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			result = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new Radio133946TrackInfoOkListener(this))
			.setOnCancelListener(new Radio133946TrackInfoCancelListener(this))
			.create();
			break;
		case 3:
		{
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Radio133946GettingTrackInfoCancelListener(this));
			result = progressDialog;
			break;
		}
		default:
			result = super.onCreateDialog(id);
		}
		return result;
	}

	/**
	 * The share provider is given an intent built now from the current track. The refresh item is
	 * kept only while needRefreshAction is true, and a progress request recorded earlier is
	 * applied once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareInMenu)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null)
				{
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		ThemeHelper.inflateCommonMenu(menuInflater, menu);
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressShowing)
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
	 * Cancels a metadata task in progress and drops the references to the service and the pending
	 * item, then clears the background drawables and drops the background image view.
	 */
	@Override
	protected void onDestroy()
	{
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService saveAudioService = audioService; 
		if (pendingTask != null)
		{
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A negative index is ignored; otherwise the track starts and super still receives the click.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		final int listIndex = position + listOffset;
		if (listIndex >= 0)
		{
			playTrack(listIndex);
			Analytics.trackEvent("Radio", "Play", "Radio133946");
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Refresh saves the scroll position before expanding so it can be restored when the new list
	 * arrives. The shuffle items report not consumed, so ThemeHelper and super also receive them;
	 * repeat items do the same when there is no playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean consumed = true;
		switch (item.getItemId())
		{
		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio133946");
			Analytics.logEvent("Radio", "Refresh", null);
			break;
		case R.id.share:
			startActivity(createShareIntent());
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			consumed = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			consumed = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
			}
			else
			{
				consumed = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			else
			{
				consumed = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			else
			{
				consumed = false;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null)
			{
				AudioService currentService = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		case R.id.stop:
			if (audioService != null)
			{
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;
		default:
			consumed = false;
			break;
		}
		if (!consumed)
		{
			// If the menu item wasn't consumed, try by the ThemeHelper
			consumed = ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	/**
	 * Saves the list position on every pause so refreshListView can restore it.
	 */
	@Override
	protected void onPause() 
	{
		AdManager.onActivityPaused(this);
		super.onPause();
		savePlaybackState();
		inConfigChange = false;
	}

	/**
	 * For dialog 2, each of the five sections shows its heading, divider and text only when its
	 * string is non-empty, and hides all three otherwise. For dialog 3, it starts the metadata
	 * fetch for pendingItem. Dialog 0 gets its analytics notice refreshed.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog d) 
	{
		super.onPrepareDialog(id, d);
		switch (id)
		{
		case 2:
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						titleView.setText(trackInfoTitle);
					}
					else
					{
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				// Artist
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null)
					{
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null)
					{
						artistView.setVisibility(View.GONE);
					}
				}
				
				// Album
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumView != null)
					{
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.GONE);
					}
					if (albumView != null)
					{
						albumView.setVisibility(View.GONE);
					}
				}
				
				// Year
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearView != null)
					{
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.GONE);
					}
					if (yearView != null)
					{
						yearView.setVisibility(View.GONE);
					}
				}
				
				// Shoutcast
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null)
					{
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastView != null)
					{
						shoutcastView.setVisibility(View.GONE);
					}
				}
				
				// Description
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null)
					{
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (sv != null)
						{
							// Posted so the saved scroll is applied after the current layout pass,
							// when the text has a size.
							sv.post(new TrackInfoScrollRestorer(this, sv));
						}
					}
				}
				else
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionView != null)
					{
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
			break;
		}
		// Streams fetch only when their URI differs from lastHtml, otherwise empty metadata is
		// shown at once. Assets go through MetadataExtractTask with an asset descriptor and other
		// files through FileMetadataTask. Each listener reports back to this activity.
		case 3:
			if (pendingItem != null)
			{
				AudioItem track2 = pendingItem;
				if (track2.getTrackType().isLiveStream()) // If this is a stream
				{
					String song = track2.getUri();
					if (isNewTrack(song))
					{
						pendingItem = track2;
						StreamMetadataListener listener = new StreamMetadataListener(this, track2);
						pendingTask = new MetadataFetchTask(listener);
						((MetadataFetchTask) pendingTask).execute(song);
					}
					else
					{
						showTrackInfo(track2, TrackMetadata.empty());
					}
				}
				else
				{
					pendingItem = track2;
					FileMetadataListener listener = new FileMetadataListener(this, track2);
					if (track2.isAsset())
					{
						pendingTask = new MetadataExtractTask(listener);
						try
						{
						    Context context = this;
						    String filename = track2.getUri();
						    // The playlist may still be loading; without it no folder is added.
						    String folder = playlist != null ? playlist.getFolder() : null;
						    // Example: folder "music" and URI "a.mp3" open "music/a.mp3"; a null
						    // or empty folder opens the URI as given.
						    if (folder != null && !"".equals(folder))
						    {
						    	filename = folder + "/" + filename;
						    } // Build the complete path.
						    ((MetadataExtractTask) pendingTask)
							.execute(
									context
									.getAssets()
									.openFd(
											filename));
						}
						catch (IOException e)
						{
							// A missing asset clears the pending state and posts the error
							// runnable, so the progress dialog is not left waiting.
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (handler != null)
							{
								handler.post(new Radio133946TrackInfoErrorRunnable(this, track2));
							}
						}
					}
					else
					{
						pendingTask = new FileMetadataTask(listener);
						((FileMetadataTask) pendingTask).execute(track2.getUri());
					}
				}
			}
			else
			{
				// No item to fetch: a runnable reports it and the case is logged to analytics.
				if (handler != null)
				{
					handler.post(new Radio133946MissingTrackInfoRunnable(this));
				}
				Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
			break;
		case 0:
			AboutDialogs.updateAnalyticsNotice(d);
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only for expandable playlists: a status of EXPANDED triggers another expand, SAVED reloads
	 * with a one-day max age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() 
	{
		super.onRestart();
		if (playlistExpandable)
		{
			AdManager.isEnabled();
			PlaylistStatus status = Radio133946_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * Only the list state is read here; everything else is restored in onCreate.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		listState = savedInstanceState.getParcelable("listState");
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

	/**
	 * Marks that the activity is being recreated for a configuration change; onPause resets the
	 * flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		inConfigChange = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Keys must match those read in onCreate. pendingItem is stored only when present, and the
	 * dialog scroll only while track info is showing and its scroll view exists.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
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
		outState.putBoolean("StartProgressWhenActionReady", progressShowing);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Binds with a START intent unless already bound or binding, and creates and registers each
	 * receiver only while its field is null, which onStop restores. updateNowPlaying runs last so
	 * an already connected service is reflected.
	 */
	@Override
	protected void onStart() 
	{
		super.onStart();
		AdManager.onActivityStarted(this);
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), startIndex);
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !serviceBinding)
		{
			serviceBinding = true;
			final Intent intent = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
	    	bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null)
		{
			IntentFilter audioServiceIntentFilter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
			audioServiceIntentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceIntentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
			audioServiceIntentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
			audioServiceIntentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
			audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio133946AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				AudioCacheService.registerLocalReceiver(this, audioServiceReceiver, audioServiceIntentFilter);
			}
		}
		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio133946SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				AudioCacheService.registerLocalReceiver(this, setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.Radio133946.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio133946.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio133946.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio133946.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio133946.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio133946PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				AudioCacheService.registerLocalReceiver(this, playlistManagerReceiver, filter);
			}
		}

		updateNowPlaying();
		
		Analytics.startSession(this, "Radio");
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. Then it
	 * unbinds, unregisters all three receivers and nulls them, so the next onStart recreates them.
	 * The cached views are dropped so they are looked up again.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		if (playlistExpandable && !Radio133946_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		if (serviceBound)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		AdManager.onActivityStopped(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() 
	{
		AudioService playerService = audioService;
	}

	/**
	 * Used for both bindService calls and for unbindService in onStop, so the same instance must
	 * be passed each time.
	 */
	private ServiceConnection audioServiceConnection = new Radio133946AudioServiceConnection(this);

	private ServiceConnection cacheServiceConnection = new Radio133946AudioCacheServiceConnection(this);

	/**
	 * Posted one second ahead by updateNowPlaying while the service is playing.
	 */
	Runnable timeUpdater = new Radio133946TimeUpdater(this);
	
}
