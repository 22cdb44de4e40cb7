/*
 * Shows a radio station's track list and drives a bound AudioService through start intents for
 * play, pause, stop, previous and next. The playlist is built straight from resource arrays, or,
 * when it is expandable, the Radio132079_PlaylistManager service loads, expands and saves it; that
 * service's results, like the audio and ringtone services' events, arrive through local broadcast
 * receivers that onStart registers and onStop unregisters. Helper classes built with this activity
 * (service connections, receivers, runnables, task callbacks) share its package-private fields
 * such as audioService, playlist and the trackInfo values. Track info is fetched when the progress
 * dialog is prepared, and the result is handed back through showTrackInfo and rendered when the
 * info dialog is prepared.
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

public class Radio132079 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Dialog ids passed to showDialog; onCreateDialog builds the dialog for each id and
	 * onPrepareDialog fills it or starts the matching work.
	 */
	private final static int DIALOG_ABOUT = 0;


	private final static int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	private static boolean enabled = true;

	/**
	 * Static, so one instance serves every instance of this activity; onCreate asks it whether the
	 * action bar's home button should act as up.
	 */
	private static UpNavigation upNavigation = new UpNavigation();

	/**
	 * -1 means the theme is not resolved yet; onCreate resolves it from ThemeHelper once, and the
	 * value is later used for the action bar theme and the share fallback text.
	 */
	int themeId = -1;

	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * The list shown on screen; null until it is built in onCreate or delivered by the playlist
	 * manager, so every use guards against null.
	 */
	Playlist playlist;
	AudioCacheStore cacheStore;
	private Toast toast = null;
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * Checked by playItem and onStart to avoid a second bind, and cleared in onStop after
	 * unbinding.
	 */
	boolean audioBound = false;
	boolean cacheBound;
	private Radio132079AudioServiceReceiver audioServiceReceiver;
	/**
	 * Chooses between the manager path (load, expand, save in onStop, status check in onRestart)
	 * and building the list directly from resources; saved across restarts.
	 */
	private boolean playlistExpandable;
	/**
	 * shareEnabled gates the share entry of the list context menu, while shareVisible decides
	 * whether onCreateOptionsMenu keeps the share action.
	 */
	private boolean shareEnabled = true;
	private boolean shareVisible = false;
	boolean fullScreen = false;
	String statusText;

	/**
	 * Created while the activity is constructed, so it posts to the main thread's looper; results
	 * from track-info work reach the views through it.
	 */
	private final Handler handler = new Handler();
	private ServiceConnection audioServiceConnection = new Radio132079AudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new Radio132079CacheServiceConnection(this);
	/**
	 * Blinks the elapsed-time text through the blink runnable; startProgressBlink and
	 * stopProgressBlink drive it.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new Radio132079BlinkRunnable(this));
	/**
	 * Posted on the time view one second ahead by updateNowPlaying while the service is playing.
	 */
	Runnable progressUpdater = new Radio132079ProgressUpdater(this);
	/**
	 * The action-bar refresh item; null before the options menu exists or when the refresh action
	 * was removed, and showRefreshProgress falls back to progressPending in that case.
	 */
	private MenuItem refreshItem;
	/**
	 * Remembers a spinner request made before refreshItem existed; onCreateOptionsMenu replays it,
	 * and it is saved across restarts under StartProgressWhenActionReady.
	 */
	private boolean progressPending;
	private boolean needRefreshAction;
	private boolean retainingInstance;
	/**
	 * List scroll state taken from the restored bundle and applied once in onResume, then cleared.
	 */
	private Parcelable listState;


	/**
	 * Inflated in onCreateDialog for DIALOG_TRACK_INFO and filled each time onPrepareDialog runs
	 * for that id.
	 */
	private View trackInfoView;
	/**
	 * The item whose info is being fetched; non-null only between the request and showTrackInfo,
	 * and saved under GettingTrackInfo so onCreate can detect an interrupted fetch.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Saved and restored with the bundle; onPrepareDialog only fills the info view while it is
	 * true.
	 */
	boolean showingTrackInfo;
	/**
	 * Vertical scroll of the info dialog, written in onSaveInstanceState while info is showing and
	 * read back in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * All three start false; the matching context menu entries and ringtone actions appear only
	 * when a flag is true.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private Radio132079SetRingtoneReceiver ringtoneReceiver;
	/**
	 * True from the bindService call until onStop unbinds, so onStart does not bind again while a
	 * connection is still pending.
	 */
	private boolean connecting = false;

	/**
	 * Display rotation captured at the end of onCreate.
	 */
	private int rotation = -1;

	/**
	 * Added to every list position to get the playlist index, in the context menu and in item
	 * clicks.
	 */
	private int listOffset;

	private ImageView backgroundImage;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	SeekBar seekBar;

	private TextView trackTitleView;

	TextView timeCurrent;
	boolean blinkVisible;

	/**
	 * Cancelled with interruption and dropped in onStop.
	 */
	private Radio132079CacheSyncTask cacheSyncTask;

	/**
	 * Compared against an item URI by isNewHtml and saved under LastBad7Html; volatile, so a write
	 * from any thread is visible to later reads.
	 */
	volatile String lastHtml;

	/**
	 * When true, the next refreshList may auto-play the first track and then clears it; onCreate
	 * resets it to false.
	 */
	boolean restorePending;

	/**
	 * Receives the manager's loaded, not-loaded, saved, expanded and error broadcasts while
	 * started.
	 */
	private Radio132079PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Builds the share or status text "title (album, genre, year)", skipping empty parts,
	 * appending the URI for link items, and using the bare URI when there is no title. Example:
	 * title "Jazz FM", no album, genre "Jazz", year "1999" gives "Jazz FM (Jazz, 1999)". A null
	 * item yields an empty argument. The text is always wrapped in the listening_to string
	 * resource.
	 */
	private String formatItemText(AudioItem i) {
		String artist = "";

		if (i != null) {
			artist = i.getTitle();
			if (artist != null  &&  artist.length() > 0) {
				String album = i.getAlbum();
				String genre = i.getGenre();
				String year = i.getYear();
				boolean hasAlbum = album != null &&  album.length() > 0;
				boolean hasGenre = genre != null &&  genre.length() > 0;
				boolean hasYear = year != null &&  year.length() > 0;
				// The parentheses appear only if at least one of album, genre or year is
				// non-empty, so a bare title gets no empty "()".
				if (hasAlbum || hasGenre || hasYear) {
					artist = artist + " (";
					if (hasAlbum) {
						artist = artist + album;
						if (hasGenre) {
							artist = artist + ", " + genre;
						}
						if (hasYear) {
							artist = artist + ", " + year;
						}
					} else {
						if (hasGenre) {
							artist = artist + genre;
							if (hasYear) {
								artist = artist + ", " + year;
							}
						} else {
							if (hasYear) {
								artist = artist + year;
							}
						}
					}
					artist = artist + ")";
				}
				if (i.isLink()) {
					if (artist.length() > 0) {
						artist += " ";
					}
					artist += i.getUri();
				}
			} else {
				// Without a title the URI stands alone; with neither, the formatted argument is
				// empty.
				String title = i.getUri();
				if (title != null  &&  title.length() > 0) {
					artist = i.getUri();
				} else {
					artist = "";
				}
			}
		}
		return getString(R.string.listening_to, artist);
	}

	/**
	 * Checks, in order: external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream, and a ringtone needs phone capability. Then it starts
	 * SetRingtoneService with the item, the playlist folder and the type. Every failure ends in a
	 * long toast. type must be one of the three RingtoneManager types, because typeName throws for
	 * any other and is called in the live-stream and no-storage branches.
	 */
	private void setRingtone(int index, int type) {
		if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this, getString(R.string.unable_to_set_live_stream, typeName(type)), Toast.LENGTH_LONG).show();
					} else {
						// Only the ringtone type needs a phone radio; notification and alarm
						// sounds are still allowed on devices without one.
						if (!hasPhoneService()  &&  type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(
									this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// Start the service.
							Intent service = new Intent(this, SetRingtoneService.class);
							service.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", item);
							service.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							service.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", type);
							startService(service);
						}
					}
				} else {
					Toast.makeText(
							this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(
						this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this, getString(R.string.unable_to_set_no_external_storage, typeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist, passing the age limit
	 * through unchanged; callers pass 0 or 86,400,000 (24*60*60*1000, one day). The outcome comes
	 * back as a manager broadcast to playlistManagerReceiver.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio132079.PlaylistManager.action.LOAD",
				null, this, Radio132079_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio132079_playlist.json");
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter the first time and afterwards only swaps its playlist. It then restores
	 * the scroll position saved by saveListState and, if restorePending is set and the service is
	 * bound, may start the first track. lv serves only as a null check; the scroll is applied
	 * through getListView().
	 */
	void refreshList(ListView lv) {
		if (lv != null) {
			// A fresh adapter is built once, so later refreshes keep the same adapter object and
			// only rebind data.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio132079));
			} else {
				PlaylistAdapter pa = (PlaylistAdapter)getListAdapter();
				if (pa != null) {
					pa.setPlaylist(playlist);
				}
			}

			SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
			if (sharedPreferences != null) {
				int idx = sharedPreferences.getInt("listIndex", 0);
				int offset = sharedPreferences.getInt("listTop", 0);
				// listTop is the pixel top of the first visible row, often negative: idx 5, offset
				// -20 shows row 5 with 20 pixels scrolled above the top edge, and nothing saved
				// gives row 0 at the top.
				getListView().setSelectionFromTop(idx, offset);
			}

			// Plays index 0 when the service is idle, or busy with a different playlist; if it
			// already plays this one, playback is left untouched.
			if (restorePending  &&  playlist != null  &&  audioService != null) {
				boolean thisIsSystemPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isActive() && !thisIsSystemPlaylist)) {
					playItem(0);
				}
				// Cleared after one attempt whatever the outcome, so the auto-play happens at most
				// once per request.
				restorePending = false;
			}

		}
	}

	/**
	 * Marks the fetch as finished before posting, so a state save after this point no longer
	 * records GettingTrackInfo. The dialog work is queued on the main-thread handler whichever
	 * thread calls this.
	 */
	void showTrackInfo(AudioItem item, TrackMetadata tm) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new Radio132079ShowTrackInfoRunnable(this, item, tm));
		}
	}

	void fillTrackInfo(AudioItem item, TrackMetadata tm) {
		// TrackMetadata.empty() is compared by identity; only a real metadata object produces the
		// stream summary.
		if (tm != null  &&  tm != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			// Example: item title "Radio X" and song "Song A" give "Radio X", a blank line, then
			// "Song A".
			if (tm.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + tm.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Multi-line summary: online or offline from a non-zero status, then the current and
			// unique listeners, peak, maximum and bitrate, each on its own line.
			trackInfoShoutcast = new StringBuilder()
					.append(tm.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							tm.getCurrentListeners(), tm.getUniqueListeners())).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							tm.getPeakListeners())).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							tm.getMaxListeners())).append(newline)
					.append(getString(R.string.metadata_bitrate,
							tm.getBitrate())).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so onPrepareDialog hides those sections
		// for track info built this way.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Applies the mode to the on-screen playlist and to the service's playlist, which may be a
	 * different object. It persists the mode as PLAYLIST_MODE in the AudioActivity preferences
	 * with a synchronous commit, and toasts only when message is non-empty; the options menu
	 * passes null for a silent change.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist systemPlaylist = null;
		if (audioService != null) {
			systemPlaylist = audioService.getPlaylist();
		}
		if (systemPlaylist != null) {
			systemPlaylist.setPlaylistMode(mode);
		}
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null  &&  message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same pattern as setPlaylistMode for the repeat mode; the REPEAT_MODE value stored here is
	 * what the repeat indicator in onClick reads to choose the next mode.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null  &&  message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Exactly one of play and pause is made visible: pause only when showPause is true and the
	 * service is playing this playlist, play in every other case.
	 */
	void updatePlayPauseButtons(boolean showPause) {
		boolean thisIsSystemPlaylist = false;
		if (showPause) {
			thisIsSystemPlaylist = isPlayingThisPlaylist();
		}
		// Buttons are looked up lazily, since onCreate may not have found them yet.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (thisIsSystemPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (thisIsSystemPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * cache's local path for that URI; it checks the file system on the calling thread.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null  &&  uri != null  &&  uri.length() > 0
				&&  new File(audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * A null value is never new; otherwise the value counts as new when it differs from lastHtml.
	 * onPrepareDialog uses this to skip refetching metadata for the same stream URI.
	 */
	boolean isNewHtml(String html) {
		boolean result = html != null;
		if (result) {
			result = !html.equals(lastHtml);
		}
		return result;
	}

	/**
	 * Selects index in the playlist, then hands the playlist to the service with auto-play off and
	 * sends a play intent carrying TRACK_INDEX. The item is read from the list adapter, so the
	 * adapter must be set and index must be one of its positions. Without a bound service nothing
	 * is sent.
	 */
	void playItem(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				// The play intent names the track explicitly, so the service's own auto-play stays
				// off.
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", index);

				startService(intent);

				// Dropping the cached title view makes the next updateNowPlaying rewrite the title
				// from the service's now-playing text.
				trackTitleView = null;

				// If not bound yet, it binds with the same intent and sets connecting so onStart
				// does not bind a second time; otherwise it refreshes the now-playing views at
				// once.
				if (!audioBound) {
					connecting = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	/**
	 * Hands a freshly loaded or expanded playlist to the service while keeping its place. If the
	 * service holds another object that matches newPlaylist, its current position is carried over.
	 * The service's index is kept when it still points at the playing item; otherwise the item is
	 * searched in newPlaylist, first as an object, then by URI. The player state is copied and
	 * newPlaylist installed. A non-matching service playlist leaves the service untouched.
	 */
	void syncAudioService(Playlist newPlaylist) {
		if (audioService != null  &&  newPlaylist != null) {
			Playlist sysList = audioService.getPlaylist();
			if (sysList != null) {
				// When the service already holds this activity's playlist object, there is no
				// position to carry, and only the state copy and reinstall below apply.
				if (!sysList.isSameInstance(playlist)) {
					// Only bother about it if it's for our playlist.
					if (!sysList.matches(newPlaylist)) {
						return;
					}
					int sysPosition = sysList.getCurrentIndex();
					// Example: the old list's index is -1 while the service plays item X; X is
					// found at index 2 of newPlaylist, so index 2 is selected. If X is not found
					// by object or URI, the search yields -1 and nothing is selected.
					if (sysPosition == -1
							|| !AudioItem.isSame(sysList.getItem(sysPosition), audioService.getCurrentItem())) {
						AudioItem sysItem = audioService.getCurrentItem();
						if (sysItem != null) {
							sysPosition = newPlaylist.indexOf(sysItem);
							if (sysPosition == -1) {
								sysPosition = newPlaylist.indexOf(sysItem.getUri());
							}
						} else {
							sysPosition = -1;
						}
					}

					// If we found what the user just tapped, select it in the new list.
					if (newPlaylist.isValidIndex(sysPosition)) {
						newPlaylist.setCurrentIndex(sysPosition);
					}
				}
				// Runs whenever the service has a playlist, so the new list shows the service's
				// playing, paused or stopped state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service had no playlist at all, so newPlaylist becomes its
			// playlist in that case too.
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}


	/**
	 * PHONE_TYPE_NONE means no phone radio, which gives false; if no TelephonyManager is available
	 * the device is assumed to have one.
	 */
	private boolean hasPhoneService() {
		boolean result = false;
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			result = TelephonyManager.PHONE_TYPE_NONE != tm.getPhoneType();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Picks the share text in order of precedence. First comes the service's now-playing text
	 * while it is active, unless it is the no_track string, plus the URI of a link item. Next,
	 * with no active service, the playlist's selected item formatted by formatItemText. Last, when
	 * still empty, "listening to" the theme name. The result is an ACTION_SEND text/plain intent.
	 */
	private Intent createShareIntent() {
		String message = "";
		// An active service takes precedence even if it is playing another screen's playlist.
		if (audioService != null  &&  audioService.isActive()) {
			String audioTitle = audioService.getNowPlayingText();
			if (audioTitle != null  &&  audioTitle.length() > 0
					&& !audioTitle.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, audioTitle);
			}
			AudioItem ai = audioService.getCurrentItem();
			if (ai != null  &&  ai.isLink()) {
				if (message.length() > 0) {
					message += " ";
				}
				message += ai.getUri();
			}
		} else if (playlist != null  &&  playlist.getCurrentIndex() != -1) {
			message = formatItemText(playlist.getCurrentItem());
		}

		if (message.length() == 0) {
			message = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		return shareIntent;
	}

	/**
	 * Reuses one Toast, so a quick second message replaces the text of the visible toast instead
	 * of queueing another; null or empty messages are ignored.
	 */
	private void showToast(String message) {
		if (message != null  &&  message.length() > 0) {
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
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String typeName(int type) {
		String result = "";
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE: {
				result = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				result = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				result = getString(R.string.alarm_sound);
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
		return result;
	}

	/**
	 * Looks up the elapsed-time view lazily and keeps it in timeCurrent, which stopProgressBlink
	 * and updateNowPlaying also use.
	 */
	void setTimeText(String text) {
		if (timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(text);
		}
	}

	/**
	 * statusText is stored even when the view is missing, so onSaveInstanceState can save it and
	 * onCreate restore it.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Builds a fresh playlist from the playlist path and stores it in the manager's static slot
	 * before sending the EXPAND intent with the four resource array ids and save-after-expanding.
	 * It then shows the refresh spinner until a manager broadcast arrives. If the builder returns
	 * null, it toasts and redraws the existing list instead.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio132079.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio132079_PlaylistManager.class);

		// The current playlist mode is passed on, so shuffle survives a refresh, while repeat
		// starts OFF for the built list.
		PlaylistExpander expander =
			new PlaylistExpander(this)
				.setPath("Radio132079/radio_playlist_515672_254572_132079")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName());
		Playlist newPlaylist = expander.build();
		if (newPlaylist != null) {
			// The playlist travels to the service through this static setter rather than the
			// intent, and it is set before the intent is sent.
			Radio132079_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", R.array.Radio132079_track_files);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio132079_track_titles);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio132079_track_descriptions);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio132079_track_types);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio132079_playlist.json");
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * The result comes from the playlist, then the service, and is SEQUENTIAL when neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode result = null;
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else {
				if (audioService != null) {
					result = audioService.getPlaylistMode();
				} else {
					result = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return result;
	}

	/**
	 * Stores the first visible row and its pixel offset under listIndex and listTop, which
	 * refreshList reads back, plus the player state name and current track when a playlist exists.
	 * It runs in onPause and before a manual refresh.
	 */
	private void saveListState() {
		int idx = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child view, so its offset is stored as 0.
		int offset = (v == null) ? 0 : v.getTop();
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", idx);
				editor.putInt("listTop", offset);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Uses matches rather than identity, so an equivalent playlist object held by the service also
	 * counts as this one.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean result = false;
		if (audioService != null  &&  playlist != null) {
			result = playlist.matches(audioService.getPlaylist());
		}
		return result;
	}

	/**
	 * Does nothing until the time view has been looked up; otherwise it stops the blink and leaves
	 * the time text visible, since the blink may have hidden it.
	 */
	void stopProgressBlink() {
		if (progressIndicator != null  &&  timeCurrent != null) {
			progressIndicator.stopBlinking();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Puts the seek bar at 0 and the time text at "0:00", looking the seek bar up lazily as after
	 * onStop clears it.
	 */
	void resetPosition() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	void startProgressBlink() {
		if (progressIndicator != null) {
			progressIndicator.startBlinking();
		}
	}

	/**
	 * Stores the current playlist in the manager's static slot, then asks the manager to write it
	 * to the same JSON file that loadPlaylist reads.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio132079.PlaylistManager.action.SAVE",
				null, this, Radio132079_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio132079_playlist.json");
		Radio132079_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// The play button installs this playlist in the service and plays its selected index, or 0
		// without a playlist. Pause and stop only send actions. Previous and next go to the
		// service when it is playing this playlist, and otherwise only move the local selection
		// and redraw the list. The shuffle indicator toggles between the two modes, and the repeat
		// indicator cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again, each with a toast.
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);

					startService(intent);

					Analytics.trackEvent("Radio", "Play", "Radio132079");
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
			} else if (id == R.id.prev) {
				// isPlayingThisPlaylist is true only with a non-null audioService, so the calls
				// below have a service.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(
								this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(
								this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so the button always
				// toggles between the two.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// mode is the one setRepeatMode last stored, OFF when none is stored.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));

				switch (mode) {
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

	/**
	 * Context entries carry the raw list position as their item id and the action as their group
	 * id. An id of -1 and unknown groups fall through to the superclass. Each known group returns
	 * true even when its action was skipped.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int position = item.getItemId();
		if (position != -1) {
			// Maps the list position to a playlist index; for example position 3 with an offset of
			// 0 is index 3.
			position += listOffset;
			switch (item.getGroupId()) {
				case 1: {
					if (ringtoneEnabled) {
						setRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case 2: {
					if (notificationEnabled) {
						setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case 3: {
					if (alarmEnabled) {
						setRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				// Shares the chosen item's formatted text rather than the now-playing text; the
				// text falls back to the theme name when formatItemText returns nothing.
				case 4: {
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								String message = formatItemText(audioItem);
								if (message.length() == 0) {
									message = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, message);
							} else {
								Toast.makeText(
										this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(
									this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				}
				// Only records the item and shows the progress dialog; the fetch itself starts
				// when onPrepareDialog runs for that dialog.
				case 6: {
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(position);
						if (item2 != null) {
							trackInfoItem = item2;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				}
				// Download with auto-play: skipped for items that cannot be downloaded and for
				// live streams. It uses the bound cache service directly, or, when unbound, a
				// DOWNLOAD intent with the same URI and AUTOPLAY true.
				case 11: {
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(position);
						if (item2 != null) {
							if (item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(item2.getUri(), false, true);
								} else {
									Intent intent = new Intent(
											"com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item2.getUri());
									intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
									startService(intent);
								}

								Analytics.trackEvent("Radio", "Play", "Radio132079");
							}
						}
					}
					break;
				}
				// Same as the previous group, but with auto-play false on both paths.
				case 12: {
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(position);
						if (item2 != null) {
							if (item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(item2.getUri(), false, false);
								} else {
									Intent intent = new Intent(
											"com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item2.getUri());
									intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
				}
				// Cancelling needs the bound cache service; without it nothing happens.
				case 13: {
					if (playlist != null && audioCacheService != null) {
						AudioItem item2 = playlist.getItem(position);
						if (item2 != null) {
							audioCacheService.cancelDownload(item2.getUri());
						}
					}
					break;
				}
				// Groups 14 and 15 both simply play the chosen index.
				case 14: {
					playItem(position);
					Analytics.trackEvent("Radio", "Play", "Radio132079");
					break;
				}
				case 15: {
					playItem(position);
					Analytics.trackEvent("Radio", "Play", "Radio132079");
					break;
				}
				// Pauses only when the service is playing this playlist and the chosen row is its
				// current track; any other row is ignored.
				case 16: {
					if (audioService != null) {
						if (playlist != null) {
							boolean blocked = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
							if (blocked) {
								audioService.updatePlaylist();
								audioService.setAutoPlay(false);
								Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
								startService(intent);
							}
						}
					}
					break;
				}
				// Stops under the same condition as the pause entry above.
				case 17: {
					if (audioService != null) {
						if (playlist != null) {
							boolean blocked = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
							if (blocked) {
								audioService.updatePlaylist();
								audioService.setAutoPlay(false);
								Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
								startService(intent);
							}
						}
					}
					break;
				}
				// For the current track of the active playlist it resets the player, then sets the
				// cache order of that URI to 0; for any other row it only sets the order, and only
				// with a bound cache service. The list is redrawn whenever something changed.
				case 18: {
					if (audioService != null) {
						if (playlist != null) {
							boolean refresh = false;
							boolean blocked = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
							if (blocked) {
								audioService.updatePlaylist();
								audioService.setAutoPlay(false);
								audioService.resetPlayer();
								refresh = true;
								if (audioCacheService != null) {
									audioCacheService.setOrder(playlist.getItemUri(position), 0);
								}
							} else {
								if (audioCacheService != null) {
									audioCacheService.setOrder(playlist.getItemUri(position), 0);
									refresh = true;
								}
							}
							if (refresh) {
								BaseAdapter adapter = (BaseAdapter)getListAdapter();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
					break;
				}
				// Deletes the cached file through the bound cache service, or with a DELETE intent
				// when unbound.
				case 19: {
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(position);
						if (item2 != null) {
							if (audioCacheService != null) {
								audioCacheService.delete(item2.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item2.getUri());
								startService(intent);
							}
						}
					}
					break;
				}
				default: {
					return super.onContextItemSelected(item);
				}
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up the views, the theme and the action bar, and registers the list for context
		// menus. It then restores saved dialog and status state, and picks the playlist source: a
		// manager load for expandable playlists, a direct build from resources otherwise, or, when
		// the manager is already loading, only the refresh state. It ends by setting the volume
		// stream, banner ad, theme and rotation.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The control bar is a stub inflated with the radio controls layout; if inflation returns
		// null the stub is hidden instead.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			// Inflate a layout.
			stub.setLayoutResource(R.layout.radio_controls);
			// Specify an id for the inflated layout.
			stub.setInflatedId(View.NO_ID);
			// Inflate.
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView title = (TextView)inflated.findViewById(
						R.id.track_title);
				if (title != null) {
					try {
						title.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Ignore, keep the current color.
					}
				}
			}
		}

		// Play, pause and stop route clicks to onClick; updatePlayPauseButtons later toggles which
		// of play and pause is shown.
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

		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			boolean useHomeAsUp = upNavigation.shouldUseHomeAsUp(this, "gallery");
			ThemeHelper.setupActionBar(ab, false, useHomeAsUp);
			ThemeHelper.applyTheme(this, ab, themeId);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);

		backgroundImage = (ImageView)this.findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(
					backgroundImage, getResources(), R.drawable.radio132079_background_image);
		}
		View background_frosting = this.findViewById(R.id.background_frosting);
		if (background_frosting != null) {
			background_frosting.setBackgroundColor(0x7F333333);
		}

		// Set when track info was showing or being fetched before the restart.
		boolean restoringTrackInfo = false;
		// Restores the track-info texts, the status line, the pending spinner, the refresh action
		// flag and the expandable flag written by onSaveInstanceState.
		if (savedInstanceState != null) {

			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			String s = savedInstanceState.getString("LastBad7Html");
			lastHtml = s;

			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved GettingTrackInfo item means a fetch was running when the activity was torn
			// down.
			restoringTrackInfo = showingTrackInfo || (trackInfoItem != null);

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
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		restorePending = false;
		// Starts a load only when the manager is not already loading, so recreating the activity
		// does not stack a second load.
		if (!Radio132079_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(
					this, R.array.Radio132079_track_types, R.array.Radio132079_track_files);
			if (playlistExpandable) {
				// Load the saved playlist.
				needRefreshAction = true;

				// 24*60*60*1000 is 86,400,000 ms, one day; restoring track info passes 0 instead.
				long age = restoringTrackInfo ? 0 : 24*60*60*1000;
				loadPlaylist(age);
			} else {
				// Build the playlist straight from the resources.
				playlist = new PlaylistExpander(this)
						.setPath("Radio132079/radio_playlist_515672_254572_132079")
						.setTracks(this,
								R.array.Radio132079_track_files,
								R.array.Radio132079_track_titles,
								R.array.Radio132079_track_descriptions,
								R.array.Radio132079_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				refreshList(lv);
			}
		} else {
			// On a fresh start during a load the flags are recomputed; after a restart they came
			// from the bundle above.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this, R.array.Radio132079_track_types, R.array.Radio132079_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio132079_PlaylistManager.isExpanding(this)) {
				// The playlist manager is still working.
				showRefreshProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is showing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout topLayout = (LinearLayout)findViewById(R.id.contentLayout);
		AdManager.showBannerAd(this, topLayout);

		ThemeApplier.apply(this);

		// Stores the current screen rotation in the rotation field.
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Adds entries only for valid playlist indices. Each entry's item id is the raw list
		// position, and onContextItemSelected adds listOffset again. The track info entry appears
		// only when the item exists, and the ringtone entry only on devices with a phone radio.
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + listOffset;

		if (playlist != null  &&  playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());

				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled  &&  hasPhoneService()) {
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

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The framework keeps the dialog built here per id and calls onPrepareDialog on every
		// showDialog, so per-show work lives there.
		Dialog result = null;

		switch (id) {
			case DIALOG_ABOUT: {
				result = AboutDialogs.createAboutDialog(this);
				break;
			}

			case DIALOG_TRACK_INFO: {
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				result = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new Radio132079DialogClickListener(this))
					.setOnCancelListener(new Radio132079DialogCancelListener(this))
					.create();
				break;
			}

			// The progress dialog spins indeterminately; its cancel listener gets this activity.
			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				result = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TaskCancelListener(this));
				break;

			default: {
				result = super.onCreateDialog(id);
				break;
			}
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share provider's intent is computed now, so it reflects the playback state at menu
		// creation. The refresh action stays only if needRefreshAction is set, and a spinner
		// requested before the menu existed is shown now.
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareVisible) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());

				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ThemeHelper.inflateCommonMenu(inflater, menu);

		if (needRefreshAction) {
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

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Cancels any track-info task, drops the service reference, and releases the background
		// image's drawables after the superclass teardown.
		AdManager.onActivityDestroyed(this);

		super.onDestroy();

		AudioService as = audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Plays the tapped row's playlist index; negative indices are skipped, but the superclass
		// is still called.
		int index = position + listOffset;
		if (index >= 0) {
			playItem(index);
			Analytics.trackEvent("Radio", "Play", "Radio132079");
		}
		super.onListItemClick(l, v, position, id);
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items not handled here are offered to ThemeHelper and then to the superclass; the ||
		// chain stops at the first handler that returns true.
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.stop: {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				result = true;
				break;
			}
			case R.id.refresh: {
				// The scroll position is saved first, so the refreshList that follows the
				// expansion can put the list back where it was.
				saveListState();
				expandPlaylist();
				Analytics.trackEvent("Radio", "Refresh", "Radio132079");
				Analytics.reportEvent("Radio", "Refresh", null);
				result = true;
				break;
			}
			case R.id.share: {
				startActivity(createShareIntent());
				result = true;
				break;
			}
			case R.id.shuffle_mode_on: {
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off: {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			}
			case R.id.goto_current_track: {
				if (playlist != null) {
					AudioService system = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
			}
		}

		result = result
			|| ThemeHelper.handleMenuItem(this, item)
			|| super.onOptionsItemSelected(item);

		return result;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Saves the scroll position and player state every time the screen leaves the foreground.
		AdManager.onActivityPaused(this);
		super.onPause();
			saveListState();
			retainingInstance = false;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// For the info dialog, each section shows its heading, divider and text only when its text
		// is non-empty, and is hidden otherwise; an empty title shows track_has_no_title. For the
		// progress dialog, it starts the right fetch for the stored item. For the about dialog, it
		// refreshes the analytics notice.
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			// Filling requires the view built in onCreateDialog and the showing flag; otherwise
			// the dialog keeps its earlier contents.
			if (showingTrackInfo  &&  trackInfoView != null) {
				TextView titleText = null;
				TextView artistText = null;
				TextView albumText = null;
				TextView yearText = null;
				TextView shoutcastText = null;
				TextView descriptionText = null;

				View heading;
				View line;

				titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null  &&  trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				heading = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null  && trackInfoArtist.length() > 0) {
					if (heading != null) {heading.setVisibility(View.VISIBLE);}
					if (line != null) {line.setVisibility(View.VISIBLE);}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {heading.setVisibility(View.GONE);}
					if (line != null) {line.setVisibility(View.GONE);}
					if (artistText != null) {artistText.setVisibility(View.GONE);}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null  &&  trackInfoAlbum.length() > 0) {
					if (heading != null) {heading.setVisibility(View.VISIBLE);}
					if (line != null) {line.setVisibility(View.VISIBLE);}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {heading.setVisibility(View.GONE);}
					if (line != null) {line.setVisibility(View.GONE);}
					if (albumText != null) {albumText.setVisibility(View.GONE);}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null  &&  trackInfoYear.length() > 0) {
					if (heading != null) {heading.setVisibility(View.VISIBLE);}
					if (line != null) {line.setVisibility(View.VISIBLE);}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {heading.setVisibility(View.GONE);}
					if (line != null) {line.setVisibility(View.GONE);}
					if (yearText != null) {yearText.setVisibility(View.GONE);}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null  &&  trackInfoShoutcast.length() > 0) {
					if (heading != null) {heading.setVisibility(View.VISIBLE);}
					if (line != null) {line.setVisibility(View.VISIBLE);}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {heading.setVisibility(View.GONE);}
					if (line != null) {line.setVisibility(View.GONE);}
					if (shoutcastText != null) {shoutcastText.setVisibility(View.GONE);}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null  &&  trackInfoDescription.length() > 0) {
					if (heading != null) {heading.setVisibility(View.VISIBLE);}
					if (line != null) {line.setVisibility(View.VISIBLE);}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						// The scroll is posted to the scroll view instead of run at once, so it
						// runs after the messages already queued on the main thread.
						final ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							sv.post(new ScrollRunnable(this, sv));
						}
					}
				} else {
					if (heading != null) {heading.setVisibility(View.GONE);}
					if (line != null) {line.setVisibility(View.GONE);}
					if (descriptionText != null) {descriptionText.setVisibility(View.GONE);}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Without an item it posts the error runnable and reports the failure to analytics,
			// without starting any task.
			AudioItem i = trackInfoItem;
			if (i == null) {
				if (handler != null) {
					handler.post(new UnableToGetInfoRunnable(this));
				}
				Analytics.reportEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			} else {
				if (i.getTrackType().isLiveStream()) {
					// A stream whose URI equals lastHtml is shown with empty metadata at once; any
					// other stream starts a metadata fetch on its URI.
					if (isNewHtml(i.getUri())) {
						trackInfoItem = i;
						TrackResolveListener listener = new TrackResolveListener(this, i);

						MetadataFetchTask mft = new MetadataFetchTask(listener);
						trackInfoTask = mft;
						mft.execute(i.getUri());
					} else {
						TrackMetadata tm = TrackMetadata.empty();
						showTrackInfo(i, tm);
					}
				} else {
					trackInfoItem = i;
					Radio132079TrackInfoCallback callback = new Radio132079TrackInfoCallback(this, i);
					// Assets are opened as file descriptors, while other items pass their URI to a
					// file metadata task.
					final boolean isLocalFile = i.isAsset();
					if (isLocalFile) {
						MetadataExtractTask mdt = new MetadataExtractTask(callback);
						trackInfoTask = mdt;
						try {
							String s = i.getUri();
							// A non-empty playlist folder prefixes the asset path, for example
							// folder "tracks" and URI "a.mp3" open "tracks/a.mp3".
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null  &&  !"".equals(folder)) {
								s = folder + "/" + s;
							}
							mdt.execute(getAssets().openFd(s));
						} catch (IOException e) {
							e.printStackTrace();
							// When the asset cannot be opened, the fetch state is cleared so no
							// pending fetch is saved, and the error is shown through the handler.
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Radio132079TrackInfoErrorRunnable(this, i));
							}
						}
					} else {
						FileMetadataTask mt = new FileMetadataTask(callback);
						trackInfoTask = mt;
						mt.execute(i.getUri());
					}
				}
			}
		} else if (id == DIALOG_ABOUT) {
			AboutDialogs.updateAnalyticsNotice(dialog);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		// For expandable playlists it checks the manager's status: EXPANDED starts a new expansion
		// and SAVED reloads with a one-day age; any other status starts nothing.
		super.onRestart();

		if (playlistExpandable) {
			PlaylistStatus status = Radio132079_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24*60*60*1000);
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onStart and before onResume, so the list state read here is applied in
		// onResume.
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and cleared, so a later resume without a restore leaves the current scroll
		// alone.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		AdManager.onActivityResumed(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Only sets retainingInstance; the superclass still decides what is retained.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the list state, the track-info texts, the refresh flags and the status line that
		// onCreate reads back.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// GettingTrackInfo is written only while a fetch is pending, which is how onCreate tells
		// an interrupted fetch apart.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the info dialog is showing; otherwise the key is
		// absent and onCreate reads its default of 0.
		if (showingTrackInfo  &&  trackInfoView != null) {
			final View curView = trackInfoView.findViewById(
					R.id.scrollview);
			if (curView != null) {
				trackInfoScrollY = curView.getScrollY();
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
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		// Binds to the audio service unless it is bound or a bind is pending, and registers the
		// audio, ringtone and playlist-manager receivers, each only when its field is null. Then
		// it refreshes the now-playing views and starts the analytics session.
		super.onStart();

		AdManager.onActivityStarted(this);

		ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);
		// connecting is set before bindService, so a play started before the connection arrives
		// does not bind a second time.
		if (!audioBound  &&  !connecting) {
			connecting = true;
			Intent intent = new Intent(
					"com.mivorio.dev254572.app515672.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter f = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
			f.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
			f.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
			f.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
			f.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
			f.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio132079AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, audioServiceReceiver, f);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter f = new IntentFilter("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
			f.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
			f.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio132079SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, ringtoneReceiver, f);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter f = new IntentFilter("com.mivorio.dev254572.app515672.Radio132079.PlaylistManager.broadcast.PLAYLIST_LOADED");
			f.addAction("com.mivorio.dev254572.app515672.Radio132079.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			f.addAction("com.mivorio.dev254572.app515672.Radio132079.PlaylistManager.broadcast.PLAYLIST_SAVED");
			f.addAction("com.mivorio.dev254572.app515672.Radio132079.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			f.addAction("com.mivorio.dev254572.app515672.Radio132079.PlaylistManager.broadcast.ERROR");
			f.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio132079PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, playlistManagerReceiver, f);
			}
		}

		// Runs before the connection is established on a first start, so it only updates once
		// audioService has been set.
		updateNowPlaying();

		Analytics.startSession(this, "Radio");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		// Mirrors onStart: it saves an expandable playlist unless the manager is already saving,
		// cancels the cache sync, unbinds and resets both bind flags, and unregisters and nulls
		// each receiver so the next onStart registers them again.
		super.onStop();

		if (playlistExpandable) {
			if (!Radio132079_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (audioBound) {
			unbindService(audioServiceConnection);
			audioBound = false;
			connecting = false;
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

		// Cached views are dropped so the next use looks them up again; this also makes
		// updateNowPlaying rewrite the title.
		trackTitleView = null;
		seekBar = null;

		// Clears the spinner and any pending request, so a refresh left running shows no stale
		// spinner on return.
		hideRefreshProgress();

		AdManager.onActivityStopped(this);

		Analytics.endSession(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onUserLeaveHint()
	 */
	@Override
	protected void onUserLeaveHint() {
		AudioService as = audioService;
	}

	/**
	 * Shows the spinner on the refresh action when it exists; otherwise it records the request in
	 * progressPending for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Always clears the pending flag, even when there is no refresh item to reset.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Acts only when the service is playing this playlist. While the service is active it sets the
	 * title (only when trackTitleView was cleared), the elapsed time and, if playing, a progress
	 * update one second later; when inactive it shows "0:00". Finally it syncs the play and pause
	 * buttons.
	 */
	final void updateNowPlaying() {
		if (audioService != null) {
			if (isPlayingThisPlaylist()) {
				if (audioService.isActive()) {
					// Example: after playItem clears trackTitleView, this branch writes the
					// service's now-playing text into the title view.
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

					if (audioService.isPlaying()) {
						if (timeCurrent != null) {
							timeCurrent.postDelayed(progressUpdater, 1000);
						}
					}
				} else {
					setTimeText("0:00");
				}
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}
}
