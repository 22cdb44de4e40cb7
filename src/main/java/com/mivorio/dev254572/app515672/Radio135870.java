/*
 * Shows a list of radio tracks with play, pause and stop controls, and turns taps, menu choices
 * and context-menu choices into intents for a bound audio service, the cache service, the ringtone
 * service or the playlist manager service. The playlist is built at once from resource arrays, or,
 * when it is expandable, loaded and expanded by the playlist manager, whose broadcasts arrive
 * through receivers registered in onStart. The activity's playlist and the service's queue are
 * kept in step: shuffle and repeat modes are written to both and to shared preferences, and
 * position and play state are only shown while the two match. onStart binds the service and
 * registers the receivers; onStop unbinds, unregisters and saves an expandable playlist. Static
 * helpers that take the activity as an argument give code outside the class access to its private
 * state, including the track info fields that the background metadata tasks fill through
 * postTrackInfo.
 */
package com.mivorio.dev254572.app515672;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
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
 * A single onClick handler serves every control button and dispatches on the view id, while the
 * inherited list activity holds the playlist rows through getListAdapter and getListView.
 */
public class Radio135870 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Static, so it is shared by every instance; onCreate asks it whether the action bar's home
	 * button should act as "up" towards the "gallery" screen.
	 */
	private static UpNavigation upNavigation = new UpNavigation();
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog; their
	 * values must stay distinct.
	 */
	private final static int DIALOG_ABOUT = 0;
	private final static int DIALOG_INFO = 2;
	private final static int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * -1 means the theme has not been read yet; onCreate fills it from ThemeHelper, and the share
	 * text falls back to the theme's name.
	 */
	int themeIndex = -1;
	private static boolean isFirstRun = true;

	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/** Toast to display messages. */
	private Toast toast = null;
	/** Service used to play and manage audio tracks. */
	AudioService audioService;
	/** Playlist of audio items. */
	Playlist playlist;
	/**
	 * When this is null, the cache actions in onContextItemSelected start AudioCacheService with
	 * an intent instead, and isCached reports false.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Prevents a second bindService while a bind is still pending: onStart and playTrack set it
	 * before binding, and onStop clears it after unbinding.
	 */
	private boolean bindRequested = false;
	/** Boolean indicating whether we are connected to the audio player service. */
	boolean serviceConnected = false;

	boolean phoneAvailable;

	/**
	 * Capability switches that decide which context-menu entries onCreateContextMenu adds and
	 * which ones onContextItemSelected acts on; as initialised, only sharing is on.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotification = false;
	private boolean canSetAlarm = false;
	private boolean canShare = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action from the menu instead of wiring a
	 * ShareActionProvider to it.
	 */
	private boolean showShareAction = false;
	/**
	 * True when the resource arrays describe a playlist that the playlist manager must load or
	 * expand; it drives the load in onCreate, the reload in onRestart and the save in onStop, and
	 * it survives recreation through the saved state.
	 */
	private boolean playlistExpandable;

	/**
	 * Null until onCreateOptionsMenu finds the refresh item; showProgress and hideProgress swap
	 * its action view between a spinner and the normal icon.
	 */
	private MenuItem refreshItem;

	/** Boolean indicating whether to show the progress indicator next to the refresh icon. */
	private boolean showProgressWhenReady;

	boolean pendingRefresh = false;
	/** Boolean indicating whether we should start the first item in the playlist when it is ready. */
	boolean startPending;

	/** Item whose track info is being retrieved. */
	AudioItem pendingItem;

	/** Boolean indicating whether we are showing the Track Info dialog. */
	boolean showingTrackInfo;

	/** Offset added to list positions to get playlist indexes. */
	private int listOffset;

	/**
	 * Track info texts are filled by storeTrackInfo and shown by onPrepareDialog;
	 * onSaveInstanceState saves them so the dialog can be refilled after the activity is
	 * recreated.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Inflated in onCreateDialog for DIALOG_INFO, and searched by onPrepareDialog and
	 * onSaveInstanceState for the info fields and the scroll view.
	 */
	private View infoView;
	int trackInfoScrollY;
	/** Boolean indicating whether activity is being retained during a screen rotation. */
	private boolean retainingInstance;

	/**
	 * List scroll state taken in onSaveInstanceState or onRestoreInstanceState, applied once in
	 * onResume and then cleared, so it is never applied twice.
	 */
	private Parcelable listState;

	/**
	 * Each receiver is created and registered in onStart only while its field is null, and
	 * unregistered and nulled in onStop, so one start/stop pair registers each receiver once.
	 */
	private Radio135870AudioServiceReceiver audioServiceReceiver;
	private Radio135870SetRingtoneReceiver ringtoneReceiver;
	private Radio135870PlaylistManagerReceiver playlistReceiver;

	/**
	 * Keeps the refresh action in the options menu; it is set when the playlist is expandable and
	 * carried across recreation.
	 */
	private boolean needRefreshAction;

	/**
	 * Service connection handling callbacks that occur when the connection is established and
	 * disconnected.
	 */
	private ServiceConnection audioConnection = new Radio135870AudioConnection(this);
	private ServiceConnection playlistConnection = new Radio135870PlaylistConnection(this);

	/**
	 * Blinking is started and stopped through the static startIndicator and stopIndicator helpers.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new Radio135870ProgressCallback(this));

	/**
	 * The metadata task currently running for the info dialog; postTrackInfo and a failed asset
	 * open clear it, and onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Declared volatile, so a read on any thread sees the latest write; isDifferentHtml compares a
	 * stream URI against it, and it is saved in and restored from the instance state.
	 */
	volatile String lastBadHtml;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheStateTask cacheStateTask;
	AudioCacheStore backgroundTask;

	/**
	 * An activity is constructed on the main thread, so runnables posted here, such as the track
	 * info results, run on the UI thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Runnable that updates the position of the seek bar.
	 */
	Runnable positionUpdater = new Radio135870PositionUpdater(this);

	/**
	 * The last text given to setTitleText; it is saved in the instance state and written back to
	 * the title in onCreate.
	 */
	String statusText;

	/**
	 * Cached view lookup; playTrack and onStop null it, which is what makes the next
	 * refreshPlaybackUi fetch the now-playing text again, because the title is only reset while
	 * this is null.
	 */
	private TextView titleView;

	TextView timeView;

	private ImageView backgroundView;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;
	SeekBar seekBar;

	/**
	 * Screen rotation recorded at creation time.
	 */
	private int displayRotation = -1;

	/**
	 * Delegates to TimeFormat; refreshPlaybackUi formats the service position the same way.
	 */
	static String formatTime(int position) {
		return TimeFormat.formatDuration(position);
	}

	/**
	 * Builds the "listening to" text for one item: title, then an optional bracket, then the URI
	 * for link items. When there is no title the URI alone is used, and a null item yields the
	 * formatted string around an empty description.
	 */
	private String describeItem(AudioItem item) {
		String description = "";

		if (item != null) {
			// get title of item
			description = item.getTitle();
			if (description != null && description.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				// The bracket is added only when at least one of artist, album or year is
				// non-empty, and its parts are joined with ", ". Example: title "Song", artist
				// "A", no album, year "1999" gives "Song (A, 1999)".
				if (hasArtist || hasAlbum || hasYear) {
					description += " (";
					if (hasArtist) {
						description += artist;
						if (hasAlbum) {
							description += ", " + album;
						}
						if (hasYear) {
							description += ", " + year;
						}
					} else if (hasAlbum) {
						description += album;
						if (hasYear) {
							description += ", " + year;
						}
					} else if (hasYear) {
						description += year;
					}
					description += ")";
				}

				// For a link item the URI follows after a space, for example "Song (A) " followed
				// by the link's URI.
				if (item.isLink()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			} else {
				// no title, use the file/url instead
				String filename = item.getUri();
				// A null or empty URI leaves the description empty rather than null.
				if (filename != null && filename.length() > 0) {
					description = item.getUri();
				} else {
					description = "";
				}
			}
		}
		// The description, possibly empty, is placed into the listening_to string resource.
		return getString(R.string.listening_to, description);
	}

	/**
	 * Sets an item in the playlist as a specific ringtone type.
	 * 
	 * @param index
	 *            index of item to set as ringtone.
	 * @param type
	 *            the type as defined by the RingtoneManager class.
	 */
	private void setRingtone(int index, int type) {
		// The checks run in a fixed order, and the first one that fails shows its toast and stops:
		// mounted external storage, a loaded playlist, a valid index, a track that is not a live
		// stream, and a phone radio when a ringtone is being set. Only then is SetRingtoneService
		// started with the item, the playlist folder and the type.
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}

				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						// getTypeName throws for any type other than the three RingtoneManager
						// constants, so callers must pass one of those.
						Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG);
						toast.show();
					} else {
						// Notification and alarm sounds are still allowed on devices without phone
						// service; only the ringtone type is refused there.
						if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent setRingtone = new Intent(this, SetRingtoneService.class);
							setRingtone.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", item);
							setRingtone.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							setRingtone.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", type);
							startService(setRingtone);
						}
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// external storage is not available
			Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved playlist file, passing maxAge in
	 * milliseconds; the outcome arrives as one of the PLAYLIST_* broadcasts that onStart registers
	 * for.
	 */
	private void requestPlaylistLoad(long maxAge) {
		final Intent loadPlaylist = new Intent("com.mivorio.dev254572.app515672.Radio135870.PlaylistManager.action.LOAD", null, this,
				Radio135870_PlaylistManager.class);
		loadPlaylist.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio135870_playlist.json");
		loadPlaylist.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadPlaylist);
	}

	/**
	 * The first call creates the adapter; later calls only swap in the current playlist, so the
	 * list view and its scroll state are kept.
	 */
	private void bindList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio135870));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the row and pixel offset that savePosition stored, so the list reopens
			// where the user left it.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// A pending start plays track 0 only when the service is idle, or when it is active on
			// a different playlist, so a matching playlist that is already playing is not
			// restarted. The flag is cleared in both cases, so the start happens at most once.
			if (startPending && playlist != null && audioService != null) {
				final boolean compatible = playlist.matches(audioService.getPlaylist());

				if (audioService.isIdle() || (audioService.isActive() && !compatible)) {
					playTrack(0);
				}
				startPending = false;
			}
		}
	}

	/**
	 * Clears the running task and the pending item before posting ItemInfoRunnable, so a new
	 * request can start, and the result is then handled on the main thread.
	 */
	private void postTrackInfo(final AudioItem item, final TrackMetadata metadata) {
		trackInfoTask = null;
		pendingItem = null;

		if (handler != null) {
			handler.post(new ItemInfoRunnable(this, item, metadata));
		}
	}

	/**
	 * Static entry point to the private bindList.
	 */
	static void bindListView(Radio135870 radio, ListView list) {
		radio.bindList(list);
	}

	/** Fills the track info fields from the item and, if available, the stream metadata. */
	static void storeTrackInfo(Radio135870 radio, AudioItem item, TrackMetadata metadata) {
		// TrackMetadata.empty() is compared by reference and handled like null, which leaves only
		// the item's title and an empty stream block.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// With a song title, the result is the item title, a blank line and the song title,
			// for example "Station", an empty line, then "Artist - Song".
			if (metadata.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// One line each for online or offline (online when the status is non-zero), current
			// and unique listeners, peak listeners, maximum listeners and bitrate.
			radio.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online)
							: radio.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(radio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Artist, album and year are always emptied here, so onPrepareDialog hides those three
		// sections for track info stored this way.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
	}

	/**
	 * The mode is written to the activity's playlist, to the service's queue and to the
	 * preferences under "PLAYLIST_MODE", so each of them agrees. A null or empty message, as the
	 * options menu passes, shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist queue = null;
		if (audioService != null) {
			queue = audioService.getPlaylist();
		}
		if (queue != null) {
			queue.setPlaylistMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same pattern as setPlaylistMode; the "REPEAT_MODE" value stored here is what the repeat box
	 * in onClick reads back to choose the next mode.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE);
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
	 * Exactly one of play and pause is visible: pause only while active is true and the service is
	 * playing this activity's playlist, play otherwise.
	 */
	private void updatePlayPauseButtons(boolean active) {
		boolean isPlaying = active && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/** Seek bar switch for this screen; always off. */
	static boolean isSeekBarEnabled() {
		return false;
	}

	/**
	 * True only with a cache service, a non-empty name and an existing file at the cache's local
	 * path for that name.
	 */
	static boolean isCached(Radio135870 radio, String fileName) {
		return radio.audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(radio.audioCacheService.getLocalPath(fileName)).exists();
	}

	/**
	 * Null gives false, and so does a value equal to lastBadHtml; in onPrepareDialog, that makes a
	 * live stream whose URI matches skip the network fetch and post empty metadata.
	 */
	private boolean isDifferentHtml(String html) {
		boolean differences = html != null && !html.equals(lastBadHtml);
		return differences;
	}

	/**
	 * Sets the current index before handing the playlist to the service, so the service sees the
	 * chosen track. Autoplay is turned off, and the track index travels in the play intent.
	 */
	private void playTrack(int trackId) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackId);
		}
		// The item is read through the list adapter at the same position; with no item, or no
		// service yet, nothing is started.
		AudioItem item = (AudioItem) getListAdapter().getItem(trackId);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoPlay(false);
			final Intent playNow = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playNow.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", trackId);
			startService(playNow);
			// Nulling the title view makes the next refreshPlaybackUi load the now-playing text.
			titleView = null;
			// Without a connection, the play intent is also used to bind; with one, the UI is
			// refreshed at once.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(playNow, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	static void deliverTrackInfo(Radio135870 radio, AudioItem item, TrackMetadata metadata) {
		radio.postTrackInfo(item, metadata);
	}

	/**
	 * Hands a newly loaded playlist to the service while keeping its current track. When the
	 * service's queue is a different object from the activity's playlist and does not match the
	 * new list, the service is left untouched.
	 */
	static void applyPlaylist(Radio135870 radio, Playlist newPlaylist) {
		if (radio.audioService != null && newPlaylist != null) {
			Playlist serviceQueue = radio.audioService.getPlaylist();
			if (serviceQueue != null) {
				if (!serviceQueue.isSameInstance(radio.playlist)) {
					if (!serviceQueue.matches(newPlaylist)) {
						return;
					}
					// The queue's own index is kept only when its item is the one the service is
					// playing; otherwise the playing item is looked up in the new list, first as
					// an item and then by URI. Example: the queue index is 2 but the service plays
					// what is row 5 of the new list, so pos becomes 5.
					int pos = serviceQueue.getCurrentIndex();
					if (pos == -1 || !AudioItem.isSame(serviceQueue.getItem(pos), radio.audioService.getCurrentItem())) {
						final AudioItem playItem = radio.audioService.getCurrentItem();
						if (playItem != null) {
							pos = newPlaylist.indexOf(playItem);
							if (pos == -1) {
								pos = newPlaylist.indexOf(playItem.getUri());
							}
						} else {
							pos = -1;
						}
					}
					// An index that was not found (-1) leaves the new playlist's current index as
					// it is.
					if (newPlaylist.isValidIndex(pos)) {
						newPlaylist.setCurrentIndex(pos);
					}
				}
				// The player state is copied over even when the queue is the activity's own
				// playlist; a null queue skips straight to setPlaylist.
				newPlaylist.setPlayerState(radio.audioService.getState());
			}
			radio.audioService.setPlaylist(newPlaylist);
			radio.audioService.updatePlaylist();
		}
	}

	static void setPlayingState(Radio135870 radio, boolean active) {
		radio.updatePlayPauseButtons(active);
	}

	/**
	 * One Toast object is reused, so a new message replaces the one on screen instead of waiting
	 * behind it.
	 */
	private void showToast(String message) {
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

	/** Position text switch for this screen; always on. */
	static boolean isPositionTextEnabled() {
		return true;
	}

	static boolean isNewHtml(Radio135870 radio, String html) {
		return radio.isDifferentHtml(html);
	}

	/**
	 * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException.
	 */
	private String getTypeName(int type) {
		String name = "";
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	private void setTimeText(String text) {
		if (timeView == null) {
			timeView = (TextView) findViewById(R.id.time_current);
		}
		if (timeView != null) {
			timeView.setText(text);
		}
	}

	/** Now playing text switch for this screen; always on. */
	static boolean isNowPlayingTextEnabled() {
		return true;
	}

	/**
	 * The text is recorded in statusText before the view is looked up, so it is saved even when
	 * the view is missing.
	 */
	final void setTitleText(String text) {
		this.statusText = text;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	/** Caching switch for this screen; always off. */
	static boolean isCachingEnabled() {
		return false;
	}

	/**
	 * Matches the repeat mode that expandPlaylist and onCreate give the playlists they build.
	 */
	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * The skeleton playlist is handed to the manager through the static setCurrentPlaylist before
	 * the EXPAND intent starts, and the intent carries the resource array ids plus a request to
	 * save after expanding. The spinner then runs until the manager reports back.
	 */
	final void expandPlaylist() {
		final Intent expand = new Intent("com.mivorio.dev254572.app515672.Radio135870.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio135870_PlaylistManager.class);
		final PlaylistExpander expander = new PlaylistExpander(this);
		Playlist expandedPlaylist = expander.setPath("Radio135870/radio_playlist_515672_254572_135870").setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (expandedPlaylist != null) {
			Radio135870_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			expand.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", R.array.Radio135870_track_files);
			expand.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio135870_track_titles);
			expand.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio135870_track_descriptions);
			expand.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio135870_track_types);
			expand.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio135870_playlist.json");
			expand.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expand);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindList(getListView());
		}
	}

	/**
	 * The mode comes from the playlist, then the service, and is SEQUENTIAL when neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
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
	 * Stores the first visible row and the pixel top of the first child, which bindList feeds to
	 * setSelectionFromTop. Example: row 4 scrolled 30 pixels up stores listIndex 4 and listTop
	 * -30; an empty list stores 0 for the offset.
	 */
	private void savePosition() {
		final int top = getListView().getFirstVisiblePosition();
		final View first = getListView().getChildAt(0);
		final int firstTop = first == null ? 0 : first.getTop();

		final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", top);
				editor.putInt("listTop", firstTop);
				// The player state and current index are stored only when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when both objects exist and the service's queue matches this playlist; the
	 * play/pause state, the time display and prev/next routing depend on it.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Does nothing unless both the indicator and the time view exist; otherwise it stops blinking
	 * and leaves the time visible.
	 */
	static void stopIndicator(Radio135870 radio) {
		if (radio.progressIndicator != null && radio.timeView != null) {
			radio.progressIndicator.stopBlinking();
			radio.timeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Defaults to true when no TelephonyManager is available; false only when the phone type is
	 * PHONE_TYPE_NONE.
	 */
	private boolean hasPhoneService() {
		boolean phone = true;
		final TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony != null) {
			phone = telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return phone;
	}

	/**
	 * The subject comes from the service's now-playing text (ignoring the no_track placeholder)
	 * plus a link URI, else from the playlist's current item, else from the theme name.
	 */
	private Intent createShareIntent() {
		String subject = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			final String current = audioService.getNowPlayingText();
			if (current != null && current.length() > 0 && !current.equals(getString(R.string.no_track))) {
				subject = getString(R.string.listening_to, current);
			}

			final AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.isLink()) {
					if (subject.length() > 0) {
						subject += " ";
					}
					subject += item.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			subject = describeItem(playlist.getCurrentItem());
		}

		if (subject.length() == 0) {
			String title = ThemeHelper.getThemeName(this, themeIndex);
			subject = getString(R.string.listening_to, title);
		}

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, subject);
		return intent;
	}

	static void showTimeText(Radio135870 radio, String text) {
		radio.setTimeText(text);
	}

	/**
	 * When the refresh item does not exist yet, only the flag is set; onCreateOptionsMenu calls
	 * this again once the item is found.
	 */
	private void showProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgressWhenReady = false;
		} else {
			showProgressWhenReady = true;
		}
	}

	/**
	 * Puts the seek bar back to 0 and the time text to "0:00", looking the bar up again if onStop
	 * has dropped it.
	 */
	static void resetPosition(Radio135870 radio) {
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}

	/**
	 * Also clears the deferred flag, so a later menu rebuild does not restart the spinner.
	 */
	final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		showProgressWhenReady = false;
	}

	/**
	 * Does nothing unless the service is playing this activity's playlist. A position of -1 shows
	 * "0:00", and while playing the position updater is posted to run one second (1000 ms) later.
	 */
	final void refreshPlaybackUi() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (titleView == null) {
					final String title = audioService.getNowPlayingText();
					setTitleText(title);
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormat.formatDuration(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeView != null) {
					// restart position timer
					timeView.postDelayed(positionUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The playlist is handed over through the static setCurrentPlaylist before the SAVE intent
	 * starts, because the intent itself carries only the file name.
	 */
	final void savePlaylist() {
		final Intent save = new Intent("com.mivorio.dev254572.app515672.Radio135870.PlaylistManager.action.SAVE", null, this,
				Radio135870_PlaylistManager.class);
		save.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio135870_playlist.json");
		Radio135870_PlaylistManager.setCurrentPlaylist(playlist);
		startService(save);
	}

	static void startIndicator(Radio135870 radio) {
		if (radio.progressIndicator != null) {
			radio.progressIndicator.startBlinking();
		}
	}

	/**
	 * Static entry point that plays row 0 through playTrack.
	 */
	static void playFirstTrack(Radio135870 radio) {
		radio.playTrack(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		AdManager.onActivitySaveInstanceState(this);
		super.onBackPressed();
	}

	/**
	 * Play sends the current index, or 0 without a playlist. Prev and next go to the service only
	 * while it plays this playlist; otherwise they just move the playlist cursor and redraw the
	 * rows.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					final Intent playNow = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// A null playlist gives index 0, while the service still receives the null
					// playlist through setPlaylist just above.
					playNow.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playNow.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
					startService(playNow);
					Analytics.trackEvent("Radio", "Play", "Radio135870");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					final Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pause);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					final Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stop);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					final Intent back = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(back);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					final Intent next = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(next);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE, and the toast tells the user the
				// new state.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// repeatMode is the one setRepeatMode last stored, OFF when none is stored.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				switch (repeatMode) {
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				}
			}
		}
	}

	/**
	 * Item ids carry the list position and group ids select the action; listOffset turns the
	 * position into a playlist index. An id of -1 and unknown groups go to the superclass, and a
	 * handled choice returns true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean selected = true;

		int index = item.getItemId();
		if (index != -1) {
			index += listOffset;
			switch (item.getGroupId()) {
			case 1:
				// set ringtone
				if (canSetRingtone) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				// set notification sound
				if (canSetNotification) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				// set alarm sound
				if (canSetAlarm) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// share
				if (canShare) {
					Intent intent = null;
					if (playlist != null) {
						final AudioItem shareItem = playlist.getItem(index);
						if (shareItem != null) {
							String shareText = describeItem(shareItem);
							if (shareText.length() == 0) {
								String title = ThemeHelper.getThemeName(this, themeIndex);
								shareText = getString(R.string.listening_to, title);
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				// track info
				if (playlist != null) {
					final AudioItem iteminfoItem = playlist.getItem(index);
					// The item is stored before showDialog, because onPrepareDialog for this
					// dialog reads pendingItem to start the fetch.
					if (iteminfoItem != null) {
						pendingItem = iteminfoItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case 11:
				// play cached
				if (playlist != null) {
					final AudioItem cacheItem = playlist.getItem(index);
					// Live streams and items that are not downloadable are ignored. The third
					// download argument, true here and false in group 12, matches the AUTOPLAY
					// extra of the intent fallback.
					if (cacheItem != null && cacheItem.isDownloadable() && !cacheItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(cacheItem.getUri(), false, true);
						} else {
							final Intent download = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							download.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", cacheItem.getUri());
							download.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
							startService(download);
						}
						Analytics.trackEvent("Radio", "Play", "Radio135870");
					}
				}
				break;
			case 12:
				// download
				if (playlist != null) {
					final AudioItem downloadItem = playlist.getItem(index);
					if (downloadItem != null && downloadItem.isDownloadable() && !downloadItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(downloadItem.getUri(), false, false);
						} else {
							final Intent download = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							download.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", downloadItem.getUri());
							download.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
							startService(download);
						}
					}
				}
				break;
			case 13:
				// cancel download
				if (playlist != null && audioCacheService != null) {
					final AudioItem cacheItem = playlist.getItem(index);
					if (cacheItem != null) {
						audioCacheService.cancelDownload(cacheItem.getUri());
					}
				}
				break;
			case 14:
				// play
				playTrack(index);
				Analytics.trackEvent("Radio", "Play", "Radio135870");
				break;
			case 15:
				// play
				playTrack(index);
				Analytics.trackEvent("Radio", "Play", "Radio135870");
				break;
			case 16:
				// pause
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.updatePlaylist();
					audioService.setAutoPlay(false);
					final Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pause);
				}
				break;
			case 17:
				// stop
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.updatePlaylist();
					audioService.setAutoPlay(false);
					final Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stop);
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean moved = false;
					// The current track also gets its player reset; either way, the cache order is
					// set to 0 and the rows are redrawn only when a cache service was present to
					// take the change.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
						audioService.resetPlayer();
						if (audioCacheService != null) {
							audioCacheService.setOrder(playlist.getItemUri(index), 0);
						}
						moved = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setOrder(playlist.getItemUri(index), 0);
							moved = true;
						}
					}
					if (moved) {
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				// delete from cache
				if (playlist != null) {
					final AudioItem deleteItem = playlist.getItem(index);
					if (deleteItem != null) {
						if (audioCacheService != null) {
							audioCacheService.delete(deleteItem.getUri());
						} else {
							final Intent delete = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							delete.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", deleteItem.getUri());
							startService(delete);
						}
					}
				}
				break;
			default:
				selected = super.onContextItemSelected(item);
				break;
			}
		} else {
			selected = super.onContextItemSelected(item);
		}
		return selected;
	}

	/**
	 * Sets up the layout and controls, restores saved dialog and progress state, then either asks
	 * the manager for the playlist or builds it directly from the resource arrays.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated layout keeps its own root id.
			stub.setInflatedId(-1);
			View inflaterView = stub.inflate();
			if (inflaterView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) inflaterView.findViewById(R.id.track_title);
				if (titleView != null) {
					// A parse failure is caught, leaving the layout's colour on the title.
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
						// use default color set in layout if fail
					}
				}
			}
		}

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

		if (themeIndex == -1) {
			themeIndex = ThemeHelper.getThemeId(this);
		}

		final ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ThemeHelper.setupActionBar(bar, false, upNavigation.shouldUseHomeAsUp(this, "gallery"));
			ThemeHelper.applyTheme(this, bar, themeIndex);
		}

		final ListView list = getListView();
		registerForContextMenu(list);

		backgroundView = (ImageView) findViewById(R.id.background_image);
		if (backgroundView != null) {
			ImageLoader.loadImage(backgroundView, getResources(), R.drawable.radio135870_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(2134061875);
		}

		boolean needTrackInfo = false;
		// These keys must match the ones written in onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				needTrackInfo = true;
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
				setTitleText(statusText);
			}
			showProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// No start is pending right after creation; bindList only plays track 0 if startPending is
		// set later.
		startPending = false;
		// A manager that is already loading or expanding will report back, so no second request is
		// made.
		if (!Radio135870_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio135870_track_types, R.array.Radio135870_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which fits in an int before
				// widening to long. A track info dialog that is showing or pending asks for age 0
				// instead.
				long dayMillisecs = 1000 * 60 * 60 * 24;
				long lifetime = showingTrackInfo || needTrackInfo ? 0 : dayMillisecs;
				requestPlaylistLoad(lifetime);
			} else {
				// A playlist that does not need expanding is built synchronously and bound at
				// once.
				final PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setPath("Radio135870/radio_playlist_515672_254572_135870")
						.setTracks(this, R.array.Radio135870_track_files, R.array.Radio135870_track_titles, R.array.Radio135870_track_descriptions,
								R.array.Radio135870_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				bindList(list);
			}
		} else {
			// On a fresh start while the manager is busy, expandability is recomputed here; after
			// recreation the saved values are kept instead.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio135870_track_types,
						R.array.Radio135870_track_files);
			}

			if (Radio135870_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBannerAd(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeApplier.apply(this);
		
		// Rotation is recorded only when the default display is available.
		final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Menu item ids are the raw list position; onContextItemSelected adds listOffset again, so
	 * both must use the same offset.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast relies on the menu coming from the list view registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			final AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only for a real item, and the ringtone entry also needs
				// phone service.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (canSetRingtone && hasPhoneService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (canSetNotification) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (canSetAlarm) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (canShare) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Managed dialogs are created once per id and then reused; their content is refreshed in
	 * onPrepareDialog on every show.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case DIALOG_INFO:
			infoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(infoView)
					.setPositiveButton(android.R.string.ok, new InfoDialogOkListener(this)).setOnCancelListener(new InfoDialogCancelListener(this)).create();
			break;
		// An indeterminate progress dialog whose cancel listener is attached here, while the fetch
		// itself starts in onPrepareDialog.
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			final OnCancelListener cancelListener = new Radio135870ProgressCancelListener(this);
			pd.setOnCancelListener(cancelListener);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share intent is computed when the menu is built, so it reflects the track that is
	 * current at that moment.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ThemeHelper.inflateCommonMenu(inflater, menu);

		// The refresh item exists only when needRefreshAction is set; a spinner deferred by
		// showProgress is started now that the item exists.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (showProgressWhenReady) {
				showProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the track info task and drops the service and the pending item; the background
	 * image's drawables are released so the view no longer holds them.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();

		final AudioService service = audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	/**
	 * Negative indexes are ignored; the click still goes to the superclass.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Radio", "Play", "Radio135870");
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Cases that leave selected false, such as shuffle, also pass the item on to ThemeHelper and
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean selected = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				final Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stop);
			}
			selected = true;
			break;
		case R.id.refresh:
			selected = true;
			// The scroll position is saved before expanding so bindList can restore it when the
			// expanded list arrives.
			savePosition();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio135870");
			Analytics.logEvent("Radio", "Refresh", null);

			break;
		case R.id.share:
			startActivity(createShareIntent());
			selected = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				selected = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				selected = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				selected = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				final AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			selected = true;
			break;
		default:
			break;
		}
		boolean handled = selected || ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		return handled;
	}

	/**
	 * Saving here is what lets bindList restore the scroll after a restart; the retain flag set by
	 * onRetainNonConfigurationInstance is cleared.
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();

		savePosition();
		retainingInstance = false;
	}

	/**
	 * For DIALOG_INFO it fills the title and shows or hides each section according to whether its
	 * text is empty. For DIALOG_GETTING_TRACK_INFO it starts the task that matches the pending
	 * item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_INFO) {
			// check whether there is stored track info.
			if (showingTrackInfo && infoView != null) {
				TextView titleView = (TextView) infoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						// An empty title shows the track_has_no_title placeholder instead of a
						// blank line.
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = infoView.findViewById(R.id.artist_heading);
				View artistLine = infoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) infoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

				View albumHeading = infoView.findViewById(R.id.album_heading);
				View albumLine = infoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) infoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}

				View yearHeading = infoView.findViewById(R.id.year_heading);
				View yearLine = infoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) infoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = infoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = infoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) infoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = infoView.findViewById(R.id.description_heading);
				View descriptionLine = infoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) infoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) infoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so that it runs after the new description has
							// been laid out.
							final Runnable scrollRunnable = new Radio135870ScrollToBottom(this, scrollView);
							scrollView.post(scrollRunnable);
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}

			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			if (pendingItem != null) {
				final AudioItem item = pendingItem;
				// Live streams fetch stream metadata over the network unless their URI equals
				// lastBadHtml, in which case empty metadata is posted at once.
				if (item.getTrackType().isLiveStream()) {
					if (isDifferentHtml(item.getUri())) {
						pendingItem = item;
						final Radio135870MetadataCallback callback = new Radio135870MetadataCallback(this, item);
						final MetadataFetchTask task = new MetadataFetchTask(callback);
						trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					} else {
						postTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					pendingItem = item;
					final Radio135870TrackInfoCallback callback = new Radio135870TrackInfoCallback(this, item);
					// Assets are opened relative to the playlist folder when there is one.
					// Example: folder "radio" and URI "a.mp3" open "radio/a.mp3".
					if (item.isAsset()) {
						final MetadataExtractTask task = new MetadataExtractTask(callback);
						trackInfoTask = task;
						try {
							String path = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + path;
							}
							AssetFileDescriptor afd = getAssets().openFd(path);
							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;

							if (handler != null) {
								handler.post(new ItemErrorRunnable(this, item));
							}
						}
					} else {
						final FileMetadataTask task = new FileMetadataTask(callback);
						trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// A null pending item, as after the process is restarted without saved state,
				// posts the error runnable and logs the case.
				if (handler != null) {
					handler.post(new Radio135870TrackInfoErrorRunnable(this));
				}
				Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_ABOUT) {
			AboutDialogs.updateAnalyticsNotice(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);

		return result;
	}

	/**
	 * An expandable playlist is prepared again according to the manager's stored status: an
	 * expanded one is expanded again, a saved one is reloaded with a one-day age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			// make sure the playlist is ready
			AdManager.isEnabled();
			PlaylistStatus playlistStatus = Radio135870_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				requestPlaylistLoad(1000 * 60 * 60 * 24);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Taken here and applied in onResume, once the list view exists.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	/**
	 * Marks that the instance is being retained across a configuration change; onPause clears the
	 * mark.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The dialog's scroll offset is saved only while the info dialog is showing; the remaining
	 * fields are saved every time.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && infoView != null) {

			View scrollView = infoView.findViewById(R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady", showProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service with a START intent unless a bind is already done or pending,
	 * registers the receivers, and refreshes the UI, which does nothing while audioService is
	 * still null.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);

		ActionBar actionBar = getSupportActionBar();
		ThemeHelper.applyActionBarTheme(actionBar, themeIndex);
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceConnected) {
			if (!bindRequested) {
				bindRequested = true;
				final Intent start = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null, this, AudioService.class);
				start.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
				bindService(start, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio135870AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio135870SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.mivorio.dev254572.app515672.Radio135870.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio135870.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio135870.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio135870.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio135870.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio135870PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, playlistReceiver, filter);
			}
		}

		refreshPlaybackUi();
		Analytics.startSession(this, "Radio");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// A manager that is already saving or expanding will write the file itself, so no save is
		// requested then.
		if (playlistExpandable && !Radio135870_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheStateTask != null) {
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}
		// Unbinding resets both flags, so the next onStart binds again.
		if (serviceConnected) {
			unbindService(audioConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are dropped so they are looked up again after a restart, and any refresh
		// spinner is stopped.
		titleView = null;
		seekBar = null;
		hideProgress();
		AdManager.onActivityStopped(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService service = audioService;
	}
}
