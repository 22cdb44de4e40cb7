/*
 * Runs a radio station list screen: it builds or loads a playlist of tracks, shows it in a list,
 * and sends play, pause, stop, next and previous requests to a bound audio service as intents.
 * onStart binds the service and registers receivers for service, ringtone and playlist manager
 * broadcasts, and onStop saves an expandable playlist, unbinds and unregisters, so the screen
 * listens only while started. A fixed playlist is built at once from resource arrays; an
 * expandable one goes through Radio135585_PlaylistManager, which loads, expands and saves it under
 * the file name Radio135585_playlist.json while an action bar spinner shows progress. A long press
 * opens a context menu for sharing, setting sounds, caching and a track info dialog whose metadata
 * is fetched on a task and filled in by onPrepareDialog. Shuffle and repeat choices are set on
 * both playlists and kept in shared preferences, and dialog and list state are carried across
 * recreation in the saved instance bundle.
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
 * Acts as the click listener for the play, pause and stop buttons wired in onCreate, so every
 * button press goes through the one onClick switch.
 */
public class Radio135585 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog;
	 * PROGRESS_INFO_DIALOG starts the metadata fetch and TRACK_INFO_DIALOG displays the fetched
	 * fields.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int PROGRESS_INFO_DIALOG = 3;

	/**
	 * The resources for this theme.
	 */
	private static UpNavigation upNavigation = new UpNavigation();

	/**
	 * The current playlist.
	 */
	Playlist playlist;

	/**
	 * Task that is cancelled when the activity stops.
	 */
	private CacheSyncTask metadataTask;

	AudioCacheStore pendingPlaylistLoader;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Looked up lazily in resetSeekBar and cleared in onStop, so the next start finds the view
	 * again.
	 */
	SeekBar seekBar;
	private TextView trackTitleView;
	/**
	 * Found lazily by setTimeText; showProgress and updateNowPlaying skip their view work while it
	 * is still null.
	 */
	TextView timeCurrentView;
	/**
	 * The indicator gets a callback bound to this activity; showProgress stops its blinking and
	 * hideProgress starts it.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new Radio135585ProgressCallback(this));

	/**
	 * Updates the elapsed time while a track is playing.
	 */
	Runnable positionUpdater = new Radio135585PositionUpdater(this);

	/**
	 * The index of the current theme.
	 */
	int themeIndex = -1;

	/**
	 * Current value for player in preferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * The last toast shown.
	 */
	private Toast toast = null;

	/**
	 * True when the service is bound, false when it isn't.
	 */
	boolean serviceBound = false;

	/**
	 * True when binding to the service, false when it isn't.
	 */
	private boolean serviceBinding = false;

	/**
	 * Service that manages playback.
	 */
	AudioService audioService;

	boolean cacheServiceBound;

	/**
	 * Service that downloads and caches audio files.
	 */
	AudioCacheService audioCacheService;

	/** Handles messages from the audio service */
	private Radio135585AudioServiceReceiver audioServiceReceiver;

	/** Handles messages from the playlist manager */
	private Radio135585PlaylistManagerReceiver playlistReceiver;

	/** Handles messages from the ringtone service */
	private Radio135585SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * True if the context menu offers setting a track as the ringtone.
	 */
	private boolean ringtoneEnabled = false;

	/**
	 * True if the context menu offers setting a track as the notification sound.
	 */
	private boolean notificationEnabled = false;

	/**
	 * True if the context menu offers setting a track as the alarm sound.
	 */
	private boolean alarmEnabled = false;

	/**
	 * True if the context menu offers sharing a track.
	 */
	private boolean shareEnabled = true;

	/**
	 * True if we should fill out a share intent for an action bar share action.
	 */
	private boolean shareActionEnabled = false;

	/**
	 * True when the current playlist can be expanded, false when it can't.
	 */
	private boolean playlistExpandable;

	/**
	 * showingTrackInfo is saved and restored with the bundle; onPrepareDialog fills the info
	 * dialog only while it is true, and a restored true value makes onCreate ask for the saved
	 * playlist with a maximum age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Set when a track info request is made and cleared by fetchTrackInfo or a failed open; it is
	 * saved under GettingTrackInfo, and its presence on restore marks the fetch as interrupted.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running metadata task; cancelled in onDestroy and cleared by fetchTrackInfo or the asset
	 * open failure path.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * The trackInfo strings are filled by setTrackInfo, written in onSaveInstanceState and read
	 * back in onCreate; onPrepareDialog hides any section whose string is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Mirrors the text last passed to setTrackTitle, so the title can be put back in onCreate
	 * after recreation.
	 */
	String statusText;
	boolean showStatusText = false;
	/**
	 * Created in onCreateDialog; onPrepareDialog and onSaveInstanceState look up their views in it
	 * and skip that work while it is null.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll of the info dialog, read from its scroll view when state is saved and
	 * restored by RestoreScrollRunnable.
	 */
	int trackInfoScrollY;
	/**
	 * Compared by isNewHtml against a live stream URI; volatile, so a value written on any thread
	 * is visible to the thread that reads it next.
	 */
	volatile String lastBadHtml;

	/**
	 * Created with the activity on the main thread, so runnables posted by fetchTrackInfo and the
	 * error paths run on the main looper.
	 */
	private final Handler handler = new Handler();

	/**
	 * Rotation of the default display, taken at the end of onCreate; it stays -1 if no display is
	 * returned.
	 */
	private int displayRotation = -1;

	private ImageView backgroundImage;

	/**
	 * Connection to the audio service.
	 */
	private ServiceConnection playerConnection = new Radio135585AudioServiceConnection(this);

	/**
	 * Connection to the audio cache service.
	 */
	private ServiceConnection audioCacheConnection = new Radio135585AudioCacheServiceConnection(this);

	/**
	 * onCreate clears it; when it is true, bindListAdapter may restart playback at track 0 and
	 * then clears it.
	 */
	boolean needsRefresh;

	/**
	 * refreshMenuItem is non-null only while the options menu keeps the refresh item;
	 * progressWhenReady records a spinner request made before that item existed, and
	 * needRefreshAction decides in onCreateOptionsMenu whether the item stays.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressWhenReady;
	private boolean needRefreshAction;

	/**
	 * Offset of list positions into the playlist.
	 */
	private int listOffset;

	/**
	 * List view state taken in onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied once in onResume, then cleared.
	 */
	private Parcelable listState;

	/**
	 * Set true in onRetainNonConfigurationInstance and false again in onPause.
	 */
	private boolean retainingInstance;

	/**
	 * Creates a display string for the now playing text.
	 */
	private String buildNowPlayingText(AudioItem item) {
		// Example: title "Song", artist "A", no album and year "1999" gives "Song (A, 1999)", and
		// a link item adds a space and its URI. A null or empty title uses the URI alone with no
		// details, and a null item leaves the text empty; every case is then wrapped by the
		// listening_to string.
		String nowPlayingText = "";
		if (item != null) {
			nowPlayingText = item.getTitle();
			if (nowPlayingText == null || nowPlayingText.length() <= 0) {
				String path = item.getUri();
				if (path == null || path.length() <= 0) {
					nowPlayingText = "";
				} else {
					nowPlayingText = item.getUri();
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				// Present fields are joined with ", " inside one pair of parentheses: artist and
				// album give "(A, B)", album alone gives "(B)", and no artist, album or year adds
				// nothing.
				if (haveArtist || haveAlbum || haveYear) {
					nowPlayingText += " (";
					if (haveArtist) {
						nowPlayingText += artist;
						if (haveAlbum) {
							nowPlayingText += ", " + album;
						}
						if (haveYear) {
							nowPlayingText += ", " + year;
						}
					} else if (haveAlbum) {
						nowPlayingText += album;
						if (haveYear) {
							nowPlayingText += ", " + year;
						}
					} else if (haveYear) {
						nowPlayingText += year;
					}
					nowPlayingText += ")";
				}
				if (item.isLink()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					String description = item.getUri();
					nowPlayingText += description;
				}
			}
		}
		return this.getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * Starts the service that sets a track as ringtone, notification or alarm sound.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		// Checks run in order: external storage must be mounted, a playlist must exist with a
		// valid index, live streams are refused, and a ringtone is refused when isNotGsmPhone
		// returns false. Only after all of them are the item, folder and type sent to
		// SetRingtoneService.
		String state = android.os.Environment.getExternalStorageState();
		if (!android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		} else {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!isNotGsmPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// setRingtoneReceiver, registered in onStart, listens for the service's
						// RINGTONE_SET and ERROR broadcasts.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Sends an intent to the service to load the saved playlist if it's too old.
	 */
	private void loadPlaylistIfStale(long maxAgeMillis) {
		// onCreate passes 86400000 ms (24 hours) normally and 0 after a restore that had a pending
		// info request or an open info dialog; onRestart also passes the 24 hour limit.
		Intent managerIntent = new Intent("com.mivorio.dev254572.app515672.Radio135585.PlaylistManager.action.LOAD", null, this, Radio135585_PlaylistManager.class);
		managerIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio135585_playlist.json");
		managerIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(managerIntent);
	}

	/**
	 * Helper method to bind the current playlist to the list adapter and reset
	 * the list to the last saved scroll position.
	 */
	void bindListAdapter(ListView listView) {
		// A null list view makes the whole method do nothing, including the restart check below.
		if (listView != null) {
			// Only create a new adapter if we need to
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio135585));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore the scroll position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int currentIndex = prefs.getInt("listIndex", 0);
				int firstVisibleItemOffsetInPixels = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(currentIndex, firstVisibleItemOffsetInPixels);
			}

			// Because && binds tighter than ||, the test is isPlaying() || (isPaused() &&
			// !playingThisPlaylist): track 0 starts whenever the service is playing, or when it is
			// paused on another playlist. needsRefresh is cleared only when both the playlist and
			// the service exist.
			if (needsRefresh && playlist != null && audioService != null) {
				boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isPlaying() || audioService.isPaused() && !playingThisPlaylist) {
					playTrack(0);
				}
				needsRefresh = false;
			}
		}
	}

	/**
	 * Clears the pending track info request and posts the result to the UI thread.
	 */
	void fetchTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Clearing the task and pending item first means onSaveInstanceState stops writing
		// GettingTrackInfo; the result itself is applied on the main thread through the handler.
		trackInfoTask = null;
		pendingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new Radio135585TrackInfoReadyRunnable(this, item, metadata));
		}
	}

	/**
	 * Fills the track info fields from the item and its stream metadata.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// The != test against TrackMetadata.empty() is an identity test, so only null or the
		// object that call returns takes the plain branch with no stream details.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// Example: item title "Station" with song title "Tune" gives "Station", two line
			// separators, then "Tune"; an empty song title leaves the item title alone.
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Builds five lines joined by the platform line separator: online or offline from a
			// non-zero status, current and unique listeners, peak listeners, maximum listeners and
			// bitrate.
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
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so onPrepareDialog hides those three sections
		// for any track filled in here.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Sets the playlist mode on both playlists and saves it to the preferences.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		// The mode is set on both the activity's playlist and the service's playlist, then
		// committed under PLAYLIST_MODE in the AudioActivity preferences file; a missing playlist
		// or service is skipped.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		// Menu callers pass null to change the mode without a toast; the shuffle indicator passes
		// a confirmation message.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Sets the repeat mode on the service and the playlist and saves it to the preferences.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		// The service itself receives the mode, not only its playlist. The stored REPEAT_MODE name
		// is what the repeat indicator in onClick reads to choose the next mode.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Shows the pause button while this playlist is playing, the play button otherwise.
	 */
	void updatePlayPauseButtons(boolean playing) {
		// The pause button shows only when playing is true and the service holds a playlist
		// matching this one; otherwise play shows, so playback from another list leaves this
		// screen showing play.
		boolean showPause = playing && isPlayingThisPlaylist();
		// Each button is looked up only while its field is null; a layout without that id leaves
		// the button unchanged.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true if the given path has been downloaded to the cache.
	 */
	boolean isCached(String path) {
		// True only with a cache service, a non-empty path and an existing file at the local path
		// the service gives for it.
		return audioCacheService != null && path != null && path.length() > 0 && new File(audioCacheService.getLocalPath(path)).exists();
	}

	/**
	 * Used in onPrepareDialog with a live stream URI: a null URI or one equal to lastBadHtml
	 * returns false, and the dialog gets empty metadata without a fetch.
	 */
	boolean isNewHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Starts playing the track at the given index.
	 */
	void playTrack(int index) {
		// The index is set on the playlist before the service receives it, so the service sees the
		// chosen track as current. getListAdapter() is used without a null check, so
		// bindListAdapter must have set an adapter; a null adapter item stops here.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		if (getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			// Auto play is turned off and the chosen track is started by an explicit play intent
			// carrying TRACK_INDEX.
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", index);
			startService(intent);
			// updateNowPlaying sets the title only while trackTitleView is null, so clearing it
			// here makes the new track's text appear.
			trackTitleView = null;
			// When not bound, the play intent is also used to bind, and serviceBinding keeps
			// onStart from binding a second time; when bound, the display updates at once.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the current track
	 * if the service is playing the same list.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Nothing happens unless both the service and the new playlist exist.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds this activity's playlist instance, the index
				// mapping is skipped and only the player state is copied.
				if (!servicePlaylist.isSameInstance(playlist)) {
					// A service playlist that does not match the new one is left in place and the
					// method returns without handing over the new list.
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int currentIndex = servicePlaylist.getCurrentIndex();
					// The service index is kept only while it still points at the service's
					// current item; otherwise that item is searched in the new list, by item and
					// then by URI. Example: the item sat at index 4 but is at 2 in the new list,
					// so 2 is used; -1 fails isValidIndex and sets nothing.
					if (currentIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							currentIndex = newPlaylist.indexOf(item);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOf(item.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// Copies the service's state onto the new playlist before the swap; when the
				// service has no playlist, the new one is handed over without it.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * Shows a short toast, reusing the last one.
	 */
	private void showToast(String message) {
		// One Toast is kept and its text replaced, so a new message replaces the one on screen
		// instead of queueing behind it; a null or empty message shows nothing.
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name for error toasts; any other value throws
	 * IllegalArgumentException, so callers must pass TYPE_RINGTONE, TYPE_NOTIFICATION or
	 * TYPE_ALARM.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	/**
	 * The view is looked up only while the field is null; onStop clears trackTitleView and seekBar
	 * but keeps this one.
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
	 * statusText is set even when the view is missing, so the text is still saved in
	 * onSaveInstanceState and shown again by onCreate.
	 */
	final void setTrackTitle(String text) {
		this.statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Asks the playlist manager to expand the playlist again.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio135585.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio135585_PlaylistManager.class);
		// The playlist is built without track arrays; the array resource ids travel in the intent
		// instead. Repeat is fixed to OFF and the playlist mode comes from getPlaylistMode.
		Playlist expandedPlaylist = new PlaylistExpander(this)
				.setPath("Radio135585/radio_playlist_515672_254572_135585")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (expandedPlaylist != null) {
			// The built playlist is stored as the manager's current playlist before the EXPAND
			// intent is sent, the same order savePlaylist uses.
			Radio135585_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", R.array.Radio135585_track_files);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio135585_track_titles);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio135585_track_descriptions);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio135585_track_types);
			// The same file name is used by loadPlaylistIfStale and savePlaylist.
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio135585_playlist.json");
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The refresh spinner shows now, or once the menu exists; hideRefreshProgress removes
			// it.
			showRefreshProgress();
		} else {
			// When building fails, the current playlist is bound again so the list still shows it.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * Returns the PlaylistMode currently configured.
	 */
	final PlaylistMode getPlaylistMode() {
		// Priority: the activity's playlist, then the service's mode, then SEQUENTIAL when neither
		// exists; the shuffle indicator in onClick toggles from this value.
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Save the list index and scroll position so that users returning to
	 * the list don't have to figure out where they left off.
	 */
	private void saveListState() {
		// Example: first visible row 12 scrolled up by 30 pixels gives listIndex 12 and listTop
		// -30, which setSelectionFromTop in bindListAdapter puts back exactly; with no child views
		// the offset is 0.
		int currentIndex = getListView().getFirstVisiblePosition();
		View firstChildView = getListView().getChildAt(0);
		int firstVisibleItemOffsetInPixels = firstChildView == null ? 0 : firstChildView.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", currentIndex);
				editor.putInt("listTop", firstVisibleItemOffsetInPixels);
				// Player state and current track are written only when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the values are stored before onPause or the
				// refresh action continues.
				editor.commit();
			}
		}
	}

	/**
	 * True only when both the service and the playlist exist and the service's playlist matches
	 * this one; next, previous and the button state depend on it.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Stops the blinking and shows the elapsed time; needs both the indicator and the time view,
	 * otherwise nothing changes.
	 */
	void showProgress() {
		if (progressIndicator != null && timeCurrentView != null) {
			progressIndicator.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true when no TelephonyManager is available or the phone type is anything other than
	 * PHONE_TYPE_NONE.
	 */
	private boolean isNotGsmPhone() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds the intent that shares what is playing.
	 */
	private Intent buildShareIntent() {
		// Text source order: the service's now playing text unless empty or equal to no_track,
		// plus a link item's URI; otherwise the playlist's current item through
		// buildNowPlayingText; if still empty, the theme name in the listening_to format.
		String nowPlayingText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isLink()) {
				if (nowPlayingText.length() > 0) {
					nowPlayingText += " ";
				}
				nowPlayingText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
		}
		String shareText = nowPlayingText.length() == 0 ? getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex)) : nowPlayingText;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	/**
	 * Before onCreateOptionsMenu has set refreshMenuItem the request is only remembered;
	 * onCreateOptionsMenu calls this again once the item exists, and the flag is also saved across
	 * recreation.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			// The menu isn't ready yet, show the progress once it is
			progressWhenReady = true;
		}
	}

	/**
	 * Moves the seek bar to 0 and the time to "0:00"; the seek bar is found again after onStop has
	 * cleared it.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Clears the spinner and any request still waiting for the menu, so a spinner asked for before
	 * the menu was ready is dropped too; onStop calls this.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Updates the title, elapsed time and buttons from the audio service.
	 */
	final void updateNowPlaying() {
		// Updates only while the service plays this playlist; the title is set only when
		// trackTitleView was cleared, as playTrack and onStop do.
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				// A position of -1 shows "0:00"; any other value is formatted by
				// TimeFormat.formatDuration.
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormat.formatDuration(position));
				} else {
					setTimeText("0:00");
				}
				// While the service is active, positionUpdater is posted once, 1000 ms later, on
				// the time view's queue; each call here posts one more.
				if (audioService.isActive() && timeCurrentView != null) {
					timeCurrentView.postDelayed(positionUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isActive());
		}
	}

	/**
	 * The playlist is handed to the manager before the SAVE intent is sent; onStop calls this for
	 * expandable playlists unless the manager reports saving or expanding.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio135585.PlaylistManager.action.SAVE", null, this, Radio135585_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio135585_playlist.json");
		Radio135585_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Starts the indicator blinking and leaves the time view's visibility as it is.
	 */
	void hideProgress() {
		if (progressIndicator != null) {
			progressIndicator.startBlinking();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// AdManager gets its save call before the default back handling runs.
		AdManager.onActivitySaveInstanceState(this);
		super.onBackPressed();
	}

	/**
	 * Handle when one of the buttons is clicked.
	 */
	@Override
	public void onClick(View view) {
		// Each view id maps to one action: the control buttons and the shuffle and repeat
		// indicator boxes.
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				// Play hands this playlist to the service first, then sends the play action with
				// the current index, or 0 with no playlist; the button does nothing until the
				// service is connected.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
					startService(intent);
					Analytics.trackEvent("Radio", "Play", "Radio135585");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.next) {
				// With the service on this playlist, next and previous go to the service;
				// otherwise only the local index moves and the adapter is told to redraw its rows.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// SEQUENTIAL switches to SHUFFLE; any other mode switches to SEQUENTIAL.
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The current repeat mode is read back from the preferences that setRepeatMode
				// writes, defaulting to OFF, and cycles OFF, ONE_TRACK, ALL_TRACKS, OFF; a stored
				// name that is not a RepeatMode constant makes valueOf throw.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (mode) {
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
	 * Handles when an option from the context menu is selected.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Item ids hold list row positions (set in onCreateContextMenu), so listOffset turns them
		// into playlist indexes: with listOffset 2, row 3 is item 5. An id of -1 goes to the
		// superclass; known groups report handled even when a flag or missing data stopped the
		// action.
		int itemId = item.getItemId();
		boolean handled;
		if (itemId != -1) {
			int id = listOffset + itemId;
			switch (item.getGroupId()) {
				// These group numbers must match the first argument of menu.add in
				// onCreateContextMenu.
				case 1: // Ringtone
					if (ringtoneEnabled) {
						setAsRingtone(id, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2: // Notification
					if (notificationEnabled) {
						setAsRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3: // Alarm
					if (alarmEnabled) {
						setAsRingtone(id, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4: // Share
					if (shareEnabled) {
						// Share builds its text with buildNowPlayingText and starts ACTION_SEND; a
						// missing playlist or item shows an error toast instead.
						Intent shareIntent;
						if (playlist != null) {
							AudioItem audio = playlist.getItem(id);
							if (audio != null) {
								String nowPlayingText = buildNowPlayingText(audio);
								if (nowPlayingText.length() == 0) {
									nowPlayingText = this.getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex));
								}
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								shareIntent = null;
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case 6: // Show Track Info
					if (playlist != null) {
						AudioItem audio = playlist.getItem(id);
						if (audio != null) {
							// The item is stored before showDialog so onPrepareDialog for the
							// progress dialog can pick it up and start the fetch.
							pendingTrackInfoItem = audio;
							showDialog(PROGRESS_INFO_DIALOG);
						}
					}
					break;
				case 11: // Download and play
					if (playlist != null) {
						AudioItem audio = playlist.getItem(id);
						// Items that are not downloadable or are live streams are skipped. With a
						// cache service the download is called directly; otherwise a DOWNLOAD
						// intent starts AudioCacheService with the URI and AUTOPLAY true here and
						// false for group 12.
						if (audio != null && audio.isDownloadable() && !audio.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audio.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audio.getUri());
								intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
								startService(intent);
							}
							Analytics.trackEvent("Radio", "Play", "Radio135585");
						}
					}
					break;
				case 12: // Download
					if (playlist != null) {
						AudioItem audio = playlist.getItem(id);
						if (audio != null && audio.isDownloadable() && !audio.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audio.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audio.getUri());
								intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13: // Cancel Download
					if (playlist != null && audioCacheService != null) {
						AudioItem audio = playlist.getItem(id);
						if (audio != null) {
							audioCacheService.cancelDownload(audio.getUri());
						}
					}
					break;
				// Groups 14 and 15 both play the track at the index.
				case 14:
					playTrack(id);
					Analytics.trackEvent("Radio", "Play", "Radio135585");
					break;
				case 15:
					playTrack(id);
					Analytics.trackEvent("Radio", "Play", "Radio135585");
					break;
				case 16: // Pause
					// Pause and stop act only when the service is on this playlist and the item is
					// its current one, so another screen's playback is left alone.
					if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				case 17: // Stop
					if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				// When the item is the service's current one, the player is reset first; in both
				// branches the cache order for the item URI is set to 0 if a cache service exists,
				// and the list redraws only when refresh is true.
				case 18: {
					if (audioService != null && playlist != null) {
						boolean refresh;
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
							audioService.updatePlaylist();
							audioService.setAutoPlay(false);
							audioService.resetPlayer();
							if (audioCacheService != null) {
								audioCacheService.setOrder(playlist.getItemUri(id), 0);
							}
							refresh = true;
						} else if (audioCacheService != null) {
							audioCacheService.setOrder(playlist.getItemUri(id), 0);
							refresh = true;
						} else {
							refresh = false;
						}
						if (refresh) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				// Delete goes to the cache service directly, or through a DELETE intent to
				// AudioCacheService when none is connected.
				case 19: { // Delete
					if (playlist != null) {
						AudioItem audio = playlist.getItem(id);
						if (audio != null) {
							if (audioCacheService != null) {
								audioCacheService.delete(audio.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audio.getUri());
								startService(intent);
							}
						}
					}
					break;
				}
				// Unknown groups return the superclass result here without setting handled.
				default:
					return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Lifecycle state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The audio_list layout holds a ViewStub that is turned into the radio controls below.
		setContentView(R.layout.audio_list);

		// Inflate the player
		ViewStub playerStub = (ViewStub) findViewById(R.id.music_controls);
		if (playerStub != null) {
			playerStub.setLayoutResource(R.layout.radio_controls);
			playerStub.setInflatedId(-1); // Set it to not be a "real" resource ID so the music controls will keep theirs
			View controls = playerStub.inflate();
			// If inflation gives no view, the stub is hidden.
			if (controls == null) {
				playerStub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controls.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// A parse failure is ignored and the layout's title color stays.
						int titleColor = ColorParser.parseColor("#bebebe");
						titleView.setTextColor(titleColor);
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		// This method sets click listeners only on play, pause and stop.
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

		Analytics.init(this);

		// themeIndex starts at -1, so the theme id is read from ThemeHelper once.
		if (themeIndex == -1) {
			themeIndex = ThemeHelper.getThemeId(this);
		}
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, upNavigation.shouldUseHomeAsUp(this, "gallery"));
			ThemeHelper.applyTheme(this, actionBar, themeIndex);
		}

		// Register context menu for list view
		ListView listView = getListView();
		// Registering makes a long press on a row call onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, this.getResources(), R.drawable.radio135585_background_image);
		}

		View backgroundFrostingView = findViewById(R.id.background_frosting);
		if (backgroundFrostingView != null) {
			// An ARGB gray whose alpha byte 0x7F makes the frosting about half transparent over
			// the background image.
			backgroundFrostingView.setBackgroundColor(0x7F333333);
		}

		// timedOut is true when the bundle held a pending track info item, meaning a fetch had not
		// finished when state was saved.
		boolean timedOut = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// The keys read here must equal those written in onSaveInstanceState, including
			// "LastBad7Html".
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			timedOut = pendingTrackInfoItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsRefresh = false;
		// When the manager is idle, an expandable playlist is requested from the saved file and
		// the adapter is not bound in this branch, while a fixed playlist is built from the four
		// resource arrays and bound at once.
		if (!Radio135585_PlaylistManager.isLoadingOrExpanding(this)) {

			// Determine whether or not this playlist can be expanded.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio135585_track_types, R.array.Radio135585_track_files);

			// If this playlist can be expanded, load the saved version.
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylistIfStale(timedOut || showingTrackInfo ? 0 : 86400000L);
			} else {
				playlist = new PlaylistExpander(this)
					.setPath("Radio135585/radio_playlist_515672_254572_135585")
					.setTracks(this, R.array.Radio135585_track_files, R.array.Radio135585_track_titles, R.array.Radio135585_track_descriptions, R.array.Radio135585_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(this.getClass().getName())
					.build();

				bindListAdapter(listView);
			}
		} else {
			// When the manager is busy nothing new is started: on a fresh start expandability is
			// computed, after recreation the bundle's values stand, and the spinner shows if it is
			// expanding.
			if (savedInstanceState == null) {
				// Determine whether or not this playlist can be expanded.
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio135585_track_types, R.array.Radio135585_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio135585_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Make the volume keys control the music stream
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBannerAd(this, (LinearLayout) findViewById(R.id.contentLayout));

		ThemeApplier.apply(this);

		// Records the display rotation once the layout and theme are set up.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Creates the context menu that can be shown for list items.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View target, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, target, menuInfo);

		// Get info about the selected item so we can set the title
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Menu items get the row position as their id, not the playlist index;
		// onContextItemSelected adds listOffset back. An invalid index adds no items at all.
		int id = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(id)) {
			AudioItem audio = playlist.getItem(id);
			if (audio != null) {
				menu.setHeaderTitle(audio.getTitle());
				// Track info is offered only for a non-null item; the sound items depend on their
				// flags, and the ringtone item also on isNotGsmPhone.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isNotGsmPhone()) {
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

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case ABOUT_DIALOG: {
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			}
			case TRACK_INFO_DIALOG: {
				LayoutInflater layoutInflater = LayoutInflater.from(this);
				// The inflated view is kept so onPrepareDialog can fill it each time the dialog
				// shows and onSaveInstanceState can read its scroll.
				trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Radio135585TrackInfoOkListener(this))
					.setOnCancelListener(new Radio135585TrackInfoCancelListener(this));
				dialog = builder.create();
				break;
			}
			case PROGRESS_INFO_DIALOG: {
				// An indeterminate progress dialog whose cancel listener gets this activity;
				// onPrepareDialog starts the fetch each time it is shown.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Radio135585TrackInfoProgressCancelListener(this));
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}

	/**
	 * Android lifecycle state.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// With shareActionEnabled the share item gets a provider holding the share intent built at
		// this moment; otherwise the item is removed from the menu.
		if (shareActionEnabled) {
			// Locate MenuItem with ShareActionProvider
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			// Remove the share menu item
			menu.removeItem(R.id.share);
		}
		ThemeHelper.inflateCommonMenu(inflater, menu);
		// Only when needRefreshAction is set does the refresh item stay, and a spinner requested
		// earlier is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			// Remove the refresh menu item if no refresh action is needed
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);

		super.onDestroy();
		AudioService tempService = audioService;
		// The running metadata task is cancelled with interruption allowed, and the pending item
		// and service reference are dropped.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;

		// Removes both drawables from the background view so it no longer holds the image loaded
		// in onCreate.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A track has been clicked.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Row position plus listOffset gives the playlist index; negative results are ignored.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Radio", "Play", "Radio135585");
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles when an option in the menu is selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop: {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
			}
			case R.id.refresh: {
				// The scroll position is saved first so bindListAdapter can return to it when the
				// expanded playlist is bound.
				saveListState();
				expandPlaylist();
				Analytics.trackEvent("Radio", "Refresh", "Radio135585");
				Analytics.logEvent("Radio", "Refresh", null);
				handled = true;
				break;
			}
			case R.id.share: {
				startActivity(buildShareIntent());
				handled = true;
				break;
			}
			// The shuffle cases leave handled false, so the item is also passed to
			// ThemeHelper.handleMenuItem and the superclass.
			case R.id.shuffle_mode_on: {
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off: {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			}
			// Repeat items count as handled only when a playlist exists.
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			}
			case R.id.goto_current_track: {
				if (playlist != null) {
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}
			default:
				break;
		}
		// Short-circuit order: ThemeHelper is asked only for items not handled above, and the
		// superclass only if ThemeHelper returns false.
		return handled || ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Lifecycle state.
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// Saving on every pause keeps the scroll position for bindListAdapter on the next start.
		saveListState();
		retainingInstance = false;
	}

	/**
	 * Fills in the track info dialog or starts loading the track info.
	 */
	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			// Does nothing unless showingTrackInfo is set and onCreateDialog has made
			// trackInfoView.
			if (showingTrackInfo && trackInfoView != null) {
				TextView descriptionView;
				View headingView;
				View lineView;
				{
					TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						// A missing title shows track_has_no_title instead.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							textView.setText(trackInfoTitle);
						} else {
							textView.setText(getString(R.string.track_has_no_title));
						}
					}
				}
				{
					// Each following block hides its heading, divider and text when its field is
					// null or empty, and shows all three with the text otherwise.
					headingView = trackInfoView.findViewById(R.id.artist_heading);
					lineView = trackInfoView.findViewById(R.id.artist_line);
					descriptionView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (descriptionView != null) {
							descriptionView.setVisibility(View.GONE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (descriptionView != null) {
							descriptionView.setText(trackInfoArtist);
							descriptionView.setVisibility(View.VISIBLE);
						}
					}
				}
				{
					headingView = trackInfoView.findViewById(R.id.album_heading);
					lineView = trackInfoView.findViewById(R.id.album_line);
					descriptionView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (descriptionView != null) {
							descriptionView.setVisibility(View.GONE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (descriptionView != null) {
							descriptionView.setText(trackInfoAlbum);
							descriptionView.setVisibility(View.VISIBLE);
						}
					}
				}
				{
					headingView = trackInfoView.findViewById(R.id.year_heading);
					lineView = trackInfoView.findViewById(R.id.year_line);
					descriptionView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear == null || trackInfoYear.length() <= 0) {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (descriptionView != null) {
							descriptionView.setVisibility(View.GONE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (descriptionView != null) {
							descriptionView.setText(trackInfoYear);
							descriptionView.setVisibility(View.VISIBLE);
						}
					}
				}
				{
					headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					lineView = trackInfoView.findViewById(R.id.shoutcast_line);
					descriptionView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (descriptionView != null) {
							descriptionView.setVisibility(View.GONE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (descriptionView != null) {
							descriptionView.setText(trackInfoShoutcast);
							descriptionView.setVisibility(View.VISIBLE);
						}
					}
				}
				{
					headingView = trackInfoView.findViewById(R.id.description_heading);
					lineView = trackInfoView.findViewById(R.id.description_line);
					descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (descriptionView != null) {
							descriptionView.setVisibility(View.GONE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (descriptionView != null) {
							descriptionView.setText(trackInfoDescription);
							descriptionView.setVisibility(View.VISIBLE);
							// The scroll is restored in a posted runnable so it happens after the
							// new text has been laid out.
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new RestoreScrollRunnable(this, scrollView));
							}
						}
					}
				}
			}
		} else if (id == PROGRESS_INFO_DIALOG) {
			// Uses the item stored by the Show Track Info action or restored from the bundle.
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				// Live streams are fetched by URI on MetadataFetchTask unless isNewHtml rejects
				// the URI, in which case empty metadata is delivered at once through
				// fetchTrackInfo.
				if (item.getTrackType().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						pendingTrackInfoItem = item;
						Radio135585RemoteInfoCallback callback = new Radio135585RemoteInfoCallback(this, item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						this.trackInfoTask = task;
						task.execute(new String[] {item.getUri()});
					} else {
						fetchTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					pendingTrackInfoItem = item;
					LocalInfoCallback callback = new LocalInfoCallback(this, item);
					// Assets are opened through AssetManager.openFd with the playlist folder in
					// front; other items are read by path with FileMetadataTask.
					if (item.isAsset()) {
						MetadataExtractTask task = new MetadataExtractTask(callback);
						this.trackInfoTask = task;
						try {
							String path = item.getUri();
							// Without a playlist there is no folder. Example: folder "music" and path
							// "a.mp3" open the asset "music/a.mp3"; an empty folder leaves the
							// path as it is.
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + path;
							}
							task.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
						} catch (IOException e) {
							e.printStackTrace();
							this.trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new Radio135585TrackInfoErrorRunnable(this, item));
							}
						}
					} else {
						FileMetadataTask task = new FileMetadataTask(callback);
						this.trackInfoTask = task;
						task.execute(new String[] {item.getUri()});
					}
				}
			} else {
				// A null item posts an error runnable to the main thread and logs an analytics
				// event.
				if (handler != null) {
					handler.post(new NullItemErrorRunnable(this));
				}
				Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == ABOUT_DIALOG) {
			AboutDialogs.updateAnalyticsNotice(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Lifecycle state.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// On return from the stopped state, an expanded playlist is expanded again and a saved one
		// is reloaded if older than 24 hours; other statuses change nothing.
		if (playlistExpandable) {
			AdManager.isEnabled();
			PlaylistStatus status = Radio135585_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistIfStale(86400000L);
			}
		}
	}

	/**
	 * Android lifecycle state.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Android lifecycle state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The saved list state is applied once, then dropped so later resumes do not jump back to
		// it.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	/**
	 * Remembers that the activity is being recreated for a configuration change.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Android lifecycle state.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// The list state is kept in the field as well as the bundle.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		// GettingTrackInfo is written only while a fetch is pending; its presence on restore sets
		// timedOut in onCreate.
		if (pendingTrackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll is read from the dialog only while it shows; otherwise TrackInfoScrollY is
		// not written and onCreate reads the default 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Lifecycle.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onActivityStarted(this);
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);

		// The player type is read again from preferences on every start.
		playerType = PodcastPreferences.getPlayerType(this);

		// serviceBinding blocks a second bind while one is in flight; onStop resets both flags
		// after unbinding.
		if (!serviceBound && !serviceBinding) {
			// Bind to the service that interacts with the media player
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null; onStop unregisters it and
		// clears the field so the next start registers a new one.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio135585AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio135585SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev254572.app515672.Radio135585.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.Radio135585.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.Radio135585.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.Radio135585.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.Radio135585.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio135585PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, playlistReceiver, intentFilter);
			}
		}

		// Refreshes the display at once; while the service is not yet connected this does nothing.
		updateNowPlaying();

		Analytics.startSession(this, "Radio");
	}

	/**
	 * Lifecycle.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Only expandable playlists are saved, and not while the manager reports saving or
		// expanding.
		if (playlistExpandable && !Radio135585_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}

		// Unbinding happens only when bound; a bind still in flight leaves serviceBinding true.
		if (serviceBound) {
			// Unbind from the player service
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Cached views are cleared so the next start looks them up again; timeCurrentView is kept.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		AdManager.onActivityStopped(this);

		Analytics.endSession(this);
	}

	/**
	 * Lifecycle.
	 */
	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
