/*
 * Shows a fixed radio playlist in a list screen and drives playback through a bound AudioService,
 * with AudioCacheService for downloads and a playlist manager service for loading, expanding and
 * saving the playlist. onCreate either builds the playlist straight from resource arrays or asks
 * the manager to load a saved copy, and the list is then drawn by refreshList. onStart binds the
 * audio service and registers three broadcast receivers, and onStop undoes both, so most service
 * calls are guarded by null checks on audioService and playlist. User actions (buttons, list taps,
 * context and options menus) become intents sent to the services. Track info goes through a
 * loading dialog, then a background metadata task, then a posted runnable that opens the info
 * dialog.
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

/**
 * Acts as the click listener for the play, pause and stop buttons wired in onCreate; onClick also
 * checks the prev, next, shuffle and repeat ids, so any view with one of those ids that is given
 * this listener is handled here too.
 */
public class Radio135584 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Dialog ids for showDialog. The loading dialog is shown first, and onPrepareDialog uses it to
	 * start the metadata task whose result later opens the info dialog.
	 */
	private static final int ABOUT_DIALOG_ID = 0;
	private static final int TRACK_INFO_DIALOG_ID = 2;
	private static final int TRACK_INFO_LOADING_ID = 3;

	/**
	 * Context menu group ids; onContextItemSelected picks the action by group and gets the row
	 * from the item id. onCreateContextMenu adds items only in the track info, ringtone,
	 * notification, alarm and share groups.
	 */
	private static final int GROUP_SET_RINGTONE = 1;
	private static final int GROUP_SET_NOTIFICATION_TONE = 2;
	private static final int GROUP_SET_ALARM_TONE = 3;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_TRACK_INFO = 6;
	private static final int GROUP_PLAY_LATER = 11;
	private static final int GROUP_DOWNLOAD_LATER = 12;
	private static final int GROUP_CANCEL_DOWNLOAD = 13;
	private static final int GROUP_STREAM_TRACK = 14;
	private static final int GROUP_DOWNLOAD_AND_PLAY = 15;
	private static final int GROUP_PAUSE_TRACK = 16;
	private static final int GROUP_STOP_TRACK = 17;
	private static final int GROUP_PRIORITIZE_DOWNLOAD = 18;
	private static final int GROUP_DELETE_FROM_CACHE = 19;

	/**
	 * Created once by showToast and then reused, so a new message replaces the text of the toast
	 * on screen instead of queuing another one.
	 */
	private Toast toast = null;
	private static boolean enabled = true;
	private View trackInfoView;
	/**
	 * Static, so every instance of this screen shares one object; onCreate asks it whether the
	 * action bar home button should act as up.
	 */
	private static UpNavigation upNavigation = new UpNavigation();
	private Radio135584BackgroundTask backgroundTask;
	String statusText;
	/**
	 * Refreshed from PodcastPreferences each time onStart runs.
	 */
	private PlayerType sourceType = PlayerType.STREAM;
	/**
	 * Cleared in onStop after unbindService; together with serviceBinding it keeps onStart and
	 * playTrack from calling bindService again while the service is bound or a bind is pending.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * The playlist shown in the list. It stays null after onCreate when the playlist is
	 * expandable, because that path only asks the manager to load it, so almost every use is
	 * null-checked.
	 */
	Playlist playlist;
	AudioService audioService;
	AudioCacheService audioCacheService;
	AudioCacheStore playlistBinder;
	/**
	 * Starts at -1 and onCreate fills it from ThemeHelper.getThemeId only while it is still -1; it
	 * is then handed to the theme and share text helpers.
	 */
	int lastRotation = -1;
	/**
	 * These three flags gate both the context menu entries and the matching actions in
	 * onContextItemSelected.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	/**
	 * When false, onCreateOptionsMenu removes the refresh item and leaves refreshMenuItem null.
	 */
	private boolean needRefreshAction;
	private boolean shareEnabled = true;
	private boolean playlistExpandable;
	/**
	 * True means refresh progress was requested while no menu item existed yet;
	 * onCreateOptionsMenu shows the progress once the item is found, and the flag survives
	 * recreation through the saved state.
	 */
	private boolean progressStarted;
	private MenuItem refreshMenuItem;
	private boolean showShareAction = false;
	boolean pendingPlay = false;
	boolean showingTrackInfo;
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
			trackInfoShoutcast, trackInfoDescription;
	int trackInfoScrollY;
	AudioItem pendingTrack;
	/**
	 * Declared volatile, so a write from any thread is seen by the next read in isNewUrl; it is
	 * also carried across recreation in the saved state.
	 */
	volatile String lastFailedUrl;
	/**
	 * Added to a list position to give a playlist index; with its default of 0 the two are equal.
	 */
	private int listOffset;
	/**
	 * Held between onRestoreInstanceState and onResume, which applies it to the list view once and
	 * then clears it.
	 */
	private Parcelable listState;
	private TextView trackTitleView;
	SeekBar seekBar;
	TextView timeCurrentView;
	/**
	 * Set in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean retainingConfig;
	private ImageButton playButton, pauseButton, stopButton;
	private ImageView backgroundImageView;
	private Radio135584SetRingtoneReceiver setRingtoneReceiver;
	private Radio135584AudioServiceReceiver audioServiceReceiver;
	boolean resumed;
	/**
	 * Built when the activity is constructed, so posted runnables run on the thread that created
	 * it, the UI thread, after the current message finishes.
	 */
	private final Handler handler = new Handler();
	private Radio135584PlaylistManagerReceiver playlistManagerReceiver;
	private int displayRotation = -1;
	/**
	 * When true, the next refreshList may restart playback at track 0 and then clears the flag;
	 * onCreate resets it to false.
	 */
	boolean needsListRefresh;
	/**
	 * The metadata task that is running, kept so onDestroy can cancel it and showTrackInfo can
	 * drop it once the result arrives.
	 */
	TrackInfoTask trackInfoTask;
	private ServiceConnection audioConnection = new Radio135584PlaybackServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio135584CacheServiceConnection(this);
	ProgressIndicator progressIndicator = new ProgressIndicator(new PlaybackProgressListener(this));
	Runnable progressUpdater = new PlaybackProgressUpdater(this);	
	/**
	 * Builds the share text for one item. With title "Song", artist "A", no album and year "1999"
	 * the text is "Song (A, 1999)"; with only a title it is "Song". A link item also gets its URI
	 * appended after a space. With no title the URI alone is used, and with a null item the text
	 * stays empty, though it is still wrapped in the listening_to string.
	 */
	private String formatListeningTo(AudioItem item) {
		String text = "";	
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist  || hasAlbum || hasYear) {
					text = title + " (";
					if (hasArtist) {
						text += artist;
						if (hasAlbum) text += ", " + album;
						if (hasYear) text += ", " + year;
					} else if (hasAlbum) {
						text += album;
						if (hasYear) text += ", " + year;
					} else if (hasYear) {
						text += year;
					}
					text += ")";
				} else {
					text = title;
				}
				if (item.isLink()) {
					if (text.length() > 0) text += " ";
					text += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, text);
	}
	/**
	 * Starts SetRingtoneService for one playlist item, passing the item, the playlist folder and
	 * the RingtoneManager type. It is refused with a toast when external storage is not mounted,
	 * there is no playlist, the index is invalid, the item is a live stream, or a ringtone is
	 * asked for on a device without phone service. getTypeName throws for any type other than
	 * ringtone, notification or alarm.
	 */
	private void setAudioAs(int itemIndex, int typeSpecifier) {
		String sdState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdState)) {
			// We can read and write the media
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(itemIndex) ? playlist.getItem(itemIndex) : null;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(
										R.string.unable_to_set_live_stream,
										getTypeName(typeSpecifier)),
										Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && RingtoneManager.TYPE_RINGTONE == typeSpecifier) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE",
								typeSpecifier);
						startService(intent);
					}
				} else {
					Toast.makeText(
							this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			// Any other storage state means we can neither read nor write
			Toast.makeText(
					this,
					getString(
							R.string.unable_to_set_no_external_storage,
							getTypeName(typeSpecifier)),
							Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Asks the playlist manager to load the saved JSON playlist. onCreate passes one day
	 * (86,400,000 ms) normally and 0 when track info was being shown or fetched; onRestart passes
	 * one day.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent expandIntent = new Intent("com.mivorio.dev254572.app515672.Radio135584.PlaylistManager.action.LOAD", null, this, Radio135584_PlaylistManager.class);
		expandIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio135584_playlist.json");
		expandIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(expandIntent);		
	}	
	/**
	 * The first call creates the adapter; later calls only swap in the current playlist. The
	 * scroll position that savePosition stored is then restored. The list argument only needs to
	 * be non-null: the list view used is always getListView().
	 */
	void refreshList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio135584));
			} else {
				PlaylistAdapter pa = (PlaylistAdapter) getListAdapter();
				if (pa != null) pa.setPlaylist(playlist);
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop( listIndex,  listTop);
			}			
			// A pending refresh restarts playback at track 0 when the service is active, or when
			// it is paused on a playlist that does not match this one; the flag is cleared either
			// way, so this happens at most once per request.
			if (needsListRefresh && playlist != null && audioService != null) {
				boolean sameSource = playlist.matches(audioService.getPlaylist());
				if (audioService.isActive() || (audioService.isPaused() && !sameSource)) {
					playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}
	/**
	 * Clears the task and the pending item first, since the result has arrived, then posts the
	 * dialog runnable so the dialog opens on the UI thread after the current message.
	 */
	void showTrackInfo(AudioItem item, TrackMetadata metadata) {
		trackInfoTask = null;
		pendingTrack = null;
		if (handler != null) {
			handler.post(new Radio135584TrackInfoDialogRunnable(this, item, metadata));
		}
	}
	// Fills the fields shown by the track info dialog.
	void applyTrackMetadata(AudioItem item, TrackMetadata metadata) {
		// empty() is compared by identity, so only that shared instance or null counts as having
		// no metadata. With metadata, a song title is placed two line breaks below the item title
		// and the listener lines fill the stream section.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so onPrepareDialog hides those sections;
		// only title, stream details and description can show.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	/**
	 * Sets the mode on this playlist and on the service's playlist (which may be the same object),
	 * then stores its name under PLAYLIST_MODE. commit writes synchronously, so the value is on
	 * disk before the toast. A null or empty message shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
		if (serviceList != null) {
			serviceList.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity",
				Context.MODE_PRIVATE);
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
	 * Same pattern as setPlaylistMode, stored under REPEAT_MODE; onClick reads that stored value
	 * back to choose the next repeat mode.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity",
				Context.MODE_PRIVATE);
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
	 * Pause shows and play hides only when playing is true and the service holds a playlist
	 * matching this one; in every other case play shows and pause hides. Buttons are looked up
	 * lazily, since onStop and recreation can leave the fields null.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean thisPlaylist = playing && isPlayingThisPlaylist();
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (thisPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (thisPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	// True when the given uri has already been downloaded to the audio cache.
	boolean isCached(String uri) {
		// The cache service maps the URI to a local path and the file's presence on disk decides
		// the answer; with no bound cache service or an empty URI it is false.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}
	/**
	 * False for null and for the URL whose metadata fetch last failed, so onPrepareDialog shows
	 * such a stream without trying again.
	 */
	boolean isNewUrl(String uri) {
		return uri != null && !uri.equals(lastFailedUrl);
	}
	/**
	 * Needs a list adapter, since the item is read from it. Moves the playlist cursor, hands the
	 * playlist to the service and starts it with the play action and the index. trackTitleView is
	 * cleared so refreshNowPlaying fetches the new title; when not bound yet, the service is bound
	 * instead of refreshed.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) playlist.setCurrentIndex(trackIndex);
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();			
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			trackTitleView = null;
			if (! serviceBound) {
				serviceBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshNowPlaying();
			}
		}
	}
	// Hands the reloaded playlist to the service, keeping its current track where possible.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				// A service playlist that is another object is only replaced when it matches the
				// new one. Its current index is kept if it still points at the service's current
				// item; otherwise the item is looked up in the new list, first as an item, then by
				// URI. If the service plays item X at index 4 and X is at index 2 in the new list,
				// index 2 becomes current.
				if (!serviceList.isSameInstance(playlist)) {
					if (!serviceList.matches(newPlaylist)) {
						return;
					}
					int index = serviceList.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSame(serviceList.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) index = newPlaylist.indexOf(current.getUri());
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied whenever the service had a playlist, even when it was
				// the same object as this playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}
	private void showToast(String toastText) {
		// Empty or null text shows nothing.
		if (toastText != null && toastText.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
		}
	}
	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeName(int type) {
		String name = null;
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
	void setTimeText(String text) {
		// The view is looked up lazily because seekBar and trackTitleView are cleared in onStop
		// and views can be recreated.
		if (timeCurrentView == null) timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null) timeCurrentView.setText(text);
	}
	final void setTrackTitle(String title) {
		// statusText is kept even when the view is missing, so onSaveInstanceState can store it
		// and onCreate can put it back.
		statusText = title;
		if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null) trackTitleView.setText(title);
	}
	/**
	 * Builds a fresh playlist with PlaylistExpander and hands it to the manager through its static
	 * current playlist before starting the EXPAND intent, which carries the resource array ids and
	 * asks for a save afterwards. The static hand-off must come first, since the intent itself
	 * carries no playlist. If building fails, a toast is shown and the existing playlist is
	 * redrawn.
	 */
	final void expandPlaylist() {
		Intent playlistIntent = new Intent("com.mivorio.dev254572.app515672.Radio135584.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio135584_PlaylistManager.class);
		Playlist result = new PlaylistExpander(this)
		.setPath("Radio135584/radio_playlist_515672_254572_135584")
		.setExpandMode(ExpandMode.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwner(getClass().getName())
		.build();
		if (result != null) {
			Radio135584_PlaylistManager.setCurrentPlaylist(result);
			playlistIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", R.array.Radio135584_track_files);
			playlistIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio135584_track_titles);
			playlistIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio135584_track_descriptions);
			playlistIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio135584_track_types);
			playlistIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio135584_playlist.json");
			playlistIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	/**
	 * The playlist's or service's mode is used, and SEQUENTIAL is the fallback.
	 */
	final PlaylistMode getPlaylistMode() {
		// mode starts as null, so the check always passes. When onCreate calls this before
		// building the playlist, the service's mode or SEQUENTIAL is used instead.
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else {
				mode = audioService != null ? audioService.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	private void savePosition() {
		// Saves the first visible row and its top pixel offset, which is negative when that row is
		// partly scrolled off; refreshList restores both with setSelectionFromTop.
		int listIndex = getListView().getFirstVisiblePosition();
		int listTop = 0;
		View firstVisible = getListView().getChildAt(0);
		if (firstVisible != null) {
			listTop = firstVisible.getTop();
		}
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				// Player state and current track are written only when a playlist exists; nothing
				// in this class reads them back.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	final boolean isPlayingThisPlaylist() {
		// True only when the service is bound and its playlist matches this one; prev, next and
		// the play/pause buttons branch on it.
		return audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}
	private boolean hasPhoneService() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE counts
		// as none.
		boolean hasPhoneService = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return hasPhoneService;
	}
	/**
	 * Share text is built from the service's now-playing text, skipped when empty or equal to the
	 * no_track string, plus the URI of a link item. Without a current service track, the
	 * playlist's current item is used. If nothing applies, the theme name is shared instead.
	 */
	private Intent createShareIntent() {
		String listeningTo = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String itemTitle = audioService.getNowPlayingText();
			if (itemTitle != null && itemTitle.length() > 0 && !itemTitle.equals(getString(R.string.no_track))) {
				listeningTo = getString(R.string.listening_to, itemTitle);
			}			
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isLink()) {
				if (listeningTo.length() > 0) listeningTo += " ";
				listeningTo += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			listeningTo = formatListeningTo(playlist.getCurrentItem());
		}
		if (listeningTo.length() == 0) {
			listeningTo = getString(R.string.listening_to, ThemeHelper.getThemeName(this, lastRotation));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
		return shareIntent;
	}
	/**
	 * When the refresh item exists, a spinner replaces it at once; otherwise progressStarted
	 * records the request so onCreateOptionsMenu can show it later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressStarted = false;
		} else {
			progressStarted = true;
		}
	}
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressStarted = false;
	}
	final void refreshNowPlaying() {
		// Only updates when the service is playing this playlist. The title is fetched only when
		// trackTitleView is null, which playTrack and onStop arrange. A position of -1 shows 0:00.
		// While playing, progressUpdater is posted to run one second later.
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
				int pos = audioService.getPosition();
				if (pos != -1) {
					setTimeText(TimeFormat.formatDuration(pos));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) timeCurrentView.postDelayed(progressUpdater, 1000);
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}		
	}
	/**
	 * The playlist goes to the manager through its static field, and the SAVE intent only names
	 * the file.
	 */
	final void savePlaylist() {
		Intent playlistIntent = new Intent("com.mivorio.dev254572.app515672.Radio135584.PlaylistManager.action.SAVE", null,
				this, Radio135584_PlaylistManager.class);
		playlistIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio135584_playlist.json");
		Radio135584_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistIntent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
					startService(intent);
					Analytics.trackEvent("Radio", "Play", "Radio135584");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
					.show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null,
							this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);					
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
					.show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE based on the current mode, so any mode
				// other than SEQUENTIAL switches to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The saved repeat mode decides the next one, OFF when none is saved.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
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
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// onCreateContextMenu stores the row position as the item id, so adding listOffset gives
		// the playlist index. Every group handled here reports the item as handled; unknown groups
		// go to the superclass.
		int contextMenuIndex = item.getItemId();
		boolean handled = false;
		if (contextMenuIndex != -1) {
			int itemIndex = listOffset + contextMenuIndex;
			switch (item.getGroupId()) {
			default:
				return super.onContextItemSelected(item);
			case GROUP_SET_RINGTONE:
				if (ringtoneEnabled) {
					setAudioAs(itemIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case GROUP_SET_NOTIFICATION_TONE:
				if (notificationEnabled) {
					setAudioAs(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case GROUP_SET_ALARM_TONE: {
				if (alarmEnabled) {
					setAudioAs(itemIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			}				
			case GROUP_SHARE: {
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(itemIndex);
						if (item2 != null) {
							String listeningTo = formatListeningTo(item2);
							if (listeningTo.length() == 0) {
								listeningTo = getString(R.string.listening_to, ThemeHelper.getThemeName(this, lastRotation));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
									listeningTo);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			}
			case GROUP_TRACK_INFO: {
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(itemIndex);
					if (item2 != null) {
						// The item is stored as pendingTrack before the loading dialog is shown,
						// because onPrepareDialog reads it to choose and start the metadata task.
						boolean showMetadata = item2.getTrackType().isLiveStream();
						pendingTrack = item2;
						showDialog(TRACK_INFO_LOADING_ID);
					}
				}
				break;				
			}
			case GROUP_PLAY_LATER: {
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(itemIndex);
					// Live streams and non-downloadable items are skipped. With the cache service
					// bound the download is requested directly; otherwise a DOWNLOAD intent starts
					// it with AUTOPLAY true, which matches the third download argument here.
					if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item2.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item2.getUri());
							intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
							startService(intent);
						}
						Analytics.trackEvent("Radio", "Play", "Radio135584");
					}
				}
				break;
			}
			case GROUP_DOWNLOAD_LATER: {
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(itemIndex);
					// Same as play-later, but with autoplay off on both paths.
					if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item2.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item2.getUri());
							intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			}			
			case GROUP_CANCEL_DOWNLOAD: {
				if (playlist != null && audioCacheService != null) {
					AudioItem item2 = playlist.getItem(itemIndex);
					if (item2 != null) {
						audioCacheService.cancelDownload(item2.getUri());
					}
				}
				break;				
			}
			case GROUP_STREAM_TRACK: {
				// Both the stream and download-and-play groups lead into playTrack; the service
				// decides how the track is fetched.
				playTrack(itemIndex);
				Analytics.trackEvent("Radio", "Play", "Radio135584");
				break;
			}
			case GROUP_DOWNLOAD_AND_PLAY: {
				playTrack(itemIndex);
				Analytics.trackEvent("Radio", "Play", "Radio135584");
				break;
			}
			case GROUP_PAUSE_TRACK: {
				boolean handled2 = false;
				if (audioService != null && playlist != null) {
					// Pause acts only when the service plays this playlist and the chosen row is
					// its current track; other rows are ignored.
					handled2 = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
					if (handled2) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);								
						Intent intent = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;				
			}
			case GROUP_STOP_TRACK: {
				boolean handled2 = false;
				if (audioService != null && playlist != null) {
					handled2 = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
					if (handled2) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);								
						Intent intent = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;				
			}			
			case GROUP_PRIORITIZE_DOWNLOAD: {
				boolean handled2 = false;
				if (audioService != null && playlist != null) {
					// For the current track of the playing playlist, the player is reset before
					// the item's cache order is set to 0; for any other row only the order is set.
					// The list is redrawn when either path ran.
					handled2 = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
					if (handled2) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);								
						audioService.resetPlayer();
						if (audioCacheService != null) {
							audioCacheService.setOrder(playlist.getItemUri(itemIndex), 0);								
						}
					} else if (audioCacheService != null) {
						audioCacheService.setOrder(playlist.getItemUri(itemIndex), 0);
						handled2 = true;
					}
				}
				if (handled2) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				}
				break;
			}
			case GROUP_DELETE_FROM_CACHE: {
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(itemIndex);
					if (item2 != null) {
						// Deletes directly through the bound cache service, or by a DELETE intent
						// when it is not bound.
						if (audioCacheService != null) {
							audioCacheService.delete(item2.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item2.getUri());
							startService(intent);
						}
					}
				}
				break;				
			}

			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: the content view and inflated controls must exist before the buttons
		// are found, and the saved state is read before the playlist decision because the track
		// info flags choose the load age.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controlsView = (ViewStub) findViewById(R.id.music_controls);
		if (controlsView != null) {
			controlsView.setLayoutResource(R.layout.radio_controls); 
			controlsView.setInflatedId(View.NO_ID);
			View inflated = controlsView.inflate();
			if (inflated == null) {
				controlsView.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// An unparsable colour throws IllegalArgumentException, which is ignored,
						// leaving the layout's colour.
						int textColor = ColorParser.parseColor("#bebebe");
						trackTitle.setTextColor(textColor);
					} catch (IllegalArgumentException e) {}			  
				}
			}
		}
		playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(this);
		Analytics.init(this);	  
		if (lastRotation == -1) lastRotation = ThemeHelper.getThemeId(this);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ThemeHelper.setupActionBar(ab, false, upNavigation.shouldUseHomeAsUp(this, "gallery"));
			ThemeHelper.applyTheme(this, ab, lastRotation);
		}
		ListView lv = getListView();
		registerForContextMenu(lv);
		backgroundImageView = (ImageView) findViewById(R.id.background_image);
		if (backgroundImageView != null) ImageLoader.loadImage(backgroundImageView, getResources(), R.drawable.radio135584_background_image);
		View frostedLayer = findViewById(R.id.background_frosting);
		if (frostedLayer != null) {
			frostedLayer.setBackgroundColor(0x7F333333); // dark grey at about 50% alpha
		}
		boolean gettingTrackInfo = false;
		// Keys here must match those written in onSaveInstanceState. A pending track or an open
		// info dialog counts as getting track info.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastFailedUrl = savedInstanceState.getString("LastBad7Html");
			pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			gettingTrackInfo = pendingTrack != null ? true : showingTrackInfo;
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
			progressStarted = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsListRefresh = false;
		// When the manager is not already loading or expanding, an expandable playlist is
		// requested from the manager and a fixed one is built from the resource arrays and drawn
		// at once. When it is busy, the expandable flag is only recomputed on a fresh start, and
		// progress is shown again if an expand is running.
		if (!Radio135584_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio135584_track_types, R.array.Radio135584_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(
					!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
			} else {
				playlist = new PlaylistExpander(this)
				.setPath("Radio135584/radio_playlist_515672_254572_135584")
				.setTracks(this, R.array.Radio135584_track_files, R.array.Radio135584_track_titles, R.array.Radio135584_track_descriptions, R.array.Radio135584_track_types)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
				refreshList(lv);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio135584_track_types, R.array.Radio135584_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio135584_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout content = (LinearLayout) findViewById(R.id.contentLayout);
		AdManager.showBannerAd(this, content);
		ThemeApplier.apply(this);
		// The WindowManager cast is not null-checked; only the returned display is.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// menuInfo is assumed to be AdapterContextMenuInfo, which list views registered with
		// registerForContextMenu supply. The row position, not the playlist index, is used as each
		// item id, and onContextItemSelected adds listOffset back.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int realIndex = listOffset + info.position;
		if (playlist != null && playlist.isValidIndex(realIndex)) {
			AudioItem item = playlist.getItem(realIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(GROUP_TRACK_INFO, info.position, ContextMenu.NONE,
						R.string.audio_context_menu_track_info);	  
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(GROUP_SET_RINGTONE, info.position, ContextMenu.NONE,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(GROUP_SET_NOTIFICATION_TONE, info.position, ContextMenu.NONE,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(GROUP_SET_ALARM_TONE, info.position, ContextMenu.NONE,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(GROUP_SHARE, info.position, ContextMenu.NONE,
						R.string.audio_context_menu_share);
			}
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		// The info dialog's view is kept in trackInfoView so onPrepareDialog can fill it and
		// onSaveInstanceState can read its scroll position.
		switch (id) {
		case ABOUT_DIALOG_ID:
			// do the work to define the about Dialog
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG_ID:
			LayoutInflater inflater2 = LayoutInflater.from(this);
			trackInfoView = inflater2.inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new Radio135584TrackInfoOkListener(this)
			)
			.setOnCancelListener(
					new Radio135584TrackInfoCancelListener(this)
					).create();			
			break;
		case TRACK_INFO_LOADING_ID: {
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(
					new Radio135584ProgressCancelListener(this)
					);
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share provider gets the intent built when the menu is created, so its text reflects
		// the track at that moment.
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
			final MenuItem item = menu
					.findItem(R.id.share);
			if (item != null) {
				final ShareActionProvider myShareActionProvider = (ShareActionProvider) item
						.getActionProvider();
				if (myShareActionProvider != null) {
					final String HISTORY_FILE_NAME = "share_history.xml";
					myShareActionProvider
					.setShareHistoryFileName(HISTORY_FILE_NAME);
					myShareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ThemeHelper.inflateCommonMenu(inflater, menu);	    
		// The refresh item is kept only when needRefreshAction is set, and progress deferred by
		// showRefreshProgress is shown now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressStarted) {
				showRefreshProgress();
			}	    	
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		// The running metadata task is cancelled, and the service reference and background image
		// are dropped so they are not held after the activity ends.
		AudioService tmpService = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrack = null;
		audioService = null;		
		if (backgroundImageView != null) {
			backgroundImageView.setImageDrawable(null);
			backgroundImageView.setBackgroundDrawable(null);
			backgroundImageView = null;
		}
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int contextMenuIndex = position;
		// Any row at a non-negative index starts playback of that track.
		int itemIndex = listOffset + contextMenuIndex;
		if (itemIndex >= 0) {
			playTrack(itemIndex);
			Analytics.trackEvent("Radio", "Play", "Radio135584");
		}
		super.onListItemClick(l, v, position, id);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Items that set handled stop here. The shuffle items leave it false, so after changing
		// the mode the item is still offered to ThemeHelper and the superclass, which decide the
		// return value.
		switch (item.getItemId()) {
		default:
			break;
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			savePosition();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio135584");
			Analytics.logEvent("Radio", "Refresh", null);
			handled = true;
			break;
		case R.id.share: {
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		}
		case R.id.shuffle_mode_on: {
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		}
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;      
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;        	
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;        	
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break; 
		// Shows the no-current-track message and reports the item as handled.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
			.show();
			handled = true;
			break;
		}
		if (handled || ThemeHelper.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item)) {
			handled = true;
		}
		return handled;
	}
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// Saving here stores the list scroll position each time the screen leaves the foreground,
		// before refreshList needs it.
		savePosition();
		retainingConfig = false;
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG_ID) {
			// Each section is shown only when its text is non-empty; its heading, divider and text
			// are hidden together otherwise. With a description, a runnable is posted to the
			// scroll view so it runs after layout.
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					} else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}	        
				View heading = trackInfoView.findViewById(R.id.artist_heading),
						hr = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (hr != null) hr.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (hr != null) hr.setVisibility(View.GONE);
					if (tv != null) tv.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				hr = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (hr != null) hr.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (hr != null) hr.setVisibility(View.GONE);
					if (tv != null) tv.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				hr = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (hr != null) hr.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (hr != null) hr.setVisibility(View.GONE);
					if (tv != null) tv.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				hr = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (hr != null) hr.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (hr != null) hr.setVisibility(View.GONE);
					if (tv != null) tv.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				hr = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (hr != null) hr.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						ScrollView scroll = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scroll != null) {
							scroll.post(
									new Radio135584ScrollToBottomRunnable( this, scroll) );
						}
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (hr != null) hr.setVisibility(View.GONE);
					if (tv != null) tv.setVisibility(View.GONE);
				}
			}
		} else if (id == TRACK_INFO_LOADING_ID) {
			// Picks the task by item kind: a live stream uses MetadataFetchTask unless its URL
			// failed before; an asset is opened by file descriptor, under the playlist folder when
			// one is set, for MetadataExtractTask; anything else goes to FileMetadataTask by URI.
			// Each task is stored in trackInfoTask before it starts.
			AudioItem item = pendingTrack;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {  
					String uri = item.getUri();
					if (isNewUrl(uri)) {
						// Get metadata if we don't have it
						pendingTrack = item;
						LiveTrackInfoCallback callback = new LiveTrackInfoCallback(this, item);
						MetadataFetchTask metadataTask = new MetadataFetchTask(callback);
						trackInfoTask = metadataTask;
						metadataTask.execute(uri);
					} else {
						// Already failed for this URL, show the item without metadata
						showTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					pendingTrack = item;
					Radio135584TrackInfoCallback callback = new Radio135584TrackInfoCallback(this, item);
					boolean localTrack = item.isAsset();
					if (localTrack) {
						MetadataExtractTask metadataTask = new MetadataExtractTask(callback);
						trackInfoTask = metadataTask;
						try {
							String uri = item.getUri();
							String path = playlist != null ? playlist.getFolder() : null;
							String filename = uri;
							if (path != null && !"".equals(path)) {
								filename = path + "/" + uri;
							}
							metadataTask.execute(getAssets().openFd(filename));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrack = null;
							if (handler != null) {
								handler.post(
										new Radio135584TrackInfoErrorPoster(this, item) );
							}
						}

					} else {
						FileMetadataTask metadataTask = new FileMetadataTask(callback);
						trackInfoTask = metadataTask;
						metadataTask.execute(item.getUri());
					}
				}
			} else {
				// With no pending item, for example after recreation without a saved one, an
				// empty-result runnable is posted.
				if (handler != null) {
					handler.post( new TrackInfoEmptyPoster(this) );
				}
				Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == ABOUT_DIALOG_ID) {
			AboutDialogs.updateAnalyticsNotice(dialog);
		}
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are reloaded: an expanded but unsaved playlist is expanded
		// again, and a saved one is loaded with the one-day age.
		if (playlistExpandable) {
			PlaylistStatus status = Radio135584_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, when the list view can take it.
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
		// Recorded before the superclass runs; onPause resets it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys written here are read back in onCreate and onRestoreInstanceState; a rename
		// must change both sides. The scroll position is written only while the info dialog is
		// open.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		outState.putString("LastBad7Html", lastFailedUrl);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scroll = trackInfoView
					.findViewById(R.id.scrollview);
			if (scroll != null) {
				trackInfoScrollY = scroll.getScrollY();				
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressStarted);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	@Override
	protected void onStart() {
		// Binding starts only when neither bound nor pending. Each receiver is created and
		// registered only while its field is null, and onStop unregisters and nulls all three, so
		// every start registers them again. refreshNowPlaying runs last, after the receivers are
		// in place.
		super.onStart();
		AdManager.onActivityStarted(this);
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), lastRotation);
		sourceType = PodcastPreferences.getPlayerType(this);
		if (! serviceBound && ! serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio135584AudioServiceReceiver(this);
			if (audioServiceReceiver != null) AudioCacheService.registerLocalReceiver(this, audioServiceReceiver, filter);
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio135584SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) AudioCacheService.registerLocalReceiver(this, setRingtoneReceiver, filter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.Radio135584.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio135584.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio135584.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio135584.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio135584.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio135584PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) AudioCacheService.registerLocalReceiver(this, playlistManagerReceiver, filter);
		}
		refreshNowPlaying();
		Analytics.startSession(this, "Radio");
	}
	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable && !Radio135584_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}
		// Both binding flags are cleared so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioConnection);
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
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// These views are cleared so the next refreshNowPlaying and setTimeText calls look them up
		// again, and the refresh spinner is removed before the screen stops.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		AdManager.onActivityStopped(this);
		Analytics.endSession(this);
	}
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
