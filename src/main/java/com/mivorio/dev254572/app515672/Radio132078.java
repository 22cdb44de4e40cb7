/*
 * Shows a radio playlist in a list and controls playback by sending start-service intents to an
 * audio service. onCreate either builds the playlist directly from resource arrays or asks the
 * playlist manager service to load or expand it. onStart binds the audio service and registers
 * local receivers for service, ringtone and playlist-manager broadcasts; onStop saves the
 * playlist, unbinds and unregisters them. The row context menu, the progress dialog and the
 * track-info dialog share pendingTrackItem, trackInfoTask and the trackInfo* strings, and
 * onSaveInstanceState carries these across recreation so onCreate can restore them.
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
import android.text.format.DateUtils;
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

public class Radio132078 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Managed dialog ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them,
	 * so each must stay distinct.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_SHOW_TRACK_INFO = 2;
	private static final int DIALOG_PROGRESS_GETTING_TRACK_INFO = 3;

	/**
	 * Context menu group ids. The item id of each menu entry carries the row's list position, so
	 * the group is the only thing that says which action was picked.
	 */
	private static final int CONTEXT_GROUP_SET_RINGTONE = 1;
	private static final int CONTEXT_GROUP_SET_NOTIFICATION = 2;
	private static final int CONTEXT_GROUP_SET_ALARM = 3;
	private static final int CONTEXT_GROUP_SHARE = 4;
	private static final int CONTEXT_GROUP_TRACK_INFO = 6;
	private static final int CONTEXT_GROUP_RESUME_DOWNLOAD = 11;
	private static final int CONTEXT_GROUP_CACHE_NEVER = 12;
	private static final int CONTEXT_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_GROUP_PLAY_CACHED = 14;
	private static final int CONTEXT_GROUP_PLAY = 15;
	private static final int CONTEXT_GROUP_PAUSE = 16;
	private static final int CONTEXT_GROUP_STOP = 17;
	private static final int CONTEXT_GROUP_STOP_CURRENT_DOWNLOAD = 18;
	private static final int CONTEXT_GROUP_DELETE_CACHED = 19;
	
	/**
	 * Delay in milliseconds before updateNowPlaying reposts progressRunnable to refresh the
	 * elapsed time while playing.
	 */
	private static final int	PROGRESS_UPDATE_INTERVAL	= 1000;
	
    private static UpNavigation upNavigation = new UpNavigation();

    /**
     * The activity's own playlist, which the list adapter shows; it can be a different object from
     * the audio service's playlist, which is why matches() is checked before acting on the
     * service.
     */
    Playlist playlist;
    AudioService audioService;
    AudioCacheService audioCacheService;
	/**
	 * Compared against a stream URI in differsFromLastHtml; when equal, the track-info flow skips
	 * the metadata fetch and shows empty metadata.
	 */
	volatile String lastBadHtml;
	/**
	 * Track whose info the progress dialog is fetching; non-null means a fetch is pending, and it
	 * is saved and restored so the fetch restarts after recreation.
	 */
	AudioItem pendingTrackItem;
	TrackInfoTask trackInfoTask;
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the track-info description, saved while the dialog is showing and
	 * restored through ScrollToLastPositionRunnable.
	 */
	int trackInfoScrollY;
	String statusText;
	/**
	 * -1 means not yet resolved; onCreate fills it from ThemeHelper only in that case.
	 */
	int themeIndex = -1;
	/**
	 * True when the playlist can be expanded, which keeps the refresh item in the options menu.
	 */
	private boolean needRefreshAction;
	private boolean retainingConfig;
	
	SeekBar seekBar;
	TextView timeCurrentView;
	private Radio132078AudioServiceReceiver audioReceiver;
	private Radio132078SetRingtoneReceiver setRingtoneReceiver;
	private Radio132078PlaylistManagerReceiver playlistManagerReceiver;
	private View trackInfoView;
	private MenuItem refreshMenuItem;
	/**
	 * Set when progress was requested before the options menu existed; onCreateOptionsMenu then
	 * starts the spinner once refreshMenuItem is available.
	 */
	private boolean startProgressWhenReady;
	private CacheRefreshTask cacheRefreshTask;
	AudioCacheStore cacheStoreToRefresh;
	private Parcelable listState;

	private PlayerType playerSource = PlayerType.STREAM;
	private Toast toast = null;

	/**
	 * isServiceBinding stops onStart and playTrack from issuing a second bindService while one is
	 * outstanding; onStop clears both flags after unbinding.
	 */
	boolean isServiceBound = false;
	boolean isServiceReady;
	private boolean isServiceBinding = false;
	private boolean allowRingtone = false;
	private boolean allowNotificationSound = false;
	private boolean allowAlarmSound = false;
	private boolean allowShare = true;
	private boolean showShare = false;
	boolean isRefreshing = false;
	private boolean isPlaylistExpandable;
	/**
	 * One-shot request consumed by refreshList: when set and both playlists exist, the list may
	 * restart playback and the flag is cleared.
	 */
	boolean isSyncWithServicePending;
	
    /**
     * Created during construction, so its posts run on the thread that built the activity; the
     * track-info callbacks post through it before touching dialogs.
     */
    private final Handler mainHandler = new Handler();
	private int rotationValue = -1;
	/**
	 * Added to every adapter position to turn it into a playlist index in the click, context-menu
	 * and selection handlers.
	 */
	private int listOffset;

	private TextView trackTitleView;
    private ImageView backgroundImageView;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	private static boolean firstLaunch = true;

    private ServiceConnection playerConnection = new Radio132078AudioServiceConnection(this);
    
    private ServiceConnection cacheConnection = new Radio132078CacheServiceConnection(this);

	/**
	 * Builds "title (artist, album, year)" with empty parts left out, then appends the URI for
	 * link items. Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)".
	 * With no title, the URI alone is used, or "" if there is none. The result is always wrapped
	 * in the listening_to string, so callers never see an empty return even for a null track.
	 */
	private String describeTrack(AudioItem track) {
    	String message;
        if (track != null) {
        	message = track.getTitle();
        	if (message != null && message.length() > 0) {
	        	String artist = track.getArtist();
	        	String album = track.getAlbum();
	        	String year = track.getYear();
	        	boolean showArtist = (artist != null && artist.length() > 0);
	        	boolean showAlbum = (album != null && album.length() > 0);
	        	boolean showYear = (year != null && year.length() > 0);
	        	if (showArtist || showAlbum || showYear) {
	        		message += " (";
	        		if (showArtist) {
	        			message += artist;
	        			if (showAlbum) {
	        				message += ", " + album;
	        			}
	        			if (showYear) {
	        				message += ", " + year;
	        			}
	        		} else if (showAlbum) {
	        			message += album;
	        			if (showYear) {
	        				message += ", " + year;
	        			}
	        		} else if (showYear) {
	        			message += year;
	        		}
	        		message += ")";
	        	}
	        	if (track.isLink()) {
	        		if (message.length() > 0) {
	        			message += " ";
	        		}
	        		message += track.getUri();
	        	}
        	} else {
        		String uri = track.getUri();
        		if (uri != null && uri.length() > 0) {
        			message = track.getUri();
        		} else {
        			message = "";
        		}
        	}
        } else {
        	message = "";
        }
        return getString(R.string.listening_to, message);
    }
	
    /**
     * Empty or null text is ignored. One Toast object is created lazily and reused, and its text
     * is replaced each time.
     */
    private void showToast(String toastText) {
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
     * Checks in order: external storage mounted, playlist present, index valid, track not a live
     * stream, and telephony available when the type is a ringtone. Only if all pass does it start
     * SetRingtoneService with the item, the playlist folder and the type. Each failed check shows
     * its own long toast.
     */
    private void setAsRingtone(int activePos, int type) {
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
		    	AudioItem track = null;
		        if (playlist.isValidIndex(activePos)) {
		        	track = playlist.getItem(activePos);
		        }
		        if (track != null) {
		        	if (track.getTrackType().isLiveStream()) {
		        		Toast.makeText(this, 
		        				getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
		        				Toast.LENGTH_LONG).show();
		        	} else {
		        		if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
				    		Toast.makeText(this, 
				    				R.string.unable_to_set_ringtone_on_wifi,
				    				Toast.LENGTH_LONG).show();
		        		} else {
				    		Intent setIntent = new Intent(Radio132078.this, SetRingtoneService.class);
				    		setIntent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", (Parcelable)track);
				    		setIntent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				    		setIntent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", type);
				    		startService(setIntent);
		        		}
		        	}
		        } else {
		    		Toast.makeText(this, 
		    				R.string.error_could_not_get_selected_item,
		    				Toast.LENGTH_LONG).show();
		        }
			} else {
	    		Toast.makeText(this, 
	    				R.string.error_no_playlist,
	    				Toast.LENGTH_LONG).show();
			}
    	} else {
    		Toast.makeText(this, 
    				getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
    				Toast.LENGTH_LONG).show();
    	}
    }

	/**
	 * Accepts only the three RingtoneManager types; any other value throws
	 * IllegalArgumentException. setAsRingtone calls it while building toasts, so a bad type fails
	 * there.
	 */
	private String ringtoneTypeName(int type) {
		String name;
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
	
	/**
	 * statusText keeps the title so onSaveInstanceState can restore it. The view is looked up
	 * lazily, and callers null trackTitleView to force a fresh lookup and update.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
    	if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
    	}
        if (trackTitleView != null) {
        	trackTitleView.setText(title);
        }
    }
	
	/**
	 * Builds an empty playlist for the stored path and hands it to the manager as the current
	 * playlist. It then sends the EXPAND intent with the track resource arrays and asks for the
	 * result to be saved to the JSON file. If build() returns null, nothing is sent and the list
	 * is redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev254572.app515672.Radio132078.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio132078_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this)
			.setPath("Radio132078/radio_playlist_515672_254572_132078")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistOrder())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName());
		Playlist newPlaylist = expander.build();
		if (newPlaylist != null) {
			Radio132078_PlaylistManager.setCurrentPlaylist(newPlaylist);
			expandIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", R.array.Radio132078_track_files);
			expandIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio132078_track_titles);
			expandIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio132078_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio132078_track_types);
			expandIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio132078_playlist.json");
			expandIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
    		Toast.makeText(this, 
    				R.string.unable_to_expand_playlist,
    				Toast.LENGTH_LONG).show();
    		refreshList(getListView());
		}
	}

	/**
	 * The order comes from the playlist, then the service, and is SEQUENTIAL when neither exists.
	 */
	final PlaylistMode getPlaylistOrder() {
		PlaylistMode order = null;
		// The activity playlist wins over the service, so a shuffle toggle reads the mode the list
		// itself uses.
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlaylistMode();
			} else if (audioService != null) {
				order = audioService.getPlaylistMode();
			} else {
				order = PlaylistMode.SEQUENTIAL;
			}
		}
		return order;
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMilliseconds along.
	 * onCreate passes 0 when restoring a pending or visible track-info dialog, and one day
	 * otherwise.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent loadIntent = new Intent("com.mivorio.dev254572.app515672.Radio132078.PlaylistManager.action.LOAD", null, this, Radio132078_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio132078_playlist.json");
		loadIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(loadIntent);
	}
	
	/**
	 * Creates the adapter on first use and afterwards only swaps in the current playlist, so
	 * scroll state and row views survive. The saved list position is reapplied from preferences
	 * each time. If a service sync is pending and the service is playing, or is active on a
	 * different playlist, playback restarts at index 0.
	 */
	private void refreshList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio132078));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			// listIndex and listTop come from savePosition; the defaults 0 and 0 show the top of
			// the list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int pos = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(pos, top);
			}
			if (isSyncWithServicePending && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isPlaying() || (audioService.isActive() && !samePlaylist)) {
					playTrack(0);
				}
				isSyncWithServicePending = false;
			}
		}
	}
	
	/**
	 * Clears the pending state at once so a new request can start; the dialog swap itself is
	 * posted to mainHandler. The progress dialog is removed rather than dismissed, so the next
	 * request creates it again and runs onPrepareDialog's fetch.
	 */
	private void showTrackInfo(final AudioItem item, final TrackMetadata meta) {
		trackInfoTask = null;
		pendingTrackItem = null;
		if (mainHandler != null) {
			mainHandler.post(new Runnable() {

				public void run() {
					applyTrackInfo(Radio132078.this, item, meta);
					removeDialog(DIALOG_PROGRESS_GETTING_TRACK_INFO);
					showingTrackInfo = true;
					showDialog(DIALOG_SHOW_TRACK_INFO);
				}});
		}
	}

	/**
	 * With real metadata, the title gets the current song on a new paragraph and the stream stats
	 * become a multi-line block; a non-zero status counts as online. The empty-metadata instance
	 * is detected by identity. Artist, album and year are always cleared, so onPrepareDialog hides
	 * those sections for every item shown this way.
	 */
	static void applyTrackInfo(Radio132078 radio, AudioItem item, TrackMetadata meta) {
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
					Integer.valueOf(meta.getCurrentListeners()), Integer.valueOf(meta.getUniqueListeners())))
				.append(newline)
				.append(radio.getString(R.string.metadata_peak_listeners,
					Integer.valueOf(meta.getPeakListeners())))
				.append(newline)
				.append(radio.getString(R.string.metadata_max_listeners,
					Integer.valueOf(meta.getMaxListeners())))
				.append(newline)
				.append(radio.getString(R.string.metadata_bitrate,
					Integer.valueOf(meta.getBitrate())))
				.toString();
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
	 * Applies the mode to both the activity and the service playlists, then persists it under
	 * PLAYLIST_MODE. order must be non-null because its name() is stored.
	 */
	private void setPlaylistOrder(PlaylistMode order, String msg) {
		if (playlist != null) {
			playlist.setPlaylistMode(order);
		}
		Playlist serviceList = (audioService != null) ? audioService.getPlaylist() : null;
		if (serviceList != null) {
			serviceList.setPlaylistMode(order);
		}
		// The same preferences file as setRepeatMode; onClick reads REPEAT_MODE back from it to
		// choose the next repeat state.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	private void setRepeatMode(RepeatMode mode, String msg) {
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
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}
	
	/**
	 * The incoming flag is forced false unless the service is playing this playlist. That way
	 * another playlist's playback never shows the pause button here.
	 */
	private void updatePlayButtons(boolean isPlaying) {
		isPlaying = isPlaying && isPlayingFromPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Null is never treated as different, so a null URI takes the empty-metadata path.
	 */
	boolean differsFromLastHtml(String html) {
		return (html != null && !html.equals(lastBadHtml));
	}
	
	/**
	 * getListAdapter() must already be set, because the track is read from the adapter, not the
	 * playlist. The service gets this playlist with autoplay off and a play intent carrying the
	 * index. trackTitleView is nulled so updateNowPlaying rewrites the title. If not bound yet,
	 * binding is started and updateNowPlaying is left to run later.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem track = (AudioItem) getListAdapter().getItem(index);
		if (track != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoPlay(false);
			Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			service.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", index);
            startService(service);
        	trackTitleView = null;
			if (!isServiceBound) {
				isServiceBinding = true;
				bindService(service, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}
    
    /**
     * True only when the service's playlist matches this activity's playlist, not merely when
     * something is playing.
     */
    final boolean isPlayingFromPlaylist() {
		return audioService != null
		&& playlist != null
		&& playlist.matches(audioService.getPlaylist());
	}
    
    /**
     * A missing TelephonyManager counts as telephony present, so the ringtone option is only
     * hidden when the phone type is reported as none.
     */
    private boolean hasTelephony() {
    	boolean hasTelephony;
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			hasTelephony = (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		} else {
			hasTelephony = true;
		}
		return hasTelephony;
	}
  
	/**
	 * Prefers the service's now-playing text (unless it is the no_track placeholder), followed by
	 * the URI for link items. Otherwise it uses the playlist's current item. If both give nothing,
	 * it falls back to "listening to <theme name>".
	 */
	private Intent createShareIntent() {
		String message = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, title);
			}
			AudioItem track = audioService.getCurrentItem();
			if (track != null && track.isLink()) {
        		if (message.length() > 0) {
        			message += " ";
        		}
        		message += track.getUri();
        	}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			message = describeTrack(playlist.getCurrentItem());
		}
		if (message.length() == 0) {
			String themeName = ThemeHelper.getThemeName(this, themeIndex);
			message = getString(R.string.listening_to, themeName);
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		return shareIntent;
	}
	
	/**
	 * If the refresh item does not exist yet, the request is remembered in startProgressWhenReady
	 * and replayed by onCreateOptionsMenu.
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
	 * Does nothing unless the service plays this playlist. A position of -1 is shown as 0:00. The
	 * progress runnable is rescheduled only while playing, so the clock stops updating on pause or
	 * stop. The title is rewritten only when trackTitleView was nulled.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingFromPlaylist()) {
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
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(progressRunnable, PROGRESS_UPDATE_INTERVAL);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * progressTicker's startBlinking and stopBlinking are driven by the static helpers below;
	 * progressRunnable is the task updateNowPlaying posts every PROGRESS_UPDATE_INTERVAL.
	 */
	ProgressIndicator progressTicker = new ProgressIndicator(new BlinkTask(this));
	
	Runnable progressRunnable = new ProgressUpdateTask(this);
	
	/**
	 * The manager receives the playlist through setCurrentPlaylist before the SAVE intent, so it
	 * must be set first.
	 */
	final void savePlaylist() {
		Intent loadIntent = new Intent("com.mivorio.dev254572.app515672.Radio132078.PlaylistManager.action.SAVE", null, this, Radio132078_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio132078_playlist.json");
		Radio132078_PlaylistManager.setCurrentPlaylist(playlist);
		startService(loadIntent);
	}
	
	/**
	 * Stores the first visible row and its pixel offset so refreshList can restore the exact
	 * scroll. Example: row 5 scrolled up 12 pixels stores listIndex 5 and listTop -12. Player
	 * state and current index are stored only when a playlist exists.
	 */
	private void savePosition() {
		int pos = getListView().getFirstVisiblePosition();
		View firstItem = getListView().getChildAt(0);
		int top = (firstItem == null) ? 0 : firstItem.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", pos);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	static String formatTime(int position) {
		return TimeFormat.formatDuration(position);
	}

	/**
	 * Static forwarders give other classes in the package access to private members without
	 * widening those members.
	 */
	static void refreshListFor(Radio132078 radio, ListView list) {
		radio.refreshList(list);
	}

	static boolean isSeekBarShown() {
		return false;
	}

	/**
	 * True only when the cache service is available, the URI is non-empty and the cache's local
	 * file exists on disk.
	 */
	static boolean isCachedFile(Radio132078 radio, String uri) {
		return radio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(radio.audioCacheService.getLocalPath(uri)).exists();
	}

	static void showTrackInfoFor(Radio132078 radio, AudioItem item, TrackMetadata meta) {
		radio.showTrackInfo(item, meta);
	}

	// Moves the service's current position over to the new playlist and hands it to the service
	static void syncServicePlaylist(Radio132078 radio, Playlist newPlaylist) {
		// When the service holds a different playlist object that does not match newPlaylist, it
		// returns without handing anything over. Otherwise it keeps the service's index if that
		// still points at the current item; if not, it searches newPlaylist by item and then by
		// URI. Example: current item moved from index 4 to 2 gives indexOf 2. An index of -1 is
		// left unset. With no service playlist, newPlaylist is handed over without index or state.
		if (radio.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.isSameInstance(radio.playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), radio.audioService.getCurrentItem())) {
						AudioItem current = radio.audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOf(current.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(radio.audioService.getState());
			}
			radio.audioService.setPlaylist(newPlaylist);
			radio.audioService.updatePlaylist();
		}
	}

	static void updatePlayButtonsFor(Radio132078 radio, boolean isPlaying) {
		radio.updatePlayButtons(isPlaying);
	}

	static boolean isTimeShown() {
		return true;
	}

	static boolean differsFromLastHtmlFor(Radio132078 radio, String html) {
		return radio.differsFromLastHtml(html);
	}

	static boolean isNowPlayingShown() {
		return true;
	}

	/**
	 * These clear-and-return helpers return the cleared value, so callers can reset a field inside
	 * an expression.
	 */
	static int resetTrackInfoScrollY(Radio132078 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}

	static boolean isCacheLayoutShown() {
		return false;
	}

	static AudioItem clearPendingTrackItem(Radio132078 radio) {
		radio.pendingTrackItem = null;
		return null;
	}

	static RepeatMode defaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static TrackInfoTask clearTrackInfoTask(Radio132078 radio) {
		radio.trackInfoTask = null;
		return null;
	}

	/**
	 * Stops the blinking and shows the time view; it does nothing until timeCurrentView has been
	 * looked up.
	 */
	static void startProgressTicker(Radio132078 radio) {
		if (radio.progressTicker != null && radio.timeCurrentView != null) {
			radio.progressTicker.stopBlinking();
			radio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	static void setTimeTextFor(Radio132078 radio, String text) {
		radio.setTimeText(text);
	}

	/**
	 * Looks up the seek bar lazily and zeroes both it and the time text.
	 */
	static void resetProgress(Radio132078 radio) {
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}

	static void stopProgressTicker(Radio132078 radio) {
		if (radio.progressTicker != null) {
			radio.progressTicker.startBlinking();
		}
	}

	static void playFirstTrack(Radio132078 radio) {
		radio.playTrack(0);
	}

	static boolean clearSyncWithServicePending(Radio132078 radio) {
		radio.isSyncWithServicePending = false;
		return false;
	}

	static AudioCacheStore clearCacheStore(Radio132078 radio) {
		radio.cacheStoreToRefresh = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// The ad manager is notified before super, which may finish the activity.
		AdManager.onActivitySaveInstanceState(this);
		super.onBackPressed();
	}
	
	@Override
    public void onClick(View view) {
		// The play button reuses the current index, or 0 with no playlist. Prev and next go to the
		// service only when it plays this playlist; otherwise they move the local cursor and
		// redraw the rows so the highlighted track changes without starting playback.
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					service.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					// Player type value 3 is also sent by onStart's bind intent.
					service.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
		            startService(service);
		            Analytics.trackEvent("Radio", "Play", "Radio132078");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		            startService(service);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		            startService(service);
				}
			} else if (id == R.id.prev) {
				if (isPlayingFromPlaylist()) {
					Intent service = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
		            startService(service);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
		    		Toast.makeText(this, 
		    				R.string.error_no_playlist,
		    				Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingFromPlaylist()) {
					Intent service = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
		            startService(service);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
		    		Toast.makeText(this, 
		    				R.string.error_no_playlist,
		    				Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as shuffled here, so a toggle always lands
				// on one of the two.
				if (getPlaylistOrder() == PlaylistMode.SEQUENTIAL) {
					setPlaylistOrder(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistOrder(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// mode is the one setRepeatMode last stored, OFF when none is stored.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast for
				// each step.
				switch(mode) {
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
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
	    boolean processed;
	    // The item id is the list-relative row from onCreateContextMenu; -1 is left to the
	    // superclass.
	    int activePos = item.getItemId();
	    switch (activePos) {
		case -1:
			processed = super.onContextItemSelected(item);
			break;
		default:
			processed = true;
			// Each allow* flag is checked again here, as when the menu was built.
			int absolutePos = listOffset + activePos;
		    int group = item.getGroupId();
		    switch (group) {
	    	case CONTEXT_GROUP_SET_RINGTONE:
	    		if (allowRingtone) {
	    			setAsRingtone(absolutePos, RingtoneManager.TYPE_RINGTONE);
	    		}
		    	break;
			case CONTEXT_GROUP_SET_NOTIFICATION:
				if (allowNotificationSound) {
	    			setAsRingtone(absolutePos, RingtoneManager.TYPE_NOTIFICATION);
	    		}
				break;
			case CONTEXT_GROUP_SET_ALARM:
				if (allowAlarmSound) {
	    			setAsRingtone(absolutePos, RingtoneManager.TYPE_ALARM);
	    		}
				break;
			case CONTEXT_GROUP_SHARE:
				if (allowShare) {
					Intent shareIntent = null;
					if (playlist != null) {
			        	AudioItem track = playlist.getItem(absolutePos);
			        	if (track != null) {
							String message = describeTrack(track);
							if (message.length() == 0) {
								String themeName = ThemeHelper.getThemeName(this, themeIndex);
								message = getString(R.string.listening_to, themeName);
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, message);
			        	} else {
				    		Toast.makeText(this, 
				    				R.string.error_could_not_get_selected_item,
				    				Toast.LENGTH_LONG).show();
			        	}
					} else {
			    		Toast.makeText(this, 
			    				R.string.error_no_playlist,
			    				Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			// Only records the track and shows the progress dialog; the fetch itself starts in
			// onPrepareDialog.
			case CONTEXT_GROUP_TRACK_INFO:
				if (playlist != null) {
		        	AudioItem track = playlist.getItem(absolutePos);
		        	if (track != null) {
		        		pendingTrackItem = track;
		    			showDialog(DIALOG_PROGRESS_GETTING_TRACK_INFO);
		        	}
				}
				break;
			// Downloads only downloadable, non-live items. It calls the bound cache service
			// directly, or falls back to a DOWNLOAD intent when the service is not bound, with
			// autoplay true in that case.
			case CONTEXT_GROUP_RESUME_DOWNLOAD:
				if (playlist != null) {
		        	AudioItem track = playlist.getItem(absolutePos);
		        	if (track != null) {
			        	boolean isCacheable = track.isDownloadable();
			    		if (isCacheable && !track.getTrackType().isLiveStream()) {
			    			String uri = track.getUri();
			    			if (audioCacheService != null) {
				        		audioCacheService.download(uri, false, true);
			    			} else {
				        		Intent cacheIntent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				        		cacheIntent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", uri);
				        		cacheIntent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
				        		startService(cacheIntent);
			    			}
			    			Analytics.trackEvent("Radio", "Play", "Radio132078");
			    		}
		        	}
				}
				break;
			// Same path as resume but with autoplay false, so the file is cached without playing.
			case CONTEXT_GROUP_CACHE_NEVER:
				if (playlist != null) {
		        	AudioItem track = playlist.getItem(absolutePos);
		        	if (track != null && track.isDownloadable() && !track.getTrackType().isLiveStream()) {
		        		String uri = track.getUri();
		        		boolean autoplay = false;
		        		if (audioCacheService != null) {
			        		audioCacheService.download(uri, autoplay, false);
		        		} else {
			        		Intent cacheIntent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			        		cacheIntent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", uri);
			        		cacheIntent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", autoplay);
			        		startService(cacheIntent);
		        		}
		        	}
				}
				break;
			case CONTEXT_GROUP_CANCEL_DOWNLOAD:
				if (playlist != null && audioCacheService != null) {
		        	AudioItem track = playlist.getItem(absolutePos);
		        	if (track != null) {
		        		audioCacheService.cancelDownload(track.getUri());
		        	}
				}
				break;
			case CONTEXT_GROUP_PLAY_CACHED:
				playTrack(absolutePos);
				Analytics.trackEvent("Radio", "Play", "Radio132078");
				break;
			case CONTEXT_GROUP_PLAY:
				playTrack(absolutePos);
				Analytics.trackEvent("Radio", "Play", "Radio132078");
				break;
			case CONTEXT_GROUP_PAUSE:
				// Both PAUSE and STOP act only when the service plays this playlist and the row is
				// its current track.
				if (audioService != null && playlist != null) {
					/*
					 *  Only take action here if we are playing & 
					 *  the passed-in index is the current track.
					 */
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(absolutePos)) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
						Intent stopIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(stopIntent);
			        }
				}
				break;
			case CONTEXT_GROUP_STOP:
				if (audioService != null && playlist != null) {
					/*
					 *  Only take action here if we are playing & 
					 *  the passed-in index is the current track.
					 */
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(absolutePos)) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
			        }
				}
				break;
			case CONTEXT_GROUP_STOP_CURRENT_DOWNLOAD:
				// For the playing row the player is reset first. In both branches the cache order
				// for the row's URI is set to 0, and the rows are redrawn only if something
				// changed. With no cache service and a row that is not playing, nothing happens.
				if (audioService != null && playlist != null) {
					boolean stopNotResumeSoon = false;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(absolutePos)) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
						audioService.resetPlayer();
						if (audioCacheService != null) {
							audioCacheService.setOrder(playlist.getItemUri(absolutePos), 0);
						}
						stopNotResumeSoon = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setOrder(playlist.getItemUri(absolutePos), 0);
							stopNotResumeSoon = true;
						}
					}
					if (stopNotResumeSoon) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case CONTEXT_GROUP_DELETE_CACHED:
				if (playlist != null) {
		        	AudioItem track = playlist.getItem(absolutePos);
		        	if (track != null) {
		        		if (audioCacheService != null) {
			        		audioCacheService.delete(track.getUri());
		        		} else {
			        		Intent cacheIntent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
			        		cacheIntent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", track.getUri());
			        		startService(cacheIntent);
		        		}
		        	}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		    }
			break;
	    }
	    return processed;
	}

    /**
     * Lazy lookup like setTrackTitle; a layout without the time view makes this a no-op.
     */
    void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.audio_list);
		
		// The controls stub is inflated with the radio layout; if inflation yields nothing, the
		// stub is hidden so no empty space remains.
		ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.radio_controls);
			musicControls.setInflatedId(-1);
			View controls = musicControls.inflate();
			if (controls == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				TextView text = (TextView)controls.findViewById(R.id.track_title);
				if (text != null) {
					try {
						text.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// ignore - keep the default color definition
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

    	// Theme resolution must precede the action bar setup, which applies themeIndex.
    	if (themeIndex == -1) {
    		themeIndex = ThemeHelper.getThemeId(this);
    	}
    	ActionBar actionbar = getSupportActionBar();
    	if (actionbar != null) {
    		ThemeHelper.setupActionBar(actionbar, false, upNavigation.shouldUseHomeAsUp(this, "gallery"));
    		ThemeHelper.applyTheme(this, actionbar, themeIndex);
    	}
   	
    	ListView list = getListView();

		// Registering the list makes long presses call onCreateContextMenu.
		registerForContextMenu(list);
		
    	backgroundImageView = (ImageView)findViewById(R.id.background_image);
    	if (backgroundImageView != null) {
    		ImageLoader.loadImage(backgroundImageView, getResources(), R.drawable.radio132078_background_image);
    	}
    	View background = findViewById(R.id.background_frosting);
    	if (background != null) {
        	background.setBackgroundColor(0x7F333333);
    	}
		
		boolean skipLoadIfFresh = false;
		// Keys read here must match those written in onSaveInstanceState, including the spelling
		// LastBad7Html. A restored pending track makes the playlist load with max age 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null) {
				skipLoadIfFresh = true;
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
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			isPlaylistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// If the manager is idle, an expandable playlist is loaded through the manager and a fixed
		// one is built from the resource arrays and shown at once. If the manager is busy, its
		// result arrives later; only on a fresh start is expandability computed, and a spinner is
		// shown when it is expanding.
		isSyncWithServicePending = false;
		if (!Radio132078_PlaylistManager.isLoadingOrExpanding(this)) {
	    	isPlaylistExpandable = Playlist.isExpandable(this, R.array.Radio132078_track_types, R.array.Radio132078_track_files);
			if (isPlaylistExpandable) {
		    	needRefreshAction = true;
				loadPlaylist(skipLoadIfFresh || showingTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this)
					.setPath("Radio132078/radio_playlist_515672_254572_132078")
					.setTracks(this, R.array.Radio132078_track_files, R.array.Radio132078_track_titles, R.array.Radio132078_track_descriptions, R.array.Radio132078_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistOrder())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName());
				playlist = expander.build();
	    		refreshList(list);
			}
		} else {
			if (savedInstanceState == null) {
		    	isPlaylistExpandable = Playlist.isExpandable(this, R.array.Radio132078_track_types, R.array.Radio132078_track_files);
		    	needRefreshAction = isPlaylistExpandable;
			}
			if (Radio132078_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdManager.showBannerAd(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		ThemeApplier.apply(this);
		
		// getRotation is read once here and kept in rotationValue.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotationValue = display.getRotation();
		}
	}

	@Override
     public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
         super.onCreateContextMenu(menu, v, menuInfo);
         AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
         // The menu is built only for rows inside the playlist. The item id stores the
         // list-relative row, to which onContextItemSelected adds listOffset again. The ringtone
         // entry also requires telephony.
         int position = listOffset + info.position;
         if (playlist != null && playlist.isValidIndex(position)) {
	         AudioItem track = playlist.getItem(position);
	         if (track != null) {
	             menu.setHeaderTitle(track.getTitle());
	             menu.add(CONTEXT_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
	         } else {
	             menu.setHeaderTitle(R.string.audio_context_menu_title);
	         }
	         if (allowRingtone && hasTelephony()) {
		         menu.add(CONTEXT_GROUP_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
	         }
	         if (allowNotificationSound) {
		         menu.add(CONTEXT_GROUP_SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
	         }
	         if (allowAlarmSound) {
		         menu.add(CONTEXT_GROUP_SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
	         }
		     if (allowShare) {
		    	 menu.add(CONTEXT_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
		     }
         }
     }
		
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
    	// The track-info view is kept in trackInfoView so onPrepareDialog can fill it each time
    	// the dialog is shown. Both dialog listeners receive this activity, so closing the dialog
    	// can clear state kept here.
    	if (id == DIALOG_SHOW_TRACK_INFO) {
    		LayoutInflater factory = LayoutInflater.from(this);
    		trackInfoView = factory.inflate(R.layout.audio_track_info, null);
    		dialog = new AlertDialog.Builder(this)
	        .setTitle(R.string.track_info_dialog_title)
	        .setView(trackInfoView)
	        .setPositiveButton(android.R.string.ok,
	        new ClearFlagOnClickDialog(this))
	        .setOnCancelListener(new ClearFlagOnCancelDialog(this))
	        .create();
    	} else if (id == DIALOG_PROGRESS_GETTING_TRACK_INFO) {
			// Cancelling the progress dialog goes through CancelSyncOnCancelDialog, which receives
			// this activity.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelSyncOnCancelDialog(this));
    	} else if (id == DIALOG_ABOUT) {
    		dialog = AboutDialogs.createAboutDialog(this);
    	} else {
    		dialog = super.onCreateDialog(id);
    	}
    	return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// When share is enabled, the share intent is built once here from the current track.
		// Without needRefreshAction the refresh item is removed and refreshMenuItem nulled, so
		// progress calls become no-ops.
		if (showShare) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ThemeHelper.inflateCommonMenu(inflater, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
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
		AudioService service = audioService;
    	// Cancelling with true also allows interruption of a running metadata task; clearing
    	// pendingTrackItem stops it being treated as pending.
    	if (trackInfoTask != null) {
    		trackInfoTask.cancel(true);
    		trackInfoTask = null;
    	}
    	pendingTrackItem = null;
		audioService = null;
		// Dropping the drawables releases the loaded background image with the activity.
		if (backgroundImageView != null) {
			backgroundImageView.setImageDrawable(null);
			backgroundImageView.setBackgroundDrawable(null);
			backgroundImageView = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) { 
		// absPos is checked to be non-negative before playTrack uses it as an index.
		int absPos = listOffset + position;
		if (absPos >= 0) {
			playTrack(absPos);
			Analytics.trackEvent("Radio", "Play", "Radio132078");
		}
		super.onListItemClick(l, v, position, id);
	} 

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isConsumed = false;
		switch(item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			isConsumed = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before expanding so refreshList can restore it when the
			// expanded playlist arrives.
			savePosition();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio132078");
			Analytics.reportEvent("Radio", "Refresh", null);
			isConsumed = true;
			break;
		case R.id.share:
			{
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				isConsumed = true;
			}
			break;
		// The shuffle cases leave isConsumed false, so the item still passes to ThemeHelper and
		// then to super.
		case R.id.shuffle_mode_on:
			setPlaylistOrder(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistOrder(PlaylistMode.SEQUENTIAL, null);
			break;
		// The repeat cases count as handled only when a playlist exists.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				isConsumed = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				isConsumed = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				isConsumed = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			// This case always shows the no_current_track toast and consumes the item.
			Toast.makeText(this, 
				R.string.no_current_track,
				Toast.LENGTH_LONG).show();
			isConsumed = true;
			break;
		}
		if (!isConsumed) {
			isConsumed = ThemeHelper.handleMenuItem(this, item);
		}
		return isConsumed || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// Saving here, not only in onStop, keeps the list position when another activity covers
		// this one.
		savePosition();
		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// Fills the dialog only while showingTrackInfo is set. Each section's heading, divider and
		// text are shown together when its string is non-empty and hidden together otherwise.
		// Empty artist, album or year therefore collapse completely.
		if (id == DIALOG_SHOW_TRACK_INFO) {
			if (!showingTrackInfo || trackInfoView == null) {
				return;
			}

			TextView view;
			View divider;
			View heading;

			view = (TextView)trackInfoView.findViewById(R.id.title_text);
	        if (view != null) {
	        	if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	        		view.setText(trackInfoTitle);
	        	} else {
	        		view.setText(getString(R.string.track_has_no_title));
	        	}
	        }

			heading = (View)trackInfoView.findViewById(R.id.artist_heading);
			divider = (View)trackInfoView.findViewById(R.id.artist_line);
			view = (TextView)trackInfoView.findViewById(R.id.artist_text);
	        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
				if (heading != null) {
					heading.setVisibility(View.VISIBLE);
				}
				if (divider != null) {
					divider.setVisibility(View.VISIBLE);
				}
				if (view != null) {
	        		view.setText(trackInfoArtist);
					view.setVisibility(View.VISIBLE);
				}
	        } else {
				if (heading != null) {
					heading.setVisibility(View.GONE);
				}
				if (divider != null) {
					divider.setVisibility(View.GONE);
				}
				if (view != null) {
					view.setVisibility(View.GONE);
				}
	        }

			heading = (View)trackInfoView.findViewById(R.id.album_heading);
			divider = (View)trackInfoView.findViewById(R.id.album_line);
			view = (TextView)trackInfoView.findViewById(R.id.album_text);
	        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
				if (heading != null) {
					heading.setVisibility(View.VISIBLE);
				}
				if (divider != null) {
					divider.setVisibility(View.VISIBLE);
				}
				if (view != null) {
	        		view.setText(trackInfoAlbum);
					view.setVisibility(View.VISIBLE);
				}
	        } else {
				if (heading != null) {
					heading.setVisibility(View.GONE);
				}
				if (divider != null) {
					divider.setVisibility(View.GONE);
				}
				if (view != null) {
					view.setVisibility(View.GONE);
				}
	        }

			heading = (View)trackInfoView.findViewById(R.id.year_heading);
			divider = (View)trackInfoView.findViewById(R.id.year_line);
			view = (TextView)trackInfoView.findViewById(R.id.year_text);
	        if (trackInfoYear != null && trackInfoYear.length() > 0) {
				if (heading != null) {
					heading.setVisibility(View.VISIBLE);
				}
				if (divider != null) {
					divider.setVisibility(View.VISIBLE);
				}
				if (view != null) {
	        		view.setText(trackInfoYear);
					view.setVisibility(View.VISIBLE);
				}
	        } else {
				if (heading != null) {
					heading.setVisibility(View.GONE);
				}
				if (divider != null) {
					divider.setVisibility(View.GONE);
				}
				if (view != null) {
					view.setVisibility(View.GONE);
				}
	        }

			heading = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
			divider = (View)trackInfoView.findViewById(R.id.shoutcast_line);
			view = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
				if (heading != null) {
					heading.setVisibility(View.VISIBLE);
				}
				if (divider != null) {
					divider.setVisibility(View.VISIBLE);
				}
				if (view != null) {
	        		view.setText(trackInfoShoutcast);
					view.setVisibility(View.VISIBLE);
				}
	        } else {
				if (heading != null) {
					heading.setVisibility(View.GONE);
				}
				if (divider != null) {
					divider.setVisibility(View.GONE);
				}
				if (view != null) {
					view.setVisibility(View.GONE);
				}
	        }

			heading = (View)trackInfoView.findViewById(R.id.description_heading);
			divider = (View)trackInfoView.findViewById(R.id.description_line);
			view = (TextView)trackInfoView.findViewById(R.id.description_text);
			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
				if (heading != null) {
					heading.setVisibility(View.VISIBLE);
				}
				if (divider != null) {
					divider.setVisibility(View.VISIBLE);
				}
				if (view != null) {
					view.setText(trackInfoDescription);
					view.setVisibility(View.VISIBLE);
					final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						// Posting delays the scroll until the dialog is laid out; scrolling
						// earlier would have no content height to scroll within.
						scrollView.post(new ScrollToLastPositionRunnable(this, scrollView));
					}
				}
			} else {
				if (heading != null) {
					heading.setVisibility(View.GONE);
				}
				if (divider != null) {
					divider.setVisibility(View.GONE);
				}
				if (view != null) {
					view.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_PROGRESS_GETTING_TRACK_INFO) {
			// Chooses the fetch by track type. Live streams fetch stream metadata unless the URI
			// equals lastBadHtml. Assets are read through an AssetFileDescriptor. Other items go
			// to FileMetadataTask with their URI. The task is kept in trackInfoTask so onDestroy
			// can cancel it.
			AudioItem item = pendingTrackItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					String uri = item.getUri();
					if (differsFromLastHtml(uri)) {
						pendingTrackItem = item;
						PlaybackEventCallback onLoaded = new PlaybackEventCallback(this, item);
			    		MetadataFetchTask metaTask = new MetadataFetchTask(onLoaded);
			    		trackInfoTask = metaTask;
						metaTask.execute(uri);
					} else {
						showTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					pendingTrackItem = item;
					TrackInfoLoadedHandler onLoaded = new TrackInfoLoadedHandler(this, item);
					if (item.isAsset()) {
						MetadataExtractTask task = new MetadataExtractTask(onLoaded);
						trackInfoTask = task;
						try {
							// get the local resource asset
							String uri = item.getUri();
							// Asset URIs are relative to the playlist folder. Example: folder
							// "radio" and URI "a.mp3" open "radio/a.mp3"; an empty or null folder
							// leaves the URI unchanged.
							String path = playlist != null ? playlist.getFolder() : null;
							if (path != null && !"".equals(path)) {
								uri = path + "/" + uri;
							}
							AssetFileDescriptor fd = getAssets().openFd(uri);
							task.execute(fd);
						} catch (final IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
        					if (mainHandler != null) {
    							mainHandler.post(new Runnable() {

    								public void run() {
										removeDialog(DIALOG_PROGRESS_GETTING_TRACK_INFO);
    									Toast.makeText(Radio132078.this, 
    											R.string.unable_to_get_track_info,
    											Toast.LENGTH_LONG).show();
    									Analytics.reportEvent("Radio", "Show Track Info", "Error (" + e.toString() + ")");
    								}});
    						}
						}
					} else {
						FileMetadataTask task = new FileMetadataTask(onLoaded);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// A missing pending item, for example when the dialog is re-shown with nothing to
				// fetch, removes the dialog and reports an error.
				if (mainHandler != null) {
					mainHandler.post(new Runnable() {

						public void run() {
							removeDialog(DIALOG_PROGRESS_GETTING_TRACK_INFO);
							Toast.makeText(Radio132078.this, 
									R.string.unable_to_get_track_info,
									Toast.LENGTH_LONG).show();
						}});
				}
				Analytics.reportEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_ABOUT) {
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
		// Only expandable playlists are refreshed on restart. EXPANDED re-runs the expansion,
		// SAVED reloads with a one-day max age, and any other status leaves the list alone.
		if (isPlaylistExpandable) {
			AdManager.isEnabled();
			PlaylistStatus status = Radio132078_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Kept until onResume, because the list can only take the saved state after its adapter is
		// set.
		listState = state.getParcelable("listState");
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
		// retainingConfig is set when a configuration change keeps the instance and reset in
		// onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	} 

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The list's scroll state is stored under listState, which onRestoreInstanceState and
		// onResume apply back.
		listState = getListView().onSaveInstanceState();
    	outState.putParcelable("listState", listState);

		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// Scroll is read from the live view only while the dialog is showing; otherwise nothing is
		// stored and onCreate restores 0.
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", isPlaylistExpandable);

		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);
		playerSource = PodcastPreferences.getPlayerType(this);
		// Binds with the START action unless a bind is already done or in progress; playTrack
		// binds with the play action instead.
		if (!isServiceBound && !isServiceBinding) {
	        isServiceBinding = true;
	        Intent service = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null, this, AudioService.class);
			service.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
	        bindService(service, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when its field is null; onStop unregisters
		// it and nulls the field, so there is at most one registration of each.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio132078AudioServiceReceiver(this);
			if (audioReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, audioReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio132078SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.Radio132078.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio132078.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio132078.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio132078.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio132078.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio132078PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, playlistManagerReceiver, filter);
			}
		}

		// Refreshes time and buttons at once for an already bound service instead of waiting for
		// the next broadcast.
		updateNowPlaying();

		Analytics.startSession(this, "Radio");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved only when it is expandable and the manager is not already saving
		// or expanding it.
		if (isPlaylistExpandable && !Radio132078_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		// After unbinding, both flags are cleared so the next onStart binds again.
		if (isServiceBound) {
			unbindService(playerConnection);
			isServiceBound = false;
			isServiceBinding = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cached views are dropped so they are looked up again after a restart, and the spinner is
		// stopped because refreshMenuItem may be rebuilt.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		AdManager.onActivityStopped(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		@SuppressWarnings("unused")
		AudioService service = audioService;
	}

}
