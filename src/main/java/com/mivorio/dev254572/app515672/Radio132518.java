/*
 * Shows a fixed list of radio tracks, plays them through a bound AudioService and shows per-track
 * information in dialogs. The playlist is either built at once from resource arrays or, when
 * Playlist.isExpandable says so, loaded, expanded and saved by the Radio132518_PlaylistManager
 * service through intents, with the outcome coming back on broadcast receivers that onStart
 * registers and onStop unregisters. Buttons, the options menu and the context menu all turn into
 * intents built from the bound service's action strings, while shuffle and repeat modes are also
 * written to the AUDIO_PREFS preferences. Track info runs in two steps: showing PROGRESS_DIALOG_ID
 * starts a background metadata task in onPrepareDialog, and its result fills the trackInfo fields
 * that TRACK_INFO_DIALOG_ID displays. The static helpers in the middle of the class let the
 * separate receiver, callback and runnable classes reach this activity's private state, and bundle
 * keys carry that state across recreation.
 */
package com.mivorio.dev254572.app515672;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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

public class Radio132518 extends SherlockListActivity implements View.OnClickListener {

	private static final String PLAYLIST_ID = "Radio132518/radio_playlist_515672_254572_132518";
	/**
	 * PLAYLIST_ID is the path given to PlaylistExpander in both onCreate and expandPlaylist, while
	 * PLAYLIST_FILENAME is the file name sent with every LOAD, SAVE and EXPAND intent, so all
	 * three PlaylistManager actions work on the same stored playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Radio132518_playlist.json";

	/**
	 * The two mode keys live in the AUDIO_PREFS preferences and hold enum names written by
	 * setPlaylistMode and setRepeatMode. The next two keys go to this activity's own
	 * getPreferences in saveListState. The keys from STATUS_TEXT_KEY down are bundle keys used by
	 * onSaveInstanceState and read back in onCreate.
	 */
	private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
	private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
	private static final String PLAYER_STATE_KEY = "playerState";
	private static final String CURRENT_TRACK_KEY = "currentTrack";
	private static final String STATUS_TEXT_KEY = "StatusText";
	private static final String LAST_BAD7_HTML_KEY = "LastBad7Html";
	private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	private static final String TRACKINFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACKINFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACKINFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACKINFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACKINFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACKINFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String TRACKINFO_SCROLL_Y_KEY = "TrackInfoScrollY";

	/**
	 * Preference file name shared by setPlaylistMode, setRepeatMode and the repeat indicator in
	 * onClick, which reads the stored name back to decide the next mode. LIST_INDEX_KEY and
	 * LIST_TOP_KEY go to getPreferences, and LIST_STATE goes to the instance bundle.
	 */
	private static final String AUDIO_PREFS = "com.mivorio.dev254572.app515672.AudioActivity";
	private static final String LIST_INDEX_KEY = "listIndex";
	private static final String LIST_TOP_KEY = "listTop";
	private static final String LIST_STATE = "listState";

	/**
	 * Bundle keys for the refresh-spinner and playlist flags, so a rotation keeps a pending
	 * spinner request and the choice of whether the refresh action exists.
	 */
	private static final String START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog. The progress
	 * dialog is the entry point for track info, and the track info dialog shows its result.
	 */
	private static final int ABOUT_DIALOG_ID = 0;
	private static final int TRACK_INFO_DIALOG_ID = 2;
	private static final int PROGRESS_DIALOG_ID = 3;

	// Context menu groups
	private static final int AUDIO_SET_RINGTONE_ID = 1;
	/**
	 * These group ids are the switch keys in onContextItemSelected. onCreateContextMenu adds items
	 * only for the track info, ringtone, notification, alarm and share groups, and each item's id
	 * is the raw adapter position, to which listOffset is added again when the item is picked.
	 */
	private static final int AUDIO_SET_NOTIFICATION_ID = 2;
	private static final int AUDIO_SET_ALARM_ID = 3;
	private static final int AUDIO_SHARE_ID = 4;
	private static final int AUDIO_TRACK_INFO_ID = 6;
	private static final int AUDIO_PLAY_FROM_CACHE_ID = 11;
	private static final int AUDIO_DOWNLOAD_ID = 12;
	private static final int AUDIO_CANCEL_DOWNLOAD_ID = 13;
	private static final int AUDIO_PLAY_FROM_WEB_ID = 14;
	private static final int AUDIO_PLAY_ID = 15;
	private static final int AUDIO_PAUSE_ID = 16;
	private static final int AUDIO_STOP_ID = 17;
	private static final int AUDIO_RESTART_ID = 18;
	private static final int AUDIO_DELETE_FROM_CACHE_ID = 19;

	/**
	 * Passed to loadPlaylist as the maximum age of the stored playlist, 24 × 60 × 60 × 1000 =
	 * 86,400,000 ms. onCreate passes 0 instead when the track info dialog was open.
	 */
	private static final long DEFAULT_MAX_AGE = 86400000L; // 24 hours, in milliseconds

	/**
	 * Static, so one instance decides home-as-up navigation for every instance of this activity.
	 */
	private static UpNavigation upNavigation = new UpNavigation();

	/**
	 * Holds the display rotation recorded at the end of onCreate, and -1 before that.
	 */
	private int lastRotation = -1;

	// The title of the track being played
	String statusText;

	/**
	 * -1 means not yet resolved. onCreate fills it from ThemeHelper, and the share text and action
	 * bar theming read it.
	 */
	int themeIndex = -1;

	// ----------------------------------------------
	// List management & display
	// ----------------------------------------------
	private int listOffset;				// index number offset

	/**
	 * Set when showRefreshProgress runs before the refresh menu item exists. onCreateOptionsMenu
	 * then starts the spinner once the item has been created.
	 */
	private boolean startProgressWhenReady;

	/**
	 * needRefreshAction decides whether the refresh item stays in the options menu.
	 * playlistExpandable selects loading through PlaylistManager instead of building from arrays,
	 * and it gates saving in onStop and reloading in onRestart.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;

	AudioItem pendingTrack;			// used to hold the AudioItem whose TrackInfo should be shown when the ProgressDialog is ready, or during configuration changes
	private View trackInfoView;		// content view of the TrackInfo dialog
	boolean showingTrackInfo;		// true if the TrackInfo dialog is (supposed to be) showing; used to restore state during configuration changes
	/**
	 * The running metadata task started in onPrepareDialog. onDestroy cancels it, and
	 * finishTrackInfo or clearTrackInfoTask clear it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * The trackInfo strings are read by onPrepareDialog for TRACK_INFO_DIALOG_ID, where a null or
	 * empty value hides that section's heading, line and text. They are written by
	 * applyTrackMetadata and saved in the bundle.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Filled from the dialog's scroll view in onSaveInstanceState, and reset to 0 by
	 * clearTrackInfoScrollY.
	 */
	int trackInfoScrollY;

	// Position of the list, so we can return to it after playing a track;
	// for use when changing configuration
	private Parcelable listState;

	// ----------------------------------------------
	// User settings
	// ----------------------------------------------
	private PlayerType playerMode = PlayerType.STREAM;

	// Reused toast
	private Toast toast = null;

	/** Menu items for the refresh action, for animating refresh icon */
	private MenuItem refreshMenuItem;

	// Background image
	private ImageView backgroundImage;

	// ----------------------------------------------
	// Playback status & management
	// ----------------------------------------------
	boolean pendingBind;
	/**
	 * onStart binds only while both flags are false. onStop unbinds, then clears both so the next
	 * onStart binds again.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * When true, and once both playlist and service are present, restoreListState starts track 0
	 * if the service is idle or busy with another playlist, then clears the flag. onCreate always
	 * resets it to false.
	 */
	boolean pendingSelectionRestore;

	/**
	 * These flags gate both the context menu entries and their handlers. With the values shown,
	 * only sharing is offered. showShareAction removes the share item from the options menu while
	 * it is false.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean showShareAction = false;

	// other external stuff
	AudioService audioService = null;
	/**
	 * Null until assigned. Code in this class checks for null before calling either service, and
	 * onDestroy drops audioService.
	 */
	AudioCacheService audioCacheService = null;
	Playlist playlist;
	AudioCacheStore pendingOperation;

	/**
	 * asyncLoadTask is cancelled in onStop. configurationRetained becomes true in
	 * onRetainNonConfigurationInstance and false again in onPause.
	 */
	private AsyncLoadTask asyncLoadTask;
	private boolean configurationRetained;

	/**
	 * Each receiver is created and registered in onStart only while its field is null, then
	 * unregistered and set to null in onStop, so null means not registered.
	 */
	private Radio132518AudioServiceReceiver audioServiceReceiver;
	private Radio132518SetRingtoneReceiver setRingtoneReceiver;
	private Radio132518PlaylistManagerReceiver playlistManagerReceiver;

	boolean restartPlayback = false;

	// Handler for posting work to the main thread
	private final Handler handler = new Handler();

	// UI stuff -- views are retained so they can be updated without
	// looking them up every time
	TextView currentTimeView;		// for current time display -- typically at left of SeekBar (mSeekBar)
	SeekBar seekBar;		// need to disconnect the views and set them to
	// null in onStop(), to avoid memory leaks
	private TextView trackTitleView;
	/**
	 * Despite its name this drives the time indicator: stopBlinking() is called when time is shown,
	 * startBlinking() on pause.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new Radio132518BlinkRunnable(this));
	/**
	 * The transport buttons are looked up lazily and cached. onCreate and updatePlayPauseButtons
	 * both fill them when they are null.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	// Updates the current time display
	Runnable positionUpdater = new PositionUpdateTask(this);

	// Watch for changes in audio service that we need to react to
	private ServiceConnection audioConnection = new Radio132518AudioConnection(this);

	// Watch for changes in audio cache service that we need to react to
	private ServiceConnection cacheConnection = new Radio132518CacheConnection(this);

	private static boolean sAdsEnabled = true;

	/**
	 * Builds the share text for one item. Title "Song", album "A", no artist, year "1999" gives
	 * "Song (A, 1999)". A link item then gets " " and its URI. An empty title falls back to the
	 * URI, and a null item gives "". Every case is wrapped in the listening_to string.
	 */
	private String describeTrack(AudioItem item) {
		String string;
		if (item != null) {
			string = item.getTitle();
			if (string != null && string.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// The bracket is added only if at least one detail is present, and the details are
				// joined with ", " in the order album, artist, year.
				if (hasAlbum || hasArtist || hasYear) {
					string = string + " (";
					if (hasAlbum) {
						string = string + album;
						if (hasArtist) {
							string = string + ", " + artist;
						}
						if (hasYear) {
							string = string + ", " + year;
						}
					} else if (hasArtist) {
						string = string + artist;
						if (hasYear) {
							string = string + ", " + year;
						}
					} else {
						string = string + year;
					}
					string = string + ")";
				}

				if (item.isLink()) {
					if (string.length() > 0) string = string + " ";
					string = string + item.getUri();
				}
			} else {
				String fileName = item.getUri();
				if (fileName != null && fileName.length() > 0) string = item.getUri();
				else string = "";
			}
		} else string = "";
		return getString(R.string.listening_to, string);
	}

	// Make a track be in the ringtone, notification or alarm sound
	private void setAsSound(int itemIndex, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(itemIndex)) {
					item = playlist.getItem(itemIndex);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!hasCellularService() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());

						intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", type);

						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks PlaylistManager to load PLAYLIST_FILENAME, with the given maximum age in milliseconds.
	 * The result arrives later as a PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR broadcast.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio132518.PlaylistManager.action.LOAD", null,
				this, Radio132518_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * The adapter is created only once. After that the existing adapter just gets the new
	 * playlist, so the list keeps its adapter across reloads. The scroll position comes from the
	 * index and pixel offset that saveListState stored.
	 */
	private void restoreListState(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter =
						new PlaylistAdapter(this, playlist,	R.layout.audio_list_row_radio132518);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				int index = settings.getInt(LIST_INDEX_KEY, 0);
				int top = settings.getInt(LIST_TOP_KEY, 0);
				ListView lv = getListView();
				lv.setSelectionFromTop(index, top);
			}
			if (pendingSelectionRestore && playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
				// Playback starts from track 0 only if the service is idle, or active with a
				// different playlist. A track already playing from this playlist is left alone.
				if (audioService.isIdle() || (audioService.isActive() && !isCurrentPlaylist)) {
					// Start playback from the first track
					playTrack(0);
				}
				pendingSelectionRestore = false;
			}
		}
	}

	/**
	 * Clears the task and pending track before posting. This means onSaveInstanceState no longer
	 * saves a pending track, so a recreated activity does not treat track info as still loading.
	 * The result runnable then runs on the main thread.
	 */
	private void finishTrackInfo(AudioItem item, TrackMetadata metadata) {
		trackInfoTask = null;
		pendingTrack = null;

		if (handler != null) {
			handler.post(new Radio132518TrackInfoRunnable(this, item, metadata));
		}
	}

	// ----------------------------------------------
	// On-screen player controls
	// ----------------------------------------------
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) playlist.setPlaylistMode(mode);
		Playlist playingPlaylist = null;
		if (audioService != null) playingPlaylist = audioService.getPlaylist();
		if (playingPlaylist != null) playingPlaylist.setPlaylistMode(mode);
		SharedPreferences settings = getSharedPreferences(AUDIO_PREFS, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE_KEY, mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Same pattern as setPlaylistMode. The stored name is what the repeat indicator in onClick
	 * reads to choose the next mode.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) audioService.setRepeatMode(mode);
		if (playlist != null) playlist.setRepeatMode(mode);
		SharedPreferences settings = getSharedPreferences(AUDIO_PREFS, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE_KEY, mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Pause is shown only while the service plays and its playlist matches this screen's, and play
	 * is shown in every other case. For example, playing another screen's playlist leaves play
	 * visible here.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean isCurrentPlaylist = playing && hasPlayingPlaylist();
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (isCurrentPlaylist) playButton.setVisibility(View.GONE);
			else playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (isCurrentPlaylist) pauseButton.setVisibility(View.VISIBLE);
			else pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Saved in the bundle under LAST_BAD7_HTML_KEY. Marked volatile, so a write from any thread is
	 * visible to the read in isNewTrackUrl.
	 */
	volatile String lastLoadedUrl;

	/**
	 * False for a null URL or one equal to the last loaded URL. For example, with last "x" and url
	 * "x", onPrepareDialog skips the fetch and finishes with empty metadata.
	 */
	private boolean isNewTrackUrl(String url) {
		String lastLoadedUrlLocal = lastLoadedUrl;
		return url != null && !url.equals(lastLoadedUrlLocal);
	}

	// ----------------------------------------------
	// Helpers used by the receivers and callbacks of this activity
	// ----------------------------------------------
	static String formatPosition(int position) {
		return TimeFormat.formatDuration(position);
	}

	static void restoreListStateFor(Radio132518 radio, ListView list) {
		radio.restoreListState(list);
	}

	/**
	 * Only the TrackMetadata.empty() instance itself counts as empty, because this is a reference
	 * comparison. With metadata, the title gets two line breaks and the song title, and the
	 * shoutcast text lists online or offline (status 0 means offline), listeners, peak, maximum
	 * and bitrate on separate lines. Artist, album and year are always cleared, so the dialog
	 * hides those sections.
	 */
	static void applyTrackMetadata(Radio132518 radio, AudioItem item, TrackMetadata metadata) {
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			radio.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? radio.getString(R.string.metadata_status_online)
							: radio.getString(R.string.metadata_status_offline))
					.append(newline)
					.append(radio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
					.append(radio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(newline)
					.append(radio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(newline)
					.append(radio.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
	}

	/**
	 * This method and the other fixed-answer helpers below describe this screen: no seeking, no
	 * audio cache, elapsed time and now-playing text shown, and repeat mode OFF.
	 */
	static boolean isSeekable() {
		return false;
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * service's local path for it.
	 */
	static boolean isCached(Radio132518 radio, String uri) {
		return radio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(radio.audioCacheService.getLocalPath(uri)).exists();
	}

	static void finishTrackInfoFor(Radio132518 radio, AudioItem item, TrackMetadata metadata) {
		radio.finishTrackInfo(item, metadata);
	}

	/**
	 * If the service holds a different playlist object that does not match the target, the method
	 * returns without changing anything. If it does match, the target's current index is synced to
	 * the item the service is playing: the playing list's index is used when its item agrees,
	 * otherwise the item is searched in the target, first by item and then by URI. The state is
	 * copied, then the target is handed to the service.
	 */
	static void updatePlaylistFor(Radio132518 radio, Playlist targetPlaylist) {
		if (radio.audioService != null && targetPlaylist != null) {
			Playlist playingPlaylist = radio.audioService.getPlaylist();
			if (playingPlaylist != null) {
				if (!playingPlaylist.isSameInstance(radio.playlist)) {
					if (!playingPlaylist.matches(targetPlaylist)) {
						return;
					}
					// find the playing item in the target playlist
					int listPosition = playingPlaylist.getCurrentIndex();
					if (listPosition == -1 || !AudioItem.isSame(playingPlaylist.getItem(listPosition),
							radio.audioService.getCurrentItem())) {
						AudioItem playingItem = radio.audioService.getCurrentItem();
						if (playingItem != null) {
							listPosition = targetPlaylist.indexOf(playingItem);
							if (listPosition == -1) {
								listPosition = targetPlaylist.indexOf(playingItem.getUri());
							}
						} else {
							listPosition = -1;
						}
					}
					// An index of -1 or one outside the target is not applied, so the target keeps
					// its own current index.
					if (targetPlaylist.isValidIndex(listPosition)) {
						targetPlaylist.setCurrentIndex(listPosition);
					}
				}
				targetPlaylist.setPlayerState(radio.audioService.getState());
			}
			radio.audioService.setPlaylist(targetPlaylist);
			radio.audioService.updatePlaylist();
		}
	}

	static void updatePlayPauseButtonsFor(Radio132518 radio, boolean playing) {
		radio.updatePlayPauseButtons(playing);
	}

	static boolean showsElapsedTime() {
		return true;
	}

	static boolean isNewTrackUrlFor(Radio132518 radio, String url) {
		return radio.isNewTrackUrl(url);
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	static int clearTrackInfoScrollY(Radio132518 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}

	static boolean usesAudioCache() {
		return false;
	}

	static AudioItem clearPendingTrack(Radio132518 radio) {
		radio.pendingTrack = null;
		return null;
	}

	static RepeatMode getPlaylistRepeatMode() {
		return RepeatMode.OFF;
	}

	static TrackInfoTask clearTrackInfoTask(Radio132518 radio) {
		radio.trackInfoTask = null;
		return null;
	}

	/**
	 * Both the indicator and the time view must exist, otherwise nothing changes.
	 */
	static void showCurrentTimeFor(Radio132518 radio) {
		if (radio.progressIndicator != null && radio.currentTimeView != null) {
			radio.progressIndicator.stopBlinking();
			radio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	static void setTimeTextFor(Radio132518 radio, String text) {
		radio.setTimeText(text);
	}

	/**
	 * Looks up the seek bar lazily, then resets both the bar and the time text to zero.
	 */
	static void resetSeekBarFor(Radio132518 radio) {
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}

	static void releaseProgressIndicatorFor(Radio132518 radio) {
		if (radio.progressIndicator != null) {
			radio.progressIndicator.startBlinking();
		}
	}

	static void playFirstTrackFor(Radio132518 radio) {
		radio.playTrack(0);
	}

	static boolean clearPendingSelectionRestore(Radio132518 radio) {
		radio.pendingSelectionRestore = false;
		return false;
	}

	static AudioCacheStore clearPendingOperation(Radio132518 radio) {
		radio.pendingOperation = null;
		return null;
	}

	/**
	 * Fills a fresh or recreated activity: it builds the controls and theme, restores the saved
	 * fields, then either starts a playlist load or builds the playlist at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Load and style the On-Screen Controls
		ViewStub controlsViewStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlsViewStub != null) {
			controlsViewStub.setLayoutResource(R.layout.radio_controls);
			// With NO_ID the inflated controls keep the ids from their own layout, which the
			// lookups below by R.id.play and similar depend on.
			controlsViewStub.setInflatedId(View.NO_ID);
			View controlsView = controlsViewStub.inflate();
			if (controlsView == null) controlsViewStub.setVisibility(View.GONE);
			else {
				TextView trackTitle = (TextView)controlsView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// If the colour string cannot be parsed, the exception is swallowed and
						// the title keeps its default colour.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		// Button click listeners for transport controls
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		Analytics.init(this);

		if (themeIndex == -1) themeIndex = ThemeHelper.getThemeId(this);

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			boolean displayHomeAsUp = upNavigation.shouldUseHomeAsUp(this, "gallery");
			ThemeHelper.setupActionBar(ab, false, displayHomeAsUp);
			ThemeHelper.applyTheme(this, ab, themeIndex);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);

		// Set the background image
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio132518_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB with alpha 0x7F out of 0xFF, so the frosting is a roughly half-transparent dark
			// grey over the background image.
			int frostingColor = 0x7F333333;
			frosting.setBackgroundColor(frostingColor);
		}

		boolean showingTrackInfoLocal = false;
		if (savedInstanceState != null) {
			// Track info counts as open if either the dialog was showing or a pending track was
			// saved, meaning metadata was still being fetched when the activity was destroyed.
			showingTrackInfoLocal = showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
			lastLoadedUrl = savedInstanceState.getString(LAST_BAD7_HTML_KEY);
			pendingTrack = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
			if (pendingTrack != null) {
				showingTrackInfoLocal = true;
			}
			trackInfoTitle = savedInstanceState.getString(TRACKINFO_TITLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(TRACKINFO_ALBUM_KEY);
			trackInfoArtist = savedInstanceState.getString(TRACKINFO_ARTIST_KEY);
			trackInfoYear = savedInstanceState.getString(TRACKINFO_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState.getString(TRACKINFO_SHOUTCAST_KEY);
			trackInfoDescription = savedInstanceState.getString(TRACKINFO_DESCRIPTION_KEY);
			trackInfoScrollY = savedInstanceState.getInt(TRACKINFO_SCROLL_Y_KEY, 0);

			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}

		// Starts as false even after a restore, so restoreListState does not start playback unless
		// other code sets the flag.
		pendingSelectionRestore = false;

		// Start the PlaylistManager service if it's not already running
		if (!Radio132518_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio132518_track_types,
					R.array.Radio132518_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge = DEFAULT_MAX_AGE;
				// While track info was open, a maximum age of 0 is passed instead of 24 hours.
				if (showingTrackInfo || showingTrackInfoLocal) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			} else {
				playlist = new PlaylistExpander(this)
						.setPath(PLAYLIST_ID)
						.setTracks(this, R.array.Radio132518_track_files,
								R.array.Radio132518_track_titles,
								R.array.Radio132518_track_descriptions,
								R.array.Radio132518_track_types)
								.setExpandMode(ExpandMode.AUTOMATIC)
								.setPlaylistMode(getPlaylistMode())
								.setRepeatMode(RepeatMode.OFF)
								.setOwner(getClass().getName())
								.build();
				restoreListState(lv);
			}
		} else {	// Playlist is loading or expanding
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio132518_track_types,
						R.array.Radio132518_track_files);
			}
			if (Radio132518_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Make the hardware volume buttons control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBannerAd(this, (LinearLayout)findViewById(R.id.contentLayout));

		ThemeApplier.apply(this);

		// Records the current display rotation for later use.
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * The menu is built only for a valid playlist index. Item ids are the raw adapter position,
	 * without listOffset, which onContextItemSelected adds back. The ringtone entry also needs a
	 * phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View list, ContextMenu.ContextMenuInfo contextInfo) {
		super.onCreateContextMenu(menu, list, contextInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(AUDIO_TRACK_INFO_ID, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled) {
				if (hasCellularService()) {
					menu.add(AUDIO_SET_RINGTONE_ID, info.position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationEnabled) {
				menu.add(AUDIO_SET_NOTIFICATION_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled){
				menu.add(AUDIO_SET_ALARM_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(AUDIO_SHARE_ID, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Only the three RingtoneManager types are accepted, and any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		String typeName;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE: {
			typeName = getString(R.string.ringtone);
			break;
		}
		case RingtoneManager.TYPE_NOTIFICATION: {
			typeName = getString(R.string.notification_sound);
			break;
		}
		case RingtoneManager.TYPE_ALARM: {
			typeName = getString(R.string.alarm_sound);
			break;
		}
		default: {
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		}
		return typeName;
	}

	/**
	 * The framework calls this once per id and reuses the dialog. The track info view is therefore
	 * kept in trackInfoView so onPrepareDialog can refill it and onSaveInstanceState can read its
	 * scroll position.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case ABOUT_DIALOG_ID: {
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		}
		case TRACK_INFO_DIALOG_ID: {
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			DialogInterface.OnClickListener clickListener = new Radio132518TrackInfoOkListener(this);
			DialogInterface.OnCancelListener cancelListener = new Radio132518TrackInfoCancelListener(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			dialog = builder.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,	clickListener)
					.setOnCancelListener(cancelListener)
					.create();
			break;
		}
		case PROGRESS_DIALOG_ID: {
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			DialogInterface.OnCancelListener cancelListener = new Radio132518ProgressCancelListener(this);
			pd.setOnCancelListener(cancelListener);
			dialog = pd;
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
	 * Share appears only while showShareAction is true. Refresh is kept only while
	 * needRefreshAction is true, and a spinner requested earlier is started now that the item
	 * exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				ShareActionProvider provider = (ShareActionProvider)share.getActionProvider();
				if (provider != null) {
					// Set the name of the file to store the user's history for
					// this activity:
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ThemeHelper.inflateCommonMenu(inflater, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any metadata task, drops the pending track and releases the background drawables
	 * before dropping the service reference.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService audioServiceLocal = audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrack = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}

		audioService = null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * A negative playlist index is ignored, and the base class still receives the click.
	 */
	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Radio", "Play", "Radio132518");
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Shuffle changes return false on purpose, so ThemeHelper and the base class also see those
	 * items. Repeat changes count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch(item.getItemId()) {
		case R.id.shuffle_mode_on: {
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		}
		case R.id.shuffle_mode_off: {
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		} case R.id.repeat_mode_off: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			} else handled = false;
			break;
		}
		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			} else handled = false;
			break;
		}
		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			} else handled = false;
			break;
		}
		case R.id.refresh: {
			// The list position is saved first so it can be restored after the expanded playlist
			// replaces the list.
			saveListState();
			expandPlaylist();
			// Analytics
			Analytics.trackEvent("Radio", "Refresh", "Radio132518");
			Analytics.logEvent("Radio", "Refresh", null);
			handled = true;
			break;
		}
		case R.id.share: {
			startActivity(buildShareIntent());
			handled = true;
			break;
		}
		case R.id.stop: {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		}
		case R.id.goto_current_track: {
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		default: {
			handled = false;
			break;
		}
		}
		// Unhandled items go to ThemeHelper first, then to the base class.
		if (!handled)
			handled = ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		return handled;
	}

	/**
	 * Uses the service's now-playing text when a track is current, unless that text equals the
	 * no_track string, and adds the URI for link items. Failing that it describes this playlist's
	 * current item, and if the text is still empty it uses the theme name.
	 */
	private Intent buildShareIntent() {
		String trackName = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String playlistTitle = audioService.getNowPlayingText();
			if (playlistTitle != null && playlistTitle.length() > 0) {
				String noTrackString = getString(R.string.no_track);
				if (!playlistTitle.equals(noTrackString)) {
					trackName = getString(R.string.listening_to, playlistTitle);
				}
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.isLink()) {
				if (trackName.length() > 0) trackName = trackName + " ";
				trackName = trackName + currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {        // Multiple-track playlist
			trackName = describeTrack(playlist.getCurrentItem());
		}
		if (trackName.length() == 0) {
			String title = ThemeHelper.getThemeName(this, themeIndex);
			trackName = getString(R.string.listening_to, title);
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackName);
		return shareIntent;
	}

	/**
	 * List position and playlist state are saved on each pause, so restoreListState can return to
	 * them later.
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		saveListState();
		configurationRetained = false;
	}

	/**
	 * Stores the first visible index and the top child's pixel offset. For example, index 5 and
	 * top -12 are later restored by setSelectionFromTop(5, -12), which brings back a half-scrolled
	 * row.
	 */
	private void saveListState() {
		ListView lv = getListView();
		int index = lv.getFirstVisiblePosition();
		View view = lv.getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX_KEY, index);
				editor.putInt(LIST_TOP_KEY, top);
				if (playlist != null) {
					editor.putString(PLAYER_STATE_KEY, playlist.getPlayerState().name());
					int currentTrack = playlist.getCurrentIndex();
					editor.putInt(CURRENT_TRACK_KEY, currentTrack);
				}
				editor.commit();
			}
		}
	}

	/**
	 * Runs on every showDialog, unlike onCreateDialog. This is where the track info text is
	 * refreshed and where the progress dialog starts the metadata task.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id) {
		case ABOUT_DIALOG_ID: {
			AboutDialogs.updateAnalyticsNotice(dialog);
			break;
		}
		case TRACK_INFO_DIALOG_ID: {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// An empty title falls back to the track_has_no_title string. The other
					// sections below are hidden entirely when empty.
					if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else 	titleText.setText(getString(R.string.track_has_no_title));
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistBorder = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistBorder != null) artistBorder.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistBorder != null) artistBorder.setVisibility(View.GONE);
					if (artistText != null) artistText.setVisibility(View.GONE);
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumBorder = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumBorder != null) albumBorder.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
					if (albumBorder != null) albumBorder.setVisibility(View.GONE);
					if (albumText != null) albumText.setVisibility(View.GONE);
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearBorder = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearBorder != null) yearBorder.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearBorder != null) yearBorder.setVisibility(View.GONE);
					if (yearText != null) yearText.setVisibility(View.GONE);
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastBorder = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastBorder != null) shoutcastBorder.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastBorder != null) shoutcastBorder.setVisibility(View.GONE);
					if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionBorder = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionBorder != null) descriptionBorder.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// The scroll is posted so it runs after the new text has been laid
							// out.
							Runnable scrollTask = new ScrollToBottomTask(this, sv);
							sv.post(scrollTask);
						}
					}
				} else {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionBorder != null) descriptionBorder.setVisibility(View.GONE);
					if (descriptionText != null) descriptionText.setVisibility(View.GONE);
				}
			}
			break;
		}
		case PROGRESS_DIALOG_ID: {
			// pendingTrack must be set before showDialog, as the track info context menu case
			// does. A null pending track only posts a "no item" runnable and logs the event.
			if (pendingTrack != null) {
				final AudioItem item = pendingTrack;
				if (item.getTrackType().isLiveStream()) {
					String trackId = item.getUri();
					// A live stream is fetched again only when its URL differs from lastLoadedUrl.
					// The same URL finishes at once with empty metadata.
					if (isNewTrackUrl(trackId)) {
						pendingTrack = item;
						UrlFetchCallback callback = new UrlFetchCallback(this, item);
						MetadataFetchTask metadataFetchTask = new MetadataFetchTask(callback);
						trackInfoTask = metadataFetchTask;
						metadataFetchTask.execute(item.getUri());
					} else {
						finishTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					pendingTrack = item;
					Radio132518TrackInfoCallback callback = new Radio132518TrackInfoCallback(this, item);
					if (item.isAsset()) {
						MetadataExtractTask extractTask = new MetadataExtractTask(callback);
						trackInfoTask = extractTask;
						try {
							AssetManager assets = getAssets();
							String trackName = item.getUri();
							String playlistPath = playlist != null ? playlist.getFolder() : null;
							// The asset path is the playlist folder joined with the URI. For
							// example, folder "radio" and URI "a.mp3" give "radio/a.mp3", and a
							// null or empty folder uses the URI alone.
							if (playlistPath != null  && !"".equals(playlistPath)) {
								trackName = playlistPath + "/" + trackName;
							}
							AssetFileDescriptor fd = assets.openFd(trackName);
							extractTask.execute(fd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrack = null;
							if (handler != null) {
								handler.post(new ShowLoadErrorRunnable(this, item));
							}
						}
					} else {
						FileMetadataTask task = new FileMetadataTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				if (handler != null) {
					handler.post(new ShowNoItemRunnable(this));
				}

				Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * Looks up the view lazily, and the text is dropped when the layout has no time view.
	 */
	private void setTimeText(String text) {
		if (currentTimeView == null) currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * statusText is updated even when no title view exists, so the saved state still has the
	 * latest title.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean preparedLocal = super.onPrepareOptionsMenu(menu);
		return preparedLocal;
	}

	/**
	 * Only expandable playlists are refreshed. A saved EXPANDED status triggers a new expansion,
	 * SAVED triggers a load with the 24-hour maximum age, and any other status leaves the list as
	 * it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.isEnabled();
			PlaylistStatus status = Radio132518_PlaylistManager.readSavedStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = DEFAULT_MAX_AGE;
				loadPlaylist(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable(LIST_STATE);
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

	@Override
	public Object onRetainNonConfigurationInstance() {
		configurationRetained = true;
		return super.onRetainNonConfigurationInstance();

	}

	/**
	 * The scroll offset is written only while the track info dialog shows and its view exists.
	 * Otherwise the key is missing and onCreate reads the default 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE, listState);
		if (pendingTrack != null) {
			outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingTrack);
		}
		outState.putString(LAST_BAD7_HTML_KEY, lastLoadedUrl);
		outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt(TRACKINFO_SCROLL_Y_KEY, trackInfoScrollY);
			}
		}
		outState.putString(TRACKINFO_TITLE_KEY, trackInfoTitle);
		outState.putString(TRACKINFO_ALBUM_KEY, trackInfoAlbum);
		outState.putString(TRACKINFO_ARTIST_KEY, trackInfoArtist);
		outState.putString(TRACKINFO_YEAR_KEY, trackInfoYear);
		outState.putString(TRACKINFO_SHOUTCAST_KEY, trackInfoShoutcast);
		outState.putString(TRACKINFO_DESCRIPTION_KEY, trackInfoDescription);
		outState.putBoolean(START_PROGRESS_WHEN_READY, startProgressWhenReady);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT_KEY, statusText);
	}

	/**
	 * Binds the audio service only once per start cycle, then registers each receiver if it is not
	 * already registered. updateNowPlaying runs last so the controls reflect the service right
	 * away.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);
		playerMode = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceReceiverFilter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
			audioServiceReceiverFilter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceReceiverFilter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
			audioServiceReceiverFilter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
			audioServiceReceiverFilter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
			audioServiceReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio132518AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, audioServiceReceiver, audioServiceReceiverFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter setRingtoneReceiverFilter = new IntentFilter(
					"com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
			setRingtoneReceiverFilter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
			setRingtoneReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio132518SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, setRingtoneReceiver, setRingtoneReceiverFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter playlistManagerReceiverFilter =
					new IntentFilter("com.mivorio.dev254572.app515672.Radio132518.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerReceiverFilter.addAction("com.mivorio.dev254572.app515672.Radio132518.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerReceiverFilter.addAction("com.mivorio.dev254572.app515672.Radio132518.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerReceiverFilter.addAction("com.mivorio.dev254572.app515672.Radio132518.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerReceiverFilter.addAction("com.mivorio.dev254572.app515672.Radio132518.PlaylistManager.broadcast.ERROR");
			playlistManagerReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio132518PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, playlistManagerReceiver, playlistManagerReceiverFilter);
			}
		}
		updateNowPlaying();
		Analytics.startSession(this, "Radio");
	}

	/**
	 * Saves an expandable playlist unless a save is already running, then undoes what onStart set
	 * up. Nulling the title view and seek bar makes the next updateNowPlaying look them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (this.playlistExpandable && !Radio132518_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (asyncLoadTask != null) {
			asyncLoadTask.cancel(true);
			asyncLoadTask = null;
		}
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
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

		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		AdManager.onActivityStopped(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * If the refresh item does not exist yet, the request is remembered in startProgressWhenReady
	 * and fulfilled in onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * True only when both the service and this playlist exist and the service's playlist matches
	 * this one.
	 */
	final boolean hasPlayingPlaylist() {
		return audioService != null && playlist != null &&
				playlist.matches(audioService.getPlaylist());
	}

	private boolean hasCellularService() {
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ||
				tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Null or empty text shows nothing. Otherwise the single reused toast gets the new text and is
	 * shown.
	 */
	private void showToast(String toastString) {
		if (toastString != null && toastString.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastString);
				toast.show();
			}
		}
	}

	/**
	 * Play hands this playlist to the service and sends its current index, or 0 without a
	 * playlist. Previous and next go to the service only while it plays this playlist, otherwise
	 * they just move the local selection and redraw the list.
	 */
	@Override
	public void onClick(View button) {
		if (button != null) {
			// Handle view clicks
			int viewId = button.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
					startService(intent);
					Analytics.trackEvent("Radio", "Play", "Radio132518");
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				if (hasPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (hasPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else {    // Onscreen indicators
				if (viewId == R.id.indicator_shuffle_box) {
					if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
						setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					}
					else {
						setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
				} else if (viewId == R.id.indicator_repeat_box) {
					// The current mode is the one setRepeatMode last stored, OFF when none is.
					RepeatMode currRepeatMode = RepeatMode.valueOf(getSharedPreferences(AUDIO_PREFS, Context.MODE_PRIVATE)
							.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
					switch(currRepeatMode) {
					case OFF: {
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK: {
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
					default: {
						break;
					}
					}
				}
			}
		}
	}

	/**
	 * The item id is the adapter position, and -1 goes straight to the base class. Pause, stop and
	 * restart act only when the service's playlist matches this one and the index is the current
	 * track.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean handled;
		int itemId = item.getItemId();
		if (itemId != -1) {
			final int index = itemId + listOffset;
			switch(item.getGroupId()) {
			case AUDIO_SET_RINGTONE_ID: {
				if (ringtoneEnabled) setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				handled = true;
				break;
			}
			case AUDIO_SET_NOTIFICATION_ID: {
				if (notificationEnabled) setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				handled = true;
				break;
			}
			case AUDIO_SET_ALARM_ID: {
				if (alarmEnabled) setAsSound(index, RingtoneManager.TYPE_ALARM);
				handled = true;
				break;
			}
			case AUDIO_SHARE_ID: {
				String trackName;
				Intent shareIntent;
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null) {
							trackName = describeTrack(item2);
							if (trackName.length() == 0) {
								trackName = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, trackName);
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
				handled = true;
				break;
			}
			case AUDIO_TRACK_INFO_ID: {
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if(item2 != null) {
						boolean isCacheStream = item2.getTrackType().isLiveStream();
						pendingTrack = item2;
						showDialog(PROGRESS_DIALOG_ID);
					}
				}
				handled = true;
				break;
			}
			case AUDIO_PLAY_FROM_CACHE_ID: {
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null && item2.isDownloadable() &&
							!item2.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							// The third argument and the AUTOPLAY extra are the only difference
							// from AUDIO_DOWNLOAD_ID. Without a bound cache service, the request
							// is sent as a DOWNLOAD intent on the application context.
							audioCacheService.download(item2.getUri(), false, true);
						} else {
							// Cache service not bound; start it with the request
							Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item2.getUri());
							intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
							startService(intent);
						}
						Analytics.trackEvent("Radio", "Play", "Radio132518");
					}
				}
				handled = true;
				break;
			}
			case AUDIO_DOWNLOAD_ID: {
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null && item2.isDownloadable() &&
							!item2.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item2.getUri(), false, false);
						} else {
							// Cache service not bound; start it with the request
							Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item2.getUri());
							intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			}
			case AUDIO_CANCEL_DOWNLOAD_ID: {
				if (playlist != null && audioCacheService != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						audioCacheService.cancelDownload(item2.getUri());
					}
				}
				handled = true;
				break;
			}
			case AUDIO_PLAY_FROM_WEB_ID:
			case AUDIO_PLAY_ID: {
				playTrack(index);
				Analytics.trackEvent("Radio", "Play", "Radio132518");
				handled = true;
				break;
			}
			case AUDIO_PAUSE_ID: {
				if (audioService != null && playlist != null) {
					boolean sameAsService = playlist.matches(audioService.getPlaylist());
					boolean activePlaylist = sameAsService && playlist.isCurrentIndex(index);
					if (activePlaylist) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			}
			case AUDIO_STOP_ID: {
				if (audioService != null && playlist != null) {
					boolean sameAsService = playlist.matches(audioService.getPlaylist());
					boolean activePlaylist = sameAsService && playlist.isCurrentIndex(index);
					if (activePlaylist) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			}
			case AUDIO_RESTART_ID: {
				if (audioService != null && playlist != null) {
					boolean sameAsService = playlist.matches(audioService.getPlaylist());
					boolean playingPlaylist = sameAsService && playlist.isCurrentIndex(index);
					boolean restarted = false;
					// Restart resets the player when this track is playing. Either way, the cache
					// order for the item's URI is set to 0 when the cache service is bound, and
					// the list is redrawn only if something changed.
					if (playingPlaylist) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
						audioService.resetPlayer();
						if (audioCacheService != null) {
							audioCacheService.setOrder(playlist.getItemUri(index), 0);
						}
						restarted = true;
					} else if (audioCacheService != null) {
						audioCacheService.setOrder(playlist.getItemUri(index), 0);
						restarted = true;
					}
					if (restarted) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					}
				}
				handled = true;
				break;
			}
			case AUDIO_DELETE_FROM_CACHE_ID: {
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						if (audioCacheService != null) {
							audioCacheService.delete(item2.getUri());
						} else {
							// Cache service not bound; start it with the request
							Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item2.getUri());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			}
			default: {
				handled = super.onContextItemSelected(item);
				break;
			}
			}
		} else handled = super.onContextItemSelected(item);
		return handled;
	}

	final PlaylistMode getPlaylistMode()
	{
		// The playlist's mode, then the service's, else SEQUENTIAL.
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * The playlist travels through the static setCurrentPlaylist rather than in the intent, so it
	 * must be set before startService.
	 */
	final void savePlaylist() {
		// Hand the playlist to the PlaylistManager service to be saved
		Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio132518.PlaylistManager.action.SAVE", null, this, Radio132518_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Radio132518_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * The playlist object is built without setTracks, unlike in onCreate. The track arrays travel
	 * as resource ids for the service to fill, and saving after expansion is requested. If the
	 * builder returns null, the current list is shown again.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio132518.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio132518_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this)
		.setPath(PLAYLIST_ID)
		.setExpandMode(ExpandMode.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwner(getClass().getName())
		.build();
		if (playlist != null) {
			Radio132518_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", R.array.Radio132518_track_files);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio132518_track_titles);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio132518_track_descriptions);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio132518_track_types);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			restoreListState(getListView());
		}
	}

	/**
	 * Needs a list adapter, because the item is read from it and not from the playlist. The play
	 * intent carries the index. Nulling trackTitleView makes updateNowPlaying rewrite the title,
	 * and a missing binding is requested using the same intent.
	 */
	private void playTrack(final int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", index);
			startService(intent);
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Acts only while the service plays this screen's playlist. A position of -1 shows "0:00", and
	 * while playing, the position updater is scheduled 1000 ms ahead.
	 */
	final void updateNowPlaying() {
		if (audioService != null && hasPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormat.formatDuration(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(positionUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
}
