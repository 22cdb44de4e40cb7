/*
 * Shows a radio playlist as a list, controls playback through a bound AudioService, and asks
 * Radio133990_PlaylistManager to load, expand or save that playlist as a JSON file. onCreate
 * either builds the playlist straight from resource arrays or asks the manager for it. onStart
 * binds the audio service and registers receivers for player, ringtone and playlist-manager
 * broadcasts, and onStop undoes all of that, so the two must stay paired. Track info follows a
 * chain: a context-menu choice opens dialog 3, whose onPrepareDialog starts a metadata task, and
 * showTrackInfo hands the result back on the main thread. setTrackInfo fills the fields that
 * dialog 2 displays. Shuffle and repeat modes are stored in a shared preferences file, and the
 * list scroll position is stored in the activity's own preferences.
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

public class Radio133990 extends SherlockListActivity implements View.OnClickListener
{	private static final String currentPlaylistFilename = "Radio133990_playlist.json";
	
	private static boolean firstRun = true;
	
	/**
	 * Shared by every instance; onCreate asks it whether the action bar home button should act as
	 * Up.
	 */
	private static UpNavigation upNavigation = new UpNavigation();
	
	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private PlayerType playerMode = PlayerType.STREAM;
	/**
	 * Non-null only while registered; onStart registers it when null and onStop unregisters it and
	 * sets it back to null, so a second onStart never registers it twice.
	 */
	private Radio133990PlaylistManagerReceiver playlistManagerReceiver;

	// Track-related state
	private Radio133990CacheSyncTask pendingTask;

	/**
	 * Scroll offset of the track-info dialog's description; it is captured in onSaveInstanceState
	 * and restored into the ScrollView by RadioTrackInfoScroller.
	 */
	int trackInfoScrollY;
	/**
	 * These text fields are filled by setTrackInfo, displayed by onPrepareDialog case 2 and
	 * carried across recreation through the saved-instance Bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; onSaveInstanceState saves it, and onCreate treats a
	 * restored non-null value as a request to show track info again.
	 */
	AudioItem trackInfoItem;
	
	/**
	 * Metadata task that is currently running; onDestroy cancels it, and showTrackInfo clears it
	 * once a result arrives.
	 */
	TrackInfoTask trackInfoLoader;
	/**
	 * True while the track-info dialog is showing; it decides whether onPrepareDialog fills dialog
	 * 2 and whether the scroll position is saved.
	 */
	boolean showingTrackInfo;
	
	// Volatile so loading thread can see the value
	volatile String lastBadHtml;

	/**
	 * When set, bindListView starts track 0 once the playlist and service are both available, then
	 * clears it; onCreate always resets it to false.
	 */
	boolean pendingAutoPlay;
	
	/**
	 * Whether the track list needs expanding by the playlist manager; this decides whether onStop
	 * saves the playlist and whether onRestart reloads it.
	 */
	private boolean playlistExpandable;
	
	/**
	 * Null until the options menu is built, and also when the refresh item has been removed;
	 * showRefreshProgress defers its spinner in that case.
	 */
	private MenuItem refreshMenuItem;
	
	/**
	 * Content view of dialog 2; onPrepareDialog fills it, and onSaveInstanceState reads the scroll
	 * offset from it.
	 */
	private View trackInfoView;
	
	/**
	 * Added to a list-view position to give the playlist index, in row clicks and both
	 * context-menu callbacks.
	 */
	private int listOffset;
	/**
	 * -1 means not resolved yet; onCreate fills it from ThemeHelper only in that case.
	 */
	int themeId = -1;
	Playlist playlist;
	AudioCacheStore loaderTask;
	
	/**
	 * Looked up lazily by resetSeekBar and cleared in onStop, so it is found again after the view
	 * is restarted.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	/**
	 * Null forces the next setTrackTitle to look the view up again; updatePlaybackUi only rewrites
	 * the title while this is null, which playTrack and onStop arrange.
	 */
	private TextView trackTitleView;
	/**
	 * Its drawables are released in onDestroy.
	 */
	private ImageView backgroundImage;

	/**
	 * The three buttons are found lazily and reused; updatePlayPauseButtons switches Play and
	 * Pause between VISIBLE and GONE.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	/**
	 * Last title text set through setTrackTitle, kept even when the view is absent so
	 * onSaveInstanceState can store it.
	 */
	String statusText;
	
	/**
	 * Bound player service; null before the connection is made and after onDestroy, so callers
	 * test it before use.
	 */
	AudioService audioService;
	private Radio133990AudioServiceReceiver audioServiceReceiver;

	boolean mediaReady;
	/**
	 * When null, context-menu downloads and deletes fall back to start intents sent to
	 * AudioCacheService.
	 */
	AudioCacheService audioCacheService;
	
	private Radio133990SetRingtoneReceiver setRingtoneReceiver;
	
	boolean controlsVisible = false;
	/**
	 * Created on the thread that builds the activity; metadata results are posted through it so UI
	 * changes run there.
	 */
	private final Handler handler = new Handler();
	/**
	 * A single Toast reused by showToast, so a new message replaces the text of the previous one.
	 */
	private Toast statusToast = null;
	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;
	/**
	 * List-view state saved in onSaveInstanceState or onRestoreInstanceState; onResume applies it
	 * once and then drops it.
	 */
	private Parcelable listState;
	/**
	 * Remembers a refresh-progress request made before the refresh menu item existed;
	 * onCreateOptionsMenu replays it.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set for expandable
	 * playlists and restored after recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * True between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingInstance;
	
	// Service usage flags
	boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called, so onStart does not bind a second time before the
	 * connection reports in; onStop clears it along with serviceBound.
	 */
	private boolean bindRequested = false;
	
	// Context menu and share options
	private boolean ringtoneEnabled = false;
	/**
	 * These flags decide both which context-menu entries onCreateContextMenu adds and whether
	 * onContextItemSelected acts on them; with these values only Share, plus the always-added
	 * Track info, appear.
	 */
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action item entirely.
	 */
	private boolean shareMenuEnabled = false;
	
	/**
	 * Both connections receive this activity so they can set its service fields when binding
	 * completes.
	 */
	private ServiceConnection audioConnection = new RadioAudioConnection(this);
	private ServiceConnection cacheConnection = new RadioCacheConnection(this);
	
	/**
	 * Blinks the time display while buffering; resetProgressIndicator stops it and
	 * pauseProgressIndicator starts it.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new RadioProgressListener(this));
	
	/**
	 * Posted one second ahead by updatePlaybackUi while the player is playing, to refresh the
	 * displayed position.
	 */
	Runnable positionUpdater = new RadioPositionUpdater(this);
	
	/**
	 * Turns a RingtoneManager type into the label used in the setAsRingtone error toasts; any
	 * other type throws IllegalArgumentException.
	 */
	private String getTypeLabel(int type)
	{String label;
		switch (type)
		{case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw(new IllegalArgumentException("Invalid type: " + type));
		}
		return(label);
	}
	
	/**
	 * Stores the text before touching the view, so the status survives even when the title view is
	 * not in the layout.
	 */
	final void setTrackTitle(String text)
	{
		statusText = text;
		if (trackTitleView == null)
			{trackTitleView = (TextView) findViewById(R.id.track_title);
			}
		
		if (trackTitleView != null)
			{trackTitleView.setText(text);
			}
	}
	
	/**
	 * Looks up the time view only once and then reuses it; nothing happens if the layout lacks it.
	 */
	void setTimeText(String text)
	{
		if (timeCurrentView == null)
			{timeCurrentView = (TextView) findViewById(R.id.time_current);
			}
		
		if (timeCurrentView != null)
			{timeCurrentView.setText(text);
			}
	}
	
	/**
	 * Does nothing unless the service is bound and is playing a playlist that matches this
	 * activity's one, so another screen's playback leaves this UI alone.
	 */
	final void updatePlaybackUi()
	{
		if (audioService != null && isPlayingThisPlaylist())
			{if (audioService.hasCurrentTrack())
				{if (trackTitleView == null)
					{setTrackTitle(audioService.getNowPlayingText());
					}
				
				// Current position
				int seek = audioService.getPosition();
				// A position of -1 means the player cannot report one, so the clock shows 0:00
				// instead.
				if (seek != -1)
					{setTimeText(TimeFormat.formatDuration(seek));
					}
				else setTimeText("0:00");

				// Update the time if playing
				if (audioService.isPlaying() && timeCurrentView != null)
					{timeCurrentView.postDelayed(positionUpdater, 1000L);
					}
				}
			else
				{setTimeText("0:00");
				}
		
			// Runs whether or not the service has a current track, so the buttons stay in step
			// with the player state.
			updatePlayPauseButtons(audioService.isPlaying());
			}
	}

	void updatePlayPauseButtons(boolean isPlaying)
	{
		// Play is shown, not Pause, whenever the service is busy with some other playlist, even if
		// it is playing.
		isPlaying = isPlaying && isPlayingThisPlaylist();
		
		// Play button
		if (playButton == null)
			{playButton = (ImageButton) findViewById(R.id.play);
			}
		
		if (playButton != null)
			{if (isPlaying) playButton.setVisibility(View.GONE);
			else playButton.setVisibility(View.VISIBLE);
			}

		// Pause button
		if (pauseButton == null)
			{pauseButton = (ImageButton) findViewById(R.id.pause);
			}
		
		if (pauseButton != null)
			{if (isPlaying) pauseButton.setVisibility(View.VISIBLE);
			else pauseButton.setVisibility(View.GONE);	
			}
	}
	
	void resetProgressIndicator()
	{
		// Runs only when the clock view has already been found, because it has to make that view
		// visible again.
		if (progressIndicator != null && timeCurrentView != null)
			{progressIndicator.stopBlinking();
			
			// May have cancelled waiting for initial buffer, so ensure clock is back showing
			timeCurrentView.setVisibility(View.VISIBLE);
			}
	}
	
	void pauseProgressIndicator()
	{
		if (progressIndicator != null)
			{progressIndicator.startBlinking();
			}
	}
	
	/**
	 * Also resets the clock text, so the bar and the time agree at zero.
	 */
	void resetSeekBar()
	{
		if (seekBar == null)
			{seekBar = (SeekBar) findViewById(R.id.seekbar);
			}
		
		if (seekBar != null)
			{seekBar.setProgress(0);
			}
		
		setTimeText("0:00");
	}
		
	/**
	 * True for a non-null string that differs from lastBadHtml; onPrepareDialog passes a stream
	 * URI here so a URI already recorded as bad is not fetched again, and while lastBadHtml is
	 * null any non-null string counts as new.
	 */
	boolean isNewHtml(String html)
	{
		return(html != null && !html.equals(lastBadHtml));
	}
	
	/**
	 * Needs a bound cache service and a non-empty URI, then checks whether the file exists at the
	 * cache's local path for that URI.
	 */
	boolean isCached(String uri)
	{
		return(audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists());
	}
	
	/**
	 * Applies the mode to both the local playlist and the service's playlist, which may be
	 * separate objects, then saves the mode name under PLAYLIST_MODE so it outlives the activity.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message)
	{
		Playlist currentPlaylist;
		if (playlist != null)
			{playlist.setPlaylistMode(mode);
			}
		
		if (audioService != null)
			{currentPlaylist = audioService.getPlaylist();
			}
		else currentPlaylist = null;
		
		if (currentPlaylist != null)
			{currentPlaylist.setPlaylistMode(mode);
			}

		// Update preferences
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
			{SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
				{editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
				}
			}
		
		// Show message
		if (message != null && message.length() > 0)
			{showToast(message);
			}			
	}
	
	/**
	 * Unlike setPlaylistMode, the repeat mode goes to the service itself and to the local
	 * playlist, and is saved under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String message)
	{if (audioService != null)
		{audioService.setRepeatMode(mode);
		}
		
	if (playlist != null)
		{playlist.setRepeatMode(mode);
		}

	// Update preferences
	SharedPreferences preferences = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
	if (preferences != null)
		{SharedPreferences.Editor editor = preferences.edit();
		if (editor != null)
			{editor.putString("REPEAT_MODE", mode.name());
			editor.commit();
			}
		}
	
	// Show message
	if (message != null && message.length() > 0)
		{showToast(message);
		}			
}
	
	/**
	 * position is a playlist index; it becomes the local current index, the local playlist is
	 * handed to the service, and a play intent carrying TRACK_INDEX is sent.
	 */
	void playTrack(int position)
	{
		if (playlist != null)
			{playlist.setCurrentIndex(position);
			}
		
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		
		if (item != null && audioService != null)
			{audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			// Auto-play is turned off so that only the explicit play intent starts this track.
			audioService.setAutoPlay(false);
				
			Intent c = new Intent(audioService.getPlayAction(), null, Radio133990.this, audioService.getClass());
			c.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", position);
			
			this.startService(c);
	        
	        // Force display of new track title
	        trackTitleView = null;

			// When the service is not bound yet, it is bound with the same intent and the UI is
			// refreshed later through the connection; otherwise the UI is refreshed at once.
			if (!serviceBound)
				{bindRequested = true;
				bindService(c, audioConnection, Context.BIND_AUTO_CREATE);
				}
			
			// Either immediately visually reflect play (if already bound)
			// or after the binding and play is done
			else updatePlaybackUi();
			}
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON file; maxAge is in milliseconds, so
	 * 86400000 accepts a file up to 24 hours old.
	 */
	private void loadPlaylist(long maxAge)
	{Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio133990.PlaylistManager.action.LOAD", null, this, Radio133990_PlaylistManager.class);
	intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", currentPlaylistFilename);
	intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
	startService(intent);
	}
	
	/**
	 * Creates the adapter the first time and swaps the playlist into it afterwards, then scrolls
	 * back to the row and pixel offset stored by savePlaybackState.
	 */
	void bindListView(ListView listView)
	{if (listView != null)
		{if (getListAdapter() == null)
			{setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio133990));
			}
		else
			{PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null) adapter.setPlaylist(playlist);
			}
		
		// Restore list position
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null)
			{int index = preferences.getInt("listIndex", 0);
			int top = preferences.getInt("listTop", 0);
			getListView().setSelectionFromTop(index, top);
			}
		
		// Because && binds tighter than ||, this plays track 0 when the player is idle, or when it
		// is stopped on a different playlist; a stopped player already holding this list is left
		// alone.
		if (pendingAutoPlay && playlist != null && audioService != null)
			{boolean playingThisList = playlist.matches(audioService.getPlaylist());
			if (audioService.isIdle() || audioService.isStopped() && !playingThisList)
				{playTrack(0);
				}
			pendingAutoPlay = false;
			}
		}
	}
	
	/**
	 * Clears the loader and item first, so onSaveInstanceState stops saving a pending fetch, then
	 * applies the result through the handler on the main thread.
	 */
	void showTrackInfo(AudioItem item, TrackMetadata metadata)
	{trackInfoLoader = null;
	trackInfoItem = null;
	if (handler != null)
		{handler.post(new RadioTrackInfoRunnable(this, item, metadata));
		}
	}
	
	/**
	 * An empty result is recognised by identity with TrackMetadata.empty(), not by content.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata metadata)
	{if (metadata != null && metadata != TrackMetadata.empty())
		{String separator = System.getProperty("line.separator");
		// With a song title the result reads as the item title, a blank line, then the song, for
		// example "Station", separator, separator, "Song".
		if (metadata.getSongTitle().length() > 0)
			{trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			}
		else trackInfoTitle = item.getTitle();
		
		// Builds five lines: online or offline status (any non-zero status counts as online),
		// current and unique listeners, peak, maximum and bitrate.
		trackInfoShoutcast = new StringBuilder()
			.append(metadata.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
			.append(separator)
			.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
			.append(separator)
			.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
			.append(separator)
			.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
			.append(separator)
			.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
			.toString();
		}
	else
		{trackInfoTitle = item.getTitle();
		trackInfoShoutcast = "";
		}
	
	// Radio entries never fill artist, album or year, so onPrepareDialog hides those three
	// sections.
	trackInfoArtist = "";
	trackInfoAlbum = "";
	trackInfoYear = "";
	trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Hands newPlaylist to the service, but only when the service has no playlist, already holds
	 * this activity's own instance, or holds a playlist that matches newPlaylist; otherwise the
	 * service is left untouched.
	 */
	void bindPlaylistToService(Playlist newPlaylist)
	{if (audioService != null && newPlaylist != null)
		{Playlist oldPlaylist = audioService.getPlaylist();
		if (oldPlaylist != null)
			{
			if (!oldPlaylist.isSameInstance(playlist))
				{if (!oldPlaylist.matches(newPlaylist))
					{return;
					}
				
				// Keep the playing track selected in the updated playlist
				int playingIndex = oldPlaylist.getCurrentIndex();
				if (playingIndex == -1
						|| !AudioItem.isSame(oldPlaylist.getItem(playingIndex), audioService.getCurrentItem()))
					{AudioItem audioItem = audioService.getCurrentItem();
					if (audioItem != null)
						{playingIndex = newPlaylist.indexOf(audioItem);
						if (playingIndex == -1)
							{playingIndex = newPlaylist.indexOf(audioItem.getUri());
							}
						}
					else playingIndex = -1;
					}
				
				// An index of -1 or one outside the list leaves newPlaylist's own current index as
				// it was.
				if (newPlaylist.isValidIndex(playingIndex))
					{newPlaylist.setCurrentIndex(playingIndex);
					}
				}
			
			// The player state is copied whenever the service already had a playlist, so the list
			// can show what the player is doing.
			newPlaylist.setPlayerState(audioService.getState());
			}
		
		audioService.setPlaylist(newPlaylist);
		audioService.updatePlaylist();
		}
	}
	
	/**
	 * Share text is chosen in order: the service's now-playing text (unless it is the no-track
	 * string) followed by the URI for link items, then a description of the local current item,
	 * then a message naming the theme.
	 */
	private Intent buildShareIntent()
	{String subject = "";
	if (audioService != null && audioService.hasCurrentTrack())
		{String trackName = audioService.getNowPlayingText();
		if (trackName != null
				&& trackName.length() > 0
				&& !trackName.equals(getString(R.string.no_track)))
			{subject = getString(R.string.listening_to, trackName);
			}
		
		AudioItem item = audioService.getCurrentItem();
		if (item != null && item.isLink())
			{if (subject.length() > 0) subject += " ";
			subject += item.getUri();
			}
		}
	else
		{if (playlist != null && playlist.getCurrentIndex() != -1)
			{subject = describeTrack(playlist.getCurrentItem());
			}
		}
	
	if (subject.length() == 0)
		{subject = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
		}

	Intent intent = new Intent(Intent.ACTION_SEND);
	intent.setType("text/plain");
	intent.putExtra(Intent.EXTRA_TEXT, subject);
	
	return(intent);
	}
	
	/**
	 * Empty or null messages are ignored; otherwise the single reused Toast shows the new text.
	 */
	private void showToast(String message)
	{if (message != null && message.length() > 0)
		{if (statusToast == null)
			{statusToast = Toast.makeText(Radio133990.this, "", Toast.LENGTH_SHORT);
			}
		
		if (statusToast != null)
			{statusToast.setText(message);
			statusToast.show();
			}
		}
	}
	
	/**
	 * Format is "title (artist, year, album)" with missing parts and commas dropped, followed by
	 * the URI when sharing is allowed. An untitled item falls back to its URI, or to an empty
	 * name.
	 */
	private String describeTrack(AudioItem item)
	{String trackName = "";
	if (item != null)
		{trackName = item.getTitle();
		if (trackName == null || trackName.length() <= 0)
			{trackName = item.getUri();
			if (trackName != null && trackName.length() > 0)
				{trackName = item.getUri();
				}
			else trackName = "";
			}
		else
			{String artist = item.getArtist();
			String year = item.getYear();
			String album = item.getAlbum();
			
			boolean haveArtist = artist != null && artist.length() > 0;
			boolean haveYear = year != null && year.length() > 0;
			boolean haveSource = album != null && album.length() > 0;

			// For example, title "Song", no artist, year "1999" and album "Live" gives "Song
			// (1999, Live)"; with nothing but a title the parentheses are left out.
			if (haveArtist || haveYear || haveSource)
				{String details = trackName + " (";
				if (haveArtist)
					{details += artist;
					if (haveYear)
						{details += ", " + year;
						}
					if (haveSource)
						{details += ", " + album;
						}
					}
				else if (haveYear)
					{details += year;
					if (haveSource)
						{details += ", " + album;
						}
					}
				else if (haveSource)
					{details += album;
					}
				details += ")";
				trackName = details;
				}
			
			if (item.isLink())
				{if (trackName.length() > 0) trackName += " ";
				trackName += item.getUri();
				}
			}
		}
		
	// The result is always wrapped in the listening_to string.
	return(getString(R.string.listening_to, trackName));
	}
    
    /**
     * Builds an unexpanded playlist from the asset path and publishes it as the manager's current
     * playlist before sending EXPAND, because the intent carries only resource ids and the file
     * name.
     */
    final void expandPlaylist()
	{Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio133990.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio133990_PlaylistManager.class);
	
	Playlist unexpandedPlaylist = new PlaylistExpander(this)
		.setPath("Radio133990/radio_playlist_515672_254572_133990")
		.setExpandMode(ExpandMode.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwner(getClass().getName())
		.build();
	
	if (unexpandedPlaylist != null)
		{Radio133990_PlaylistManager.setCurrentPlaylist(unexpandedPlaylist);
		
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", R.array.Radio133990_track_files);
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio133990_track_titles);
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio133990_track_descriptions);
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio133990_track_types);
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", currentPlaylistFilename);
		// Asks the manager to write the expanded result to the same JSON file that loadPlaylist
		// reads.
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		
		startService(intent);
		
		// The spinner stays up until hideRefreshProgress runs.
		showRefreshProgress();
		}
	else
		{Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
		bindListView(getListView());
		}
	}
    
    /**
     * Uses the local playlist's mode, else the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode()
	{PlaylistMode mode = null;
	if (mode == null)
		{if (playlist != null)
			{mode = playlist.getPlaylistMode();
			}
		else if (audioService != null)
			{mode = audioService.getPlaylistMode();
			}
		else mode = PlaylistMode.SEQUENTIAL;
		}
	return(mode);
	}
    
    /**
     * Saves the first visible row and its pixel offset, which bindListView uses later, and also
     * the player state and current index when a playlist exists.
     */
    private void savePlaybackState()
	{int firstVisiblePosition = getListView().getFirstVisiblePosition();
	View firstChild = getListView().getChildAt(0);
	int top = firstChild == null ? 0 : firstChild.getTop();
	
	SharedPreferences preferences = getPreferences(MODE_PRIVATE);
	if (preferences != null)
		{SharedPreferences.Editor editor = preferences.edit();
		if (editor != null)
			{editor.putInt("listIndex", firstVisiblePosition);
			editor.putInt("listTop", top);
			if (playlist != null)
				{editor.putString("playerState", playlist.getPlayerState().name());
				editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
			editor.commit();
			}
		}
	}
    
    /**
     * Matching is decided by Playlist.matches, so an equivalent playlist object held by the
     * service also counts.
     */
    final boolean isPlayingThisPlaylist()
	{return(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}
    
    /**
     * If the refresh item does not exist yet, only the request is recorded, and
     * onCreateOptionsMenu shows the spinner once the item is there.
     */
    private void showRefreshProgress()
	{if (refreshMenuItem != null)
		{refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
		startProgressWhenReady = false;
		}
	else startProgressWhenReady = true;
	}
    
    final void hideRefreshProgress()
	{if (refreshMenuItem != null)
		{refreshMenuItem.setActionView(null);
		}
	startProgressWhenReady = false;
	}
    
    /**
     * The playlist to save is handed over through a static setter, since the SAVE intent carries
     * only the file name.
     */
    final void savePlaylist()
	{Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio133990.PlaylistManager.action.SAVE", null, this, Radio133990_PlaylistManager.class);
	intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", currentPlaylistFilename);
	Radio133990_PlaylistManager.setCurrentPlaylist(playlist);
	startService(intent);
	}
    
    //---------------------------------------------------------------
    // Set media as ringtone/alarm/notification
    
    private void setAsRingtone(int index, int type)
	{
    	// Checks run in order: external storage is mounted, a playlist exists, the index is valid,
    	// the item is not a live stream, and a ringtone request needs telephony. Each failure
    	// shows its own toast.
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
	    	{if (playlist != null)
	    		{AudioItem audioItem;
	    		if (playlist.isValidIndex(index))
		    		{audioItem = playlist.getItem(index);
		    		}
	    		else audioItem = null;
		    		
	    		if (audioItem != null)
		    		{// Live streams can't be set
		    		if (audioItem.getTrackType().isLiveStream())
			    		{Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
			    		}
		    		// Disallow if ringtone requested and not a phone
		    		else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
			    		{Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			    		}
		    		else
			    		{
		    			// SetRingtoneService receives the item, the playlist folder and the type,
		    			// and replies through the broadcasts that setRingtoneReceiver listens for.
		    			Intent intent = new Intent(this, SetRingtoneService.class);
			    		intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", audioItem);
			    		intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			    		intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", type);
		    			
			    		this.startService(intent);
			    		}
		    		}
	    		else
		    		{Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		    		}
	    		}
	    	else
		    	{Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
	    	}
    	else
	    	{Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
	    	}
    	}
    
    /**
     * A device counts as having telephony unless its phone type is PHONE_TYPE_NONE; if no
     * TelephonyManager is available, telephony is assumed.
     */
    private boolean hasTelephony()
    {// Determine if have usable telephony
	boolean isWifi = false;
	TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
	if (tel != null)
		{isWifi = tel.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
		}
	
	return(!isWifi);
    }
    
	//---------------------------------------------------------------
    // System/Activity callbacks
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {super.onCreate(savedInstanceState);
    // The radio controls are inflated into a ViewStub in this layout, so they must exist before
    // the button lookups below.
    setContentView(R.layout.audio_list);

	// Inflate the radio controls into the stub
	ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
	if (controls != null)
		{controls.setLayoutResource(R.layout.radio_controls);
		
		// NO_ID lets the inflated view keep the id from its own layout, so lookups such as
		// R.id.track_title still work.
		controls.setInflatedId(-1);
		
		View view = controls.inflate();
		if (view == null)
			{// If no controls, set the stub view to nothing
	    	controls.setVisibility(View.GONE);
			}
		else
			{// Set title color
			TextView log = (TextView) view.findViewById(R.id.track_title);
			// If the colour cannot be parsed, the default text colour stays in place.
			if (log != null)
				{try{log.setTextColor(ColorParser.parseColor("#bebebe"));
					}catch(IllegalArgumentException e){}
				}	
			}
		}
	
    // Playback controls
    if (playButton == null)
    	{playButton = (ImageButton) findViewById(R.id.play);
    	}
    
    if (playButton != null)
    	{playButton.setOnClickListener(this);
    	}
    
    if (pauseButton == null)
    	{pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
    
    if (pauseButton != null)
    	{pauseButton.setOnClickListener(this);
    	}
    
    if (stopButton == null)
    	{stopButton = (ImageButton) findViewById(R.id.stop);
    	}
    
    if (stopButton != null)
    	{stopButton.setOnClickListener(this);
    	}
    	
    Analytics.init(this);
    
  		// The theme is resolved once and reused by onStart and the share fallback text.
  		if (themeId == -1) themeId = ThemeHelper.getThemeId(this);
  		ActionBar supportActionBar = getSupportActionBar();
  		if (supportActionBar != null)
  			{ThemeHelper.setupActionBar(supportActionBar, false, upNavigation.shouldUseHomeAsUp(this, "gallery"));        
  			ThemeHelper.applyTheme(this, supportActionBar, themeId);
  			}

    ListView listView = getListView();
    registerForContextMenu(listView);
    
  backgroundImage = (ImageView) findViewById(R.id.background_image);
  if (backgroundImage != null)
  	{ImageLoader.loadImage(backgroundImage, this.getResources(), R.drawable.radio133990_background_image);
  	}
  
  View frosting = findViewById(R.id.background_frosting);
  // A dark grey overlay at roughly half opacity (alpha 0x7f) is laid over the background image.
  if (frosting != null)
  	{frosting.setBackgroundColor(0x7f333333);
  	}
  
    boolean getTrackInfo;
    // Restores the track-info text, the status text and the menu-progress flags saved by
    // onSaveInstanceState.
    if (savedInstanceState != null)
    	{showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
    	  		    	
    	// Re-get current track info
    	lastBadHtml = savedInstanceState.getString("LastBad7Html");
    	
    	
    	trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
    	// Track info is wanted again if a fetch was in progress or the dialog was showing.
    	getTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
    	
    	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
    	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
    	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
    	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
    	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
    	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

    	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

    	statusText = savedInstanceState.getString("StatusText");
    	
    	if (statusText != null)
	    	{setTrackTitle(statusText);
	    	}
    	
    	startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
    	
    	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
    	
    	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    	}
    else getTrackInfo = false;

    pendingAutoPlay = false;
    
    // While the manager is still working from an earlier launch, no new request is sent. A fresh
    // start only works out whether the list is expandable, and the spinner is shown if expansion
    // is running.
    if (Radio133990_PlaylistManager.isLoading(this))
	    {if (savedInstanceState == null)
	    	{needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio133990_track_types, R.array.Radio133990_track_files);
	    	}
	    
	    if (Radio133990_PlaylistManager.isExpanding(this))
	    	{showRefreshProgress();
	    	}
	    }
    else
	    {playlistExpandable = Playlist.isExpandable(this, R.array.Radio133990_track_types, R.array.Radio133990_track_files);
	    // A list that needs no expansion is built directly from the resource arrays and bound at
	    // once, with no call to the manager.
	    if (!playlistExpandable)
			{
	    	// Bypass expansion, use resource as raw playlist
			playlist = new PlaylistExpander(this)
				.setPath("Radio133990/radio_playlist_515672_254572_133990")
				.setTracks(this,
						R.array.Radio133990_track_files,
						R.array.Radio133990_track_titles,
						R.array.Radio133990_track_descriptions,
						R.array.Radio133990_track_types)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
		    	.build();
	    		
	    	bindListView(listView);
			}
	    else
	    	{needRefreshAction = true;
	    	
	    	// Only accept a cached playlist up to a day old unless track info is being shown
	    	loadPlaylist(!showingTrackInfo && !getTrackInfo ? 86400000L : 0L);
			}
	    }
    
    // Allow volume control via hard buttons
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		  
		AdManager.showBannerAd(this, (LinearLayout) findViewById(R.id.contentLayout));

		ThemeApplier.apply(this);

		// The current rotation is kept in lastRotation.
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		    {lastRotation = display.getRotation();
		    }
	}

	/**
	 * Play sends the local playlist and its current index (0 with no playlist) to the service;
	 * Pause and Stop only send the matching action intents.
	 */
	@Override
	public void onClick(View v)
	{if (v != null)
		{final int id = v.getId();
		
		if (id == R.id.play)
			{if (audioService != null)
				{audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
					
				Intent c = new Intent(audioService.getPlayAction(), null, Radio133990.this, audioService.getClass());
				
				c.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				c.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
				
				startService(c);
				
				Analytics.trackEvent("Radio", "Play", "Radio133990");
				}
			}
		else if (id == R.id.pause)
			{if (audioService != null)
				{Intent c = new Intent(audioService.getPauseAction(), null, Radio133990.this, audioService.getClass());
				startService(c);
				}
			}
		else if (id == R.id.stop)
			{if (audioService != null)
				{Intent c = new Intent(audioService.getStopAction(), null, Radio133990.this, audioService.getClass());
				startService(c);
				}
			}
		
		// Move to next, prev
		else if (id == R.id.prev)
			{if (isPlayingThisPlaylist())
				{Intent prevIntent = new Intent(audioService.getPreviousAction(), null, Radio133990.this, audioService.getClass());
				startService(prevIntent);
				}
			else if (playlist != null)
				{playlist.moveToPrevious();

				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
				}
			else
				{Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		
		else if (id == R.id.next)
			{if (isPlayingThisPlaylist())
				{Intent nextIntent = new Intent(audioService.getNextAction(), null, Radio133990.this, audioService.getClass());
				startService(nextIntent);
				}
			else if (playlist != null)
				{playlist.moveToNext(AdvanceMode.MANUAL);

				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
				}
			else
				{Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		
		else if (id == R.id.indicator_shuffle_box)
			{if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				{setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
			else setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		
		else if (id == R.id.indicator_repeat_box)
			{RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE)
					.getString("REPEAT_MODE", RepeatMode.OFF.name()));
			switch (repeatMode)
				{case OFF:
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed()
	{
	super.onBackPressed();
	}

	/**
	 * Menu item ids hold the list position, so listOffset is added to get the playlist index; the
	 * group id picks the action, and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{final int id = item.getItemId();
	boolean success;
	if (id != -1)
		{final int index = listOffset + id;
		switch (item.getGroupId())
			{case 1:
				if (ringtoneEnabled)
					{setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
				break;
				
			case 2:
				if (notificationEnabled)
					{setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
				break;
				
			case 3:
				if (alarmEnabled)
					{setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
				break;
				
			case 4:
				if (shareEnabled)
					{Intent startIntent;
					if (playlist != null)
						{AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
							{String subject = describeTrack(audioItem);
							if (subject.length() == 0)
								{subject = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
								}

							startIntent = new Intent(Intent.ACTION_SEND);
							startIntent.setType("text/plain");
							startIntent.putExtra(Intent.EXTRA_TEXT, subject);
							}
						else
							{Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							startIntent = null;
							}
						}
					else
						{Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						startIntent = null;
						}

					if (startIntent != null) startActivity(startIntent);
					}
				break;
				
			case 6:
				// Track info
				if (playlist != null)
					{AudioItem item2 = playlist.getItem(index);
					if (item2 != null)
						{item2.getTrackType().isLiveStream();
						trackInfoItem = item2;
						// Dialog 3 is the progress dialog; its onPrepareDialog starts fetching
						// info for trackInfoItem.
						showDialog(3);
						}
					}
				break;
				
			// The third download argument matches the AUTOPLAY extra of the fallback intent: true
			// here, false in group 12.
			case 11:
				// Download absent item, playing upon completion
				if (playlist != null)
					{AudioItem item2 = playlist.getItem(index);
					if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isLiveStream())
						{if (audioCacheService != null)
							{audioCacheService.download(item2.getUri(), false, true);
							}
						else
							{Intent downloadIntent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item2.getUri());
							downloadIntent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
							startService(downloadIntent);
							}
							
						Analytics.trackEvent("Radio", "Play", "Radio133990");
						}
		        }
				break;
				
			case 12:
				// Download absent item
				if (playlist != null)
					{AudioItem item2 = playlist.getItem(index);
					if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isLiveStream())
						{if (audioCacheService != null)
							{audioCacheService.download(item2.getUri(), false, false);
							}
						else
							{Intent downloadIntent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item2.getUri());
							downloadIntent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
							startService(downloadIntent);
							}
						}
		        }
				break;
				
			case 13:
				// Cancel download
				if (playlist != null && audioCacheService != null)
					{AudioItem item2 = playlist.getItem(index);
					if (item2 != null)
						{audioCacheService.cancelDownload(item2.getUri());
						}
					}
				break;
				
			case 14:
				playTrack(index);
				
				Analytics.trackEvent("Radio", "Play", "Radio133990");
				break;
				
			case 15:
				playTrack(index);
				
				Analytics.trackEvent("Radio", "Play", "Radio133990");
				break;
				
			// Pause and stop act only when the index is the current track of the playlist the
			// service is playing.
			case 16:
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(index))
					{audioService.updatePlaylist();
	    			audioService.setAutoPlay(false);
					
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
					}
				break;
				
			case 17:
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(index))
					{audioService.updatePlaylist();
	    			audioService.setAutoPlay(false);
					
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
					}
				break;
				
			// For the current track the player is reset first; in both branches the cache order
			// for the item's URI is set to 0, and the list is redrawn only if something changed.
			case 18:
				if (audioService != null && playlist != null)
					{boolean updated;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
						{audioService.updatePlaylist();
		    			audioService.setAutoPlay(false);
						audioService.resetPlayer();
						
						if (audioCacheService != null)
							{audioCacheService.setOrder(playlist.getItemUri(index), 0);
							}
						updated = true;
						}
					else if (audioCacheService != null)
						{audioCacheService.setOrder(playlist.getItemUri(index), 0);
						updated = true;
						}
					else updated = false;
					
					if (updated)
						{BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
						}
					}
				break;
				
			case 19:
				// Delete cached item
				if (playlist != null)
					{AudioItem item2 = playlist.getItem(index);
					if (item2 != null)
						{if (audioCacheService != null)
							{audioCacheService.delete(item2.getUri());
							}
						else
							{Intent deleteIntent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item2.getUri());
							startService(deleteIntent);
							}
						}
					}
				break;
				
			default:
				return super.onContextItemSelected(item);
			}
		success = true;
		}
	else success = super.onContextItemSelected(item);
	
	return success;
	}
	
	/**
	 * Adds entries only for a valid playlist index, using the list position as the item id so
	 * onContextItemSelected can add listOffset back.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{super.onCreateContextMenu(menu, view, menuInfo);
	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	int index = info.position + listOffset;
	if (playlist != null && playlist.isValidIndex(index))
		{AudioItem item = playlist.getItem(index);
		if (item != null)
			{menu.setHeaderTitle(item.getTitle());
			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
		else menu.setHeaderTitle(R.string.audio_context_menu_title);
		
		// The ringtone entry also needs telephony, the same rule setAsRingtone enforces.
		if (ringtoneEnabled && hasTelephony())
			{menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
		
		if (notificationEnabled)
			{menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
		
		if (alarmEnabled)
			{menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
		
		if (shareEnabled)
			{menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Dialog ids: 0 is About, 2 shows the track info that was gathered, and 3 is the progress
	 * dialog whose preparation starts the fetch.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{Dialog dialog;
	switch (id)
		{case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
			
		case 2:
			// The view is kept in a field because onPrepareDialog fills it and onSaveInstanceState
			// reads its scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new Radio133990TrackInfoOkListener(this))
				.setOnCancelListener(new Radio133990TrackInfoCancelListener(this))
				.create();
			break;
			
		case 3:
			{ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new RadioGetTrackInfoCancelListener(this));
			}
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
	return(dialog);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {MenuInflater menuInflater = getSupportMenuInflater();
    
    // Share and refresh are removed after inflating when they are not wanted, instead of being
    // left out of the menu resource.
    menuInflater.inflate(R.menu.radio_list_options_menu, menu);
    if (shareMenuEnabled)
	    {MenuItem shareItem = menu.findItem(R.id.share);
    	if (shareItem != null)
    		{ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
    		if (shareProvider != null)
    			{shareProvider.setShareHistoryFileName("share_history.xml");
    			shareProvider.setShareIntent(buildShareIntent());
    			}
    		}
	    }
    else
	    {menu.removeItem(R.id.share);
	    }

    ThemeHelper.inflateCommonMenu(menuInflater, menu);
    
    if (needRefreshAction)
	    {refreshMenuItem = menu.findItem(R.id.refresh);
	    // Replays a spinner request made before this item existed.
	    if (startProgressWhenReady) showRefreshProgress();
	    }
    else
	    {refreshMenuItem = null;
	    menu.removeItem(R.id.refresh);
	    }
    
    return super.onCreateOptionsMenu(menu);
    }
	
    /**
     * The shuffle cases return false so ThemeHelper and the superclass still see the item after
     * the mode changes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
	    {
	    int id = item.getItemId();
	    
	    boolean handled;
	    switch (id)
	    	{case R.id.stop:
					if (audioService != null)
						{Intent c = new Intent(audioService.getStopAction(), null, Radio133990.this, audioService.getClass());
						startService(c);
						}
					
					handled = true;
					break;
					
	    	case R.id.refresh:
	    		// The scroll position is saved first so it can be restored after the expanded list
	    		// arrives.
	    		savePlaybackState();
	    		
	    		expandPlaylist();
	    		
	    		Analytics.trackEvent("Radio", "Refresh", "Radio133990");
	    		Analytics.logEvent("Radio", "Refresh", null);
	    		
	    		handled = true;
	    		break;
	    	
	        case R.id.share:
	        	startActivity(buildShareIntent());
	        	
	        	handled = true;
	        	break;
	        	
	        case R.id.shuffle_mode_on:
	        	setPlaylistMode(PlaylistMode.SHUFFLE, null);
	        	
	        	handled = false;
	        	break;
	        	
	        case R.id.shuffle_mode_off:
	        	setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
	        	
	        	handled = false;
	        	break;
	        	
	        case R.id.repeat_mode_off:
	        	if (playlist != null)
		        	{setRepeatMode(RepeatMode.OFF, null);
		        	handled = true;
		        	}
	        	else handled = false;
	        	
	        	break;
	        	
	        case R.id.repeat_mode_single:
	        	if (playlist != null)
		        	{setRepeatMode(RepeatMode.ONE_TRACK, null);
		        	handled = true;
		        	}
	        	else handled = false;
	        	
	        	break;
	        	
	        case R.id.repeat_mode_all:
	        	if (playlist != null)
		        	{setRepeatMode(RepeatMode.ALL_TRACKS, null);
		        	handled = true;
		        	}
	        	else handled = false;
	        	
	        	break;
	        	
	        case R.id.goto_current_track:
	        	if (playlist != null)
		        	{AudioService service = audioService;
		        	}
	        	
	        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	        	handled = true;
	        	break;
	        	
	        default:
	        	handled = false;
	        	break;
	    	}

	    	if (!handled) handled = ThemeHelper.handleMenuItem(this, item);
	    	if (!handled) handled = super.onOptionsItemSelected(item);
	    	
	    	return handled;
	    }

    /**
     * Cancels any running metadata task and drops the background drawables so the activity no
     * longer holds them.
     */
    @Override
    protected void onDestroy()
	    {AdManager.onActivityDestroyed(this);
	    
	super.onDestroy();
	
	AudioService service = audioService;

		if (trackInfoLoader != null)
			{trackInfoLoader.cancel(true);
			trackInfoLoader = null;
			}
		
		trackInfoItem = null;
		audioService = null;
		
		if (backgroundImage != null)
			{backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
			}
	}
    
	@Override
	protected void onListItemClick(ListView _parent, View v, int _position, long _id)
	{final int position = listOffset + _position;
	// Clicks whose offset index comes out negative are ignored.
	if (position >= 0)
		{playTrack(position);
		
		Analytics.trackEvent("Radio", "Play", "Radio133990");
		}
	super.onListItemClick(_parent, v, _position, _id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{super.onPrepareDialog(id, dialog);
	switch (id)
		{case 0:
			AboutDialogs.updateAnalyticsNotice(dialog);
			break;
			
		case 2:
			// Each of the five sections (title, artist, album, year, station and description) has
			// its heading, divider and text hidden when its value is empty; a missing title shows
			// a placeholder instead.
			if (showingTrackInfo && trackInfoView != null)
				{TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null)
					{if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						{tv.setText(trackInfoTitle);
						}
					else tv.setText(getString(R.string.track_has_no_title));
					}
				
				// Artist
				View artistView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{if (artistView != null) artistView.setVisibility(View.VISIBLE);
					if (artistLineView != null) artistLineView.setVisibility(View.VISIBLE);
					
					if (tv != null)
						{tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
						}
					}
				else
					{if (artistView != null) artistView.setVisibility(View.GONE);
					if (artistLineView != null) artistLineView.setVisibility(View.GONE);
					if (tv != null) tv.setVisibility(View.GONE);
					}
				
				// Album
				View albumView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{if (albumView != null) albumView.setVisibility(View.VISIBLE);
					if (albumLineView != null) albumLineView.setVisibility(View.VISIBLE);
				
					if (tv != null)
						{tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
						}
					}
				else
					{if (albumView != null) albumView.setVisibility(View.GONE);
					if (albumLineView != null) albumLineView.setVisibility(View.GONE);
					if (tv != null) tv.setVisibility(View.GONE);
					}
				
				// Year
				View yearView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
					{if (yearView != null) yearView.setVisibility(View.VISIBLE);
					if (yearLineView != null) yearLineView.setVisibility(View.VISIBLE);
						
					if (tv != null)
						{tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
						}
					}
				else
					{if (yearView != null) yearView.setVisibility(View.GONE);
					if (yearLineView != null) yearLineView.setVisibility(View.GONE);
					if (tv != null) tv.setVisibility(View.GONE);
					}

				// Station
				View shoutcastView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{if (shoutcastView != null) shoutcastView.setVisibility(View.VISIBLE);
					if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.VISIBLE);
					
					if (tv != null)
						{tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
						}
					}
				else
					{if (shoutcastView != null) shoutcastView.setVisibility(View.GONE);
					if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.GONE);
					if (tv != null) tv.setVisibility(View.GONE);
					}

				// Description
				View descriptionView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{if (descriptionView != null) descriptionView.setVisibility(View.VISIBLE);
					if (descriptionLineView != null) descriptionLineView.setVisibility(View.VISIBLE);
					
					if (tv != null)
						{tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						
						// Restore the saved scroll position
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null)
							{sv.post(new RadioTrackInfoScroller(this, sv));
			                }
						}
					}
				else
					{if (descriptionView != null) descriptionView.setVisibility(View.GONE);
					if (descriptionLineView != null) descriptionLineView.setVisibility(View.GONE);
					if (tv != null) tv.setVisibility(View.GONE);
					}
				}
			break;
			
		case 3:
			AudioItem item = trackInfoItem;
			// Live streams are queried through the stream URI unless isNewHtml rejects it, in
			// which case the dialog is shown with empty metadata straight away.
			if (item != null)
				{if (item.getTrackType().isLiveStream())
					{if (isNewHtml(item.getUri()))
						{trackInfoItem = item;
						
						RadioStreamInfoListener streamListener = new RadioStreamInfoListener(this, item);
						MetadataFetchTask streamTask = new MetadataFetchTask(streamListener);
						trackInfoLoader = streamTask;
						streamTask.execute(new String[]{item.getUri()});
						}
					else
						{showTrackInfo(item, TrackMetadata.empty());
						}
					}
				else
					{trackInfoItem = item;
					
					Radio133990TrackInfoListener trackListener = new Radio133990TrackInfoListener(this, item);
					// Assets are opened under the playlist folder, for example folder "radio" and
					// URI "a.mp3" give "radio/a.mp3"; an empty or missing folder uses the URI
					// alone.
					if (item.isAsset())
						{MetadataExtractTask assetTask = new MetadataExtractTask(trackListener);
						trackInfoLoader = assetTask;
						try
							{String uri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
							assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
							}
						catch (IOException e)
							{e.printStackTrace();
							// If the asset cannot be opened, the pending state is cleared and an
							// error runnable is posted instead of a result.
							trackInfoLoader = null;
							trackInfoItem = null;
							if (handler != null)
								{handler.post(new RadioTrackInfoErrorRunnable(this, item));
								}
							}
						}
					else
						{FileMetadataTask fileTask = new FileMetadataTask(trackListener);
						trackInfoLoader = fileTask;
						fileTask.execute(new String[]{item.getUri()});
						}
					}
				}
			else
				{if (handler != null)
					{handler.post(new RadioNoTrackRunnable(this));
					}
				
				Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
				}
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu _menu)
	{return super.onPrepareOptionsMenu(_menu);
	}

    @Override
    protected void onPause()
	    {AdManager.onActivityPaused(this);
    super.onPause();
    
   	// Runs on every pause, so the scroll position is current before the activity may be stopped.
   	savePlaybackState();
    
    retainingInstance = false;
	}
    
    @Override
    protected void onResume()
    {super.onResume();
    
    // State from onSaveInstanceState or onRestoreInstanceState is applied once and then dropped.
    if (listState != null)
    	{getListView().onRestoreInstanceState(listState);
    	listState = null;
    	}
    
    AdManager.onActivityResumed(this);
	}
	   
    @Override
    public Object onRetainNonConfigurationInstance()
	    {retainingInstance = true;
	    return super.onRetainNonConfigurationInstance();
	    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {super.onSaveInstanceState(outState);
    
    // Also kept in listState, so onResume restores it even when the activity is not recreated.
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);
    
    	if (trackInfoItem != null)
    		{outState.putParcelable("GettingTrackInfo", trackInfoItem);
    		}
    	
    	outState.putString("LastBad7Html", lastBadHtml);
    	
    	outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	
    	// The scroll offset is read only while the dialog is showing; otherwise the previously
    	// stored value is saved.
    	if (showingTrackInfo && trackInfoView != null)
    		{View v = trackInfoView.findViewById(R.id.scrollview);
    		if (v != null)
    	    	{trackInfoScrollY = v.getScrollY();
    	    	
    	    	outState.putInt("TrackInfoScrollY", trackInfoScrollY);
    			}
			}
    	
    	outState.putString("TrackInfoTitle", trackInfoTitle);
    	outState.putString("TrackInfoAlbum", trackInfoAlbum);
    	outState.putString("TrackInfoArtist", trackInfoArtist);
    	outState.putString("TrackInfoYear", trackInfoYear);
    	outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    	outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {super.onRestoreInstanceState(savedInstanceState);
    
    Bundle source = savedInstanceState;
    
    listState = source.getParcelable("listState");
    }
	
	/**
	 * Binds the player with the START action and registers three receivers, each guarded against
	 * repeats by its null check; updatePlaybackUi then reflects whatever is already playing.
	 */
	@Override
	protected void onStart()
	{super.onStart();
	
	AdManager.onActivityStarted(this);

	ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);
	
	playerMode = PodcastPreferences.getPlayerType(this);
	if (!serviceBound && !bindRequested)
		{bindRequested = true;
		
		Intent intent = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null, this, AudioService.class);
		intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
	
		bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
	
	// Listen for messages from the player itself
	if (audioServiceReceiver == null)
		{IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
		filter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
		filter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
		filter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
		filter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		
		audioServiceReceiver = new Radio133990AudioServiceReceiver(this);
		if (audioServiceReceiver != null)
			{AudioCacheService.registerLocalReceiver(this, audioServiceReceiver, filter);
			}
		}
	
	// Listen for ringtone set/error messages from the SetRingtoneService
	if (setRingtoneReceiver == null)
		{IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
		filter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		
		setRingtoneReceiver = new Radio133990SetRingtoneReceiver(this);
		if (setRingtoneReceiver != null)
			{AudioCacheService.registerLocalReceiver(this, setRingtoneReceiver, filter);
			}
		}
	
	// Listen for new playlist status messages coming from the manager
	if (playlistManagerReceiver == null)
		{IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.Radio133990.PlaylistManager.broadcast.PLAYLIST_LOADED");
		filter.addAction("com.mivorio.dev254572.app515672.Radio133990.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		filter.addAction("com.mivorio.dev254572.app515672.Radio133990.PlaylistManager.broadcast.PLAYLIST_SAVED");
		filter.addAction("com.mivorio.dev254572.app515672.Radio133990.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		filter.addAction("com.mivorio.dev254572.app515672.Radio133990.PlaylistManager.broadcast.ERROR");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		
		playlistManagerReceiver = new Radio133990PlaylistManagerReceiver(this);
		if (playlistManagerReceiver != null)
			{AudioCacheService.registerLocalReceiver(this, playlistManagerReceiver, filter);
			}
		}
	
	updatePlaybackUi();
	
	Analytics.startSession(this, "Radio");
	}
	
	/**
	 * Saves an expandable playlist unless a save is already running, then unbinds the service,
	 * unregisters the receivers and drops cached views so onStart can redo all of it.
	 */
	@Override
	protected void onStop()
	{super.onStop();
	
	if (playlistExpandable && !Radio133990_PlaylistManager.isSaving(this))
		{savePlaylist();
		}
	
	if (pendingTask != null)
		{pendingTask.cancel(true);
		pendingTask = null;
		}
	
	if (serviceBound)
		{this.unbindService(audioConnection); 
		serviceBound = false;
		bindRequested = false;
	    }
	
	if (audioServiceReceiver != null)
		{unregisterReceiver(audioServiceReceiver);
		audioServiceReceiver = null;
		}
	
	if (setRingtoneReceiver != null)
		{unregisterReceiver(setRingtoneReceiver);
		setRingtoneReceiver = null;
		}
	
	if (playlistManagerReceiver != null)
		{unregisterReceiver(playlistManagerReceiver);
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
	{AudioService service = audioService;
	}
	
	/**
	 * Restores an expandable playlist after a return from the background: it is expanded again if
	 * the stored status is EXPANDED, or loaded with a one-day limit if it is SAVED.
	 */
	@Override
	protected void onRestart()
	{super.onRestart();
	
	// Reload or re-expand the playlist that may have been lost while in the background
	if (playlistExpandable)
		{
		PlaylistStatus status = Radio133990_PlaylistManager.readStoredStatus(this);
		if (status == PlaylistStatus.EXPANDED)
			{expandPlaylist();
			}
		else if (status == PlaylistStatus.SAVED)
			{loadPlaylist(86400000L);
			}
		}
	}
}
