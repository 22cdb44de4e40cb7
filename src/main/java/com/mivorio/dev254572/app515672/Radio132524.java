/*
 * An Android list screen for one radio station's playlist, with play, pause, stop, previous and
 * next controls, a per-row context menu and a track-info dialog. The playlist comes from one of
 * two places: onCreate builds it straight from resource arrays, or it asks
 * Radio132524_PlaylistManager to load or expand it, and the answer returns as a broadcast to the
 * receivers that onStart registers. Playback runs in AudioService, which onStart binds. playTrack
 * and onClick hand the service this playlist and send it play, pause or stop intents.
 * updateNowPlaying and updatePlayPause then mirror the service state in the title, the time text
 * and the buttons. Track info is fetched in two steps: showDialog(3) starts a background metadata
 * task, and its result fills the trackInfo fields that dialog 2 shows. onStop unbinds the service
 * and unregisters the receivers, and the next onStart binds and registers them again.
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
import android.content.res.Resources;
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
import android.widget.ListAdapter;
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

public class Radio132524 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * The screen's own playlist. It stays null until onCreate builds it or the playlist manager
	 * delivers one, so nearly every method checks it first.
	 */
	Playlist playlist;
	/**
	 * Overwritten in every onStart from PodcastPreferences, so this initial value only holds
	 * before the first start.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Null until the service connection hands over the bound service, and cleared in onDestroy.
	 * Binding is asynchronous, so each use checks it for null.
	 */
	AudioService audioService;
	/**
	 * When true, the next updateList that finds both a playlist and a bound service may restart
	 * playback at track 0, and then clears the flag. onCreate resets it to false.
	 */
	boolean pendingSync;
	private Radio132524AudioServiceReceiver audioReceiver;
	private Radio132524SetRingtoneReceiver ringtoneReceiver;
	private Radio132524PlaylistManagerReceiver playlistReceiver;
	/**
	 * serviceBound is true only while a binding is live. bindRequested is set as soon as
	 * bindService is called, so onStart does not bind a second time while a bind is still pending.
	 * onStop clears both flags.
	 */
	boolean audioBound;
	boolean serviceBound = false;
	private boolean bindRequested = false;
	boolean cacheServiceBound = false;
	AudioCacheService cacheService;
	/**
	 * These flags decide which context-menu entries onCreateContextMenu adds, and whether
	 * onContextItemSelected acts on them.
	 */
	private boolean allowRingtone = false;
	private boolean allowNotification = false;
	private boolean allowAlarm = false;
	private boolean allowShare = true;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private Radio132524ExpandPlaylistTask expandTask;
	/**
	 * True when the track resources describe a playlist that needs expanding. It decides whether
	 * onCreate loads through the playlist manager, whether onStop saves the playlist and whether
	 * onRestart reloads it. It is also kept across recreation.
	 */
	private boolean playlistExpandable;
	/**
	 * While false, onCreateOptionsMenu removes the share action from the menu.
	 */
	private boolean showShareAction = false;
	/**
	 * The refresh menu item, which exists only after onCreateOptionsMenu has kept it. While it is
	 * null, spinner requests are remembered in startProgressWhenReady instead.
	 */
	private MenuItem refreshItem;
	/**
	 * Records a spinner request that arrived before the menu existed. onCreateOptionsMenu applies
	 * it, and it is saved across recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Keeps the refresh item in the options menu. It is set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	TextView timeView;
	SeekBar seekBar;
	/**
	 * -1 means no theme has been resolved yet. onCreate then asks ThemeHelper for the theme id.
	 */
	int theme = -1;
	private static UpNavigation upNavigation = new UpNavigation();
	private static boolean enabled = true;

	/**
	 * Builds the share text for one item. A non-empty title gets a parenthesised tail of whichever
	 * of artist, album and year are present: title "Song", artist "A", no album, year "1999" gives
	 * "Song (A, 1999)". Without a title the URI stands alone, or an empty string if there is no
	 * URI, and the metadata is ignored. Link items also get their URI after a space. The result is
	 * always wrapped in the listening_to string, so even a null item produces text.
	 */
	private String getListeningText(AudioItem item) {
      	String listeningString = null;
		if (item != null) {
			listeningString = item.getTitle();
			if (listeningString == null || listeningString.length() <= 0) {
				final String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					listeningString = item.getUri();
				} else {
					listeningString = "";
				}
			} else {
          		final String artist = item.getArtist();
          		final String album = item.getAlbum();
          		final String year = item.getYear();
          		
          		final boolean haveArtist = artist != null && artist.length() > 0;
          		final boolean haveAlbum = album != null && album.length() > 0;
          		final boolean haveYear = year != null && year.length() > 0;
          		
          		// Each part is separated by ", " only when an earlier part was written, so there
          		// is never a leading comma.
          		if (haveArtist || haveAlbum || haveYear) {
          			listeningString += " (";
          			if (haveArtist) {
          				listeningString += artist;
          				if (haveAlbum) {
          					listeningString += ", " + album;
          				}
          				if (haveYear) {
          					listeningString += ", " + year;
          				}
          			} else if (haveAlbum) {
          				listeningString += album;
          				if (haveYear) {
          					listeningString += ", " + year;
          				}
          			} else if (haveYear) {
          				listeningString += year;
          			}
          			listeningString += ")";
          		}
          		
          		// Link items also carry their URI in the shared text, so the recipient can open
          		// it.
          		if (item.isLink()) {
          			if (listeningString.length() > 0) {
          				listeningString += " ";
          			}
          			listeningString += item.getUri();
          		}
      		}
		} else {
			listeningString = "";
		}
		return getString(R.string.listening_to, listeningString);
	}
	
   	/**
   	 * Checks its conditions in order: external storage must be mounted, the playlist and the item
   	 * at the position must exist, the track must not be a live stream, and the ringtone type also
   	 * needs a telephony radio. Each failure shows its own toast. If all pass, SetRingtoneService
   	 * does the work, and its RINGTONE_SET or ERROR broadcast comes back to ringtoneReceiver.
   	 */
   	private void setRingtone(final int position, final int ringtoneType) {
   		final String state = Environment.getExternalStorageState();
   		if (Environment.MEDIA_MOUNTED.equals(state)) {
   			if (playlist != null) {
   				AudioItem item = null;
   				if (playlist.isValidIndex(position)) {
   					item = playlist.getItem(position);
   				}
   				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
  						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
  						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
  					} else {
   						// The service gets the item together with the playlist folder, so it can
   						// find the track's file.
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
   		} else {
   			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(ringtoneType)), Toast.LENGTH_LONG).show();
   		}
   	}
    	
	/**
	 * Asks the playlist manager service to read the saved JSON playlist, passing the maximum age
	 * it should accept. The outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast to playlistReceiver, not as a return value.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		final Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio132524.PlaylistManager.action.LOAD", null, this, Radio132524_PlaylistManager.class);
       	intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio132524_playlist.json");
       	intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
       	startService(intent);
   	}
    	
   	/**
   	 * Puts the current playlist into the list. The first call creates the adapter, and later calls
   	 * swap the playlist inside the existing adapter, so the list is not rebuilt. It then restores
   	 * the scroll position that savePlaybackState stored.
   	 */
   	void updateList(final ListView list) {
   		if (list != null) {
   			if (getListAdapter() == null) {
   				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio132524));
   			} else {
   				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
   				if (adapter != null) {
   					adapter.setPlaylist(playlist);
   				}
   			}
           		
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// Both values default to 0, so with no saved state the list starts at the top.
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
   			// Resolves a pending sync only once both the playlist and the service are present. If
   			// the service is still preparing, or is paused on a different playlist, playback
   			// restarts at track 0 of this playlist. In every case the flag is cleared, so this
   			// runs once.
   			if (pendingSync && playlist != null && audioService != null) {
   				boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
   				if (audioService.isPreparing() || (audioService.isPaused() && !isSamePlaylist)) {
   					playTrack(0);
   				}
   				pendingSync = false;
   			}
       	}
   	}
    
   	/**
   	 * The item whose track info is being fetched. It is set before dialog 3 opens, cleared when a
   	 * fetch finishes or fails, and saved across recreation under "GettingTrackInfo".
   	 */
   	AudioItem pendingItem;
   	/**
   	 * The last live-stream URI whose metadata was considered, compared by isNewHtml. Being
   	 * volatile, a write from another thread becomes visible here.
   	 */
   	volatile String lastHtml;
   	TrackInfoTask trackInfoTask;
   	/**
   	 * The texts shown by track-info dialog 2. onPrepareDialog hides any section whose text is null
   	 * or empty, and onSaveInstanceState keeps them all.
   	 */
   	String trackInfoTitle;
   	String trackInfoArtist;
   	String trackInfoAlbum;
   	String trackInfoYear;
   	String trackInfoShoutcast;
   	String trackInfoDescription;
   	/**
   	 * Vertical scroll offset of the track-info dialog. It is captured in onSaveInstanceState and
   	 * applied again after layout by the posted scroll runnable.
   	 */
   	int trackInfoScrollY;
   	private View trackInfoView;
   	
   	/**
   	 * Finishing step of a metadata fetch. It drops the task and the pending item, then posts
   	 * ItemMetadataRunnable to the UI thread's handler, so the dialog is never touched from the
   	 * worker.
   	 */
   	void postTrackInfo(AudioItem item, TrackMetadata metadata) {
   		trackInfoTask = null;
   		pendingItem = null;
   		if (handler != null) {
   			handler.post(new ItemMetadataRunnable(this, item, metadata));
   		}
   	}

   	/**
   	 * Fills the track-info fields from stream metadata. With a song title, the title becomes the
   	 * station title, two line breaks and then the song: "Station" and "Tune" give "Station", a
   	 * blank line and "Tune". The shoutcast section lists status, listeners, peak, maximum and
   	 * bitrate. Artist, album and year are always emptied, so the dialog hides those sections.
   	 */
   	void applyTrackMetadata(AudioItem item, TrackMetadata metadata) {
   		// TrackMetadata.empty() is matched by reference, which is how postTrackInfo callers signal
   		// that there is no stream data.
   		if (metadata != null && metadata != TrackMetadata.empty()) {
   			final String separator = System.getProperty("line.separator");
   			if (metadata.getSongTitle().length() > 0) {
   				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
   			} else {
   				trackInfoTitle = item.getTitle();
   			}
   			trackInfoShoutcast = new StringBuilder()
   					.append(metadata.getStatus() != 0
   							? getString(R.string.metadata_status_online)
   							: getString(R.string.metadata_status_offline))
   					.append(separator)
   					.append(getString(R.string.metadata_current_listeners,
   							metadata.getCurrentListeners(), metadata.getUniqueListeners()))
   					.append(separator)
   					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
   					.append(separator)
   					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
   					.append(separator)
   					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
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
   	 * Applies the mode to both playlist copies, the screen's own and the one the service holds, so
   	 * they do not disagree. It then stores the mode under PLAYLIST_MODE with a synchronous commit.
   	 * The options menu passes null for the message, so its changes are silent.
   	 */
   	private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
   		PlaylistMode mode = playlistMode;
   		
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
   		
		Playlist service_playlist = null;
		if (audioService != null) {
			service_playlist = audioService.getPlaylist();
		}
		if (service_playlist != null) {
			service_playlist.setPlaylistMode(mode);
		}
		
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", mode.name());
				edit.commit();
			}
		}
		
        if (toastMessage != null && toastMessage.length() > 0) {
           	showToast(toastMessage);
		}
   	}

   	/**
   	 * Same pattern as setPlaylistMode. The repeat mode goes to the service, to the local playlist
   	 * and to the REPEAT_MODE preference, which the repeat box in onClick reads back to decide the
   	 * next mode in the cycle.
   	 */
   	private void setRepeatMode(RepeatMode mode, String toastMessage) {
       	if (audioService != null) {
       		audioService.setRepeatMode(mode);
       	}
			
       	if (playlist != null) {
       		playlist.setRepeatMode(mode);
       	}
			
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}
			
       	if (toastMessage != null && toastMessage.length() > 0) {
           	showToast(toastMessage);
           }
   	}
   	
   	/**
   	 * Shows pause only when the flag says playing and the service is playing this screen's
   	 * playlist. Otherwise play is shown, so the buttons never claim to control another playlist.
   	 * Each button is looked up once and kept.
   	 */
   	void updatePlayPause(final boolean playing) {
		final boolean playingPlaylist = playing && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
    	}
		
		if (playButton != null) {
			if (playingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
    	}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
		
		if (pauseButton != null) {
			if (playingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
    	}
   	}

   	/**
   	 * True only when a cache service is bound, the URI is non-empty and the file at the service's
   	 * local path for that URI exists.
   	 */
   	boolean isCached(String uri) {
   		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getLocalPath(uri)).exists();
   	}
   	
   	/**
   	 * A null URI counts as not new, so no fetch is started for it. A URI equal to lastHtml is also
   	 * not new.
   	 */
   	boolean isNewHtml(String html) {
		if (html != null) {
			boolean notSame = !html.equals(lastHtml);
			return notSame;
		}
		return false;
   	}
   	
   	/**
   	 * Plays the row at index through the service. The adapter must already be set, because its
   	 * item is read without a null check. The service gets this playlist with autoplay off, and a
   	 * play intent carries TRACK_INDEX. If the service is not bound yet, the same intent is used to
   	 * bind it.
   	 */
   	void playTrack(final int index) {
   		if (playlist != null) {
   			playlist.setCurrentIndex(index);
   		}
   		final ListAdapter adapter = getListAdapter();
   		final AudioItem item = (AudioItem) adapter.getItem(index);
   		if (item != null && audioService != null) {
   			audioService.setPlaylist(playlist);
   			audioService.updatePlaylist();
   			audioService.setAutoPlay(false);
   			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
   			serviceIntent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", index);
   			startService(serviceIntent);
   			// Dropping the cached title view makes updateNowPlaying look it up again and write the
   			// new now-playing text, because setTrackTitle is only called there while this field is
   			// null.
   			trackTitleView = null;
   			if (!serviceBound) {
   				bindRequested = true;
   				bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
   			} else {
   				updateNowPlaying();
   			}
   		}
   	}

   	// Hands the new playlist to the audio service, carrying over the current track and state.
   	void syncServicePlaylist(Playlist newPlaylist) {
   		if (audioService != null && newPlaylist != null) {
   			Playlist servicePlaylist = audioService.getPlaylist();
   			if (servicePlaylist != null) {
   				if (!servicePlaylist.isSameInstance(playlist)) {
   					if (!servicePlaylist.matches(newPlaylist)) {
   						return;
   					}
   					// The service's own index is kept only if it still points at the service's
   					// current item. Otherwise that item is searched in newPlaylist, first as an
   					// item and then by URI. Example: index 3 is stale but the current item now
   					// sits at 5, so indexOf returns 5.
   					int servicePlaylistPosition = servicePlaylist.getCurrentIndex();
   					if (servicePlaylistPosition == -1 || !AudioItem.isSame(servicePlaylist.getItem(servicePlaylistPosition), audioService.getCurrentItem())) {
   						AudioItem serviceItem = audioService.getCurrentItem();
   						if (serviceItem != null) {
   							servicePlaylistPosition = newPlaylist.indexOf(serviceItem);
   							if (servicePlaylistPosition == -1) {
   								servicePlaylistPosition = newPlaylist.indexOf(serviceItem.getUri());
   							}
   						} else {
   							servicePlaylistPosition = -1;
   						}
   					}
   					// An index that is -1 or out of range leaves newPlaylist's current index
   					// unchanged.
   					if (newPlaylist.isValidIndex(servicePlaylistPosition)) {
   						newPlaylist.setCurrentIndex(servicePlaylistPosition);
   					}
   				}
   				// The player state is copied whenever the service has a playlist, including when
   				// the service already holds the screen's own instance.
   				newPlaylist.setPlayerState(audioService.getState());
   			}
   			audioService.setPlaylist(newPlaylist);
   			audioService.updatePlaylist();
   		}
   	}
   	
   	/**
   	 * One Toast is kept and reused, so quick repeated actions replace its text instead of queueing
   	 * several toasts. Empty or null text shows nothing.
   	 */
   	private void showToast(final String text) {
   		if (text != null && text.length() > 0) {
   			if (toast == null) {
   				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
   			}
   			if (toast != null) {
   				toast.setText(text);
   				toast.show();
   			}
   		}
   	}
   	
   	private Toast toast = null;
	/**
	 * The callback gets this activity, so the indicator's blinking can act on the time display.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new Radio132524ProgressIndicatorCallback(this));
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
   	
   	String statusText;
   	/**
   	 * Both connections are given this activity, so they can fill audioService, cacheService and
   	 * their bound flags when a bind completes.
   	 */
   	private ServiceConnection audioConnection = new Radio132524AudioServiceConnection(this);
   	private ServiceConnection cacheConnection = new Radio132524CacheServiceConnection(this);
   	
    /**
     * Maps a RingtoneManager type to its display label. Any other type throws
     * IllegalArgumentException. The callers in this class pass only the three supported types.
     */
    private String getRingtoneLabel(final int ringtoneType) {
    	String ringtoneLabel;
	    switch (ringtoneType) {
	    case RingtoneManager.TYPE_RINGTONE:
	    	ringtoneLabel = getString(R.string.ringtone);
	    	break;
	    case RingtoneManager.TYPE_NOTIFICATION:
	    	ringtoneLabel = getString(R.string.notification_sound);
	    	break;
	    case RingtoneManager.TYPE_ALARM:
	    	ringtoneLabel = getString(R.string.alarm_sound);
	    	break;
	    default:
	    	throw new IllegalArgumentException("Invalid type: " + ringtoneType);
	    }
	    return ringtoneLabel;
    }
    
    /**
     * The time view is looked up once and kept. onStop clears seekBar but leaves this reference as
     * it is.
     */
    void setTimeText(String timeText) {
    	if (timeView == null) {
    		timeView = (TextView) findViewById(R.id.time_current);
    	}
    	if (timeView != null) {
           	timeView.setText(timeText);
       	}
    }

    private TextView trackTitleView;
    private ImageView backgroundImage;

	/**
	 * The text is kept in statusText as well as shown, so onSaveInstanceState can store it and
	 * onCreate can show it again.
	 */
	final void setTrackTitle(final String title) {
		statusText = title;
    	if (trackTitleView == null) {
    		trackTitleView = (TextView) findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null) {
           	trackTitleView.setText(title);
       	}
	}

	/**
	 * Starts a refresh. PlaylistExpander builds an empty playlist shell with path, modes and
	 * owner. The shell goes to the manager through its static setCurrentPlaylist, while the track
	 * resource arrays travel as extras. SAVE_AFTER_EXPANDING tells the manager to write the JSON
	 * file afterwards. The spinner stays until a broadcast handler hides it.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio132524.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio132524_PlaylistManager.class);
		PlaylistExpander playlistExpander = new PlaylistExpander(this);
		Playlist cacheablePlaylist = playlistExpander.setPath("Radio132524/radio_playlist_515672_254572_132524").setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
      	if (cacheablePlaylist != null) {
      		Radio132524_PlaylistManager.setCurrentPlaylist(cacheablePlaylist);
         	intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", R.array.Radio132524_track_files);
         	intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio132524_track_titles);
         	intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio132524_track_descriptions);
         	intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio132524_track_types);
         	intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio132524_playlist.json");
         	intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         	startService(intent);
           	showRefreshProgress();
      	} else {
      		// If the shell cannot be built, the list is simply redrawn with whatever playlist it
      		// already has.
      		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      		updateList(getListView());
      	}
	}

    
	/**
	 * The mode comes from the first source present: the local playlist, then the service, and
	 * SEQUENTIAL when neither exists.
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
	 * Stores the scroll position as the first visible row and its pixel offset. A row 12 scrolled
	 * 40 pixels above the top is stored as 12 and -40, which updateList passes to
	 * setSelectionFromTop. An empty list stores an offset of 0. With a playlist, its player state
	 * and current track are stored too.
	 */
	private void savePlaybackState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int listTop;
		if (view == null) {
			listTop = 0;
		} else {
			listTop = view.getTop();
		}
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor edit = preferences.edit();
			if (edit != null) {
				edit.putInt("listIndex", listIndex);
				edit.putInt("listTop", listTop);
				if (playlist != null) {
					edit.putString("playerState", playlist.getPlayerState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}
	      
   	private int listOffset;
   	/**
   	 * Created when the activity is constructed on the main thread, so runnables posted from task
   	 * callbacks run on the UI thread.
   	 */
   	private final Handler handler = new Handler();

   	@Override
   	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   		super.onActivityResult(requestCode, resultCode, data);
   	}
	
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
    
   	/**
   	 * Handles the transport and indicator buttons. Play passes the playlist to the service and
   	 * starts at its current index, or at 0 with no playlist. Pause and stop only send intents.
   	 * Previous and next go to the service only while it plays this playlist, and otherwise just
   	 * move the local selection and redraw the rows. Shuffle toggles, and repeat cycles OFF,
   	 * ONE_TRACK, ALL_TRACKS and back to OFF, reading the current value from the stored preference.
   	 */
   	@Override
   	public void onClick(final View view) {
   		if (view == null) {
   			return;
   		}

   		final int id = view.getId();
   		if (id == R.id.play) {
   			if (audioService != null) {
   				audioService.setPlaylist(playlist);
   				audioService.updatePlaylist();
   				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
   				intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
   				intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
   				startService(intent);
   				Analytics.trackEvent("Radio", "Play", "Radio132524");
   			}
   		} else if (id == R.id.pause) {
   			if (audioService != null) {
   				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
   			}
   		} else if (id == R.id.stop) {
   			if (audioService != null) {
   				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
   			}
   		} else if (id == R.id.prev) {
			// isPlayingPlaylist is true only with a bound service, so audioService is non-null
			// inside this branch.
			if (isPlayingPlaylist()) {
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			} else {
				if (playlist != null) {
					playlist.moveToPrevious();
		            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
		            if (listAdapter != null) {
		            	listAdapter.notifyDataSetChanged();
		            }
				} else {
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
   		} else if (id == R.id.next) {
			if (isPlayingPlaylist()) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			} else {
				if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
		            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
		            if (listAdapter != null) {
		            	listAdapter.notifyDataSetChanged();
		            }
				} else {
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
   		} else if (id == R.id.indicator_shuffle_box) {
           	if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
           		setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
           	} else {
           		setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
           	}
   		} else if (id == R.id.indicator_repeat_box) {
			// valueOf throws IllegalArgumentException if the stored string is not the name of a
			// RepeatMode constant. A missing preference defaults to OFF.
			RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			switch (repeatMode) {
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
   
   	/**
   	 * The menu item id carries the list row, and adding listOffset turns it into a playlist index.
   	 * The group id selects the action. Every recognised group counts as handled, even when a flag
   	 * or a null check made it do nothing. An unknown group, or an item id of -1, falls through to
   	 * super.
   	 */
   	@Override
   	public boolean onContextItemSelected(android.view.MenuItem item) {
   		boolean handled = false;
   		int position = item.getItemId();
   		if (position != -1) {
   			position += listOffset;
   			switch (item.getGroupId()) {
   			case RingtoneManager.TYPE_RINGTONE:
   				if (allowRingtone) {
   					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
   				}
   				handled = true;
   				break;
   			case RingtoneManager.TYPE_NOTIFICATION:
   				if (allowNotification) {
   					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
   				}
   				handled = true;
   				break;
   			// Group 3 is the alarm entry, added with that group id by onCreateContextMenu.
   			case 3:
   				if (allowAlarm) {
   					setRingtone(position, RingtoneManager.TYPE_ALARM);
   				}
   				handled = true;
   				break;
   			case 4:
   				if (allowShare) {
   					Intent intent = null;
   					if (playlist != null) {
   						AudioItem audioItem = playlist.getItem(position);
   						if (audioItem != null) {
   							String listeningText = getListeningText(audioItem);
   							// If the listening text is empty, the theme name is used in its place.
   							if (listeningText.length() == 0) {
   								listeningText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, theme));
   							}
   							intent = new Intent(android.content.Intent.ACTION_SEND);
   							intent.setType("text/plain");
   							intent.putExtra(android.content.Intent.EXTRA_TEXT, listeningText);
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
   				handled = true;
   				break;
   			// Remembers the item and opens progress dialog 3. Its onPrepareDialog starts the
   			// metadata fetch, which ends in dialog 2.
   			case 6:
   				if (playlist != null) {
   					AudioItem audioitem = playlist.getItem(position);
   					if (audioitem != null) {
   						pendingItem = audioitem;
   						showDialog(3);
   					}
   				}
   				handled = true;
   				break;
   			// Downloadable tracks only, never live streams. With a bound cache service the call is
   			// made directly. Otherwise a DOWNLOAD intent starts the service. The boolean argument
   			// and the AUTOPLAY extra are what separate this case from plain caching in case 12.
   			case 11: // Play from Cache
   				if (playlist != null) {
   					AudioItem audioitem = playlist.getItem(position);
   					if (audioitem != null && audioitem.isDownloadable() && !audioitem.getTrackType().isLiveStream()) {
   						if (cacheService != null) {
   							cacheService.download(audioitem.getUri(), false, true);
   						} else {
   							Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
   							intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioitem.getUri());
   							intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
   							startService(intent);
   						}
   						Analytics.trackEvent("Radio", "Play", "Radio132524");
   					}
   				}
   				handled = true;
   				break;
   			case 12: // Cache
   				if (playlist != null) {
   					AudioItem audioitem = playlist.getItem(position);
   					if (audioitem != null && audioitem.isDownloadable() && !audioitem.getTrackType().isLiveStream()) {
   						if (cacheService != null) {
   							cacheService.download(audioitem.getUri(), false, false);
   						} else {
   							Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
   							intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioitem.getUri());
   							intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
   							startService(intent);
   						}
   					}
   				}
   				handled = true;
   				break;
   			case 13: // Cancel Caching
   				if (playlist != null && cacheService != null) {
   					AudioItem audioitem = playlist.getItem(position);
   					if (audioitem != null) {
   						cacheService.cancelDownload(audioitem.getUri());
   					}
   				}
   				handled = true;
   				break;
   			case 14: // Play
   				playTrack(position);
      			Analytics.trackEvent("Radio", "Play", "Radio132524");
   				handled = true;
   				break;
   			case 15:
   				playTrack(position);
      			Analytics.trackEvent("Radio", "Play", "Radio132524");
   				handled = true;
   				break;
   			case 16: // Pause
   				// Pause only applies when the service is on this playlist and the row is its
   				// current track. Any other row is ignored.
   				if (audioService != null && playlist != null) {
   					boolean atThisItem = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
   					if (atThisItem) {
   						audioService.updatePlaylist();
   						audioService.setAutoPlay(false);
   						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
   					}
   				}
   				handled = true;
   				break;
   			case 17: // Stop
   				if (audioService != null && playlist != null) {
   					boolean atThisItem = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
   					if (atThisItem) {
   						audioService.updatePlaylist();
   						audioService.setAutoPlay(false);
   						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
   					}
   				}
   				handled = true;
   				break;
   			case 18: // Remove from Queue
   				if (audioService != null && playlist != null) {
   					boolean modified = false;
   					// The current track is stopped with resetPlayer before its queue order is set
   					// to 0. Any other row only needs a bound cache service. The list is redrawn
   					// only when something changed.
   					boolean atThisItem = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
   					if (atThisItem) {
   						audioService.updatePlaylist();
   						audioService.setAutoPlay(false);
   						audioService.resetPlayer();
   						if (cacheService != null) {
   							cacheService.setOrder(playlist.getItemUri(position), 0);
   						}
   						modified = true;
   					} else if (cacheService != null) {
   						cacheService.setOrder(playlist.getItemUri(position), 0);
   						modified = true;
   					}
   					
   					if (modified) {
   						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
   						if (listAdapter != null) {
   							listAdapter.notifyDataSetChanged();
   						}
   					}
   				}
   				handled = true;
   				break;
   			case 19: // Delete from Cache
   				if (playlist != null) {
   					AudioItem item1 = playlist.getItem(position);
   					if (item1 != null) {
   						// Deletes directly through a bound cache service, or else through a DELETE
   						// intent to the cache service.
   						if (cacheService != null) {
   							cacheService.delete(item1.getUri());
   						} else {
   							Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
   							intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item1.getUri());
   							startService(intent);
   						}
   					}
                }
   				handled = true;
   				break;
   			default:
   				handled = super.onContextItemSelected(item);
   				break;
   			}
   		} else {
   			handled = super.onContextItemSelected(item);
   		}
   		return handled;
   	}
   
   	@Override
   	public void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);
		
   		setContentView(R.layout.audio_list);
   		
    	final ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
    	if (viewStub != null) {
    		viewStub.setLayoutResource(R.layout.radio_controls);
    		// -1 is View.NO_ID, so the inflated controls keep the ids from their own layout, and
    		// lookups such as R.id.play still find them.
    		viewStub.setInflatedId(-1);
    		final View inflated = viewStub.inflate();
    		if (inflated == null) {
    			viewStub.setVisibility(View.GONE);
    		} else {
       			final TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
       			if (trackTitle != null) {
       				// A colour string that fails to parse is ignored, and the title keeps its
       				// layout colour.
       				try {
       					trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
       				} catch (IllegalArgumentException e) {
           				// ignored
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
   		
   		if (theme == -1) {
   			theme = ThemeHelper.getThemeId(this);
   		}
    	final ActionBar actionbar = getSupportActionBar();
    	if (actionbar != null) {
        	ThemeHelper.setupActionBar(actionbar, false, upNavigation.shouldUseHomeAsUp(this, "gallery"));
    		ThemeHelper.applyTheme(this, actionbar, theme);
    	}
    	final ListView list = getListView();
    	registerForContextMenu(list);

    	backgroundImage = (ImageView) findViewById(R.id.background_image);
    	if (backgroundImage != null) {
    		final Resources resources = getResources();
        	ImageLoader.loadImage(backgroundImage, resources, R.drawable.radio132524_background_image);
    	}
    	View frostingView = findViewById(R.id.background_frosting);
       	if (frostingView != null) {
    		// A half-transparent colour drawn over the background image.
    		frostingView.setBackgroundColor(0x7F333333);
    	}
       	
  		boolean gettingTrackInfo = false;
  		if (savedInstanceState != null) {
			// These keys must match the ones written in onSaveInstanceState. A missing key gives
			// false, null or 0.
			showingTrackInfoFlag = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");

			// A saved pending item means a track-info fetch was running when the activity was
			// destroyed.
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
  			if (pendingItem != null) {
  				gettingTrackInfo = true;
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
  			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
  		}

    	pendingSync = false;
    	// If the manager is idle, an expandable playlist is loaded from its JSON file. The maximum
    	// age is 0 when the track info was showing or being fetched, and one day otherwise. A
    	// non-expandable playlist is built from the resource arrays and shown right away.
    	if (!Radio132524_PlaylistManager.isLoadingOrExpanding(this)) {
    		playlistExpandable = Playlist.isExpandable(this, R.array.Radio132524_track_types, R.array.Radio132524_track_files);
    		if (playlistExpandable) {
    			needRefreshAction = true;
        		loadPlaylist(showingTrackInfoFlag || gettingTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS);
        	} else {
        		PlaylistExpander playlistExpander = new PlaylistExpander(this);
        		playlist = playlistExpander.setPath("Radio132524/radio_playlist_515672_254572_132524").setTracks(this, R.array.Radio132524_track_files, R.array.Radio132524_track_titles, R.array.Radio132524_track_descriptions, R.array.Radio132524_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        		updateList(list);
        	}
        } else {
        	// The manager is still loading or expanding, and its broadcast will deliver the
        	// playlist. Only a fresh start works out expandability again, because a restored start
        	// already has the saved flags.
        	if (savedInstanceState == null) {
        		playlistExpandable = Playlist.isExpandable(this, R.array.Radio132524_track_types, R.array.Radio132524_track_files);
        		needRefreshAction = playlistExpandable;
        	}
        	if (Radio132524_PlaylistManager.isExpanding(this)) {
        		showRefreshProgress();
        	}
    	}
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBannerAd(this, (LinearLayout) this.findViewById(R.id.contentLayout));
		ThemeApplier.apply(this);
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// Records the current screen rotation. It stays -1 if no display is returned.
			displayRotation = display.getRotation();
		}
   	}
   
   	private int displayRotation = -1;
	
   	@Override
   	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
   		super.onCreateContextMenu(menu, v, menuInfo);
   		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
   		int position = info.position + listOffset;
   		if (playlist != null && playlist.isValidIndex(position)) {
   			AudioItem item = playlist.getItem(position);
   			if (item != null) {
   				menu.setHeaderTitle(item.getTitle());
   				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
   			} else {
   				menu.setHeaderTitle(R.string.audio_context_menu_title);
   			}
   			if (allowRingtone && hasTelephony()) {
   				menu.add(RingtoneManager.TYPE_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
   			}
   			if (allowNotification) {
   				menu.add(RingtoneManager.TYPE_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
   			}
   			if (allowAlarm) {
   				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
   			}
   			if (allowShare) {
   				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
   			}
   		}
   	}
   
   	boolean showingTrackInfoFlag;

   	@Override
   	protected Dialog onCreateDialog(int id) {
   		Dialog dialog = null;
   		switch (id) {
   		case 0:
   			dialog = AboutDialogs.createAboutDialog(this);
   			break;
   		case 2:
   			LayoutInflater factory = LayoutInflater.from(this);
   			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
   			AlertDialog infoDialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Radio132524TrackInfoOkListener(this)).setOnCancelListener(new Radio132524TrackInfoCancelListener(this)).create();
   			dialog = infoDialog;
   			break;
   		case 3:
     		final ProgressDialog progressDialog = new ProgressDialog(this);
     		dialog = progressDialog;
     		progressDialog.setMessage(getString(R.string.getting_track_info));
     		progressDialog.setIndeterminate(true);
     		progressDialog.setOnCancelListener(new Radio132524TrackInfoProgressCancelListener(this));
   			break;
   		default:
   			dialog = super.onCreateDialog(id);
   			break;
   		}
   		return dialog;
   	}
   
   	/**
   	 * The share action is kept only when showShareAction is set. The refresh item is kept only
   	 * when needRefreshAction is set. A spinner requested before the menu existed is applied here,
   	 * once refreshItem can take it.
   	 */
   	@Override
   	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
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

   	@Override
   	protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
   		super.onDestroy();
   		AudioService service = this.audioService;
   		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
   			trackInfoTask = null;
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
   	protected void onListItemClick(ListView list, View view, int position, long id) {
   		// The clicked row is offset into a playlist index. Negative results are ignored.
   		int index = position + listOffset;
   		if (index >= 0) {
       		playTrack(index);
      		Analytics.trackEvent("Radio", "Play", "Radio132524");
   		}
   		super.onListItemClick(list, view, position, id);
   	}
   
   	@Override
   	public boolean onOptionsItemSelected(MenuItem item) {
   		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
  			Analytics.trackEvent("Radio", "Refresh", "Radio132524");
  			Analytics.reportEvent("Radio", "Refresh", null);
			handled = true;
			break;
         case R.id.share:
            handled = true;
            startActivity(createShareIntent());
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
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}
   		if (!handled) {
   			handled = ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
   		}
   		return handled;
   	}
   
   	@Override
   	protected void onPause() {
		AdManager.onActivityPaused(this);
   		super.onPause();
   		savePlaybackState();
   		retaining = false;
   	}

      @Override
      protected void onPrepareDialog(int id, Dialog dialog) {
   		super.onPrepareDialog(id, dialog);
   		if (id == 2) {
   			if (showingTrackInfoFlag && trackInfoView != null) {
   				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
   				if (titleText != null) {
   					// A missing title shows a fixed "no title" text instead of an empty field.
   					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
   						titleText.setText(trackInfoTitle);
   					} else {
   						titleText.setText(getString(R.string.track_has_no_title));
   					}
   				}
   				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
   				View artistLine = trackInfoView.findViewById(R.id.artist_line);
   				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
   				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
   				View albumLine = trackInfoView.findViewById(R.id.album_line);
   				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
   				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
   				View yearLine = trackInfoView.findViewById(R.id.year_line);
   				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
   				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
   				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
   				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
   				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
   				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
   				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
						
                      	// The scroll is restored through post, so it runs after the dialog has
                      	// laid out its content.
                      	final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Radio132524TrackInfoScrollRunnable(this, scrollView));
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
   		} else if (id == 3) {
   			final AudioItem item = pendingItem;
   			if (item != null) {
   				// A live stream is fetched only when its URI differs from lastHtml. A repeat
   				// lookup skips the network and immediately posts empty metadata, which
   				// applyTrackMetadata treats as no stream data.
   				if (item.getTrackType().isLiveStream()) {
                   	final String html = item.getUri();
   					if (isNewHtml(html)) {
						pendingItem = item;
						final TrackInfoLoadCallback callback = new TrackInfoLoadCallback(this, item);
						final MetadataFetchTask metadataFetchTask = new MetadataFetchTask(callback);
						trackInfoTask = metadataFetchTask;
						metadataFetchTask.execute(html);
					} else {
						postTrackInfo(item, TrackMetadata.empty());
					}
                } else {
   					pendingItem = item;
   					final TrackInfoResultCallback callback = new TrackInfoResultCallback(this, item);
   					// For a bundled asset the path is made relative to the playlist folder: folder
   					// "music" and uri "a.mp3" give "music/a.mp3". If openFd fails, the task and
   					// pending item are cleared and an error runnable is posted, so the progress
   					// dialog does not wait forever.
   					if (item.isAsset()) {
   						try {
   							final MetadataExtractTask metadataExtractTask = new MetadataExtractTask(callback);
   							trackInfoTask = metadataExtractTask;
   							String uri = item.getUri();
   							String folder = playlist != null ? playlist.getFolder() : null;
   							if (folder != null && !"".equals(folder)) {
   								uri = folder + "/" + uri;
   							}
							metadataExtractTask.execute(getAssets().openFd(uri));
   						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
		   					pendingItem = null;
   							if (handler != null) {
   								handler.post(new Radio132524TrackInfoErrorRunnable(this, item));
   							}
   						}
   					} else {
    					// Any item that is not an asset is read by URI with a file metadata task.
    					FileMetadataTask metadataTask = new FileMetadataTask(callback);
    					trackInfoTask = metadataTask;
    					metadataTask.execute(item.getUri());
                    }
   				}
   			} else {
   				// With no pending item nothing can be fetched, so a runnable reports the missing
   				// item and the error goes to analytics.
   				if (handler != null) {
    				handler.post(new TrackInfoMissingRunnable(this));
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

   	@Override
   	protected void onRestart() {
   		super.onRestart();
        if (playlistExpandable) {
        	AdManager.isEnabled();
           	PlaylistStatus status = Radio132524_PlaylistManager.readStatus(this);
           	if (status == PlaylistStatus.EXPANDED) {
        		expandPlaylist();
           	} else if (status == PlaylistStatus.SAVED) {
      			loadPlaylist(DateUtils.DAY_IN_MILLIS);
           	}
        }
    }

   	@Override
   	protected void onRestoreInstanceState(Bundle savedInstanceState) {
   		super.onRestoreInstanceState(savedInstanceState);
   		// The list state is only kept here. onResume applies it and then clears it, so it is used
   		// once.
   		listState = savedInstanceState.getParcelable("listState");
   	}
   	
   	private Parcelable listState;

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
   		retaining = true;
   		return super.onRetainNonConfigurationInstance();
   	}

   	@Override
   	public void onSaveInstanceState(Bundle outState) {
   		super.onSaveInstanceState(outState);
   		listState = getListView().onSaveInstanceState();
   		outState.putParcelable("listState", listState);
   		if (pendingItem != null) {
   			outState.putParcelable("GettingTrackInfo", pendingItem);
   		}
   		outState.putString("LastBad7Html", lastHtml);
   		outState.putBoolean("ShowingTrackInfo", showingTrackInfoFlag);
   		if (showingTrackInfoFlag && trackInfoView != null) {
   			final View trackInfoContent = trackInfoView.findViewById(R.id.scrollview);
   			if (trackInfoContent != null) {
   				trackInfoScrollY = trackInfoContent.getScrollY();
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
   
   	private boolean retaining;

   	@Override
   	protected void onStart() {
   		super.onStart();
		AdManager.onActivityStarted(this);
		
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), theme);
   		
		playerType = PodcastPreferences.getPlayerType(this);

   		if (!serviceBound && !bindRequested) {
   			bindRequested = true;
			Intent serviceIntent = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
   			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
   		}
   		
   		if (audioReceiver == null) {
   			IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
   			filter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
   			filter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
   			filter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
   			filter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
   			filter.addCategory(Intent.CATEGORY_DEFAULT);
   			audioReceiver = new Radio132524AudioServiceReceiver(this);
   			// Receivers are registered through AudioCacheService.registerLocalReceiver. onStop
   			// nulls each field, so the next onStart registers it again.
   			if (audioReceiver != null) {
   				AudioCacheService.registerLocalReceiver(this, audioReceiver, filter);
   			}
   		}
   		if (ringtoneReceiver == null) {
   			IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
   			filter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
   			filter.addCategory(Intent.CATEGORY_DEFAULT);
   			ringtoneReceiver = new Radio132524SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, ringtoneReceiver, filter);
			}
   		}
   		if (playlistReceiver == null) {
   			IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.Radio132524.PlaylistManager.broadcast.PLAYLIST_LOADED");
   			filter.addAction("com.mivorio.dev254572.app515672.Radio132524.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
   			filter.addAction("com.mivorio.dev254572.app515672.Radio132524.PlaylistManager.broadcast.PLAYLIST_SAVED");
   			filter.addAction("com.mivorio.dev254572.app515672.Radio132524.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
   			filter.addAction("com.mivorio.dev254572.app515672.Radio132524.PlaylistManager.broadcast.ERROR");
   			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio132524PlaylistManagerReceiver(this);
   			if (playlistReceiver != null) {
   				AudioCacheService.registerLocalReceiver(this, playlistReceiver, filter);
   			}
   		}
   		updateNowPlaying();
   		Analytics.startSession(this, "Radio");
   	}

   	@Override
   	protected void onStop() {
   		super.onStop();
   		if (playlistExpandable && !Radio132524_PlaylistManager.isSavingOrExpanding(this)) {
   			savePlaylist();
   		}
   		if (expandTask != null) {
   			expandTask.cancel(true);
   			expandTask = null;
   		}
   		if (serviceBound) {
   			unbindService(audioConnection);
   			serviceBound = false;
   			bindRequested = false;
   		}
   		if (audioReceiver != null) {
   			unregisterReceiver(audioReceiver);
   			audioReceiver = null;
   		}
   		if (ringtoneReceiver != null) {
   			unregisterReceiver(ringtoneReceiver);
   			ringtoneReceiver = null;
   		}
   		if (playlistReceiver != null) {
   			unregisterReceiver(playlistReceiver);
   			playlistReceiver = null;
   		}
   		trackTitleView = null;
   		seekBar = null;
   		hideRefreshProgress();
		AdManager.onActivityStopped(this);
		Analytics.endSession(this);
   	}
   
   	@Override
   	protected void onUserLeaveHint() {
   		AudioService service = this.audioService;
   	}

   	AudioCacheStore playlistWrapper;
   
   	/**
   	 * Updates the display only while the service is playing this screen's playlist. The title is
   	 * written only while trackTitleView is null. A position of -1 shows "0:00". While playing,
   	 * timeUpdater is scheduled one second later. An inactive service shows "0:00" but still
   	 * updates the buttons.
   	 */
   	final void updateNowPlaying() {
       	if (audioService != null && isPlayingPlaylist()) {
       		if (audioService.isActive()) {
   				if (trackTitleView == null) {
   					setTrackTitle(audioService.getNowPlayingText());
       			}
    			int position = audioService.getPosition();
       			if (position != -1) {
       				setTimeText(TimeFormat.formatDuration(position));
       			} else {
       				setTimeText("0:00");
       			}
       			if (audioService.isPlaying() && timeView != null) {
       				timeView.postDelayed(timeUpdater, 1000);
       			}
       		} else {
       			setTimeText("0:00");
       		}
       		updatePlayPause(audioService.isPlaying());
       	}
   	}
   
   	/**
   	 * True only when both the service and the playlist exist and the service's playlist matches
   	 * this one's contents.
   	 */
   	final boolean isPlayingPlaylist() {
   		boolean foundPlaylist = false;
   		
   		if (audioService != null && playlist != null) {
   			foundPlaylist = playlist.matches(audioService.getPlaylist()); 
   		}
   		return foundPlaylist;
   	}
   
   	/**
   	 * The playlist reaches the manager through its static setCurrentPlaylist before the SAVE
   	 * intent is sent, so the order of these two steps matters.
   	 */
   	final void savePlaylist() {
   		final Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio132524.PlaylistManager.action.SAVE", null, this, Radio132524_PlaylistManager.class);
   		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio132524_playlist.json");
   		Radio132524_PlaylistManager.setCurrentPlaylist(playlist);
   		startService(intent);
   	}

   	/**
   	 * Stops the indicator's blinking and makes the time text visible. Nothing happens until the
   	 * time view has been looked up.
   	 */
   	void showTimeProgress() {
   		if (progressIndicator != null && timeView != null) {
   			progressIndicator.stopBlinking();
   			timeView.setVisibility(View.VISIBLE);
   		}
   	}

   	void hideTimeProgress() {
   		if (progressIndicator != null) {
   			progressIndicator.startBlinking();
   		}
   	}

   	/**
   	 * Puts the seek bar back at 0 and the time text at "0:00". The seek bar is looked up only when
   	 * needed.
   	 */
   	void resetPosition() {
   		if (seekBar == null) {
   			seekBar = (SeekBar) findViewById(R.id.seekbar);
   		}
   		if (seekBar != null) {
   			seekBar.setProgress(0);
   		}
   		setTimeText("0:00");
   	}

   	Runnable timeUpdater = new Radio132524TimeUpdater(this);
   	
   	/**
   	 * Returns false only for PHONE_TYPE_NONE. A missing TelephonyManager counts as having
   	 * telephony.
   	 */
   	private boolean hasTelephony() {
   		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
   		if (telephony != null && telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
   		    return false; 
   		} else {
   			return true;
   		}
   	}
   	
    /**
     * Uses the service's now-playing text when the service is active, unless that text is empty or
     * equals the no_track string. A link item's URI is appended. Without an active service, the
     * playlist's current item is used. If all of these give nothing, it falls back to the theme
     * name.
     */
    private Intent createShareIntent() {
		String listeningText = "";
		if (audioService != null && audioService.isActive()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
	        	listeningText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isLink()) {
    			if (listeningText.length() > 0) {
    				listeningText += " ";
    			}
				listeningText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			listeningText = getListeningText(playlist.getCurrentItem());
		}
		
		if (listeningText.length() == 0) {
			listeningText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, theme));
		}
		
		final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, listeningText);
		
		return shareIntent;
    }
   
    /**
     * If the refresh item exists, it shows the spinner at once. Otherwise the request waits in
     * startProgressWhenReady until onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
    	if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
    }
   
   	/**
   	 * Clears the spinner and any pending request, so a later onCreateOptionsMenu does not show it
   	 * again.
   	 */
   	final void hideRefreshProgress() {
   		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
   	}

}
