/*
 * Shows a radio track list, drives playback through a bound AudioService, and gives each row a
 * context menu for ringtones, sharing, track info and caching. Playlists come from one of two
 * places: a background Radio131802_PlaylistManager service that loads, expands and saves them as
 * JSON, or, when no expansion is needed, a direct build from resource arrays. Results from that
 * service, from AudioService and from SetRingtoneService come back through local broadcast
 * receivers, which are registered in onStart and removed in onStop. Track info takes a chain of
 * steps: the context menu sets pendingItem and shows a progress dialog, onPrepareDialog starts a
 * metadata task, the result is posted through the handler, setTrackInfo fills the text fields, and
 * the info dialog's onPrepareDialog copies them into views. Shuffle and repeat choices are pushed
 * to both the local and the service playlist and stored in a shared preferences file.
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
import android.content.SharedPreferences.Editor;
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
 * List screen for one radio playlist; it is also the click listener for the play, pause, stop,
 * previous, next, shuffle and repeat controls that are dispatched in onClick.
 */
public class Radio131802 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sDebugLogging;
    /**
     * Shared by every instance; onCreate asks it whether the action bar's home button should act
     * as "up", passing the "gallery" key.
     */
    private static UpNavigation upNavigation;

    /**
     * Cancelled and dropped in onStop so a load does not outlive the visible screen.
     */
    private Radio131802PlaylistLoadTask loadingTask;
    private View trackInfoView;
	/**
	 * Vertical scroll of the description area in the track info dialog. It is captured in
	 * onSaveInstanceState only while that dialog is showing, and read back in onCreate with 0 as
	 * the default.
	 */
	int trackInfoScrollY;
    /**
     * The six trackInfo strings are the texts shown in the track info dialog. setTrackInfo fills
     * them, onPrepareDialog shows or hides each section depending on whether its text is
     * non-empty, and they survive recreation through the saved-state bundle.
     */
    String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
    /**
     * Item whose track info is being fetched. Case 6 of the context menu sets it, onPrepareDialog
     * reads it, and showTrackInfoAsync clears it. It is also saved in the bundle, so a recreated
     * screen knows a request was in progress.
     */
    AudioItem pendingItem;
    /**
     * Running metadata task for pendingItem. onDestroy cancels it, and it is nulled once a result
     * is posted or the asset cannot be opened.
     */
    TrackInfoTask pendingTask;
    /**
     * A stream URI equal to this value makes isNewHtml return false, so onPrepareDialog shows the
     * dialog with empty metadata instead of fetching. Being volatile, a write made on any thread
     * is visible to the UI-thread read.
     */
    volatile String lastBadHtml;
    /**
     * True when the track arrays need expanding through the playlist manager. This decides between
     * loading JSON and building the playlist directly in onCreate, whether onStop saves the
     * playlist, and whether onRestart reloads it.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh create, that is with no saved bundle. updateList uses it to auto-start
     * track 0 once and then clears it.
     */
    boolean initialLoad;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean configChanging;
    /**
     * List scroll state handed from onRestoreInstanceState to onResume, which applies it once and
     * then clears it.
     */
    private Parcelable listState;
	/**
	 * Refresh action item, held only while the menu shows it; null means a spinner request has to
	 * be deferred.
	 */
	private MenuItem refreshMenuItem;
    /**
     * Records that a refresh spinner was requested before the menu existed, so onCreateOptionsMenu
     * can replay it. It is kept across recreation.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item; onCreate sets it true for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to list row positions to get playlist indices, both when the context menu is built and
     * when an item is selected or clicked. It starts at 0.
     */
    private int contextOffset;
    /**
     * Playlist shown by this screen. It can be a different instance from the service's playlist,
     * so the two are compared with matches() rather than by reference.
     */
    Playlist playlist;
    AudioCacheStore pendingPlaylistTask;
	/**
	 * Dropped in onStop along with the other cached views.
	 */
	SeekBar progressBar;
    TextView timeCurrentText;
    private TextView trackTitleText;
	private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle. It is saved in the bundle and re-applied in onCreate, so
     * the title survives rotation before the service reconnects.
     */
    String statusText;
    /**
     * Null until the service connection supplies it and again after onDestroy; callers check it
     * before use.
     */
    AudioService audioService;
    private Radio131802AudioServiceReceiver audioServiceReceiver;
    boolean serviceBound;
    /**
     * When null, the cache actions in the context menu fall back to sending intents to
     * AudioCacheService instead of calling it directly.
     */
    AudioCacheService audioCacheService;
    private Radio131802SetRingtoneReceiver setRingtoneReceiver;
    private Radio131802PlaylistManagerReceiver playlistReceiver;

    /**
     * -1 means not yet resolved; onCreate looks up the theme only in that case.
     */
    int themeId;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType;

    /**
     * A single toast that is reused, so quick repeated toggles replace the text instead of
     * queueing new toasts.
     */
    private Toast toast;

    /**
     * serviceConnected and bindRequested together keep onStart and playTrack from binding twice.
     * onStop clears both after unbinding, so the next start binds again.
     */
    boolean serviceConnected;
    private boolean bindRequested;

    /**
     * Each flag gates its context-menu entry and the matching case in onContextItemSelected; all
     * three start false.
     */
    private boolean ringtoneEnabled;
    private boolean notificationSoundEnabled;
    private boolean alarmSoundEnabled;

    /**
     * Gates the per-track share entry and action; it starts true.
     */
    private boolean shareEnabled;
    /**
     * Decides whether the options menu keeps the share action provider or removes the share item;
     * it defaults to false.
     */
    private boolean shareMenuEnabled;

    boolean expandableFlag;

	/**
	 * Created in the constructor, so it posts to the thread that built the activity. Track info
	 * results and error notices are posted through it to reach the UI.
	 */
	private final Handler handler;
	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int rotation;

	static {
		sDebugLogging = true;
		upNavigation = new UpNavigation();
	}

    /**
     * Sets the defaults and builds the two service connections, the time-blink indicator and the
     * progress updater. Each of these helper objects is given this activity.
     */
    public Radio131802() {
        themeId = -1;
        playerType = PlayerType.STREAM;
        toast = null;
        serviceConnected = false;
        bindRequested = false;
        ringtoneEnabled = false;
        notificationSoundEnabled = false;
        alarmSoundEnabled = false;
        shareEnabled = true;
        expandableFlag = false;
        handler = new Handler();
        rotation = -1;
        audioServiceConnection = new RadioAudioServiceConnection(this);
        audioCacheServiceConnection = new Radio131802RadioCacheServiceConnection(this);
        progressIndicator = new ProgressIndicator(new RadioTimeBlinkCallback(this));
        progressUpdater = new RadioProgressUpdater(this);
    }

    /**
     * Builds "title (album, artist, year)" and leaves out the parentheses when all three are
     * empty. For example, title "Song", no album, artist "Band" and year "1999" give "Song (Band,
     * 1999)". A link item then gets " " plus its URI appended. With no title, only the URI is
     * used, or "" if that is empty too. The text is always wrapped in the listening_to format
     * string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = "";
        if(item != null) {
            nowPlaying = item.getTitle();
            if(nowPlaying != null && nowPlaying.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean validAlbum = album != null && album.length() > 0;
                boolean validArtist = artist != null && artist.length() > 0;
                boolean validYear = year != null && year.length() > 0;
                if(validAlbum || validArtist || validYear) {
                    nowPlaying += " (";
                    if(validAlbum) {
                        nowPlaying += album;
                        if(validArtist) {
                            nowPlaying += ", " + artist;
                        }
                        if(validYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if(validArtist) {
                        nowPlaying += artist;
                        if(validYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if(validYear) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }
                if(item.isLink()) {
                    if(nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            } else {
                String filename = item.getUri();
                if(filename != null && filename.length() > 0) {
                    nowPlaying = item.getUri();
                } else {
                    nowPlaying = "";
                }
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Checks each condition in turn and stops at the first failure with a toast: external storage
     * mounted, a playlist present, a valid index, not a live stream, and, for the ringtone type
     * only, a telephony device. When all pass, it sends the item, the playlist folder and the type
     * to SetRingtoneService, whose RINGTONE_SET and ERROR broadcasts are what setRingtoneReceiver
     * listens for.
     */
    @SuppressWarnings("deprecation")
	private void setAsRingtone(int position, int type) {
        if("mounted".equals(Environment.getExternalStorageState())) {
            if(playlist != null) {
                AudioItem item = null;
                if(playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if(item != null) {
                    if(item.getTrackType().isLiveStream()) {
                        // getRingtoneTypeName throws for a type other than ringtone, notification
                        // or alarm, so only those three may be passed.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if(!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAge in milliseconds.
	 * The result comes back as one of the PLAYLIST_* broadcasts that playlistReceiver is
	 * registered for in onStart.
	 */
	private void loadPlaylist(long maxAge) {
		Intent i = new Intent("com.mivorio.dev254572.app515672.Radio131802.PlaylistManager.action.LOAD", null, this, Radio131802_PlaylistManager.class);
		// This file name has to match the one used by savePlaylist and expandPlaylist, or loads
		// would not find what was saved.
		i.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio131802_playlist.json");
		i.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(i);
	}

    /**
     * Creates the adapter on the first call and swaps the playlist into it on later calls. It then
     * restores the scroll position that saveListState stored. On the first load it may auto-start
     * track 0: when the service is preparing, or when it is idle and holding a different playlist.
     * If the service is not bound yet, initialLoad stays true and the check waits for a later
     * call.
     */
    void updateList(ListView listView) {
		if(listView != null) {
			if(getListAdapter() == null) {		
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio131802));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences option = getPreferences(MODE_PRIVATE);
			if(option != null) {
				int index = option.getInt("listIndex", 0);
				int top = option.getInt("listTop", 0);
				// For example, listIndex 5 with listTop -30 puts row 5 at the top of the list,
				// shifted 30 px up, which is exactly where saveListState found it.
				getListView().setSelectionFromTop(index, top);
			}

			if(initialLoad && playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
				if(audioService.isPreparing() || (audioService.isIdle() && !isCurrentPlaylist)) {
					playTrack(0);
				}
				initialLoad = false;
			}
		}
	}

    /**
     * Clears the pending request before posting, so onSaveInstanceState no longer saves an item
     * whose lookup has finished. Posting through the handler moves the result onto the UI thread.
     */
    void showTrackInfoAsync(AudioItem item, final TrackMetadata metadata) {
        pendingTask = null;
        pendingItem = null;
        if(handler != null) {
            handler.post(new RadioShowTrackInfo(this, item, metadata));
        }
    }

    // Fills the track info fields from the item and, when present, the stream metadata.
    final void setTrackInfo(AudioItem item, TrackMetadata metadata) {
        // Compares by identity with the shared empty instance, so only real metadata goes into the
        // stream block. A song title is placed under the item title after two line separators; for
        // example "Station" and "Tune" give "Station", a blank line, then "Tune". A non-zero
        // status shows as online.
        if(metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if(metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            metadata.getBitrate())).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked here, so onPrepareDialog hides those three
        // sections for info set through this method.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the mode to the screen's playlist and to the service's playlist, which may be a
     * different object. It then stores the mode's name under PLAYLIST_MODE in the shared
     * AudioActivity preferences file. A toast appears only for a non-empty message; the options
     * menu passes null to stay silent.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage){
        if(playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist audioServicePlaylist = null;
        if(audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if(audioServicePlaylist != null) {
            audioServicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE);
        if(sharedPreferences != null) {
            Editor editor = sharedPreferences.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit() writes synchronously, so a read made right after this one sees the new
                // value.
                editor.commit();
            }
        }
        if(toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Same pattern as setPlaylistMode, but for the repeat mode under REPEAT_MODE. The repeat
     * control in onClick reads that key back to decide the next mode in its cycle.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage){
        if(audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if(playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE);
        if(sharedPreferences != null) {
            Editor editor = sharedPreferences.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if(toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Playing counts only when the service is playing this same playlist, so a different
     * playlist's playback leaves the play button showing. Exactly one of the play and pause
     * buttons is visible; each is looked up lazily and skipped if it is absent from the layout.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingThisPlaylist();
        if(playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if(playButton != null) {
            if(isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if(pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            if(isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * cache's local path for that URI.
     */
    final boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * False for null input or for a value equal to lastBadHtml; anything else counts as new.
     */
    boolean isNewHtml(String html) {
        boolean newHtml;
        if(html != null && !html.equals(lastBadHtml)) {
            newHtml = true;
        } else {
            newHtml = false;
        }
        return newHtml;
    }

    /**
     * Moves the playlist cursor, then reads the item from the adapter, which must already be set.
     * It hands this playlist to the service with autoplay off and sends the play action with the
     * index. trackTitleText is nulled so that updateNowPlayingUi fetches the new track's title
     * again. When the service is not connected, the same intent is used to bind.
     */
    void playTrack(int index) {
        if(playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if(item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoPlay(false);
            Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", index);
            startService(i);
			trackTitleText = null;
            if(!serviceConnected) {
                bindRequested = true;
                bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlayingUi();
            }
        }
    }

    // Hands the loaded playlist to the audio service, keeping its current track where possible.
    final void syncServicePlaylist(Playlist newPlaylist) {
        // When the service holds another instance that does not match, it returns without touching
        // the service, which keeps playing its own list. For a matching instance, the service's
        // current index is kept if it still points at the service's current item. Otherwise the
        // index is searched for in the new list, first by item and then by URI. An index is copied
        // only if it is valid for the new list.
        if(audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if(currentPlaylist != null) {
                if(!currentPlaylist.isSameInstance(playlist)) {
                    if(!currentPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int currentIndex = currentPlaylist.getCurrentIndex();
                    if(currentIndex == -1 || !AudioItem.isSame(currentPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if(audioItem != null) {
                            currentIndex = newPlaylist.indexOf(audioItem);
                            if(currentIndex == -1) {
                                currentIndex = newPlaylist.indexOf(audioItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if(newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The player state is copied whenever the service already had a playlist,
                // including the case where it is this screen's own instance, so highlighting
                // matches what the service is doing.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // When the service had no playlist at all, the new one is handed over as is, without
            // any index or state copied.
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Creates the toast once with empty text and then only changes its text. Null or empty
     * messages are ignored.
     */
    private void showToast(final String message) {
        if(message != null && message.length() > 0) {
            if(toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if(toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private String getRingtoneTypeName(int type) {
        String name;
        switch(type) {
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
     * Looks up the time view on first use and does nothing if the layout has none.
     */
    void setTimeText(final String timeText) {
        if(timeCurrentText == null) {
            timeCurrentText = (TextView) findViewById(R.id.time_current);
        }
        if(timeCurrentText != null) {
            timeCurrentText.setText(timeText);
        }
    }

    /**
     * Stores the text in statusText even when the view is missing, so onSaveInstanceState still
     * has it.
     */
    final void setTrackTitle(String title) {
        statusText = title;
    	if(trackTitleText == null) {
			trackTitleText = (TextView) findViewById(R.id.track_title);
		}
		if(trackTitleText != null) {
            trackTitleText.setText(title);
		}
    }

    /**
     * Both connections are built in the constructor. The audio one is bound in onStart or
     * playTrack and unbound in onStop.
     */
    private ServiceConnection audioServiceConnection;
    private ServiceConnection audioCacheServiceConnection;

    /**
     * Builds an empty playlist shell with the path, automatic expansion, the current shuffle mode,
     * repeat off and this class as owner. It registers that shell with the manager before starting
     * EXPAND, along with the resource arrays of files, titles, descriptions and types. The manager
     * is told to save after expanding, and the refresh spinner starts. If the shell cannot be
     * built, a toast appears and the list is refreshed with the existing playlist.
     */
    final void expandPlaylist() {
		Intent i = new Intent("com.mivorio.dev254572.app515672.Radio131802.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio131802_PlaylistManager.class);
        Playlist empty = new PlaylistExpander(this).setPath("Radio131802/radio_playlist_515672_254572_131802").setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if(empty != null) {
            Radio131802_PlaylistManager.setCurrentPlaylist(empty);
            i.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", R.array.Radio131802_track_files);
            i.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio131802_track_titles);
            i.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio131802_track_descriptions);
            i.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio131802_track_types);
            i.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio131802_playlist.json");
            i.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
		}
	}

    /**
     * Reads the mode from this screen's playlist, then from the service, and otherwise returns
     * SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if(playlistMode == null) {
            if(playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else {
                if(audioService != null) {
                    playlistMode = audioService.getPlaylistMode();
                } else {
                    playlistMode = PlaylistMode.SEQUENTIAL;
                }
            }
        }
        return playlistMode;
    }

    /**
     * Records the first visible row and its top edge in pixels, which is 0 when the list has no
     * children, together with the player state and the current track. These go to this activity's
     * own preferences, which are separate from the AudioActivity file. updateList reads back
     * listIndex and listTop.
     */
    private void saveListState() {
		int playlistIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences option = getPreferences(MODE_PRIVATE);

		if(option != null) {
			Editor option_editor = option.edit();

			if(option_editor != null) {
				option_editor.putInt("listIndex", playlistIndex);
				option_editor.putInt("listTop", top);
				if(playlist != null) {
					option_editor.putString("playerState", playlist.getPlayerState().name());
					int track = playlist.getCurrentIndex();
					option_editor.putInt("currentTrack", track);
				}
				option_editor.commit();
			}
		}
	}

    /**
     * Uses matches() rather than reference equality, so a reloaded copy of the same playlist still
     * counts. It is false whenever the service or the playlist is missing.
     */
    final boolean isPlayingThisPlaylist() {
        boolean isPlayingPlaylist = false;
        if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())) {
            isPlayingPlaylist = true;
        }
        return isPlayingPlaylist;
    }

    /**
     * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE counts as
     * absent.
     */
    @SuppressWarnings("deprecation")
	private boolean hasTelephony() {
        boolean hasTelephony;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if(telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            hasTelephony = true;
        } else {
            hasTelephony = false;
        }
        return hasTelephony;
    }

    /**
     * Picks the share text in this order: the service's now-playing text, unless it equals the
     * no_track string, with the URI appended for link items; then the current item of the local
     * playlist; then the theme name. The result is sent as plain text through ACTION_SEND.
     */
    private Intent buildShareIntent() {
        String nowPlaying = "";
        if(audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if(title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if(item != null && item.isLink()) {
                if(nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += item.getUri();
            }
        } else if(playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        }
        if(nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
        }
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return sendIntent;
    }

	/**
	 * If the menu has not been created yet, it only sets progressPending so that
	 * onCreateOptionsMenu can show the spinner later.
	 */
	private void showRefreshProgress() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Clears progressPending even when there is no menu item, so a stopped refresh is not replayed
	 * on the next menu creation.
	 */
	final void hideRefreshProgress() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

    /**
     * Does nothing unless the service is bound and playing this playlist. The title is fetched
     * again only when trackTitleText is null, which happens after playTrack or onStop. A position
     * of -1 is shown as "0:00". While playing, progressUpdater is posted on the time view to run
     * after 1000 ms.
     */
    final void updateNowPlayingUi() {
        if(audioService != null) {
            if(isPlayingThisPlaylist()) {
                if(audioService.hasCurrentTrack()) {
                    if(trackTitleText == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if(position != -1) {
                        setTimeText(TimeFormat.formatDuration(position));
                    } else {
                        setTimeText("0:00");
                    }
                    if(audioService.isPlaying() && timeCurrentText != null) {
                        timeCurrentText.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    setTimeText("0:00");
                }
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Built in the constructor around a callback that makes the time text blink.
     */
    ProgressIndicator progressIndicator;

    /**
     * Posted on timeCurrentText after a one-second delay by updateNowPlayingUi while audio plays.
     */
    Runnable progressUpdater;

    /**
     * Registers the current playlist as the manager's static current playlist before sending SAVE,
     * so the service has something to write to the shared JSON file.
     */
    final void savePlaylist() {
        Intent i = new Intent("com.mivorio.dev254572.app515672.Radio131802.PlaylistManager.action.SAVE", null, this, Radio131802_PlaylistManager.class);
        i.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio131802_playlist.json");
        Radio131802_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Each control sends an action intent to the service's own class. Previous and next send
     * intents only while the service plays this playlist; otherwise they just move the local
     * cursor and refresh the adapter so the highlighted row changes.
     */
    public void onClick(View v) {
        if(v != null) {
            int id = v.getId();
            if(id == R.id.play) {
                if(audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Without a playlist, the index sent is 0.
                    int currentIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    i.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", currentIndex);
                    i.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
                    startService(i);
                    Analytics.trackEvent("Radio", "Play", "Radio131802");
                }
            } else if(id == R.id.pause) {
                if(audioService != null) {
                    Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(i);
                }
            } else if(id == R.id.stop) {
                if(audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
            } else if(id == R.id.prev) {
                if(isPlayingThisPlaylist()) {
                    Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(i);
                } else {
                    if(playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if(id == R.id.next) {
                if(isPlayingThisPlaylist()) {
                    Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(i);
                } else {
                    if(playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if(id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the control toggles
                // between the two modes.
                PlaylistMode playlistMode = getPlaylistMode();
                if(playlistMode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if(id == R.id.indicator_repeat_box) {
                // Read from the stored setting, which setRepeatMode keeps current.
                SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE);
                // Falls back to OFF when nothing is stored. The switch then cycles OFF to
                // ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to OFF.
                RepeatMode repeatMode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch(repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The menu item id is the row position; adding contextOffset turns it into a playlist index.
     * Group ids pick the action. Once a group is matched the method returns true, even when its
     * guard skips the action. Unknown groups, and items with id -1, go to the superclass.
     */
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int resultId = item.getItemId();
        boolean handled;
        if(resultId != -1) {
            int itemId = resultId;
            itemId += contextOffset;
            switch(item.getGroupId()) {
                // Groups 1 to 3 match the AUDIO_GROUP_ID ringtone, notification and alarm
                // constants. Each one re-checks its enabled flag before acting.
                case 1:
                    if(ringtoneEnabled) {
                        setAsRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if(notificationSoundEnabled) {
                        setAsRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if(alarmSoundEnabled) {
                        setAsRingtone(itemId, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Shares one track's text, built the same way as the now-playing text. The theme
                // name is used if that text comes back empty.
                case 4:
                    if(shareEnabled) {
                        Intent intent = null;
                        if(playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemId);
                            if(audioItem != null) {
                                String nowPlaying = buildNowPlayingText(audioItem);
                                if(nowPlaying.length() == 0) {
                                    nowPlaying = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if(intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Only records the item and shows the progress dialog. The fetch itself starts in
                // onPrepareDialog for PROGRESS_TRACK_INFO_DIALOG.
                case 6:
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if(audioItem != null) {
                            pendingItem = audioItem;
                            showDialog(PROGRESS_TRACK_INFO_DIALOG);
                        }
                    }
                    break;
                // Group 11 downloads with autoplay and group 12 without. Both skip live streams
                // and items that are not downloadable.
                case 11:
                {
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if(audioItem != null && audioItem.isDownloadable()) {
                            if(!audioItem.getTrackType().isLiveStream()) {
                                // A bound cache service is called directly; otherwise the same
                                // request goes to AudioCacheService as a DOWNLOAD intent.
                                if(audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    Intent i = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    i.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
                                    i.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
                                    startService(i);
                                }
                                Analytics.trackEvent("Radio", "Play", "Radio131802");
                            }
                        }
                    }
                    break;
                }
                case 12:
                {
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if(audioItem != null && audioItem.isDownloadable()) {
                            if(!audioItem.getTrackType().isLiveStream()) {
                                if(audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    Intent i = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    i.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
                                    i.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
                                    startService(i);
                                }
                            }
                        }
                    }
                    break;
                }
                // Cancelling needs a bound cache service; with none bound this does nothing.
                case 13:
                {
                    if(playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if(audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }
                case 14:
                    playTrack(itemId);
                    Analytics.trackEvent("Radio", "Play", "Radio131802");
                    break;
                case 15:
                    playTrack(itemId);
                    Analytics.trackEvent("Radio", "Play", "Radio131802");
                    break;
                // Groups 16 and 17 pause or stop only when the selected row is the service's
                // current track in this same playlist; for any other row nothing happens.
                case 16:
                {
                    if(audioService != null && playlist != null) {
                        boolean playlistTrackSelected = false;
                        if(playlist.matches(audioService.getPlaylist())) {
                            if(playlist.isCurrentIndex(itemId)) {
                                playlistTrackSelected = true;
                            }
                        }
                        if(playlistTrackSelected) {
                            audioService.updatePlaylist();
                            audioService.setAutoPlay(false);
                            Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(i);
                        }
                    }
                    break;
                }
                case 17:
                {
                    if(audioService != null && playlist != null) {
                        boolean playlistTrackSelected = false;
                        if(playlist.matches(audioService.getPlaylist())) {
                            if(playlist.isCurrentIndex(itemId)) {
                                playlistTrackSelected = true;
                            }
                        }
                        if(playlistTrackSelected) {
                            audioService.updatePlaylist();
                            audioService.setAutoPlay(false);
                            Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(i);
                        }
                    }
                    break;
                }
                // Resets the player only when the row is the service's current track. Either way
                // it sets the cache order of the row's URI to 0 when a cache service is bound, and
                // refreshes the list if anything changed.
                case 18:
                {
                    if(audioService != null && playlist != null) {
                        boolean rebuffer = false;
                        boolean playlistTrackSelected = false;
                        if(playlist.matches(audioService.getPlaylist())) {
                            if(playlist.isCurrentIndex(itemId)) {
                                playlistTrackSelected = true;
                            }
                        }
                        if(playlistTrackSelected) {
                            rebuffer = true;
                            audioService.updatePlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPlayer();
                            if(audioCacheService != null) {
                                audioCacheService.setOrder(playlist.getItemUri(itemId), 0);
                            }
                        } else if(audioCacheService != null) {
                            audioCacheService.setOrder(playlist.getItemUri(itemId), 0);
                            rebuffer = true;
                        }
                        if(rebuffer) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if(adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Deletes the cached file through the bound service, or through a DELETE intent
                // when none is bound.
                case 19:
                {
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if(audioItem != null) {
                            if(audioCacheService != null) {
                                audioCacheService.delete(audioItem.getUri());
                            } else {
                                Intent i = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
                                startService(i);
                            }
                        }
                    }
                    break;
                }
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
     * Inflates the radio controls into the stub, wires the play, pause and stop buttons, applies
     * the theme and background, and restores saved state. It then picks how the playlist arrives.
     * An expandable list is loaded from JSON; a fixed list is built from resource arrays and shown
     * at once. If the manager is already loading or expanding, the result is left to
     * playlistReceiver, which is registered in onStart.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if(viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(-1);
            View inflated = viewStub.inflate();
            if(inflated == null) {
                viewStub.setVisibility(View.GONE);
            } else {
				TextView textView = (TextView) inflated.findViewById(R.id.track_title);
				if(textView != null) {
					try {
						// A parse failure is ignored, leaving the layout's own text color.
						textView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch(IllegalArgumentException e) {
					}
				}
			}
        }
        if(playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if(playButton != null) {
            playButton.setOnClickListener(this);
        }
        if(pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if(stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if(stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        Analytics.init(this);
        if(themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false, upNavigation.shouldUseHomeAsUp(this, "gallery"));
            ThemeHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if(backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio131802_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if(frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}
        boolean playListPending = false;
        if(savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            lastBadHtml = savedInstanceState.getString(LAST_BAD7_HTML);
            // A saved pendingItem means a track info request was in progress, which changes the
            // load age chosen below.
            pendingItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if(pendingItem != null) {
                playListPending = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
			if(statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean(STATUS_PROGRESS_PENDING);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }
        // Only a fresh start, with no saved bundle, may auto-play in updateList.
        initialLoad = savedInstanceState == null;
        if(!Radio131802_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio131802_track_types, R.array.Radio131802_track_files);
            if(playlistExpandable) {
                needRefreshAction = true;
                boolean shouldLoadPlaylist = false;
                if(!showingTrackInfo && !playListPending) {
                    shouldLoadPlaylist = true;
                }
                // 86400000 ms is 24 hours. When a track info dialog is open or pending, 0 is
                // passed instead.
                loadPlaylist(shouldLoadPlaylist ? 86400000 : 0);
            } else {
                playlist = new PlaylistExpander(this).setPath("Radio131802/radio_playlist_515672_254572_131802").setTracks(this, R.array.Radio131802_track_files, R.array.Radio131802_track_titles, R.array.Radio131802_track_descriptions, R.array.Radio131802_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                updateList(listView);
            }
        } else {
            if(savedInstanceState == null) {
				// On a fresh start the expandable flag is computed here, because it was neither
				// restored nor set by the branch above.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio131802_track_types, R.array.Radio131802_track_files);
            }
            if(Radio131802_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showBannerAd(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeApplier.apply(this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = null;
		if(wm != null) {
			display = wm.getDefaultDisplay();
		}
		if(display != null) {
			rotation = display.getRotation();
		}
    }

    /**
     * Entries are added only for a valid playlist index. Each entry's id is the row position, not
     * the index, which is why onContextItemSelected adds contextOffset again. The track info entry
     * needs a non-null item, and the ringtone entry also needs telephony.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int itemIndex = info.position + contextOffset;
        if(playlist != null && playlist.isValidIndex(itemIndex)) {
            AudioItem audioItem = playlist.getItem(itemIndex);
            if(audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(AUDIO_GROUP_ID_CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if(ringtoneEnabled && hasTelephony()) {
                menu.add(AUDIO_GROUP_ID_CONTEXT_MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if(notificationSoundEnabled) {
                menu.add(AUDIO_GROUP_ID_CONTEXT_MENU_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if(alarmSoundEnabled) {
                menu.add(AUDIO_GROUP_ID_CONTEXT_MENU_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if(shareEnabled) {
                menu.add(AUDIO_GROUP_ID_CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The track info view is kept in trackInfoView, so onPrepareDialog and onSaveInstanceState can
     * reach its child views later.
     */
    protected Dialog onCreateDialog(int progressTrackInfoDialog) {
        Dialog dialog;
        switch(progressTrackInfoDialog) {
            case ABOUT7_DIALOG:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case TRACK_INFO_DIALOG:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Radio131802RadioTrackInfoOkListener(this)).setOnCancelListener(new Radio131802RadioTrackInfoCancelListener(this)).create();
                break;
            case PROGRESS_TRACK_INFO_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new RadioTrackInfoProgressCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(progressTrackInfoDialog);
                break;
        }
        return dialog;
    }

    /**
     * The share provider gets an intent built when the menu is created, from the playback state at
     * that moment. The refresh item is kept only when needRefreshAction is set, and a spinner
     * requested earlier is shown now that the item exists.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if(shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if(item != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ThemeHelper.inflateCommonMenu(menuInflater, menu);
        if(needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
            if(progressPending) {
                showRefreshProgress();
            }
        } else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running metadata task and drops the service reference and the background
     * drawables, so finished work does not touch a destroyed screen.
     */
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        if(pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        this.audioService = null;
		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }

    /**
     * The row position plus contextOffset gives the track to play; a negative result is ignored.
     */
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = contextOffset + position;
        if(index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Radio", "Play", "Radio131802");
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Returns true for stop, refresh, share and current-track. Shuffle items return false, and
     * repeat items are handled only when a playlist exists. Anything not handled goes on to
     * ThemeHelper and then to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        switch(menuItem.getItemId()) {
            case R.id.stop:
                handled = true;
                if(audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
                break;
			case R.id.refresh:
				// The list position is saved before expanding, so updateList can restore it when
				// the expanded playlist arrives.
				saveListState();
				expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio131802");
                Analytics.logEvent("Radio", "Refresh", null);
				handled = true;
				break;
            case R.id.share :
                final Intent sendIntent = buildShareIntent();
                startActivity(sendIntent);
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
                handled = false;
                if(playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                handled = false;
                if(playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                handled = false;
                if(playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if(playlist != null) {
                    AudioService current = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        if(handled || ThemeHelper.handleMenuItem(this, menuItem) || super.onOptionsItemSelected(menuItem)) {
            handled = true;
        }
        return handled;
    }

    /**
     * Saves the list position on every pause, so a reload in updateList returns to the same row.
     */
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
		saveListState();
        configChanging = false;
    }

    /**
     * For the info dialog, each of five sections is shown only when its text is non-empty, and the
     * title falls back to track_has_no_title. For the progress dialog, a fetch for pendingItem
     * starts: stream metadata for live streams, asset extraction for assets, and file metadata
     * otherwise.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if(id == TRACK_INFO_DIALOG) {
            if(showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if(titleText != null) {
					if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if(artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if(artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if(artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if(artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if(albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if(albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if(albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if(albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if(albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if(albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null && trackInfoYear.length() > 0) {
					if(yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if(yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if(yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if(yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if(yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if(yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if(shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if(shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if(descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if(scrollview != null) {
							// Posted so that the stored scroll offset is applied after the dialog
							// has laid out its text.
							scrollview.post(new RadioScrollRestorer(this, scrollview));	
						}
					}
				} else {
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if(descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
            }
        } else if(id == PROGRESS_TRACK_INFO_DIALOG) {
            final AudioItem trackInfoItem = pendingItem;
            if(trackInfoItem != null) {
                if(trackInfoItem.getTrackType().isLiveStream()) {
                    // A stream whose URI equals lastBadHtml is not fetched again; the dialog opens
                    // with empty metadata instead.
                    if(isNewHtml(trackInfoItem.getUri())) {
                        pendingItem = trackInfoItem;
                        RadioShoutcastInfoListener listener = new RadioShoutcastInfoListener(this, trackInfoItem);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        pendingTask = task;
                        task.execute(new String[]{trackInfoItem.getUri()});
                    } else {
                        showTrackInfoAsync(trackInfoItem, TrackMetadata.empty());
                    }
                } else {
                    pendingItem = trackInfoItem;
                    Radio131802RadioTrackInfoListener listener = new Radio131802RadioTrackInfoListener(this, trackInfoItem);
                    if(trackInfoItem.isAsset()) {
                        MetadataExtractTask task = new MetadataExtractTask(listener);
                        pendingTask = task;
                        try {
                            String source = trackInfoItem.getUri();
                            String assetFolder = (playlist != null) ? playlist.getFolder() : null;
                            // Asset paths are resolved under the playlist folder when one is set;
                            // for example, folder "music" and URI "a.mp3" open "music/a.mp3".
                            if(assetFolder != null && !"".equals(assetFolder)) {
                                source = assetFolder + '/' + source;
                            }
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(source)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if(handler != null) {
                                handler.post(new RadioTrackInfoErrorNotifier(this, trackInfoItem));
                            }
                        }
                    } else {
                        FileMetadataTask task = new FileMetadataTask(listener);
                        pendingTask = task;
                        task.execute(new String[]{trackInfoItem.getUri()});
                    }
                }
            } else {
                // With no pending item, a notice is posted and an analytics event is logged.
                if(handler != null) {
                    handler.post(new RadioMissingTrackNotifier(this));
                }
                Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if(id == ABOUT7_DIALOG) {
            AboutDialogs.updateAnalyticsNotice(dialog);
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * On returning from the background, re-reads the manager's status. EXPANDED starts another
     * expansion, SAVED reloads with a one-day maximum age, and any other status leaves the list as
     * it is.
     */
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
			PlaylistStatus expandStatus = Radio131802_PlaylistManager.readStatus(this);
			if(expandStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if(expandStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000);	
			}
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, so the list restores its scroll state only after it exists again.
		listState = savedInstanceState.getParcelable("listState");
    }

    protected void onResume() {
        super.onResume();
		if(listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
        AdManager.onActivityResumed(this);
    }

    /**
     * Marks the recreation as a configuration change; onPause clears the mark.
     */
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

	/**
	 * Dialog ids used with showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT7_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int PROGRESS_TRACK_INFO_DIALOG = 3;

	/**
	 * These values must equal the group cases in onContextItemSelected, because the menu items
	 * added here are dispatched by group id.
	 */
	private static final int AUDIO_GROUP_ID_CONTEXT_MENU_RINGTONE = 1;
	private static final int AUDIO_GROUP_ID_CONTEXT_MENU_NOTIFICATION_SOUND = 2;
	private static final int AUDIO_GROUP_ID_CONTEXT_MENU_ALARM_SOUND = 3;
	private static final int AUDIO_GROUP_ID_CONTEXT_MENU_SHARE = 4;
	private static final int AUDIO_GROUP_ID_CONTEXT_MENU_TRACK_INFO = 6;

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String LAST_BAD7_HTML = "LastBad7Html";
	private static final String STATUS_PROGRESS_PENDING = "StartProgressWhenActionReady";
	private static final String STATUS_TEXT = "StatusText";

    /**
     * Saves the list scroll state, the pending item, the track info texts and the refresh flags.
     * The description scroll offset is captured only while the info dialog is showing, so
     * otherwise the earlier value stays in the field.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
        if(pendingItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, pendingItem);
        }
        outState.putString(LAST_BAD7_HTML, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(STATUS_PROGRESS_PENDING, progressPending);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    /**
     * Binds to AudioService unless already connected or a bind is pending. It registers the audio,
     * ringtone and playlist-manager receivers only if each is null, so repeated starts do not
     * register them twice, and then refreshes the now-playing UI.
     */
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);
        if(!serviceConnected) {
            if(!bindRequested) {
                bindRequested = true;
                Intent i = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null, this, AudioService.class);
                i.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
                bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if(audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio131802AudioServiceReceiver(this);
            if(audioServiceReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, audioServiceReceiver, filter);
            }
        }
        if(setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio131802SetRingtoneReceiver(this);
            if(setRingtoneReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, setRingtoneReceiver, filter);
            }
        }
		if(playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.Radio131802.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio131802.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio131802.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev254572.app515672.Radio131802.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev254572.app515672.Radio131802.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio131802PlaylistManagerReceiver(this);
            if(playlistReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, playlistReceiver, filter);
            }
        }
        updateNowPlayingUi();
        Analytics.startSession(this, "Radio");
    }

	protected void onStop() {      
		super.onStop();
        // Saves an expandable playlist unless the manager is already saving or expanding one.
        if(playlistExpandable && !Radio131802_PlaylistManager.isSavingOrExpanding(this)) {
		    savePlaylist();
        }
		if(loadingTask != null) {
			loadingTask.cancel(true);
			loadingTask = null;
		}
        // Unbinding resets bindRequested, so the next onStart binds again.
        if(serviceConnected) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        if(audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
	    if(playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
		}
        // The cached views are dropped, so the next lookups go through findViewById again. A
        // spinner left running is hidden, and progressPending is cleared with it.
        trackTitleText = null;
        progressBar = null;
		hideRefreshProgress();
        AdManager.onActivityStopped(this);
        Analytics.endSession(this);
	}

    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    // Repeat mode applied to playlists delivered by the playlist manager when none is stored.
    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

}
