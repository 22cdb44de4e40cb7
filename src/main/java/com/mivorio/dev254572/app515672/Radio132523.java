/*
 * A list screen for one radio playlist that drives a separate audio service. The playlist is built
 * from resource arrays, or, when it is expandable, loaded, expanded and saved by a playlist
 * manager service that answers through broadcasts. The activity binds to the audio service in
 * onStart and unbinds in onStop, sending play, pause, stop and skip commands as intents, while
 * receivers registered in onStart push state changes back into the screen. Shuffle and repeat
 * modes go to both the activity's and the service's playlists and are stored in shared
 * preferences. A progress dialog starts a background metadata task whose result fills a track info
 * dialog, and that dialog state survives recreation through the saved-instance bundle.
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
 * Implements View.OnClickListener so one onClick method can handle the inflated control buttons
 * and the shuffle and repeat indicator boxes by view id.
 */
public class Radio132523 extends SherlockListActivity implements
        View.OnClickListener {

    private static boolean debugEnabled = true;

    /**
     * Managed dialog ids passed to showDialog and switched on in onCreateDialog and
     * onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PROGRESS = 3;

    /**
     * Compared against a live stream's URI in isDifferentFromLastBad7Html. When they are equal,
     * the metadata fetch is skipped. It is volatile so a write from another thread is seen at
     * once, and it is kept across recreation through the LAST_BAD_7_HTML bundle key.
     */
    volatile String lastBad7Html;

    /**
     * The activity's own playlist. It can differ from the service's playlist, and
     * isPlayingThisPlaylist compares the two to decide whether controls go to the service or only
     * move the local cursor.
     */
    Playlist playlist;

    ProgressIndicator progressController;
    int themeId = -1;

    /**
     * Static, so a single instance is shared by every instance of this activity. onCreate asks it
     * whether the action bar home button should act as up.
     */
    private static UpNavigation upNavigation = new UpNavigation();

    private PlayerType playerType = PlayerType.STREAM;

    private TextView trackTitleView;
    TextView timeCurrentView;
    SeekBar seekBar;
    String statusText;
    private ImageButton pauseButton;
    private ImageButton playButton;
    private ImageButton stopButton;
    private View trackInfoView;
    /**
     * True when the options menu should keep its refresh item. It is set in onCreate when the
     * playlist is expandable and is saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Records a request to show refresh progress made before the options menu existed.
     * onCreateOptionsMenu replays it once refreshMenuItem is found.
     */
    private boolean startProgressWhenReady;
    private Radio132523PlaylistManagerReceiver playlistReceiver;
    /**
     * When set, the next populateList call with a bound service and a playlist may start track 0,
     * then clears the flag so this happens at most once per request.
     */
    boolean pendingSync;
    /**
     * The item whose track info is being fetched. It is set before DIALOG_PROGRESS is shown, read
     * in onPrepareDialog, cleared when metadata arrives, and parcelled into the bundle so a fetch
     * can resume after recreation.
     */
    AudioItem pendingTrackInfoItem;
    private boolean playlistExpandable;
    /**
     * Added to list row positions to turn them into playlist indexes, both in the context menu
     * handlers and in onListItemClick.
     */
    private int playlistOffset;
    /**
     * The running metadata task. It is cancelled in onDestroy and nulled by showMetadata when a
     * result arrives.
     */
    TrackInfoTask trackInfoTask;
    private Toast toast = null;
    private Parcelable listState;
    /**
     * Vertical scroll offset of the track info dialog's scroll view. It is captured in
     * onSaveInstanceState only while that dialog is showing.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * serviceConnected and bindingStarted together stop onStart and playTrackAt from binding
     * twice. onStop resets both after unbinding.
     */
    boolean serviceConnected = false;
    private boolean bindingStarted = false;
    /**
     * True while the track info dialog is up. It controls whether onPrepareDialog fills the
     * dialog's fields and whether onSaveInstanceState records its scroll position.
     */
    boolean showingTrackInfo;
    boolean resumeFlag;
    private Radio132523PlaylistLoadTask playlistLoadTask;
    private Radio132523AudioServiceReceiver audioReceiver;
    private Radio132523SetRingtoneReceiver ringtoneReceiver;
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean showShareAction = false;
    boolean dialogShown = false;
    private ImageView backgroundImage;
    private MenuItem refreshMenuItem;
    /**
     * Handler created with the activity. Metadata results and error runnables are posted to it so
     * they run on its thread rather than the caller's.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingConfig;
    private int lastRotation = -1;

    private static final String MODULE_NAME = "Radio";
    /**
     * Keys for the activity-private preferences and for the saved-instance bundle.
     * onSaveInstanceState and onCreate must use the same key for each value or restored fields
     * come back null or false.
     */
    private static final String LIST_INDEX = "listIndex";
    private static final String LIST_TOP = "listTop";
    private static final String CURRENT_TRACK = "currentTrack";
    private static final String PLAYER_STATE = "playerState";
    private static final String LAST_BAD_7_HTML = "LastBad7Html";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATUS_TEXT = "StatusText";
    private static final String LIST_STATE = "listState";
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";
    /**
     * Name of the shared preferences file that holds PLAYLIST_MODE and REPEAT_MODE. It is separate
     * from getPreferences, which stores only this activity's list position and player state.
     */
    private static final String AUDIO_PREFS_NAME = "com.mivorio.dev254572.app515672.AudioActivity";
    /**
     * Folder path given to PlaylistExpander both when the playlist is built in onCreate and when
     * it is expanded in expandPlaylist.
     */
    private static final String PLAYLIST_DIR = "Radio132523/radio_playlist_515672_254572_132523";

    String trackInfoDescription;

    /**
     * Connection objects handed to bindService. Their callbacks are expected to set audioService,
     * audioCacheService and serviceConnected on this activity.
     */
    private ServiceConnection audioServiceConnection = new Radio132523_AudioServiceConnection(
            this);

    private ServiceConnection cacheServiceConnection = new Radio132523_CacheServiceConnection(this);

    /** Blinks the elapsed time while playback is paused. */
    ProgressIndicator timeBlinker = new ProgressIndicator(new TimeBlinkRunnable(this));

    /**
     * Builds "title (album, year, url)", leaving out blank parts, and formats the result with the
     * listening_to string. For example, title "Jazz", empty album, year "1999" and url "u" give
     * "Jazz (1999, u)". An item without a title falls back to its URI alone, and a null item falls
     * back to an empty string before formatting.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlayingText;
        if (item != null) {
            final String title = item.getTitle();
            if (title != null && title.length() > 0) {
                final String album = item.getAlbum();
                final String year = item.getYear();
                final String url = item.getUri();
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                final boolean hasUrl = url != null && url.length() > 0;
                nowPlayingText = title;
                // The parentheses are added only when at least one of album, year or url is
                // non-empty, so a bare title gets no "()".
                if (hasAlbum || hasYear || hasUrl) {
                    nowPlayingText += " (";
                    if (hasAlbum) {
                        nowPlayingText += album;
                        if (hasYear)
                            nowPlayingText += ", " + year;
                        if (hasUrl)
                            nowPlayingText += ", " + url;
                    } else if (hasYear) {
                        nowPlayingText += year;
                        if (hasUrl)
                            nowPlayingText += ", " + url;
                    } else if (hasUrl) {
                        nowPlayingText += url;
                    }
                    nowPlayingText += ")";
                }
                // Link items get their URI appended after a space, so a link with a URL already
                // shows it twice: once inside the parentheses and once at the end.
                if (item.isLink()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.getUri();
                }
            } else {
                final String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    nowPlayingText = item.getUri();
                } else {
                    nowPlayingText = "";
                }
            }
        } else {
            nowPlayingText = "";
        }
        // The result is always passed through the listening_to format, even when nowPlayingText is
        // empty.
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the
     * position is valid, that the item is not a live stream, and that a ringtone is not being set
     * on a device without a phone. Each failed check shows its own long toast. Only when all pass
     * is SetRingtoneService started with the item, the playlist folder and the ringtone type.
     */
    private void setAsRingtone(int position, final int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                // An out-of-range position leaves item null, which falls through to the "could not
                // get selected item" toast instead of throwing.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // getTypeLabel is reached only in the toast branches, and it throws for any
                    // type other than the three RingtoneManager constants.
                    if (item.getTrackType().isLiveStream()) {
                        Toast toast = Toast.makeText(this, getString(
                                R.string.unable_to_set_live_stream,
                                getTypeLabel(type)), Toast.LENGTH_LONG);
                        toast.show();
                    } else if (!hasCellularPhone()
                            && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast toast = Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        // The result of the service comes back through ringtoneReceiver, which
                        // onStart registers for RINGTONE_SET and ERROR broadcasts.
                        Intent intent = new Intent(this,
                                SetRingtoneService.class);
                        intent.putExtra(
                                "com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM",
                                item);
                        intent.putExtra(
                                "com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra(
                                "com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast toast = Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(this,
                        R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(this, getString(
                    R.string.unable_to_set_no_external_storage,
                    getTypeLabel(type)), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist. ttlMillis goes in as the
     * maximum age extra, and the outcome arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast.
     */
    private void requestPlaylistLoad(long ttlMillis) {
        Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio132523.PlaylistManager.action.LOAD",
                null, Radio132523.this, Radio132523_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio132523_playlist.json");
        intent.putExtra(
                "com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS",
                ttlMillis);
        startService(intent);
    }

    /**
     * Binds the playlist to the list, restores the saved scroll position, and, if a sync is
     * pending, may start playback of the first track.
     */
    void populateList(final ListView listView) {
        if (listView != null) {
            // The adapter is created on first use only. Later calls swap the playlist into the
            // existing adapter so the list keeps its own state.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this,
                        playlist, R.layout.audio_list_row_radio132523));
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Reads the index and pixel offset that savePositionState wrote. Both default to 0,
            // which puts the first row at the top.
            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                final int listIndex = prefs.getInt(LIST_INDEX, 0);
                final int listTop = prefs.getInt(LIST_TOP, 0);
                ListView lv = getListView();
                lv.setSelectionFromTop(listIndex, listTop);
            }
            if (pendingSync && playlist != null && audioService != null) {
                final boolean sameFiles = playlist.matches(audioService.getPlaylist());
                // Starts track 0 when the service is idle, or when it is active on a different
                // playlist. A service already playing these same files is left alone.
                if (audioService.isIdle() || (audioService.isActive() && !sameFiles)) {
                    playTrackAt(0);
                }
                pendingSync = false;
            }
        }
    }

    /**
     * Clears the task and pending-item references first, so a later save or destroy no longer sees
     * a fetch in flight, then hands the result to a runnable on uiHandler.
     */
    void showMetadata(final AudioItem audioItem, final TrackMetadata metadata) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (uiHandler != null) {
            uiHandler.post(new Radio132523_ShowMetadataRunnable(this, audioItem, metadata));
        }
    }

    /** Fills the track info fields from the item and its stream metadata. */
    void applyTrackMetadata(final AudioItem audioItem, final TrackMetadata metadata) {
        // metadata is compared by reference with TrackMetadata.empty(), so only that shared
        // instance or null takes the plain branch below.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            final String lineSeparator = System.getProperty("line.separator");
            // A non-empty song title is placed under the station title after a blank line. For
            // example, station "Jazz FM" and song "So What" give "Jazz FM", an empty line, then
            // "So What".
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = audioItem.getTitle();
            }
            // Builds five lines: online or offline (online when status is non-zero), current and
            // unique listeners, peak listeners, maximum listeners, and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared every time, so onPrepareDialog hides those three rows
        // for radio items.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and the file at the cache
     * service's local path for that URI exists.
     */
    boolean isCached(final String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /** Hands the given playlist to the service, keeping its current track where possible. */
    void syncServicePlaylist(final Playlist newPlaylist) {
        // Does nothing unless both the service and the new playlist are present. When the service
        // has no playlist yet, the new one is handed over as is.
        if (audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Index and state are carried over only when the service holds a different object
                // than the activity's playlist.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    // Returns without touching the service when the service's playlist holds
                    // different files, so a foreign playlist is never replaced here.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Keeps the service's index when it still points at the service's current
                    // item. Otherwise the index is searched in the new playlist by item, then by
                    // URI. For example, if the current item moved from index 3 to index 5, indexOf
                    // returns 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        final AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one out of range, leaves the new playlist's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's player state even when the instance is the same, so the new
                // playlist reflects play, pause or stop as the service sees them.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // updatePlaylist is called right after setPlaylist, which is the same order used
            // everywhere this activity hands a playlist to the service.
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Applies the mode to both the activity's and the service's playlists, then stores its enum
     * name. getPlaylistMode reads the playlist, not this preference.
     */
    private void setPlaylistMode(final PlaylistMode newMode, final String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(newMode);
        }
        final Playlist servicePlaylist = (audioService != null) ? audioService
                .getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(newMode);
        }
        // commit writes synchronously, so a read straight after, as in the repeat cycle of
        // onClick, sees the new value.
        SharedPreferences settings = getSharedPreferences(AUDIO_PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor prefsEditor = settings.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(PLAYLIST_MODE, newMode.name());
                prefsEditor.commit();
            }
        }
        // The menu handlers pass null to change the mode silently, while the indicator box passes
        // a message so the user sees the new state.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Mirrors setPlaylistMode for repeat. The stored REPEAT_MODE name is what onClick reads to
     * pick the next mode in its cycle.
     */
    private void setRepeatMode(final RepeatMode newMode, final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }
        // Only the enum name is stored. Enum.valueOf in onClick turns it back into a RepeatMode
        // and throws for a name it does not know.
        SharedPreferences settings = getSharedPreferences(AUDIO_PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor prefsEditor = settings.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(REPEAT_MODE, newMode.name());
                prefsEditor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause is shown only when the player is active and
     * the service is on this activity's playlist.
     */
    void updatePlayPauseButtons(final boolean playerIsActive) {
        final boolean active = playerIsActive && isPlayingThisPlaylist();
        // Buttons are looked up lazily because they live in the layout inflated from the ViewStub
        // in onCreate.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (active) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (active) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns false for a null URI as well as for one equal to lastBad7Html, so either case skips
     * the network fetch in onPrepareDialog.
     */
    boolean isDifferentFromLastBad7Html(String newHtml) {
        return newHtml != null && !newHtml.equals(lastBad7Html);
    }

    /**
     * Moves the playlist cursor, hands the playlist to the service with autoplay off, and starts
     * the play action with the track index. It binds if not yet connected, otherwise it refreshes
     * the now-playing display at once.
     */
    void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // The item is taken from the list adapter, so this expects populateList to have run. The
        // same position indexes both the adapter and the playlist.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            // Autoplay is turned off before the explicit play intent, so the service starts
            // exactly the track whose index it is given.
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX",
                    position);
            startService(intent);
            // Clearing the cached title view makes updateNowPlaying call setTrackTitle again,
            // because it only sets the title while trackTitleView is null.
            trackTitleView = null;
            // The play intent itself is used for binding, so the service is bound with the same
            // action it was started with.
            if (!serviceConnected) {
                bindingStarted = true;
                bindService(intent, audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * A single Toast is reused and only its text changes, so quick repeated messages replace each
     * other instead of queueing.
     */
    private void showToast(final String message) {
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
     * Maps the three RingtoneManager type constants to their labels and throws
     * IllegalArgumentException for any other value.
     */
    private String getTypeLabel(final int type) {
        String label;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            label = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            label = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            label = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    /**
     * The time view is looked up on first use and cached. onStop does not clear it, unlike
     * trackTitleView.
     */
    void setTimeText(final String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Stores the text in statusText, which is written to the bundle and put back through this
     * method in onCreate, so the title survives recreation.
     */
    final void setTrackTitle(final String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Stores a playlist set up through PlaylistExpander as the manager's current playlist, then
     * asks the manager to expand it from the track resource arrays and save the result. If build
     * returns null, it shows an error and re-populates the list with the playlist already held.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev254572.app515672.Radio132523.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio132523_PlaylistManager.class);
        PlaylistExpander pe = new PlaylistExpander(this);
        // Unlike onCreate, no tracks are set here. The resource array ids are sent to the manager
        // in the intent instead.
        Playlist savedPlaylist = pe.setPath(PLAYLIST_DIR).
                setExpandMode(ExpandMode.AUTOMATIC).
                setPlaylistMode(getPlaylistMode()).
                setRepeatMode(RepeatMode.OFF).
                setOwner(getClass().getName()).
                build();
        if (savedPlaylist != null) {
            // The playlist is passed through a static setter rather than the intent, so it must be
            // set before startService for the manager to find it.
            Radio132523_PlaylistManager.setCurrentPlaylist(savedPlaylist);
            intent.putExtra(
                    "com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio132523_track_files);
            intent.putExtra(
                    "com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio132523_track_titles);
            intent.putExtra(
                    "com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio132523_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio132523_track_types);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME",
                    "Radio132523_playlist.json");
            // With this flag set, the manager also writes the expanded playlist to the JSON file
            // named above.
            intent.putExtra(
                    "com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            // If the menu is not created yet, this only sets startProgressWhenReady, and
            // onCreateOptionsMenu shows the spinner later.
            showRefreshProgress();
        } else {
            Toast toast = Toast.makeText(this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG);
            toast.show();
            populateList(getListView());
        }
    }

    /**
     * Takes the mode from the playlist, then the service, defaulting to SEQUENTIAL.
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
     * Stores the first visible row and the pixel offset of its top edge, which populateList
     * restores with setSelectionFromTop. It also records the player state and current index when a
     * playlist exists.
     */
    private void savePositionState() {
        final int listIndex = getListView().getFirstVisiblePosition();
        final View v = getListView().getChildAt(0);
        // An empty list has no child at 0, so the offset defaults to 0.
        final int listTop = (v == null) ? 0 : v.getTop();
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor prefsEditor = settings.edit();
            if (prefsEditor != null) {
                prefsEditor.putInt(LIST_INDEX, listIndex);
                prefsEditor.putInt(LIST_TOP, listTop);
                if (playlist != null) {
                    prefsEditor.putString(PLAYER_STATE,
                            playlist.getPlayerState().name());
                    prefsEditor.putInt(CURRENT_TRACK,
                            playlist.getCurrentIndex());
                }
                prefsEditor.commit();
            }
        }
    }


    /**
     * True only when the service is bound, a playlist exists, and the playlist matches the
     * service's playlist.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService != null && playlist != null && playlist
                .matches(audioService.getPlaylist()));
    }

    /**
     * A null TelephonyManager counts as having a phone, so the ringtone option is offered rather
     * than hidden.
     */
    private boolean hasCellularPhone() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null
                || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds a plain-text share intent. It prefers the service's now-playing text, then the
     * activity's current item, and falls back to the theme name.
     */
    private Intent createShareIntent() {
        String currentNowPlaying = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String track = audioService.getNowPlayingText();
            // Text equal to the no_track string is treated as empty, so the fallback below is used
            // instead of sharing it.
            if (track != null
                    && track.length() > 0
                    && !track.equals(getString(R.string.no_track))) {
                currentNowPlaying = getString(R.string.listening_to, track);
            }
            final AudioItem currentItem = audioService
                    .getCurrentItem();
            // For link items the URI is appended, separated by a space when text came before it.
            if (currentItem != null && currentItem.isLink()) {
                if (currentNowPlaying.length() > 0) {
                    currentNowPlaying += " ";
                }
                currentNowPlaying += currentItem.getUri();
            }
        } else {
            // Without a service track, the activity's current item is used only when an index is
            // selected, meaning it is not -1.
            if (playlist != null
                    && playlist.getCurrentIndex() != -1) {
                currentNowPlaying = buildNowPlayingText(playlist
                        .getCurrentItem());
            }
        }
        if (currentNowPlaying.length() == 0) {
            currentNowPlaying = getString(R.string.listening_to,
                    ThemeHelper.getThemeName(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, currentNowPlaying);
        return intent;
    }

    /**
     * Puts an indeterminate spinner in the refresh menu item. When the menu does not exist yet, it
     * defers through startProgressWhenReady.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Clears the flag as well, so a deferred request cannot bring the spinner back after the work
     * has ended.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Refreshes title, elapsed time and buttons only while the service is on this playlist. Other
     * playlists leave the display as it was.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is set only when no title view is cached, which happens after
                // playTrackAt or onStop cleared it.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                // A position of -1 means the service gave no position, and it is shown as "0:00".
                // Otherwise TimeFormat formats the value.
                int timeValue = audioService.getPosition();
                if (timeValue != -1) {
                    setTimeText(TimeFormat.formatDuration(timeValue));
                } else {
                    setTimeText("0:00");
                }
                // While playing, positionUpdater is posted one second later on the time view. If
                // the view was never found, nothing is scheduled.
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(positionUpdater,
                                1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist goes to the manager through its static setter before the SAVE intent is
     * started, mirroring expandPlaylist.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev254572.app515672.Radio132523.PlaylistManager.action.SAVE", null,
                Radio132523.this, Radio132523_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio132523_playlist.json");
        Radio132523_PlaylistManager.setCurrentPlaylist(playlist);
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

    /**
     * Dispatches by view id. Play, pause and stop always go to the service. Previous and next go
     * to the service only when it is on this playlist, and otherwise just move the local cursor.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    // With no playlist, track index 0 is sent.
                    int trackIndex = (playlist != null) ? playlist.getCurrentIndex()
                            : 0;
                    intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.trackEvent(MODULE_NAME, "Play", "Radio132523");
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // audioService is used without a null check here because isPlayingThisPlaylist is
                // true only when it is non-null.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    // Moving the local cursor does not start playback. The adapter is only told to
                    // redraw so the highlighted row follows.
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast toast = Toast.makeText(this,
                                R.string.error_no_playlist, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast toast = Toast.makeText(this,
                                R.string.error_no_playlist, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Toggles between the two modes with a confirming toast, based on the mode
                // getPlaylistMode reports.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Cycles from the saved mode: off, one track, all tracks, then off again.
                final RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(AUDIO_PREFS_NAME,
                        MODE_PRIVATE).getString(REPEAT_MODE, RepeatMode.OFF.name()));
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
     * Item ids carry the list row position and group ids carry the action. Group 6 and groups 1 to
     * 4 are added in onCreateContextMenu. Any group not listed returns the superclass result
     * directly.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        final int itemId = item.getItemId();
        // An item id of -1 holds no row position, so the superclass handles it.
        if (itemId != -1) {
            // Turns the row position back into a playlist index. For example, with playlistOffset
            // 0, row 2 is playlist item 2.
            final int offsetItemId = playlistOffset + itemId;
            switch (item.getGroupId()) {
            // Groups 1 to 3 set the item as ringtone, notification sound or alarm sound, and each
            // is checked against its enabled flag again.
            case 1:
                if (ringtoneEnabled) {
                    setAsRingtone(offsetItemId, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationSoundEnabled) {
                    setAsRingtone(offsetItemId, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmSoundEnabled) {
                    setAsRingtone(offsetItemId, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(offsetItemId);
                        if (audioItem != null) {
                            String shareText = buildNowPlayingText(audioItem);
                            // If the built text is empty, the theme name is shared instead,
                            // matching createShareIntent.
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to,
                                        ThemeHelper.getThemeName(this, themeId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast toast = Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG);
                            toast.show();
                        }
                    } else {
                        Toast toast = Toast.makeText(this,
                                R.string.error_no_playlist, Toast.LENGTH_LONG);
                        toast.show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // The pending item is stored first, because showing DIALOG_PROGRESS runs
            // onPrepareDialog, which starts the metadata fetch for that item.
            case 6:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(offsetItemId);
                    if (audioItem != null) {
                        pendingTrackInfoItem = audioItem;
                        showDialog(DIALOG_PROGRESS);
                    }
                }
                break;
            // Groups 11 and 12 start a download of a non-live, downloadable item, through the
            // bound cache service or else an intent. They differ only in the last download
            // argument and the AUTOPLAY extra, which are true for 11 and false for 12.
            case 11:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(offsetItemId);
                    if (audioItem != null && audioItem.isDownloadable()
                            && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(),
                                    false, true);
                        } else {
                            Intent intent = new Intent(
                                    "com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.mivorio.dev254572.app515672.extra.FROM_URI",
                                    audioItem.getUri());
                            intent.putExtra(
                                    "com.mivorio.dev254572.app515672.extra.AUTOPLAY",
                                    true);
                            startService(intent);
                        }
                        Analytics.trackEvent(MODULE_NAME, "Play", "Radio132523");
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(offsetItemId);
                    if (audioItem != null && audioItem.isDownloadable()
                            && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(),
                                    false, false);
                        } else {
                            Intent intent = new Intent(
                                    "com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.mivorio.dev254572.app515672.extra.FROM_URI",
                                    audioItem.getUri());
                            intent.putExtra(
                                    "com.mivorio.dev254572.app515672.extra.AUTOPLAY",
                                    false);
                            startService(intent);
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service. There is no intent fallback here.
            case 13:
                if (playlist != null) {
                    if (audioCacheService != null) {
                        final AudioItem audioItem = playlist
                                .getItem(offsetItemId);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                }
                break;
            // Groups 14 and 15 both play the chosen row and log the same event.
            case 14:
                playTrackAt(offsetItemId);
                Analytics.trackEvent(MODULE_NAME, "Play", "Radio132523");
                break;
            case 15:
                playTrackAt(offsetItemId);
                Analytics.trackEvent(MODULE_NAME, "Play", "Radio132523");
                break;
            // Groups 16 and 17 pause or stop only when the chosen row is the current track of the
            // playlist the service is playing.
            case 16:
                if (audioService != null && playlist != null) {
                    boolean sameFiles = (playlist.matches(audioService.getPlaylist()) && playlist
                            .isCurrentIndex(offsetItemId));
                    if (sameFiles) {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    boolean sameFiles = (playlist.matches(audioService.getPlaylist()) && playlist
                            .isCurrentIndex(offsetItemId));
                    if (sameFiles) {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            // Sets the item's cache order to 0 and refreshes the list. If the row is the service's
            // current track, the player is reset first. Otherwise the cache service must be bound
            // for anything to happen.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean deletedCurrentTrack = false;
                    boolean sameFiles = (playlist.matches(audioService.getPlaylist()) && playlist
                            .isCurrentIndex(offsetItemId));
                    if (sameFiles) {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        audioService.resetPlayer();
                        deletedCurrentTrack = true;
                        if (audioCacheService != null) {
                            audioCacheService.setOrder(playlist
                                    .getItemUri(offsetItemId), 0);
                        }
                    } else if (audioCacheService != null) {
                        audioCacheService.setOrder(playlist
                                .getItemUri(offsetItemId), 0);
                        deletedCurrentTrack = true;
                    }
                    if (deletedCurrentTrack) {
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached copy of the item, through the bound service or else a DELETE
            // intent.
            case 19:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(offsetItemId);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.delete(audioItem.getUri());
                        } else {
                            Intent intent = new Intent(
                                    "com.mivorio.dev254572.app515672.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.mivorio.dev254572.app515672.extra.FROM_URI",
                                    audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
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
     * Inflates the controls, wires the buttons, applies the theme, and restores the bundle state.
     * It then either asks the manager for the playlist or builds it synchronously, and finally
     * records the display rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The ViewStub is replaced with the radio controls layout. If inflation yields null, the
        // stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated root keeps its own id instead of taking one from
            // the stub.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView title = (TextView) inflated.findViewById(R.id.track_title);
                if (title != null) {
                    // A parse failure is ignored and the title keeps its layout color.
                    try {
                        title.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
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
        Analytics.init(Radio132523.this);
        // The theme id is resolved only when still unset, at its initial value of -1.
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false,
                    upNavigation.shouldUseHomeAsUp(this, "gallery"));
            ThemeHelper.applyTheme(this, actionBar, themeId);
        }
        final ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.radio132523_background_image);
        }
        final View frostView = findViewById(R.id.background_frosting);
        if (frostView != null) {
            frostView.setBackgroundColor(2134061875);
        }
        // Set when a track info fetch was pending or the track info dialog was showing. It
        // shortens the playlist load age below.
        boolean hasPendingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean(SHOWING_TRACK_INFO);
            lastBad7Html = savedInstanceState
                    .getString(LAST_BAD_7_HTML);
            pendingTrackInfoItem = savedInstanceState
                    .getParcelable(GETTING_TRACK_INFO);
            if (pendingTrackInfoItem != null) {
                hasPendingTrackInfo = true;
            } else {
                hasPendingTrackInfo = showingTrackInfo;
            }
            trackInfoTitle = savedInstanceState
                    .getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState
                    .getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState
                    .getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState
                    .getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState
                    .getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState
                    .getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState
                    .getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState
                    .getString(STATUS_TEXT);
            // Restoring through setTrackTitle also fills the title view if the controls layout is
            // present.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState
                    .getBoolean(START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState
                    .getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState
                    .getBoolean(PLAYLIST_IS_EXPANDABLE);
        }
        // Cleared here, so populateList only syncs after something later sets the flag.
        pendingSync = false;
        // While the manager is loading or expanding, no new request is made. Its broadcast will
        // deliver the playlist.
        boolean restoringPlaylistState = Radio132523_PlaylistManager.isLoadingOrExpanding(this);
        if (!restoringPlaylistState) {
            // Expandable playlists are loaded asynchronously through the manager. Others are built
            // at once from the four resource arrays and shown.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio132523_track_types,
                    R.array.Radio132523_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 milliseconds is 24 hours, the maximum age of a saved playlist accepted
                // here.
                long freshness = 86400000;
                // A maximum age of 0 is sent when the track info dialog was showing or a fetch was
                // pending.
                if (showingTrackInfo || hasPendingTrackInfo) {
                    freshness = 0;
                }
                requestPlaylistLoad(freshness);
            } else {
                PlaylistExpander pe = new PlaylistExpander(this);
                playlist = pe.
                        setPath(PLAYLIST_DIR).
                        setTracks(this, R.array.Radio132523_track_files,
                                R.array.Radio132523_track_titles,
                                R.array.Radio132523_track_descriptions,
                                R.array.Radio132523_track_types).
                        setExpandMode(ExpandMode.AUTOMATIC).
                        setPlaylistMode(getPlaylistMode()).
                        setRepeatMode(RepeatMode.OFF).
                        setOwner(getClass().getName()).
                        build();
                populateList(listView);
            }
        } else {
            // After recreation, expandability and the refresh flag come from the bundle. Only a
            // fresh start computes them here.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio132523_track_types,
                        R.array.Radio132523_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Shows the spinner again if an expansion is still running in the manager.
            if (Radio132523_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentLayout);
        AdManager.showBannerAd(this, adLayout);
        ThemeApplier.apply(this);
        // The display rotation at creation is stored in lastRotation.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display defaultDisplay = windowManager.getDefaultDisplay();
        if (defaultDisplay != null) {
            lastRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Items are added with the row position as their id and the action as their group, which
     * onContextItemSelected decodes. The menu is left empty unless the position is a valid
     * playlist index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The offset is added here only for the lookup. The items keep the raw row position, and
        // onContextItemSelected adds the offset again.
        final int position = info.position + playlistOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            final AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Group 6 is the track info action, and it is offered only when the item exists.
                menu.add(6, info.position, 0,
                                R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
                // Ringtone needs both the enabled flag and a phone. setAsRingtone repeats the
                // phone check and shows a toast there.
                if (hasCellularPhone()) {
                    menu.add(1, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationSoundEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Managed dialogs are created once per id by this method, while onPrepareDialog runs on every
     * show, so per-show work such as starting the fetch belongs there.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_TRACK_INFO:
            dialog = trackInfoDialog();
            break;
        case DIALOG_PROGRESS:
            // Cancelling the progress dialog goes to Radio132523ProgressCancelListener.
            ProgressDialog ret = new ProgressDialog(this);
            ret.setMessage(getString(R.string.getting_track_info));
            ret.setIndeterminate(true);
            ret.setOnCancelListener(new Radio132523ProgressCancelListener(this));
            dialog = ret;
            break;
        case DIALOG_ABOUT:
            dialog = AboutDialogs.createAboutDialog(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Share and refresh items are removed unless their flags allow them. The refresh item is kept
     * in refreshMenuItem, and a deferred spinner is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share provider gets an intent built now from the current track, with a history file
        // name.
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider sap = (ShareActionProvider) shareItem
                        .getActionProvider();
                if (sap != null) {
                    final String SHARE_HISTORY_FILE = "share_history.xml";
                    sap.setShareHistoryFileName(SHARE_HISTORY_FILE);
                    sap.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ThemeHelper.inflateCommonMenu(inflater, menu);
        // With no refresh action, refreshMenuItem is set to null, so showRefreshProgress falls
        // back to deferring.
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

    /**
     * Cancels any running metadata task and drops references to the service, the pending item and
     * the background drawables.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(Radio132523.this);
        super.onDestroy();
        AudioService service = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Tapping a row plays it. An offset position below 0 is ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View view,
            int position, long id) {
        final int offsetPosition = playlistOffset + position;
        if (offsetPosition >= 0) {
            playTrackAt(offsetPosition);
            Analytics.trackEvent(MODULE_NAME, "Play", "Radio132523");
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handlers run in a chain: this method's own cases, then ThemeHelper, then the superclass.
     * Each later step runs only while handled is still false.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;
        // The list position is saved before expanding, so populateList can restore it once the new
        // playlist arrives.
        case R.id.refresh:
            savePositionState();
            expandPlaylist();
            Analytics.trackEvent(MODULE_NAME, "Refresh", "Radio132523");
            Analytics.reportEvent(MODULE_NAME, "Refresh", null);
            handled = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;
        // Shuffle cases leave handled false, so the item is also passed to ThemeHelper and the
        // superclass.
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        // Repeat changes are applied and marked handled only when a playlist exists.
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
            Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            handled = true;
            break;
        default:
            break;
        }
        if (!handled) {
            handled = ThemeHelper.handleMenuItem(this, item);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Saves the list position on every pause, so populateList can return to it later.
     */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(Radio132523.this);
        super.onPause();
        savePositionState();
        retainingConfig = false;
    }

    /**
     * For the track info dialog, it fills the dialog's rows from the trackInfo fields. For the
     * progress dialog, it starts the metadata task that suits the pending item's type. For the
     * about dialog, it refreshes the analytics notice.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    final TextView titleText = (TextView) trackInfoView
                            .findViewById(R.id.title_text);
                    if (titleText != null) {
                        // An empty or null title shows the track_has_no_title text instead of
                        // leaving the field blank.
                        if (trackInfoTitle != null
                                && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    final View artistHeading = trackInfoView
                            .findViewById(R.id.artist_heading);
                    final View artistSeparator = trackInfoView
                            .findViewById(R.id.artist_line);
                    final TextView artistText = (TextView) trackInfoView
                            .findViewById(R.id.artist_text);
                    // Artist, album, year, stream details and description each follow one rule:
                    // heading, separator and text are visible only when the value is non-empty,
                    // and all three are hidden otherwise.
                    if (trackInfoArtist != null
                            && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistSeparator != null) {
                            artistSeparator.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistSeparator != null) {
                            artistSeparator.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    final View albumHeading = trackInfoView
                            .findViewById(R.id.album_heading);
                    final View albumSeparator = trackInfoView
                            .findViewById(R.id.album_line);
                    final TextView albumText = (TextView) trackInfoView
                            .findViewById(R.id.album_text);
                    if (trackInfoAlbum != null
                            && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumSeparator != null) {
                            albumSeparator.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumSeparator != null) {
                            albumSeparator.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    final View yearHeading = trackInfoView
                            .findViewById(R.id.year_heading);
                    final View yearSeparator = trackInfoView
                            .findViewById(R.id.year_line);
                    final TextView yearText = (TextView) trackInfoView
                            .findViewById(R.id.year_text);
                    if (trackInfoYear != null
                            && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearSeparator != null) {
                            yearSeparator.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearSeparator != null) {
                            yearSeparator.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    final View shoutcastHeading = trackInfoView
                            .findViewById(R.id.shoutcast_heading);
                    final View shoutcastSeparator = trackInfoView
                            .findViewById(R.id.shoutcast_line);
                    final TextView shoutcastText = (TextView) trackInfoView
                            .findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null
                            && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastSeparator != null) {
                            shoutcastSeparator
                                    .setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastSeparator != null) {
                            shoutcastSeparator.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    final View descriptionHeading = trackInfoView
                            .findViewById(R.id.description_heading);
                    final View descriptionSeparator = trackInfoView
                            .findViewById(R.id.description_line);
                    final TextView descriptionText = (TextView) trackInfoView
                            .findViewById(R.id.description_text);
                    if (trackInfoDescription != null
                            && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionSeparator != null) {
                            descriptionSeparator
                                    .setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText
                                    .setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            final ScrollView sv = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (sv != null) {
                                // Scrolling is posted so it runs after the new description text
                                // has been laid out.
                                sv.post(new ScrollToEndRunnable(this, sv));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionSeparator != null) {
                            descriptionSeparator.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == DIALOG_PROGRESS) {
            // The item stored before showDialog decides which task runs. A null item posts
            // NoTrackRunnable and logs an error event.
            final AudioItem audioItem = pendingTrackInfoItem;
            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    // Live streams fetch stream metadata from their URI, unless it equals
                    // lastBad7Html, in which case empty metadata is shown at once.
                    if (isDifferentFromLastBad7Html(audioItem.getUri())) {
                        pendingTrackInfoItem = audioItem;
                        DownloadCallback callback = new DownloadCallback(this,
                                audioItem);
                        MetadataFetchTask tempTask = new MetadataFetchTask(callback);
                        trackInfoTask = tempTask;
                        tempTask.execute(new String[] { audioItem.getUri() });
                    } else {
                        showMetadata(audioItem,
                                        TrackMetadata.empty());
                    }
                } else {
                    pendingTrackInfoItem = audioItem;
                    Radio132523TrackInfoCallback callback = new Radio132523TrackInfoCallback(this,
                            audioItem);
                    // Bundled assets are opened from the APK with a file descriptor. Other tracks
                    // are read by FileMetadataTask from their URI.
                    if (audioItem.isAsset()) {
                        MetadataExtractTask tempTask = new MetadataExtractTask(callback);
                        trackInfoTask = tempTask;
                        try {
                            String sampleName = audioItem.getUri();
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            // A non-empty playlist folder is prefixed to the asset name. For
                            // example, folder "radio" and URI "a.mp3" open "radio/a.mp3".
                            if (audioFolder != null
                                    && !"".equals(audioFolder)) {
                                sampleName = audioFolder + "/" + sampleName;
                            }
                            AssetFileDescriptor fd = this.getAssets()
                                    .openFd(sampleName);
                            tempTask.execute(new AssetFileDescriptor[] { fd });
                        } catch (IOException e) {
                            e.printStackTrace();
                            // When the asset cannot be opened, the fetch state is cleared as
                            // showMetadata would clear it, and an error runnable is posted
                            // instead.
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler
                                        .post(new Radio132523TrackInfoErrorRunnable(this,
                                                audioItem));
                            }
                        }
                    } else {
                        FileMetadataTask tempTask = new FileMetadataTask(callback);
                        trackInfoTask = tempTask;
                        tempTask.execute(new String[] { audioItem.getUri() });
                    }
                }
            } else {
                if (uiHandler != null) {
                    uiHandler.post(new NoTrackRunnable(this));
                }
                Analytics.reportEvent(MODULE_NAME, "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ABOUT) {
            AboutDialogs.updateAnalyticsNotice(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, returning to this screen expands again if the manager reports
     * EXPANDED, or reloads with a 24-hour maximum age if it reports SAVED.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            final PlaylistStatus status = Radio132523_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                final long freshness = 86400000;
                requestPlaylistLoad(freshness);
            }
        }
    }

    /**
     * The list state is only stored here. onResume applies it after the list has been populated in
     * the meantime.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable(LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared after use, so the saved state is applied once and later resumes keep the current
        // scroll.
        if (listState != null) {
            ListView lv = getListView();
            lv.onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.onActivityResumed(Radio132523.this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The flag stays true until the next onPause resets it.
        retainingConfig = true;
        Object retainedState = super.onRetainNonConfigurationInstance();
        return retainedState;
    }

    /**
     * Writes every value that onCreate and onRestoreInstanceState read back, under the same keys.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE, listState);
        // The pending item is saved only while a fetch is in flight, so after recreation onCreate
        // knows to fetch again.
        if (pendingTrackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO,
                    pendingTrackInfoItem);
        }
        outState.putString(LAST_BAD_7_HTML, lastBad7Html);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The dialog's scroll position is captured only while it is showing, because trackInfoView
        // belongs to that dialog.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                final View sv = trackInfoView
                        .findViewById(R.id.scrollview);
                if (sv != null) {
                    trackInfoScrollY = sv.getScrollY();
                    outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
                }
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION,
                trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_READY,
                startProgressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    /**
     * Posted by updateNowPlaying one second ahead while playing.
     */
    Runnable positionUpdater = new Radio132523PositionRunnable(this);

    /**
     * Binds to the audio service if it is neither connected nor binding, registers the three
     * broadcast receivers once per start, and refreshes the now-playing display.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(Radio132523.this);
        ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);
        // The bind intent carries the START action and the same player type extra as the play
        // button.
        if (!serviceConnected && !bindingStarted) {
            bindingStarted = true;
            Intent intent = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE",
                    3);
            bindService(intent, audioServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created only while null. onStop unregisters it and sets it back to
        // null, so every start registers a fresh one.
        if (audioReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio132523AudioServiceReceiver(this);
            if (audioReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio132523SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev254572.app515672.Radio132523.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev254572.app515672.Radio132523.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev254572.app515672.Radio132523.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev254572.app515672.Radio132523.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev254572.app515672.Radio132523.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio132523PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, playlistReceiver, filter);
            }
        }
        // If the service is not yet bound, this does nothing.
        updateNowPlaying();
        Analytics.startSession(Radio132523.this, MODULE_NAME);
    }

    /**
     * Saves an expandable playlist, cancels the load task, unbinds, unregisters receivers, and
     * drops cached views, undoing what onStart set up.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The save is skipped while the manager is already saving or expanding, so two writes of
        // the same file do not overlap.
        if (playlistExpandable) {
            if (!Radio132523_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }
        // Both binding flags are reset, so the next onStart binds again.
        if (serviceConnected) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            bindingStarted = false;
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
        // Clearing the cached title view makes the next updateNowPlaying set the title again from
        // the service.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        AdManager.onActivityStopped(Radio132523.this);
        Analytics.endSession(Radio132523.this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Inflates a fresh track info view each time the dialog is created and keeps it in
     * trackInfoView, where onPrepareDialog and onSaveInstanceState look up its child views.
     */
    private Dialog trackInfoDialog() {
        LayoutInflater i = LayoutInflater.from(this);
        trackInfoView = i.inflate(R.layout.audio_track_info, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new Radio132523TrackInfoOkListener(this))
                .setOnCancelListener(new Radio132523TrackInfoCancelListener(this));
        return builder.create();
    }
}
