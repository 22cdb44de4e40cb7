/*
 * Shows a radio station's playlist in a list with play, pause and stop controls, and drives
 * playback through a bound AudioService by sending it start-service intents for play, pause, stop,
 * next and previous. The playlist is either built directly from the track-list resources or
 * loaded, expanded and saved by Radio132520_PlaylistManager, which answers through local
 * broadcasts caught by receivers registered in onStart and unregistered in onStop. Track info runs
 * as a chain: a context menu choice sets pendingItem, showDialog(3) starts a metadata task in
 * onPrepareDialog, the result is posted through the handler, and dialog 2 is filled from the
 * cached trackInfo fields. Shuffle and repeat modes are written to a shared preferences file and
 * pushed to both the local playlist and the service's playlist. The static helpers give other
 * classes in the package access to private members and fields of a given instance.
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
 * Main activity for internet radio.
 */
public class Radio132520 extends SherlockListActivity implements View.OnClickListener {

	private static boolean enabled = true;

	/**
	 * Shared by every instance; onCreate asks it, with the key "gallery", whether the action bar's
	 * home button should act as up navigation.
	 */
	private static UpNavigation upNavigation = new UpNavigation();

	/**
	 * Receiver object for receiving messages sent by the playlist manager via broadcasts.
	 */
	private Radio132520PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Cancelled with interruption and cleared in onStop, so a task held here does not outlive the
	 * activity's visible period.
	 */
	private Radio132520CacheSyncTask infoTask;

	/**
	 * View of the track info dialog.
	 */
	private View trackInfoView;

	/**
	 * Track info dialog scroll position
	 */
	int trackInfoScrollY;

	/**
	 * Cached track info to display upon activity recreation if needed.
	 */
	String trackInfoTitle;
	/**
	 * setTrackInfo always sets artist, album and year to empty strings, so onPrepareDialog hides
	 * those rows for info it built; they are filled otherwise only from the saved instance bundle.
	 */
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * If not null, the AudioItem for which track info is currently being gotten but not yet displayed.
	 */
	AudioItem pendingItem;

	/**
	 * Loader for metadata
	 */
	TrackInfoTask loadTask;

	/**
	 * Compared by isNewHtml with a live stream's URI to decide whether stream metadata must be
	 * fetched again; saved and restored under the key "LastBad7Html". Being volatile, a write from
	 * one thread is seen by reads on another.
	 */
	volatile String lastHtml;

	/**
	 * True if the playlist is expanded from track list resources by the playlist manager.
	 */
	private boolean playlistExpandable;

	/**
	 * If true the first track is played once the list has been refreshed.
	 */
	boolean needsListRefresh;

	/**
	 * True if onRetainNonConfigurationInstance() has been called
	 */
	private boolean retainingConfig;

	/**
	 * Saved state of the list view, stored in onSaveInstanceState() and used to restore scroll position in onResume().
	 */
	private Parcelable listState;

	/**
	 * The refresh action item in the action bar.
	 */
	private MenuItem refreshItem;

	/**
	 * If true the refresh menu item should be switched to display a progress wheel when it is created.
	 */
	private boolean progressPending;

	/**
	 * If true the refresh menu item is kept in the options menu.
	 */
	private boolean refreshPending;

	/**
	 * An open track info dialog is displaying track info
	 */
	boolean showingTrackInfo;

	/**
	 * Offset added to list positions to get playlist indexes.
	 */
	private int listOffset;

	/**
	 * The playlist
	 */
	Playlist playlist;

	/**
	 * Cleared by clearPlaylistTask, which returns null.
	 */
	AudioCacheStore playlistTask;

	/**
	 * Looked up lazily by resetSeekBar and nulled in onStop, so the next lookup finds the view of
	 * the current layout.
	 */
	SeekBar seekBar;

	/**
	 * View for the current playing time.
	 */
	TextView timeView;

	/**
	 * Current track title
	 */
	private TextView titleView;

	/**
	 * Loaded with the background drawable in onCreate; onDestroy removes both its image and
	 * background drawables before dropping the reference.
	 */
	private ImageView backgroundImage;

	/**
	 * Looked up lazily by updatePlayButtons and onCreate; only one of play and pause is visible at
	 * a time.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Text last shown as the track title.
	 */
	String statusText;

	/**
	 * The audio service that plays the stream.
	 */
	AudioService audioService;

	/**
	 * Receiver object for receiving messages sent by the AudioService via broadcasts.
	 */
	private Radio132520AudioServiceReceiver audioServiceReceiver;

	boolean cacheServiceBound;

	/**
	 * The cache service for downloading tracks.
	 */
	AudioCacheService cacheService;

	/**
	 * Receiver object for receiving messages sent by the SetRingtoneService via broadcasts.
	 */
	private Radio132520SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Theme id, -1 until it has been read.
	 */
	int themeId = -1;

	/**
	 * Replaced in onStart with the type read from PodcastPreferences; STREAM only until then.
	 */
	private PlayerType playerState = PlayerType.STREAM;

	/**
	 * Toast reused for short status messages.
	 */
	private Toast toast = null;

	/**
	 * Whether the service is bound via bindService()
	 */
	boolean serviceBound = false;

	/**
	 * Whether the service is being bound via bindService()
	 */
	private boolean serviceStarting = false;

	/**
	 * Whether the set as ringtone menu item is enabled.
	 */
	private boolean ringtoneEnabled = false;

	/**
	 * Whether the set as notification sound menu item is enabled.
	 */
	private boolean notificationEnabled = false;

	/**
	 * Whether the set as alarm clock sound menu item is enabled.
	 */
	private boolean alarmEnabled = false;

	/**
	 * Whether the share menu item is enabled.
	 */
	private boolean shareEnabled = true;

	/**
	 * Whether the share action provider is shown in the options menu.
	 */
	private boolean shareVisible = false;

	boolean hidden = false;

	/**
	 * Handler to post to UI thread
	 */
	private final Handler handler = new Handler();

	/**
	 * Rotation of the display when the activity was created.
	 */
	private int displayRotationValue = -1;

	/**
	 * Given this activity at construction; used by bindService in onStart and playTrack, and
	 * released by unbindService in onStop.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnection(this);

	private ServiceConnection cacheConnection = new Radio132520CacheServiceConnection(this);

	/**
	 * hideProgress starts its blinking and showProgress stops it, so the two calls toggle the time
	 * display between blinking and steady.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new Radio132520ProgressCallback(this));

	/**
	 * Runnable passed to postDelayed() to keep the time display updated
	 */
	Runnable progressRunnable = new Radio132520TimeUpdater(this);

	/**
	 * Delegates to TimeFormat.formatDuration, the same formatting updateNowPlaying applies to the
	 * service position.
	 */
	static String formatTime(int position) {
		return TimeFormat.formatDuration(position);
	}

	/**
	 * Builds the "listening to" text for an item: its title with any details in
	 * parentheses, or its URI if it has no title.
	 */
	private String describeItem(AudioItem item) {
		// Worked example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)";
		// with only an album "B" it gives "Song (B)". An empty or null title falls back to the
		// URI, and a null item or empty URI to an empty string; the result is always wrapped in
		// the listening_to format string.
		String description;
		if (item != null) {
			description = item.getTitle();
			if (description != null && description.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// The parenthesised part is added only when at least one of artist, album or year
				// is non-empty, and the present ones are joined with ", " in that fixed order.
				if (hasArtist || hasAlbum || hasYear) {
					String details = description + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					description = details + ")";
				}
				// A link item gets its URI appended after a space, so shared text carries the
				// address along with the title.
				if (item.isLink()) {
					if (description.length() > 0) {
						description = description + " ";
					}
					description = description + item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					description = item.getUri();
				} else {
					description = "";
				}
			}
		} else {
			description = "";
		}
		return getString(R.string.listening_to, description);
	}

	/**
	 * Checks run in this order: external storage mounted, a playlist present, a valid index, not a
	 * live stream, and for the ringtone type a phone radio. Each failed check shows its own long
	 * toast. When all pass, SetRingtoneService receives the item, the playlist folder and the
	 * type, and its outcome comes back through the RINGTONE_SET and ERROR broadcasts that
	 * ringtoneReceiver listens for.
	 */
	private void setAsRingtone(int pos, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(pos)) {
					item = playlist.getItem(pos);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						// getTypeName throws IllegalArgumentException for any type other than the
						// three RingtoneManager constants, and the callers pass only those three.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent i = new Intent(this, SetRingtoneService.class);
						i.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", item);
						i.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						i.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", type);
						startService(i);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Initiates loading of the playlist using the playlist manager.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// The playlist manager is told the JSON file name and the maximum age in milliseconds;
		// onCreate passes 0 while track info is shown or pending, and one day otherwise.
		Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio132520.PlaylistManager.action.LOAD",
				null, this, Radio132520_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio132520_playlist.json");
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Display the current playlist
	 */
	private void refreshList(ListView indexView) {
		// The adapter is created once and afterwards only given the new playlist, so the ListView
		// keeps its adapter across refreshes. The scroll position comes from the listIndex and
		// listTop preferences that saveListState writes.
		if (indexView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio132520));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Scroll the list to the saved position
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int curIndex = preferences.getInt("listIndex", 0);
				int curTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(curIndex, curTop);
			}

			// When a refresh was flagged, the first track starts if the service is idle, or if it
			// is active on a different playlist; the flag is cleared either way, so at most one
			// auto-start happens per flag.
			if (needsListRefresh && playlist != null && audioService != null) {
				boolean playingMe = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || audioService.isActive() && !playingMe) {
					playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}

	/**
	 * Clearing loadTask and pendingItem marks the load as finished before the result is shown. The
	 * handler was created with the activity, so the presenter runs on that thread's looper
	 * whatever thread called this.
	 */
	private void showTrackInfo(AudioItem item, TrackMetadata meta) {
		loadTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new TrackInfoPresenter(this, item, meta));
		}
	}

	static void refreshListFor(Radio132520 radio, ListView listView) {
		radio.refreshList(listView);
	}

	/**
	 * Fills the cached track info fields from an item and the stream metadata.
	 */
	static void setTrackInfo(Radio132520 radio, AudioItem item, TrackMetadata meta) {
		// meta is compared by identity with the TrackMetadata.empty() instance, so only that exact
		// object counts as "no metadata". With song title "X" the title becomes the item title,
		// two line separators, then "X". The stream text has five lines: online or offline (online
		// when getStatus is non-zero), current and unique listeners, peak, maximum and bitrate.
		// item must not be null.
		if (meta != null && meta != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (meta.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + newline + newline + meta.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			radio.trackInfoShoutcast = new StringBuilder()
					.append(meta.getStatus() != 0
							? radio.getString(R.string.metadata_status_online)
							: radio.getString(R.string.metadata_status_offline))
					.append(newline)
					.append(radio.getString(R.string.metadata_current_listeners,
							meta.getCurrentListeners(), meta.getUniqueListeners())).append(newline)
					.append(radio.getString(R.string.metadata_peak_listeners,
							meta.getPeakListeners())).append(newline)
					.append(radio.getString(R.string.metadata_max_listeners,
							meta.getMaxListeners())).append(newline)
					.append(radio.getString(R.string.metadata_bitrate,
							meta.getBitrate())).toString();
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
	 * The mode is applied to the local playlist and to the service's playlist, then stored by name
	 * under PLAYLIST_MODE in the AudioActivity preferences file. A toast appears only for a
	 * non-empty message, so options-menu calls that pass null stay silent.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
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
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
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
	 * Same pattern as setPlaylistMode, but the service itself receives the repeat mode. The stored
	 * REPEAT_MODE name is what the repeat indicator click reads back with valueOf.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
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
	 * Shows the pause button while this playlist is playing, else the play button.
	 */
	private void updatePlayButtons(boolean playing) {
		// The pause button shows only when playback is running and the service's playlist matches
		// this one, so another screen's playback leaves this screen showing play.
		boolean showPause = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	static boolean isSeekingSupported() {
		return false;
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * cache service's local path for that URI.
	 */
	static boolean isCached(Radio132520 radio, String uri) {
		return radio.cacheService != null && uri != null && uri.length() > 0
				&& new File(radio.cacheService.getLocalPath(uri)).exists();
	}

	/**
	 * A null value is never new; otherwise any value differing from lastHtml counts, including the
	 * first one when lastHtml is null.
	 */
	private boolean isNewHtml(String html) {
		return html != null && !html.equals(lastHtml);
	}

	/**
	 * Hands the playlist to the audio service and starts playing the item at the given position.
	 */
	private void playTrack(int pos) {
		// The current index is set before the service gets the playlist, so the service starts
		// from pos. getListAdapter() must already be set, or the item lookup fails. titleView is
		// nulled because updateNowPlaying sets the title only when titleView is null. When the
		// service is not bound yet, the same intent is used to bind it; otherwise the display
		// updates at once.
		if (playlist != null) {
			playlist.setCurrentIndex(pos);
		}
		AudioItem selection = (AudioItem)getListAdapter().getItem(pos);
		if (selection != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoPlay(false);
			Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			i.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", pos);
			startService(i);

			// Title view is looked up again on the next update
			titleView = null;

			if (!serviceBound) {
				serviceStarting = true;
				bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	static void postTrackInfo(Radio132520 radio, AudioItem item, TrackMetadata meta) {
		radio.showTrackInfo(item, meta);
	}

	/**
	 * Gives the audio service the new playlist, carrying over the current track and state
	 * when the service was already playing the same playlist.
	 */
	static void syncServicePlaylist(Radio132520 radio, Playlist playlist) {
		// The new playlist reaches the service unless the service holds a different instance that
		// does not match it, in which case nothing changes. For a matching but different instance,
		// the service playlist's index is kept if its item is the service's current item;
		// otherwise the item is searched in the new playlist by object, then by URI. For example,
		// an old index of -1 with the current item at position 2 of the new list sets index 2. The
		// player state is copied whenever the service had a playlist.
		if (radio.audioService != null && playlist != null) {
			Playlist currentPlaylist = radio.audioService.getPlaylist();
			if (currentPlaylist != null) {
				if (!currentPlaylist.isSameInstance(radio.playlist)) {
					if (!currentPlaylist.matches(playlist)) {
						return;
					}
					int currentIndex = currentPlaylist.getCurrentIndex();
					if (currentIndex == -1 || !AudioItem.isSame(currentPlaylist.getItem(currentIndex), radio.audioService.getCurrentItem())) {
						AudioItem item = radio.audioService.getCurrentItem();
						if (item != null) {
							currentIndex = playlist.indexOf(item);
							if (currentIndex == -1) {
								currentIndex = playlist.indexOf(item.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					if (playlist.isValidIndex(currentIndex)) {
						playlist.setCurrentIndex(currentIndex);
					}
				}
				playlist.setPlayerState(radio.audioService.getState());
			}
			radio.audioService.setPlaylist(playlist);
			radio.audioService.updatePlaylist();
		}
	}

	static void setPlayButtons(Radio132520 radio, boolean playing) {
		radio.updatePlayButtons(playing);
	}

	/**
	 * A single toast is created lazily and reused, so a new message replaces the text of the one
	 * on screen instead of queueing another toast.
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

	static boolean isLiveRadio() {
		return true;
	}

	static boolean isNewHtmlFor(Radio132520 radio, String html) {
		return radio.isNewHtml(html);
	}

	private String getTypeName(int type) {
		String name;
		switch (type) {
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Looks up the time view lazily; if the layout has no such view, the text is silently dropped.
	 */
	private void setTimeText(String text) {
		if (timeView == null) {
			timeView = (TextView)findViewById(R.id.time_current);
		}
		if (timeView != null) {
			timeView.setText(text);
		}
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	static int resetTrackInfoScroll(Radio132520 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * statusText is stored even when the view is missing, so onSaveInstanceState can save it and
	 * onCreate can restore it.
	 */
	final void setTrackTitle(String text) {
		statusText = text;

		if (titleView == null) {
			titleView = (TextView)findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	static boolean isCacheEnabled() {
		return false;
	}

	static AudioItem clearPendingItem(Radio132520 radio) {
		radio.pendingItem = null;
		return null;
	}

	/**
	 * Matches the RepeatMode.OFF that fillList and onCreate give each playlist they build.
	 */
	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static TrackInfoTask clearLoadTask(Radio132520 radio) {
		radio.loadTask = null;
		return null;
	}

	/**
	 * Starts the playlist manager expanding the playlist from the track list resources.
	 */
	final void fillList() {
		// The built playlist is handed over through the static setCurrentPlaylist before the
		// EXPAND service starts, because the intent carries only resource ids and the file name.
		// SAVE_AFTER_EXPANDING asks the manager to write the result to the JSON file. Unlike the
		// direct build in onCreate, setTracks is not called here; the track arrays travel as
		// extras. If build returns null, a toast appears and the existing playlist is shown again.
		Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio132520.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio132520_PlaylistManager.class);
		Playlist list = new PlaylistExpander(this)
			.setPath("Radio132520/radio_playlist_515672_254572_132520")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (list != null) {
			Radio132520_PlaylistManager.setCurrentPlaylist(list);

			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", R.array.Radio132520_track_files);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio132520_track_titles);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio132520_track_descriptions);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio132520_track_types);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio132520_playlist.json");
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// Display old one if any
			refreshList(getListView());
		}
	}

	final PlaylistMode getPlaylistMode() {
		// The mode comes from the playlist, else the service, else defaults to SEQUENTIAL.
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
	 * Stores the list scroll position and the playlist state in the preferences.
	 */
	private void saveListState() {
		// Worked example: if row 5 is first visible and scrolled 30 pixels up, listIndex becomes 5
		// and listTop -30, which refreshList restores with setSelectionFromTop. An empty list
		// gives a top of 0. The player state and current index are stored only when a playlist
		// exists.
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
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
	 * Playlist.matches decides this, so a separate instance with matching content counts as this
	 * playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Does nothing until timeView has been looked up, whereas hideProgress needs only the
	 * indicator.
	 */
	static void showProgress(Radio132520 radio) {
		if (radio.progressIndicator != null && radio.timeView != null) {
			radio.progressIndicator.stopBlinking();
			radio.timeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE reports a device
	 * without one.
	 */
	private boolean hasPhone() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * The service's now-playing text is preferred unless it equals the no_track string, and a link
	 * item adds its URI. Without a current track in the service, the playlist's current item is
	 * described instead. Any empty result falls back to the listening_to text with the theme name.
	 */
	private Intent createShareIntent() {
		String trackInfo = "";

		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				trackInfo = getString(R.string.listening_to, title);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isLink()) {
				if (trackInfo.length() > 0) {
					trackInfo += " ";
				}
				trackInfo += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackInfo = describeItem(playlist.getCurrentItem());
		}

		String text = trackInfo.length() == 0 ? getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId)) : trackInfo;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	static void updateTimeText(Radio132520 radio, String text) {
		radio.setTimeText(text);
	}

	/**
	 * Shows the progress wheel in the refresh action item, or remembers to do so once it exists.
	 */
	private void showRefreshProgress() {
		// The refresh item exists only after onCreateOptionsMenu, so earlier calls set
		// progressPending and that method shows the wheel once it finds the item.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	static void resetSeekBar(Radio132520 radio) {
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}

	/**
	 * Clears progressPending too, so a menu created later does not show the wheel again.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Updates the title, time and play buttons from the audio service while it plays this playlist.
	 */
	final void updateNowPlaying() {
		// Only acts while the service plays this playlist. A position of -1 shows "0:00".
		// progressRunnable is rescheduled after 1000 ms only while playing, so updates stop when
		// playback pauses. The title is read only when titleView is null, which playTrack and
		// onStop arrange.
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (titleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormat.formatDuration(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeView != null) {
					timeView.postDelayed(progressRunnable, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * Asks the playlist manager to save the current playlist.
	 */
	final void savePlaylist() {
		// The intent carries only the file name, so the playlist itself must be set in the manager
		// before the service starts.
		Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio132520.PlaylistManager.action.SAVE",
				null, this, Radio132520_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio132520_playlist.json");
		Radio132520_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void hideProgress(Radio132520 radio) {
		if (radio.progressIndicator != null) {
			radio.progressIndicator.startBlinking();
		}
	}

	static void playFirstTrack(Radio132520 radio) {
		radio.playTrack(0);
	}

	static boolean clearNeedsListRefresh(Radio132520 radio) {
		radio.needsListRefresh = false;
		return false;
	}

	static AudioCacheStore clearPlaylistTask(Radio132520 radio) {
		radio.playlistTask = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Responds to clicks on the player controls and the shuffle and repeat indicators.
	 */
	@Override
	public void onClick(View view) {
		// Play hands the current playlist to the service and starts from its current index, or 0
		// without a playlist. Previous and next go to the service when it plays this playlist;
		// otherwise only the local cursor moves and the adapter is notified so the rows redraw.
		if (view != null) {
			int id = view.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent i = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					i.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					i.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
					startService(i);
					Analytics.trackEvent("Radio", "Play", "Radio132520");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(i);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(i);
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(i);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(i);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL, including one read from the service, switches to
				// SEQUENTIAL.
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The current mode is read from the saved preferences, and a tap moves on to the
				// next mode.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				// Taps cycle OFF to ONE_TRACK to ALL_TRACKS and back to OFF. valueOf throws
				// IllegalArgumentException for a stored string that names no constant;
				// setRepeatMode always stores mode.name(), so its values round-trip.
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
	 * Implements actions that occur when a context menu item is selected.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// onCreateContextMenu uses the list row position as the item id, so adding listOffset
		// gives the playlist index. The group id selects the action. An id of -1 goes straight to
		// the superclass.
		int itemId = item.getItemId();
		boolean handled;
		if (itemId != -1) {
			int pos = listOffset + itemId;

			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					// Uses the same fallback to the theme name as createShareIntent when the
					// item's description comes out empty.
					Intent intent;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(pos);
						if (audioItem != null) {
							String trackInfo = describeItem(audioItem);
							String text = trackInfo.length() == 0
									? getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId)) : trackInfo;
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							intent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						intent = null;
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(pos);
					if (audioItem != null) {
						// pendingItem must be set before showDialog(3), because onPrepareDialog
						// reads it to choose and start the metadata task.
						pendingItem = audioItem;
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(pos);
					// Only downloadable items that are not live streams are downloaded. The bound
					// cache service is called directly; without it a DOWNLOAD intent starts the
					// service with AUTOPLAY true, matching the direct call's last argument here.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent i = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
							i.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
							startService(i);
						}
						Analytics.trackEvent("Radio", "Play", "Radio132520");
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(pos);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, false);
							// The break leaves the switch after the direct call, so the intent
							// path runs only when the cache service is not bound.
							break;
						}
						Intent i = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						i.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
						i.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
						startService(i);
					}
				}
				break;
			case 13:
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(pos);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14: // Play
				playTrack(pos);
				Analytics.trackEvent("Radio", "Play", "Radio132520");
				break;
			case 15: // Play
				playTrack(pos);
				Analytics.trackEvent("Radio", "Play", "Radio132520");
				break;
			case 16: // Pause
				// Pause and stop act only when the selected row is the current track of the
				// playlist the service is playing; other rows are ignored.
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
					audioService.updatePlaylist();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17: // Stop
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
					audioService.updatePlaylist();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18: // Play position reset
				// The adapter is notified only when something changed: the service was reset or
				// the cache order was updated. Without a cache service, a row other than the
				// current track changes nothing.
				if (audioService != null && playlist != null) {
					boolean updated;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
						audioService.resetPlayer();
						if (cacheService != null) {
							cacheService.setOrder(playlist.getItemUri(pos), 0);
						}
						updated = true;
					} else if (cacheService != null) {
						cacheService.setOrder(playlist.getItemUri(pos), 0);
						updated = true;
					} else {
						updated = false;
					}
					if (updated) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: // Delete saved offline copy
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(pos);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.delete(audioItem.getUri());
							break;
						}
						Intent i = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE", null,
								getApplicationContext(), AudioCacheService.class);
						i.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
						startService(i);
					}
				}
				break;
			default:
				// Returns directly, so unknown groups never reach the handled = true below.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			View container = stub.inflate();
			if (container == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)container.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// An IllegalArgumentException from parsing is ignored, leaving the title's
						// default color.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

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
		// -1 marks the theme as not yet read, so the id is fetched once per instance.
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ThemeHelper.setupActionBar(bar, false, upNavigation.shouldUseHomeAsUp(this, "gallery"));
			ThemeHelper.applyTheme(this, bar, themeId);
		}

		ListView listView = getListView();
		// Registration makes long presses on rows call onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio132520_background_image);
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean pendingTrackInfo;
		// Track info counts as pending when an item was being loaded or the dialog was showing;
		// either case makes the playlist load below pass a max age of 0.
		if (savedInstanceState != null) {
			boolean showing = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			pendingTrackInfo = pendingItem != null ? true : showing;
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
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			pendingTrackInfo = false;
		}

		needsListRefresh = false;

		// When the manager is idle, an expandable playlist turns on the refresh action and loads
		// the saved file; otherwise the playlist is built directly from the resource arrays and
		// shown. When the manager is busy, a fresh start recomputes the expandable flag while a
		// restored one keeps the saved flags, and the wheel shows only during expansion.
		if (!Radio132520_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(
					this, R.array.Radio132520_track_types,
					R.array.Radio132520_track_files);
			if (playlistExpandable) {
				refreshPending = true;
				// A saved playlist up to one day old is reused unless track info is being shown
				loadPlaylist(!showingTrackInfo && !pendingTrackInfo ? 86400000L : 0L);
			} else {
				playlist = new PlaylistExpander(this)
					.setPath("Radio132520/radio_playlist_515672_254572_132520")
					.setTracks(this, R.array.Radio132520_track_files,
							R.array.Radio132520_track_titles,
							R.array.Radio132520_track_descriptions,
							R.array.Radio132520_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				refreshList(listView);
			}
		} else {
			if (savedInstanceState == null) {
				refreshPending = playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio132520_track_types, R.array.Radio132520_track_files);
			}

			if (Radio132520_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBannerAd(this, (LinearLayout)findViewById(R.id.contentLayout));
		ThemeApplier.apply(this);

		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotationValue = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The item id is the row position, not the playlist index; onContextItemSelected adds
		// listOffset back. The ringtone entry also needs a phone radio, matching the check in
		// setAsRingtone.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhone()) {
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

	/**
	 * Creates the about dialog, the track info dialog and the progress dialog shown while getting track info.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are created once per id and then only prepared on later shows, so
		// trackInfoView stays the same view that onPrepareDialog and onSaveInstanceState read.
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new ProgressOkListener(this))
				.setOnCancelListener(new ProgressDismissListener(this));
			dialog = builder.create();
			break;
		case 3:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new Radio132520TrackInfoCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share item and its provider stay only while shareVisible is true. The refresh item
		// is kept only while refreshPending is set, and a pending progress wheel is applied once
		// it has been found.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider sap = (ShareActionProvider)shareItem.getActionProvider();
				if (sap != null) {
					sap.setShareHistoryFileName("share_history.xml");
					sap.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ThemeHelper.inflateCommonMenu(inflater, menu);

		if (refreshPending) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// The load task is cancelled with interruption and the service reference dropped. Removing
		// the background drawables lets their bitmaps be freed with the activity.
		AdManager.onActivityDestroyed(this);
		super.onDestroy();

		AudioService audioService = this.audioService;
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		pendingItem = null;
		this.audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A negative index is skipped; the superclass still receives the click.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Radio", "Play", "Radio132520");
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles user choices from the options menu items.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The shuffle entries return false even after changing the mode, so ThemeHelper and the
		// superclass also see the item. The repeat entries count as handled only when a playlist
		// exists.
		boolean handled;

		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(i);
				}
				handled = true;
				break;
			case R.id.refresh:
				saveListState();
				fillList();
				Analytics.trackEvent("Radio", "Refresh", "Radio132520");
				Analytics.reportEvent("Radio", "Refresh", null);
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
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
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = this.audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				handled = false;
				break;
		}

		return handled || ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// Saving on every pause keeps the scroll position and current track in the preferences for
		// the next refreshList.
		saveListState();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each row's heading, divider line and text are shown together when the cached field is
		// non-empty and hidden together otherwise. The title falls back to track_has_no_title.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						title.setText(trackInfoTitle);
					} else {
						title.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (artist != null) {
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artist != null) artist.setVisibility(View.GONE);
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
					if (album != null) {
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
					if (albumLine != null) albumLine.setVisibility(View.GONE);
					if (album != null) album.setVisibility(View.GONE);
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
					if (year != null) {
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (year != null) year.setVisibility(View.GONE);
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
					if (description != null) {
						description.setText(trackInfoDescription);
						description.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted rather than run at once, so the scroll is applied after the
							// new description text has been set.
							scrollView.post(new ScrollToPositionTask(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
					if (description != null) description.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// Live streams are fetched only when their URI differs from lastHtml; otherwise empty
			// metadata is shown at once. An asset is opened under the playlist folder, for example
			// folder "radio" and file "a.mp3" give "radio/a.mp3". An IOException clears the load
			// state and posts an error task. Other items are read from their URI.
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					// Stream metadata is fetched only when it differs from the last one seen
					if (isNewHtml(item.getUri())) {
						pendingItem = item;
						Radio132520TrackLoadListener listener = new Radio132520TrackLoadListener(this, item);
						MetadataFetchTask getter = new MetadataFetchTask(listener);
						loadTask = getter;
						getter.execute(new String[]{item.getUri()});
					} else {
						showTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					pendingItem = item;
					Radio132520MetadataLoadListener listener = new Radio132520MetadataLoadListener(this, item);
					if (item.isAsset()) {
						MetadataExtractTask extractTask = new MetadataExtractTask(listener);
						loadTask = extractTask;
						try {
							String filename = item.getUri();
							String folderName = playlist != null ? playlist.getFolder() : null;
							String path = folderName != null && !"".equals(folderName) ? folderName + "/" + filename : filename;
							extractTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						} catch (IOException e) {
							e.printStackTrace();
							loadTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Radio132520ErrorTrackInfoTask(this, item));
							}
						}
					} else {
						FileMetadataTask metaTask = new FileMetadataTask(listener);
						loadTask = metaTask;
						metaTask.execute(new String[]{item.getUri()});
					}
				}
			} else {
				// With no pending item there is nothing to load, so an error runnable is posted
				// and the failure is reported to analytics.
				if (handler != null) {
					handler.post(new UnableToGetTrackInfoTask(this));
				}
				Analytics.reportEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			AboutDialogs.updateAnalyticsNotice(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * If the playlist is expandable, re-expands it or reloads the saved one
	 * depending on the playlist manager's status.
	 */
	@Override
	protected void onRestart() {
		// Only an expandable playlist is refreshed. EXPANDED status expands it again, SAVED
		// reloads a file up to one day old, and any other status leaves the list as it is.
		super.onRestart();
		if (playlistExpandable) {
			PlaylistStatus status = Radio132520_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				fillList();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The stored list state is applied in onResume and then cleared, so it is used only once.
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

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list view state and the track info shown or being loaded.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys mirror the reads in onCreate and onRestoreInstanceState. The track info
		// scroll offset is captured only while the dialog is showing, and onCreate reads it with a
		// default of 0.
		super.onSaveInstanceState(outState);

		// Store list view state
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshPending);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);

		ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);

		playerState = PodcastPreferences.getPlayerType(this);
		// serviceStarting stops a second bind while one is still in progress; onStop resets both
		// flags after unbinding.
		if (!serviceBound && !serviceStarting) {
			serviceStarting = true;
			Intent i = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
			bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
		}

		// A receiver is registered only when its field is null, and onStop nulls each field after
		// unregistering, so each start and stop pair registers every receiver once.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio132520AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio132520SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, ringtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev254572.app515672.Radio132520.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.Radio132520.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.Radio132520.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.Radio132520.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.Radio132520.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio132520PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, playlistManagerReceiver, intentFilter);
			}
		}

		// Does nothing until the service connection has set audioService.
		updateNowPlaying();

		Analytics.startSession(this, "Radio");
	}

	/**
	 * Saves an expandable playlist, unbinds from the audio service and unregisters the receivers.
	 */
	@Override
	protected void onStop() {
		// An expandable playlist is saved unless the manager is already saving or expanding.
		// Unbinding resets both binding flags so the next onStart binds again. titleView and
		// seekBar are nulled so the next lookups find fresh views.
		super.onStop();
		if (playlistExpandable && !Radio132520_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceStarting = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		titleView = null;
		seekBar = null;

		hideRefreshProgress();

		AdManager.onActivityStopped(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
