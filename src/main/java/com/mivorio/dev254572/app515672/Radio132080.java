/*
 * Runs one radio station's playlist screen: it shows the tracks in a list, sends play, pause, stop
 * and skip commands to an audio service as start-service intents, and updates the title, time,
 * seek bar and play/pause buttons from that service's local broadcasts. The playlist is either
 * built at once from resource arrays or loaded and expanded by a playlist manager service, which
 * reports back through broadcasts that install the playlist, sync it with the audio service and
 * refresh the adapter. onStart binds the service and registers the receivers, and onStop saves the
 * playlist, unbinds and unregisters them, so every service-driven update happens between those two
 * calls. Track info follows its own chain: a context-menu choice sets pendingItem and shows a
 * progress dialog, onPrepareDialog starts a metadata task, and loadTrackMetadata posts the result
 * back to the handler.
 */
package com.mivorio.dev254572.app515672;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

public class Radio132080 extends SherlockListActivity implements View.OnClickListener {

	private static boolean enabledByDefault = true;
	
	/**
	 * When true, onCreateOptionsMenu keeps the refresh item and captures it in refreshItem; it is
	 * set when the playlist is expandable and survives recreation through the saved state.
	 */
	private boolean needRefreshAction;
	/**
	 * Records a request to show the refresh spinner made while refreshItem was still null;
	 * onCreateOptionsMenu honours it once the item exists, and showRefreshProgress or
	 * hideRefreshProgress clear it.
	 */
	private boolean startProgressWhenReady;
	private MenuItem refreshItem;
	/**
	 * List scroll state taken from the saved bundle in onRestoreInstanceState and applied once in
	 * onResume, which then clears it.
	 */
	private Parcelable listState;
	
	private boolean retainingInstance;
	
	private boolean playlistExpandable;
	/**
	 * Static, so every instance shares it; it is used only to decide whether the action bar home
	 * button acts as up.
	 */
	private static UpNavigation upNavigation = new UpNavigation();

	/**
	 * -1 means the theme has not been resolved yet; onCreate then asks ThemeHelper, and the id is
	 * later used for the action bar and for the share fallback text.
	 */
	int themeId = -1;

	private ServiceConnection audioConnection = new Radio132080AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio132080CacheServiceConnection(this);
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	
	AudioService audioService;
	AudioCacheService cacheService;
	/**
	 * Reread from preferences on every onStart.
	 */
	private PlayerType playbackSource = PlayerType.STREAM;
	
	/**
	 * One Toast is kept and its text replaced, so fast repeated mode changes update the visible
	 * toast instead of queueing new ones.
	 */
	private Toast statusToast = null;
	
	boolean serviceBound = false;
	/**
	 * Stops onStart and playTrack from issuing a second bindService while a bind is pending;
	 * onStop resets both flags only when serviceBound is true.
	 */
	private boolean bindRequested = false;
	
	AudioCacheStore loadTask;
	
	/**
	 * These flags gate both the context-menu entries added in onCreateContextMenu and the matching
	 * handlers in onContextItemSelected; only sharing starts enabled.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * URI of a stream whose metadata is not fetched again: onPrepareDialog shows empty metadata
     * instead when the item URI equals it. It is volatile, so a write from another thread is seen
     * by the UI thread, and it is saved across recreation.
     */
    volatile String lastBadHtml;
    
	boolean showingTrackInfo;
	int trackInfoScrollY;
	AudioItem pendingItem; // also used to indicate third dialog is displayed
	/**
	 * Text for the track info dialog, set by showTrackInfo or restored from the bundle;
	 * onPrepareDialog hides each section whose string is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The running metadata task; onDestroy cancels it and loadTrackMetadata clears it when a
	 * result arrives.
	 */
	TrackInfoTask pendingTask;
	private View trackInfoView;
	
	boolean pendingSave = false;
	
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that created
	 * the activity, and the runnables it receives run there.
	 */
	private final Handler handler = new Handler();
	ProgressIndicator progressIndicator = 
		new ProgressIndicator(new Radio132080BlinkRunnable(this)); 
	
	/**
	 * Posted on timeView one second after updateNowPlaying finds the service playing.
	 */
	Runnable positionUpdater = new Radio132080ProgressUpdater(this);
	
	Playlist playlist;
	private Radio132080CacheSyncTask trackInfoTask;
	
	private int rotation = -1;
	
	/**
	 * Last text given to setTrackTitle, kept even when the view is missing; it is saved across
	 * recreation and compared with the no_track string by the service receiver.
	 */
	String statusText;
	
	/**
	 * Views are looked up lazily and cached; onStop and playTrack set some of them back to null so
	 * they are found again and, for the title, rewritten.
	 */
	private TextView titleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	TextView timeView;
	SeekBar seekBar;
	boolean blinkVisible;
	
	/**
	 * Builds "title (album, artist, year)" with only the non-empty parts, e.g. "Song (Album,
	 * Band)". Without a title the URI is used, and the result is always wrapped in the
	 * listening_to string, even when it is empty.
	 */
	private String getNowPlayingText(AudioItem item) {
		String str = "";
		
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				
				str = title;
				
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				
				boolean albumPresent = album != null && album.length() > 0;
				boolean artistPresent = artist != null && artist.length () > 0;
				boolean yearPresent = year != null && year.length() > 0;
				
				// Parts are joined with ", " in album, artist, year order; for example no album,
				// artist "Band" and year "1999" give "Song (Band, 1999)".
				if (albumPresent || artistPresent || yearPresent) {
					
					str = title + " (";
					
					if (albumPresent) {
						str += album;
						if (artistPresent) {
							str += ", " + artist;
						}
						if (yearPresent) {
							str += ", " + year;
						}
					} else if (artistPresent) {
						str += artist;
						if (yearPresent) {
							str += ", " + year;
						}
					} else if (yearPresent) {
						str += year;
					}
					str += ")";
				}
				// Link items also carry their URI after a space, and this happens only on the
				// branch that has a title.
				if (item.isLink()) {
					if (str.length() > 0) {
						str += " ";
					}
					str += item.getUri();
				}
			} else {
				// With no title the URI alone is used, without the album or link handling above.
				title = item.getUri();
				if (title != null && title.length() > 0) {
					str = item.getUri();
				}
			}
		}
		str = getString(R.string.listening_to, str);
		
		return str;
	}
	
	/**
	 * Checks run in this order, each failure ending in a long toast: external storage mounted,
	 * playlist present, index valid, item not a live stream, and for ringtones a phone-capable
	 * device. Only then does it hand item, folder and type to SetRingtoneService, whose outcome is
	 * broadcast to SetRingtoneReceiver. getRingtoneTypeName throws for any type except the three
	 * RingtoneManager constants, so callers must pass one of those.
	 */
	private void setAsRingtone(int index, int type) {
		
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		Toast.makeText(
    			this,
    			getString(
    				R.string.unable_to_set_no_external_storage,
    				getRingtoneTypeName(type)
    			),
    			Toast.LENGTH_LONG
    		).show();
		} else {
    		if (playlist != null) {
    			
    			AudioItem item = 
    				playlist.isValidIndex(index) ?
    					playlist.getItem(index) :
    					null;

    			if (item != null) {
    				if (item.getTrackType().isLiveStream()) {
    		    		Toast.makeText(
    		    			this,
    		    			getString(
    		    				R.string.unable_to_set_live_stream,
    		    				getRingtoneTypeName(type)
    		    			),
    		    			Toast.LENGTH_LONG
    		    		).show();
    				} else {
    					// A ringtone can only be set on a device with a phone radio
    					if (!isPhoneIdle() && type == RingtoneManager.TYPE_RINGTONE) {
        		    		Toast.makeText(
        		    			this,
        		    			R.string.unable_to_set_ringtone_on_wifi,
        		    			Toast.LENGTH_LONG
        		    		).show();
    					} else {
	    					// The service works from the item itself plus the playlist folder,
	    					// which locates the file for items stored under a folder.
	    					Intent intent = 
	       					new Intent(
	       							this, 
	       							SetRingtoneService.class
	       					);
	
	       					intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", item); 
	       					intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
	       					intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", type);
	       					startService(intent);
    		    		}
    				}
    			} else {
        		    Toast.makeText(
        		        this,
        		        R.string.error_could_not_get_selected_item,
        		        Toast.LENGTH_LONG
        		    ).show();
    			}
    		} else {
    		    Toast.makeText(
    		        this,
    		        R.string.error_no_playlist,
    		        Toast.LENGTH_LONG
    		    ).show();
    		}
		}
	}

	/**
	 * The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes the
	 * receiver call expandPlaylist; a max age of 0 is passed from onCreate while track info is on
	 * screen, so a reload always runs then.
	 */
	private void loadPlaylist(long maxAgeMillis) {
    	Intent intent = new Intent(
				"com.mivorio.dev254572.app515672.Radio132080.PlaylistManager.action.LOAD", 
				null, 
				this, 
				Radio132080_PlaylistManager.class
		);
    	intent.putExtra(
    			"com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", 
    			"Radio132080_playlist.json"
    	);
    	intent.putExtra(
    			"com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", 
    			maxAgeMillis
    	);
    	startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, so list state
	 * held by the adapter survives a refresh. A null listView makes the whole call do nothing.
	 */
	void refreshList(ListView listView) {

		if (listView != null) {
			
			if (getListAdapter() == null) {

				setListAdapter(new PlaylistAdapter(
    					this, 
    					playlist, 
    					R.layout.audio_list_row_radio132080
				));

			} else {
				PlaylistAdapter adapter = 
					(PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
		
			SharedPreferences preferences = 
				getPreferences(MODE_PRIVATE);
			
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				// Restores the first visible row and its pixel offset saved by savePreferences;
				// with nothing saved both default to 0, putting the first row at the top.
				getListView().setSelectionFromTop(index, top);
			}
			
			// Runs at most once per request because needsSync is cleared afterwards: track 0
			// starts when the service is idle or is active on a playlist that does not match this
			// one.
			if (needsSync && playlist != null && audioService != null) {

				boolean playingThisPlaylist = 
					playlist.matches(
						audioService.getPlaylist()
					);
								
				if (audioService.isIdle() || (audioService.isActive() && !playingThisPlaylist)) {
					playTrack(0);
				}
				
				needsSync = false;
			}
		}
	}

	private int listOffset;
	boolean needsSync;

	/**
	 * Clearing pendingTask and pendingItem first means onSaveInstanceState stops saving the item
	 * and onDestroy has no task left to cancel; the display work is deferred by posting to the
	 * handler.
	 */
	void loadTrackMetadata(AudioItem item, TrackMetadata metadata) {
		pendingTask = null;
		pendingItem = null;
		
		if (handler != null) {
			handler.post(
				new Radio132080TrackInfoRunnable(
					this, 
					item, 
					metadata
				)
			);
		}
	}
	
	/**
	 * Metadata is treated as missing when null or when it is the very TrackMetadata.empty()
	 * instance, compared by reference. With a song title the dialog title becomes the item title,
	 * a blank line, then the song title; the stream block lists status, listeners, peak, maximum
	 * and bitrate, one per line. Artist, album and year are always cleared, so those sections stay
	 * hidden for this path.
	 */
	void showTrackInfo(AudioItem item, TrackMetadata metadata) {
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
				.append(
					metadata.getStatus() != 0 ?
						getString(R.string.metadata_status_online) :
						getString(R.string.metadata_status_offline)
				)
				.append(newline)
				.append(getString(
					R.string.metadata_current_listeners,
					metadata.getCurrentListeners(),
					metadata.getUniqueListeners()
				))
				.append(newline)
				.append(getString(
					R.string.metadata_peak_listeners,
					metadata.getPeakListeners()
				))
				.append(newline)
				.append(getString(
					R.string.metadata_max_listeners,
					metadata.getMaxListeners()
				))
				.append(newline)
				.append(getString(
					R.string.metadata_bitrate,
					metadata.getBitrate()
				))
				.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * The mode is applied both to this activity's playlist and to the service's playlist, which
	 * may be another instance, and is then stored under PLAYLIST_MODE. The local variable below
	 * shadows the field only for the second update. A null or empty toast, as the options menu
	 * passes, shows nothing.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toast) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		
		Playlist playlist = audioService != null ? audioService.getPlaylist() : null;
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		SharedPreferences preferences = 
			getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
		if(preferences != null) {
			
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {

				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
				
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Updates the service, the playlist and the stored REPEAT_MODE value; the repeat button and
	 * PlaylistManagerReceiver read that stored value back, so it must stay a RepeatMode constant
	 * name.
	 */
	private void setRepeatMode(RepeatMode mode, String toast) {
		
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		SharedPreferences preferences = 
			getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
		
		if(preferences != null) {
			
			SharedPreferences.Editor editor = preferences.edit();
			
			if (editor != null) {
				
				editor.putString(
					"REPEAT_MODE", 
					mode.name()
				);
				// commit writes synchronously, so the new value is readable as soon as this
				// returns.
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Exactly one of the two buttons is visible; pause shows only when playback is active and the
	 * service is playing a playlist that matches this one.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		
    	boolean showPause = playing && isPlayingThisPlaylist();
    	
		if (playButton == null) {
			playButton = 
				(ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		}
		
		if (pauseButton == null) {
			pauseButton =
				(ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * True only when the cache service is available and a file exists at the local path it maps
	 * the URL to.
	 */
	boolean isCached(String url) {
		return cacheService != null &&
			url != null &&
			url.length() > 0 &&
			new File(cacheService.getLocalPath(url)).exists();
	}
	
	/**
	 * A null URL returns false, which sends live streams straight to empty metadata in
	 * onPrepareDialog.
	 */
	boolean isDifferentFromLastBad(String url) {
		return url != null && !url.equals(lastBadHtml);
	}

	/**
	 * The item is read from the adapter, so the adapter must already be set. The playlist is
	 * handed to the service with autoplay off, then a play intent carries the index. Without a
	 * binding the same intent is used to bind, and the connection takes over; otherwise the screen
	 * updates at once.
	 */
	private void playTrack(int index) {
		if (playlist !=  null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = 
			(AudioItem) getListAdapter().getItem(index);
		
		if (item != null && audioService != null) {
       		audioService.setPlaylist(playlist);
       		audioService.updatePlaylist();
       		audioService.setAutoPlay(false);
	    	Intent intent = 
				new Intent(
					audioService.getPlayAction(),
					null, 
					this, 
					audioService.getClass()
				);
	    	
	    	intent.putExtra(
	    		"com.mivorio.dev254572.app515672.extra.TRACK_INDEX", 
	    		index
	    	);

    		this.startService(intent);
    		
    		// Nulling the cached title view makes updateNowPlaying write the new track's title,
    		// since it sets the title only when this view is null.
    		titleView = null;

        	if (!serviceBound) {
        		bindRequested = true;
        		bindService(
        			intent, 
        			audioConnection, 
        			BIND_AUTO_CREATE
        		);
        	} else {
        		updateNowPlaying();
        	}
		}
	}

	/**
	 * Hands a newly loaded playlist to the service while keeping its current track. A service
	 * playlist that is a different instance and does not match the new one is left alone. For a
	 * match, the service's index is kept when the item there is the service's current item;
	 * otherwise the item is searched by object and then by URI. For example, if the service is at
	 * index 3 but that track is now at 5, index 5 is set. The player state is then copied before
	 * the handover.
	 */
	private void syncServicePlaylist(Playlist playlist) {
		AudioService playerService = audioService;
		if (playerService != null && playlist != null) {
			Playlist current = playerService.getPlaylist();
			if (current != null) {
				if (!current.isSameInstance(this.playlist)) {
					if (!current.matches(playlist)) {
						return;
					}
					// An index of -1 always goes to the search below.
					int index = current.getCurrentIndex();
					if (
						index == -1 || 
						!AudioItem.isSame(
							current.getItem(index), 
							playerService.getCurrentItem()
						)
					) {
						AudioItem currentItem = playerService.getCurrentItem();
						if (currentItem != null) {
							index = playlist.indexOf(currentItem);
							if (index == -1) {
								index = playlist.indexOf(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// Reached for the same instance too, so only the state is copied in that case.
				playlist.setPlayerState(playerService.getState());
			}
			playerService.setPlaylist(playlist);
			playerService.updatePlaylist();
		}
	}

	/**
	 * Null or empty text shows nothing.
	 */
	private void showToast(String toast) {
		if (toast != null && toast.length() > 0) {
			if (statusToast == null) {
				statusToast = 
					Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(toast);
				statusToast.show();
			}
		}
	}

	private String getRingtoneTypeName(int type) {
		String result;
		
		switch (type) {
		
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}
	
	void setTimeText(String text) {
		if (timeView == null) {
			timeView = 
				(TextView) findViewById(R.id.time_current);
		}
		if (timeView != null) {
			timeView.setText(text);
		}
	}

	/**
	 * statusText is recorded even when the view cannot be found, so the title can be restored
	 * after recreation.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * Builds a playlist shell with the current mode and repeat off, publishes it through the
	 * manager's static setter, then starts an EXPAND request naming the resource arrays, with
	 * saving afterwards. The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
	 * arrives. If the builder returns null, a toast is shown and the list is redrawn with the
	 * existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev254572.app515672.Radio132080.PlaylistManager.action.EXPAND", 
				null, 
				getApplicationContext(), 
				Radio132080_PlaylistManager.class
		);
		
		Playlist expandedPlaylist = 
			new PlaylistExpander(this)
				.setPath("Radio132080/radio_playlist_515672_254572_132080")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		
		if (expandedPlaylist != null) {
			
			Radio132080_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			
	    	intent.putExtra(
	    			"com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", 
	    			R.array.Radio132080_track_files
	    	);
	    	intent.putExtra(
	    			"com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", 
	    			R.array.Radio132080_track_titles
	    	);
	    	intent.putExtra(
	    			"com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
	    			R.array.Radio132080_track_descriptions
	    	);
	    	intent.putExtra(
	    			"com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
	    			R.array.Radio132080_track_types
	    	);
	    	intent.putExtra(
	    			"com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", 
	    			"Radio132080_playlist.json"
	    	);
	    	intent.putExtra(
	    			"com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
	    			true
	    	);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * The mode comes from the playlist, then the service, and is SEQUENTIAL when neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The ad manager is told before super, because super normally finishes the activity.
		AdManager.onActivitySaveInstanceState(this);
		super.onBackPressed();
	}
	
	/**
	 * Play resends the current index (0 without a playlist) to the service; prev and next go to
	 * the service only when it is playing this playlist, and otherwise just move the local
	 * selection and redraw the list. Shuffle turns any mode other than SEQUENTIAL back to
	 * SEQUENTIAL.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
        	if (id == R.id.play) {
	        	if (audioService != null) {
		       		audioService.setPlaylist(playlist);
		       		audioService.updatePlaylist();
			    	Intent intent = 
						new Intent(
							audioService.getPlayAction(),
							null,
							this,
							audioService.getClass()
						);
			    	
			    	intent.putExtra(
			    		"com.mivorio.dev254572.app515672.extra.TRACK_INDEX", 
			    		playlist != null ? 
			    			playlist.getCurrentIndex() : 
			    			0
			    	);
		    		intent.putExtra(
		    			"com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 
		    			3
					);
		    		startService(intent);
		    		
					Analytics.trackEvent("Radio", "Play", "Radio132080");
	        	}
        	} else if (id == R.id.pause) {
				if (audioService != null) {
			    	Intent intent = 
						new Intent(
							audioService.getPauseAction(),
							null, 
							this, 
							audioService.getClass()
						);
		    		startService(intent);
				}
        	} else if (id == R.id.stop){
				if (audioService != null) {
			    	Intent intent = 
						new Intent(
							audioService.getStopAction(),
							null, 
							this, 
							audioService.getClass()
						);
		    		startService(intent);
				}
        	} else if (id == R.id.prev) {
            	// isPlayingThisPlaylist also ensures audioService is non-null before it is used
            	// here.
            	if (isPlayingThisPlaylist()) {
			    	Intent intent = 
						new Intent(
							audioService.getPreviousAction(),
							null, 
							this, 
							audioService.getClass()
						);
		    		startService(intent);
            	} else {
            		if (playlist != null) {
            			playlist.moveToPrevious();
	     				BaseAdapter adapter = (BaseAdapter) getListAdapter();
	    				if (adapter != null) {
	    					adapter.notifyDataSetChanged();
	    				}
            		} else {
            			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            		}
            	}
        	} else if (id == R.id.next) {
            	if (isPlayingThisPlaylist()) {
			    	Intent intent = 
						new Intent(
							audioService.getNextAction(),
							null, 
							this, 
							audioService.getClass()
						);
		    		startService(intent);
            	} else {
            		if (playlist != null) {
            			playlist.moveToNext(AdvanceMode.MANUAL);
	     				BaseAdapter adapter = (BaseAdapter) getListAdapter();
	    				if (adapter != null) {
	    					adapter.notifyDataSetChanged();
	    				}
            		} else {
            			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            		}
            	}
        	} else if (id == R.id.indicator_shuffle_box) {
            	if (
            		getPlaylistMode() == PlaylistMode.SEQUENTIAL
            	) {
	        		setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            	} else {
            		setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            	}
        	} else if (id == R.id.indicator_repeat_box) {
            	// The mode is the one setRepeatMode last stored, OFF when none is stored.
            	RepeatMode mode = RepeatMode.valueOf(
            		getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE)
            			.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    			// The button cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; valueOf throws
    			// if the stored string is not a constant name.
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
	 * Menu item ids are list positions set in onCreateContextMenu, so listOffset is added back to
	 * get the playlist index. The group id selects the action. Any handled group returns true even
	 * when its enabled flag skips the action; unknown groups and id -1 go to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		int itemId = item.getItemId();
		if (itemId != -1) {
			itemId += listOffset;
			switch (item.getGroupId()) {
			case 1:
				// Ringtone
				if (
					ringtoneEnabled
				) {
					setAsRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				// Notification sound
				if (
					notificationSoundEnabled
				) {
					setAsRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				// Alarm sound
				if (
					alarmSoundEnabled
				) {
					setAsRingtone(itemId, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// Share
				if (
					shareEnabled
				) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemId);
						if (audioItem != null) {
							String text = getNowPlayingText(audioItem);
							// The fallback to the theme name applies only when the formatted
							// listening_to text itself is empty.
							if (text.length() == 0) {
								text = getString(
										R.string.listening_to, 
										ThemeHelper.getThemeName(this, themeId)
								);
							}
						    intent = new Intent(android.content.Intent.ACTION_SEND);
						    intent.setType("text/plain");
						    intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(
								this, 
								R.string.error_could_not_get_selected_item, 
								Toast.LENGTH_LONG
							).show();
						}
					} else {
			      		Toast.makeText(
				    			this, 
				    			R.string.error_no_playlist, 
				    			Toast.LENGTH_LONG
				    		).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				// Track Info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null) {
						// pendingItem must be set before showDialog, because onPrepareDialog reads
						// it to start the metadata task.
						pendingItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case 11:
				// Download, Autoplay
				if (playlist != null) {
					String url;
					AudioItem audioItem = playlist.getItem(itemId);
					if (
						audioItem != null &&
						audioItem.isDownloadable() &&
						!audioItem.getTrackType().isLiveStream()
					) {
						url = audioItem.getUri();
						if (cacheService != null){
							cacheService.download(
								url,
								false,
								true
							);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", 
									null, 
									getApplicationContext(), 
									AudioCacheService.class
							);
							intent.putExtra(
									"com.mivorio.dev254572.app515672.extra.FROM_URI",
									url
							);
							intent.putExtra(
									"com.mivorio.dev254572.app515672.extra.AUTOPLAY",
									true
							);
							startService(intent);
						}
			    		Analytics.trackEvent("Radio", "Play", "Radio132080");
					}
				}
				break;
			case 12: {
				// Download
				String url;
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if (
						audioItem != null && 
						audioItem.isDownloadable() &&
						!audioItem.getTrackType().isLiveStream()
					) {
						url = audioItem.getUri();
						if (cacheService != null){
							cacheService.download(
								url, 
								false, 
								false
							);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", 
									null, 
									getApplicationContext(), 
									AudioCacheService.class
							);
							intent.putExtra(
									"com.mivorio.dev254572.app515672.extra.FROM_URI",
									url
							);
							intent.putExtra(
									"com.mivorio.dev254572.app515672.extra.AUTOPLAY",
									false
							);
							startService(intent);
						}
					}
				}
				} break;
			case 13: {
				// Remove
				String url;
				// Unlike case 19, nothing happens here without a bound cache service.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null) {
						url = audioItem.getUri();
						cacheService.delete(url);
					}
				}
				} break;
			case 14:
				// Download and Play
				playTrack(itemId);
	    		Analytics.trackEvent("Radio", "Play", "Radio132080");
				break;
			case 15:
				// Play
				playTrack(itemId);
	    		Analytics.trackEvent("Radio", "Play", "Radio132080");
				break;
			case 16:
				// Pause
				if (audioService != null && playlist != null) {
					boolean currentItem = 
						playlist.matches(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(itemId);
					if (currentItem) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
				    	Intent intent = new Intent(
				    			audioService.getPauseAction(),
				    			null, 
				    			this, 
				    			audioService.getClass()
				    	);
	
				    	startService(intent);
					}
				}	
				break;
			case 17:
				// Stop
				if (audioService != null && playlist != null) {
					boolean currentItem = 
						playlist.matches(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(itemId);
					if (currentItem) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
				    	Intent intent = new Intent(
				    			audioService.getStopAction(),
				    			null, 
				    			this, 
				    			audioService.getClass()
				    	);
	
				    	startService(intent);
					}
				}	
				break;
			case 18:
				// Reset
				if (audioService != null && playlist != null) {
					boolean refresh = false;
					
					boolean currentItem = 
						playlist.matches(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(itemId);
					
					if (currentItem) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
				        audioService.resetPlayer();
						if (cacheService != null) {
							cacheService.setOrder(
								playlist.getItemUri(itemId), 
								0
							);
						}
						refresh = true;
					} else if (cacheService != null) {
						cacheService.setOrder(
							playlist.getItemUri(itemId), 
							0
						);
						refresh = true;
					}
					if (refresh) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}	
				break;
			case 19:
				// Delete
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null) {
						String url = audioItem.getUri();
						if (cacheService != null) {
							cacheService.delete(url);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev254572.app515672.AudioCache.action.DELETE", 
									null, 
									getApplicationContext(), 
									AudioCacheService.class
							);
							intent.putExtra(
									"com.mivorio.dev254572.app515672.extra.FROM_URI",
									url
							);
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Inflates the radio controls into the stub, wires play, pause and stop, applies the theme,
	 * then restores track-info and menu state from the bundle. If the manager is idle, an
	 * expandable playlist is loaded through it, and any other playlist is built at once from the
	 * resource arrays and shown. If the manager is already busy, its result arrives by broadcast
	 * once onStart registers the receiver.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.audio_list);
        	
    	ViewStub stub = (ViewStub) findViewById(
			R.id.music_controls
		);
    	if (stub != null) {
    		stub.setLayoutResource(
				R.layout.radio_controls
			);
        	stub.setInflatedId(-1);
        	View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleBox = 
					(TextView) view.findViewById(R.id.track_title);
				if (titleBox != null) {
					// parseColor errors are swallowed, leaving the default text colour.
					try {
			        	titleBox.setTextColor(
	                		ColorParser.parseColor("#bebebe")
			        	);
					} catch (IllegalArgumentException ex) {
						// Ignore
					}
				}
			}
    	}
    	
		if (playButton == null) {
			playButton =
				(ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton =
				(ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton =
				(ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		Analytics.init(this);
				
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}
		
      	ActionBar actionBar = getSupportActionBar();
    	if (actionBar != null) {
    		ThemeHelper.setupActionBar(actionBar, false, upNavigation.shouldUseHomeAsUp(this, "gallery"));
    		ThemeHelper.applyTheme(this, actionBar, themeId);    	
    	}
		
		ListView listView = getListView();
		
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio132080_background_image);
		}
		
		View background = (View) findViewById(R.id.background_frosting);
		if (background != null) {
			background.setBackgroundColor(0x7F333333);
		}
		
		if (savedInstanceState != null) {

			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			// The keys read here must stay identical to those written in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

			// Track info:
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
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		needsSync = false;

		// When a load is already running, playlistExpandable comes from the bundle, and it is
		// recomputed only on a fresh start.
		if (!Radio132080_PlaylistManager.isLoading(this)) {
			
			playlistExpandable = Playlist.isExpandable(
				this, 
				R.array.Radio132080_track_types, 
				R.array.Radio132080_track_files
			);
			
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(
					!showingTrackInfo  && pendingItem == null ?
						86400000L : // 24 hours in msecs
						0 // Force reload if track info being displayed
				);
			} else {

				playlist = new PlaylistExpander(this)
					.setPath("Radio132080/radio_playlist_515672_254572_132080")
					.setTracks(
						this, 
						R.array.Radio132080_track_files, 
						R.array.Radio132080_track_titles, 
						R.array.Radio132080_track_descriptions, 
						R.array.Radio132080_track_types
					)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
	
				refreshList(listView);
			}
		} else {
			
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Radio132080_track_types, 
					R.array.Radio132080_track_files
				);
				needRefreshAction = playlistExpandable;
			}
			
			if (Radio132080_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
    	// Volume keys then adjust the music stream while this screen is in front.
    	setVolumeControlStream(
			AudioManager.STREAM_MUSIC
		);
    	
		AdManager.showBannerAd(
    		this, 
    		(LinearLayout)findViewById(R.id.contentLayout)
		);
		
		ThemeApplier.apply(this);

		// Rotation
    	WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
       	Display display = manager.getDefaultDisplay();
       	if (display != null) {
       		rotation = display.getRotation();
       	}
	}
	
	/**
	 * Items are added with the list position as id, which onContextItemSelected offsets again; the
	 * track-info entry appears only when the item exists, and the ringtone entry only when
	 * isPhoneIdle is true. menuInfo is cast, so the menu must come from the registered list view.
	 */
	@Override
	public void onCreateContextMenu(
		ContextMenu menu,
		View view,
		ContextMenu.ContextMenuInfo menuInfo
	) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info =
			(AdapterView.AdapterContextMenuInfo) menuInfo;
		
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
	        
			AudioItem item = playlist.getItem(index);
	
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(
					6, // group
					info.position, // item id 
					0, // order 
					R.string.audio_context_menu_track_info
				);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
		    
			if (
				ringtoneEnabled && 
				isPhoneIdle()
			) {
		    	menu.add(
					1, // group 
					info.position, // item id
					0, // order
					R.string.audio_context_menu_ringtone
				);
			}
		    
		    if (
		    	notificationSoundEnabled
		    ) {
            	menu.add(
            		2, // group
            		info.position, // item id
            		0, // order
            		R.string.audio_context_menu_notification_sound
            	);
		    }
		    
		    if (
		    	alarmSoundEnabled
		    ) {
            	menu.add(
            		3, // group
            		info.position, // item id
            		0, // order
            		R.string.audio_context_menu_alarm_sound
            	);
		    }
		    
		    if (
		    	shareEnabled
		    ) {
            	menu.add(
            		4, // group
            		info.position, // item id
            		0, // order
            		R.string.audio_context_menu_share
            	);
		    }
		}
	}

	/**
	 * Each dialog is built once per id by the Activity's managed-dialog mechanism and refilled in
	 * onPrepareDialog each time it is shown. The inflated track info view is kept in a field so
	 * onPrepareDialog and onSaveInstanceState can reach its children.
	 */
	@SuppressWarnings("incomplete-switch")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
        switch (id) {
            case DIALOG_ABOUT:
        		result = AboutDialogs.createAboutDialog(this);
                break;

			case DIALOG_GETTING_TRACK_INFO: {
    			ProgressDialog dialog = new ProgressDialog(this);
    			result = dialog;
    			dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(
                	new Radio132080ProgressCancelListener(this)
                );
	            break;
			}
				
			case DIALOG_TRACK_INFO:
				trackInfoView =
	            	LayoutInflater.from(this)
	                .inflate(
		        		R.layout.audio_track_info, 
		        		null
	        		);
				
				result =
	                new AlertDialog.Builder(this)
		                .setTitle(R.string.track_info_dialog_title)
		                .setView(trackInfoView)
		                .setPositiveButton(
		                	android.R.string.ok,
		                	new Radio132080TrackInfoOkListener(this)
		                )
		                .setOnCancelListener(
		                	new Radio132080TrackInfoCancelListener(this)
		                )
		                .create();
				break;
				
        	default:
        		result = super.onCreateDialog(id);
        }
        return result;
	}
	
	/**
	 * The refresh item is captured so a spinner requested earlier can be shown now; when refresh
	 * is not needed the item is removed and refreshItem cleared, so later spinner requests only
	 * set startProgressWhenReady.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
    	MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(
			R.menu.radio_list_options_menu, 
			menu
		);
    	
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
				if (actionProvider != null) {
				    actionProvider.setShareHistoryFileName("share_history.xml");
				    actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ThemeHelper.inflateCommonMenu(inflater, menu);

		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any metadata task, drops the service reference and detaches the background
	 * drawables.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService service = audioService;
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Negative indices are ignored.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Radio", "Play", "Radio132080");
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Shuffle and unknown items leave result false and are offered to ThemeHelper and then to
	 * super; the method returns true whenever a case here or ThemeHelper handled the item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean result;
		switch (id) {
		case R.id.stop:
			if (audioService != null) {
		    	Intent intent = 
					new Intent(
						audioService.getStopAction(),
						null, 
						this,
						audioService.getClass()
					);
	    		startService(intent);		
			}
    		result = true;
    		break;
    	case R.id.refresh:
    		// The list position is saved before expanding, so refreshList can restore it when the
    		// new playlist arrives.
    		savePreferences();
    		expandPlaylist();
    		result = true;
    		Analytics.trackEvent("Radio", "Refresh", "Radio132080");
    		Analytics.logEvent("Radio", "Refresh", null);
    		break;
    	case R.id.share:
    		startActivity(createShareIntent());
    		result = true;
    		break;
    	case R.id.shuffle_mode_on:
    		setPlaylistMode(PlaylistMode.SHUFFLE, null);
    		result = false;
    		break;
    	case R.id.shuffle_mode_off:
    		setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
    		result = false;
    		break;
		case R.id.repeat_mode_off:
			if (
				playlist != null
			) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			} else {
				result = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (
				playlist != null
			) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			} else {
				result = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (
				playlist != null
			) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			} else {
				result = false;
			}
			break;
		case R.id.goto_current_track: {
			if (playlist != null) {
				AudioService service = audioService;
			}
    		Toast.makeText(
				this, 
				R.string.no_current_track, 
				Toast.LENGTH_LONG
			).show();
			result = true; }
			break;
		default:
			result = false;
    	}

    	if (!result && !ThemeHelper.handleMenuItem(this, item)) {
			result = super.onOptionsItemSelected(item);
    	} else {
    		result = true;
    	}
    	return result;
	}

	boolean paused;

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// Saves list position and player state on every pause, so refreshList can restore them
		// later.
		savePreferences();
		retainingInstance = false;
	}

	/**
	 * For track info, each section (artist, album, year, stream status, description) has a
	 * heading, line and text that are shown together or hidden together. For the progress dialog,
	 * a metadata task is started for pendingItem: a network fetch for live streams, an asset
	 * extractor for assets, or a file reader for other items.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO) {
        	
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText =
					(TextView) trackInfoView.findViewById(R.id.title_text);
				
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(
								getString(
									R.string.track_has_no_title
								)
						);
					}
				}

				View artistHeading = 
					trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = 
					trackInfoView.findViewById(R.id.artist_line);
				TextView artistText =
					(TextView) trackInfoView.findViewById(R.id.artist_text);
				
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
				
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				
				View albumHeading = 
					trackInfoView.findViewById(R.id.album_heading);
				View albumLine = 
					trackInfoView.findViewById(R.id.album_line);
				TextView albumText =
					(TextView) trackInfoView.findViewById(R.id.album_text);
				
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
				
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				
				View yearHeading = 
					trackInfoView.findViewById(R.id.year_heading);
				View yearLine = 
					trackInfoView.findViewById(R.id.year_line);
				TextView yearText =
					(TextView) trackInfoView.findViewById(R.id.year_text);
				
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeading = 
					trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = 
					trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText =
					(TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {

					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeading = 
					trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = 
					trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText =
					(TextView) trackInfoView.findViewById(R.id.description_text);
				
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
				
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
		    			
						ScrollView scrollView = 
							(ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posting lets the scroll run after the description has been laid out.
							scrollView.post(
									new Radio132080ScrollToBottomRunnable(
										this, 
										scrollView
									)
							);
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = pendingItem;
			if (item != null) {
	        	
				if (item.getTrackType().isLiveStream()) {
					// When the URI equals lastBadHtml, empty metadata is shown at once without a
					// fetch.
					if (isDifferentFromLastBad(item.getUri())) { // url
						pendingItem = item;
						MetadataListenerA listener = 
							new MetadataListenerA(this, item);
						MetadataFetchTask task =
							new MetadataFetchTask(listener);
						pendingTask = task;
						task.execute(new String[] {item.getUri()});
					} else {
						loadTrackMetadata(item, TrackMetadata.empty());
					}
				} else {
					pendingItem = item;
					MetadataListenerB listener = 
						new MetadataListenerB(this, item);
					
					if (item.isAsset()) {
						MetadataExtractTask task = 
							new MetadataExtractTask(listener);
						pendingTask = task;
                        try {
                            String filename = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Assets are opened under the playlist folder when it is non-empty,
                            // for example folder "music" and URI "a.mp3" give "music/a.mp3".
                            if (folder != null && !"".equals(folder)) {
                                filename = folder+"/"+filename;
                            }
                            task.execute(new AssetFileDescriptor[] {getAssets().openFd(filename)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                			pendingItem = null;
                			if (handler != null) {
                				handler.post(
                					new Radio132080ExtractErrorRunnable(this, item)
                				);
                			}
                        }
					} else {
						FileMetadataTask task = 
							new FileMetadataTask(listener);
						pendingTask = task;
						task.execute(new String[] {item.getUri()});
					}
				}
			} else {
				// A null item can reach here, for example when the dialog is shown again with
				// nothing pending.
				if (handler != null) {
					handler.post(
						new NullItemRunnable(this)
					);
				}
				Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");				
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

		// EXPANDED leads to a fresh expansion; SAVED reloads the saved file with a 24 hour max
		// age.
		if (playlistExpandable) {
			
			PlaylistStatus status = Radio132080_PlaylistManager.readStatus(this);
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
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so later resumes keep the current scroll position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
	    retainingInstance = true;
	    return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		// pendingItem is saved only when set, and the scroll offset only while the track info
		// dialog is showing.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		
		outState.putString("LastBad7Html", lastBadHtml);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		// Track info:
		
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

	/**
	 * Binds the audio service with a START intent unless already bound or a bind is pending, then
	 * registers receivers for player, ringtone and playlist-manager broadcasts, each only when not
	 * already present. Finally the screen is refreshed from the service's current state.
	 */
	@Override
    protected void onStart() {
		super.onStart();
		
		AdManager.onActivityStarted(this);
		
		ThemeHelper.applyActionBarTheme(
			getSupportActionBar(),
			themeId
		);
		playbackSource = PodcastPreferences.getPlayerType(this);
		
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = 
		    	new Intent(
		    		"com.mivorio.dev254572.app515672.audio.action.START", 
		    		null, 
		    		this, 
		    		AudioService.class
		    	);

			intent.putExtra(
				"com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 
				3
			);

        	bindService(
    			intent, 
    			audioConnection, 
    			BIND_AUTO_CREATE
            );
        }
	
		if (audioServiceReceiver == null) {

			IntentFilter filter = 
				new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = 
				new IntentFilter("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.Radio132080.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio132080.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio132080.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio132080.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio132080.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, playlistManagerReceiver, filter);
			}
		}
		
		updateNowPlaying();

		Analytics.startSession(this, "Radio");
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// The playlist is saved unless the manager already reports a save in progress.
		if (playlistExpandable) {
			boolean saved = Radio132080_PlaylistManager.isSaving(this);
			if (!saved) {
				savePlaylist();
			}
		}
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Unbinding and clearing the receivers here lets the next onStart bind and register again
		// from scratch.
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
        
        // Dropping these views makes the next updateNowPlaying rewrite the title.
        titleView = null;
       	seekBar = null;
        
        hideRefreshProgress(); 
		
		AdManager.onActivityStopped(this);
		Analytics.endSession(this);	
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = 
			audioService;
	}
	
	/**
	 * Uses matches rather than identity, so a reloaded copy of the same playlist still counts.
	 */
	final boolean isPlayingThisPlaylist() {
		return 
			audioService != null &&
			playlist != null &&
			playlist.matches(audioService.getPlaylist());
	}

	private void stopTimeBlink() {
		if (progressIndicator != null && timeView != null) {
			progressIndicator.stopBlinking();
			timeView.setVisibility(View.VISIBLE);
		}
	}

	private boolean isPhoneIdle() {
		TelephonyManager tm =
			(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// True when no TelephonyManager is available or the device reports a phone type other than
		// none.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Text comes first from the service's now-playing text, unless it equals the no_track string,
	 * with the URI appended for link items; otherwise from the playlist's current item; and if
	 * still empty, from the theme name.
	 */
	private Intent createShareIntent() {
		String now_playing = "";
		if (
			audioService != null &&
			audioService.hasCurrentTrack()
		) {
			String trackTitle = audioService.getNowPlayingText();
			if (
				trackTitle != null && 
				trackTitle.length() > 0 && 
				!trackTitle.equals(getString(R.string.no_track)))
			{
				now_playing = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isLink()) {
				if (now_playing.length() > 0) {
					now_playing += " ";
				}
				now_playing += item.getUri();
			}
				
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			now_playing = getNowPlayingText(playlist.getCurrentItem());
		}
		if (now_playing.length() == 0) {
			now_playing = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
		}
		
	    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	    intent.setType("text/plain");
	    intent.putExtra(Intent.EXTRA_TEXT, now_playing);
	    return intent;
	}

	/**
	 * Stores the first visible row and its top pixel offset, which refreshList reads back, plus
	 * the playlist's player state and current index.
	 */
	private void savePreferences() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}
	
	final void savePlaylist() {
       	Intent intent = new Intent(
				"com.mivorio.dev254572.app515672.Radio132080.PlaylistManager.action.SAVE", 
				null, 
				this, 
				Radio132080_PlaylistManager.class
		);
    	intent.putExtra(
    			"com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", 
    			"Radio132080_playlist.json"
    	);
    	// The playlist is published through the static setter before the SAVE request starts, so
    	// the manager has it when the request runs; it may be null.
    	Radio132080_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void startTimeBlink() {
		if (progressIndicator != null) {
			progressIndicator.startBlinking();
		}
	}

	private void showRefreshProgress() {
		if (refreshItem != null) {
			// Without a captured menu item the request is remembered and applied in
			// onCreateOptionsMenu.
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	private void resetPosition() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null); 
		}
		startProgressWhenReady = false;
	}

	/**
	 * Only acts while the service plays this playlist. The title is written only when titleView is
	 * null, that is right after playTrack or onStop cleared it. A position of -1 shows "0:00", and
	 * a playing service schedules positionUpdater one second later.
	 */
	final void updateNowPlaying() {
		AudioService service = audioService;
		if (service != null && isPlayingThisPlaylist()) {
			
			if (service.hasCurrentTrack()) {
				if (titleView == null) {
					setTrackTitle(service.getNowPlayingText());
				}
				int pos = service.getPosition();
				if (pos != -1) {
					setTimeText(
							TimeFormat.formatDuration(pos)
					);
				} else {
					setTimeText("0:00");
				}
				if (service.isPlaying() && timeView != null) {
					timeView.postDelayed(positionUpdater, 1000l);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(
				service.isPlaying()
			);
		}
	}
	
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		
		Radio132080 radio;
		
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Each broadcast is ignored unless the service is playing this playlist. State changes update
	 * buttons, blinking and the title, then redraw the list; a state name missing or not matching
	 * a PlayerState constant is dropped.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		
		final Radio132080 radio;
		
		public AudioServiceReceiver(Radio132080 radio) {
			super();
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (radio.isPlayingThisPlaylist()) {

				if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = 
						intent.getStringExtra(
							"com.mivorio.dev254572.app515672.extra.STATE"
						);
					int sourceCode =
						intent.getIntExtra(
							"com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 
							0
						);
					if (stateName == null) {
						return;
					}
					PlayerState playerState;
					try {
						playerState = PlayerState.valueOf(stateName);
					} catch (IllegalArgumentException ex) {
						return;
					}
					switch (playerState) {
    				case Preparing:
	    				if (radio.audioService != null) {
	    					radio.setTrackTitle(radio.audioService.getNowPlayingText());
	    				}
    					radio.updatePlayPauseButtons(true);
    					radio.stopTimeBlink();
						if (radio.seekBar != null){
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
    					break;
					case Stopped:
						radio.resetPosition();
    					radio.updatePlayPauseButtons(false);
    					radio.stopTimeBlink();
    					// A stopped player clears the title, but leaves it when it already shows
    					// no_track.
    					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
        					radio.setTrackTitle("");
    					}
    					break;
					case Playing:
						radio.updateNowPlaying();
    					radio.updatePlayPauseButtons(true);
    					radio.stopTimeBlink();
    					break;
                    case Paused:
    					radio.updatePlayPauseButtons(false);
    					radio.startTimeBlink();
    					break;
                    default:
                    	break;
                    }
					
					BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

				} else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
					
					if (radio.seekBar != null) {
						int position = 
							intent.getIntExtra(
								"com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 
								0
							);
						radio.seekBar.setProgress(position);
						radio.setTimeText(
								TimeFormat.formatDuration(position)
						);
					} else {
						int position = 
							intent.getIntExtra(
								"com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 
								0
							);
						radio.setTimeText(
								TimeFormat.formatDuration(position)
						);
					}
				} else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String extra =
						intent.getStringExtra(
							"com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT"
						);
					// An empty or missing text shows no_track. A non-empty text is replaced by ""
					// when the player is stopped and the title is not no_track, and is shown as
					// given otherwise.
					String text = 
						extra != null && extra.length() != 0 ?
								radio.audioService != null &&
								radio.audioService.getState() == PlayerState.Stopped &&
								radio.statusText != null &&
								!radio.statusText.equals(radio.getString(R.string.no_track)) ? 
									"" :
									extra :
								radio.getString(R.string.no_track);
					radio.setTrackTitle(text);
						
				} else if (
					!"com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action) &&
					"com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)
				) {
					String message = 
						intent.getStringExtra(
							"com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE"
						);
					if (message != null) {
						radio.setTrackTitle(message);
					}
				}
			}
		}
	}

	/**
	 * Installs playlists announced by the manager. For both LOADED and EXPANDED, updateService and
	 * the playlist mode are read before radio.playlist is replaced, so both are judged against the
	 * old playlist and the mode carries over. Repeat mode comes from the stored REPEAT_MODE value.
	 * The playlist is then synced with the service and the list redrawn. Only the LOADED path
	 * saves the playlist again and refreshes the now-playing display, and only EXPANDED hides the
	 * spinner, even when no playlist arrives.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		
		final Radio132080 radio;
		
		public PlaylistManagerReceiver(Radio132080 radio) {
			super();
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();

			if (
				"com.mivorio.dev254572.app515672.Radio132080.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)
			) {
				boolean updateService =
					radio.audioService != null &&
					(
						radio.audioService.getPlaylist() == null ||
						radio.audioService.getPlaylist().matches(radio.playlist)
					);
				
				RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				PlaylistMode playlistMode = radio.getPlaylistMode();

				Playlist playlist = 
					Radio132080_PlaylistManager.getCurrentPlaylist();
				
				if (playlist != null) {
					radio.playlist = playlist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					radio.syncServicePlaylist(radio.playlist);
					
					radio.refreshList(radio.getListView());
					radio.savePlaylist();
					
					if (updateService) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.updatePlaylist();
					}
					
					radio.updateNowPlaying();
					// Restarts the time blink when the service is paused on this playlist.
					if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
						radio.startTimeBlink();
					}
				}
			} else if ("com.mivorio.dev254572.app515672.Radio132080.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				radio.expandPlaylist();
			} else if ("com.mivorio.dev254572.app515672.Radio132080.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				
				boolean updateService =
					radio.audioService != null &&
					(
						radio.audioService.getPlaylist() == null ||
						radio.audioService.getPlaylist().matches(radio.playlist)
					);
								
				RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				PlaylistMode playlistMode = radio.getPlaylistMode();

				Playlist playlist = 
					Radio132080_PlaylistManager.getCurrentPlaylist();
				
				if (playlist != null) {
					radio.playlist = playlist;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlaylistMode(playlistMode);
					radio.syncServicePlaylist(radio.playlist);
					
					radio.refreshList(radio.getListView());
					
					if (updateService) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.updatePlaylist();
					}
				}
				radio.hideRefreshProgress();
				
			} else if ("com.mivorio.dev254572.app515672.Radio132080.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				
			} else if ("com.mivorio.dev254572.app515672.Radio132080.PlaylistManager.broadcast.ERROR".equals(action)) {

				String statusCode = 
					intent.getStringExtra(
						"com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS"
					);
				// A status that is not a PlaylistStatus constant is ignored; only ERROR_EXPANDING
				// hides the spinner.
				if (statusCode != null) {
					PlaylistStatus status;
					try {
						status = PlaylistStatus.valueOf(statusCode);
					} catch (IllegalArgumentException ex) {
						return;
					}
					
					switch (status) {
					case ERROR_EXPANDING:
						radio.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			} 
		}
	}

	public static class SetRingtoneReceiver extends BroadcastReceiver {

		final Radio132080 radio;
		
		public SetRingtoneReceiver(Radio132080 radio) {
			super();
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
}
