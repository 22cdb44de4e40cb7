/*
 * Shows a radio playlist in a list, with play, pause and stop controls, and drives playback
 * through a bound AudioService. The playlist comes from a playlist-manager service: it is either
 * loaded from a saved JSON file or expanded from resource arrays. The result arrives as a
 * broadcast, is shown in the list adapter and is handed to the audio service. Broadcasts from the
 * audio service update the title, the time display, the seek bar and the play/pause buttons, but
 * only while this activity's playlist matches the service's playlist. onStart binds the service
 * and registers the receivers, and onStop unbinds, unregisters and saves the playlist. Track info
 * follows a fixed chain: a context-menu pick, then progress dialog 3, whose preparation starts a
 * metadata task, then setTrackInfo fields that onPrepareDialog writes into dialog 2.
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

/**
 * Deprecation warnings are suppressed because the class relies on managed dialogs (showDialog,
 * onCreateDialog, onPrepareDialog), setBackgroundDrawable and onRetainNonConfigurationInstance.
 */
@SuppressWarnings("deprecation")
public class Radio135872 extends SherlockListActivity implements View.OnClickListener {
    /**
     * The last text passed to setTrackTitle, kept even when the title view is missing. It is saved
     * in the instance state and compared with the no_track string to decide whether a stop blanks
     * the title.
     */
    String statusText;
    /**
     * Scroll offset of the track-info dialog's scroll view. It is captured in onSaveInstanceState
     * only while that dialog is showing and is read back in onCreate, with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it from ThemeHelper and it is
     * later used for the action bar and for the share-text fallback.
     */
    int themeIndex = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playbackSource = PlayerType.STREAM;
    /**
     * Added to list and context-menu positions to turn adapter rows into playlist indexes.
     */
    private int listOffset;
    /**
     * A single Toast is reused by showToast, so a quick series of mode changes replaces the
     * visible message instead of queuing several toasts.
     */
    private Toast toast = null;
    /**
     * Cleared in onStop after unbinding. While it is false, playTrack binds the service again with
     * its play intent.
     */
    boolean serviceConnected = false;
    AudioService audioService;
    /**
     * Guards against a second bindService call from onStart while a bind is still pending. It is
     * reset only together with serviceConnected in onStop.
     */
    private boolean bindRequested = false;
    boolean playerReady = false;
    /**
     * Looked up lazily by setTimeText and read by updateNowPlaying and the receivers. It is
     * package-private, so helper classes built with this activity can reach it.
     */
    TextView currentTimeView;
    /**
     * Cleared in onStop. Only the Stopped branch of the audio receiver looks it up again, so
     * position updates may refresh only the time text.
     */
    SeekBar seekBar;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = false;
    boolean downloadEnabled;
    private ImageView backgroundImage;
    /**
     * Playlist shown in the list. It is replaced whenever the playlist manager broadcasts a loaded
     * or expanded list, and it is compared with the service's list to decide whether broadcasts
     * and buttons apply here.
     */
    Playlist playlist;
    AudioCacheStore pendingRequest;
    /**
     * Cancelled and dropped in onStop.
     */
    private RadioCacheSyncTaskAlt metadataTask;
    /**
     * Created with the activity, so it posts track-info results and error runnables to the thread
     * that built the activity.
     */
    private final Handler handler = new Handler();
    /**
     * Posted on the time view with a one-second delay by updateNowPlaying while the service is
     * playing.
     */
    Runnable positionUpdater = new ProgressUpdater(this);
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose track info is being fetched. It is saved as "GettingTrackInfo" so a fetch in
     * progress can be reported again after recreation, and it is cleared once results are shown or
     * the fetch fails.
     */
    AudioItem pendingTrackItem;
    /**
     * The running metadata task, if any. onDestroy cancels it and showTrackInfo clears it when
     * results arrive.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared with a stream URI by isNewHtml; when they match, no network fetch starts and empty
     * metadata is shown. Being volatile, a write from another thread is seen by the main thread.
     */
    volatile String lastBad7Html;
    /**
     * True while the track-info dialog should show its fields. onPrepareDialog fills dialog 2 only
     * when it is set, and onCreate uses it to pick a zero max age when reloading the playlist.
     */
    boolean showingTrackInfo;
    /**
     * Makes the time view blink while paused. The receivers start and stop the blinking as the
     * player state changes.
     */
    ProgressIndicator progressIndicator = new ProgressIndicator(new VisibilityToggler(this));
    AudioCacheService audioCacheService;
    /**
     * True when the resource track list can be expanded by the playlist manager. It decides
     * whether onCreate loads or builds the list, whether onRestart reloads, and whether onStop
     * saves.
     */
    private boolean playlistExpandable;
    /**
     * Set while the activity is being recreated for a configuration change and cleared again in
     * onPause.
     */
    private boolean retainingConfig;
    // Members associated with the options menu.
    private MenuItem refreshMenuItem;
    /**
     * Records a request to show the refresh spinner made before the refresh menu item exists;
     * onCreateOptionsMenu replays it once the item is found.
     */
    private boolean progressOnActionReady;
    /**
     * Decides whether the options menu keeps the refresh item. It is set when the playlist is
     * expandable and survives recreation through the instance state.
     */
    private boolean needRefreshAction;
    private static boolean enabled = true;
    /**
     * Shared by all instances; onCreate asks it whether the action bar's home button should act as
     * Up.
     */
    private static UpNavigation upNavigation = new UpNavigation();
    /**
     * Rotation of the default display, recorded at the end of onCreate.
     */
    private int displayRotation = -1;
    @SuppressWarnings("FieldCanBeLocal")
    private Parcelable listState;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds the "listening to" text for an item. The title comes first, then the non-empty
     * artist, album and year in that order inside parentheses, then the URI for link items. For
     * example, title "Jazz", artist "A", no album and year "1999" give "Jazz (A, 1999)". Without a
     * title only the URI is used, and a null item gives an empty description; the result is always
     * passed through the listening_to format string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying;

        String desc;
        if (item != null) {
            // Use the item's title if there is one.
            desc = item.getTitle();
            if (desc != null && desc.length() > 0) {
                boolean haveArtist;
                boolean haveAlbum;
                boolean haveYear;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                haveArtist = artist != null && artist.length() > 0;
                haveAlbum = album != null && album.length() > 0;
                haveYear = year != null && year.length() > 0;
                // The parenthesised part is added only when at least one of the three fields is
                // non-empty, so a bare title never ends with "()".
                if (haveArtist || haveAlbum || haveYear) {
                    desc += " (";
                    if (haveArtist) {
                        desc += artist;
                        if (haveAlbum) {
                            desc += ", " + album;
                        }
                        if (haveYear) {
                            desc += ", " + year;
                        }
                    }
                    else if (haveAlbum) {
                        desc += album;
                        if (haveYear) {
                            desc += ", " + year;
                        }
                    }
                    else if (haveYear) {
                        desc += year;
                    }
                    desc += ")";
                }
                // Link items also show their URI after a space, so "Jazz (A)" becomes "Jazz (A) "
                // followed by the URI.
                if (item.isLink()) {
                    String shoutcast = item.getUri();
                    if (desc.length() > 0) {
                        desc += " ";
                    }
                    desc += shoutcast;
                }
            }
            else {
                // Without a title the URI stands alone and the link flag is not consulted.
                desc = item.getUri();
                if (desc == null || desc.length() <= 0) {
                    desc = "";
                }
            }
        }
        else {
            desc = "";
        }
        nowPlaying = getString(R.string.listening_to, desc);
        return nowPlaying;
    }

    /**
     * Validates a request in a fixed order before asking SetRingtoneService to copy the track:
     * external storage must be mounted, a playlist must exist, the index must be valid, the track
     * must not be a live stream, and ringtones need a phone. Each failure shows its own toast.
     * Completion comes back as a broadcast to SetRingtoneReceiver.
     */
    private void requestSetRingtone(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                else {
                    item = null;
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        // ringtoneTypeName throws for any type other than the three
                        // RingtoneManager constants. Callers here pass only those constants.
                        String type2 = ringtoneTypeName(type);
                        String errorMsg = getString(R.string.unable_to_set_live_stream, type2);
                        Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
                    }
                    else if (!isCellularPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", item);
                        // The folder is sent with the item so the service can resolve an item URI
                        // that is relative to the playlist's folder.
                        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            String type2 = ringtoneTypeName(type);
            String errorMsg = getString(R.string.unable_to_set_no_external_storage, type2);
            Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist if it is no older than maxAge
     * milliseconds. onCreate passes 86,400,000 (24 × 60 × 60 × 1000, one day) or 0. The answer
     * arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio135872.PlaylistManager.action.LOAD", null, this, Radio135872_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio135872_playlist.json");
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Installs the current playlist in the list. The adapter is created on the first call and
     * reused afterwards by swapping its playlist. It then restores the row and pixel offset
     * written by savePlaybackPosition, and, when a sync is pending, may start track 0 on the
     * service.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                // playlist may still be null here, for example after a failed expansion.
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio135872));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restore the saved list scroll position.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int position = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                // The restore uses getListView() rather than the parameter. A first row of 5 with
                // top -20 scrolls row 5 so that it sits 20 px above the list's top edge.
                getListView().setSelectionFromTop(position, top);
            }
            if (pendingPlaylistSync && playlist != null && audioService != null) {
                // Sync the loaded playlist with the service.
                boolean playing = playlist.matches(audioService.getPlaylist());
                // Because && binds tighter than ||, this reads isIdle() || (isPreparing() &&
                // !playing). An idle service always starts track 0, while a preparing one does so
                // only when it is not already on this playlist.
                if (audioService.isIdle() || audioService.isPreparing() && !playing) {
                    playTrack(0);
                }
                // The flag is consumed here so the automatic start happens at most once per sync
                // request.
                pendingPlaylistSync = false;
            }
        }
    }

    /**
     * Results are delivered here. The task and pending item are cleared first, so a state save
     * after completion does not record a finished fetch as still pending. The UI work is then
     * posted to the handler.
     */
    void showTrackInfo(final AudioItem item, final TrackMetadata metadata) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new TrackInfoShowRunnable(this, item, metadata));
        }
    }

    /**
     * Fills the fields that dialog 2 shows. With real metadata, compared by reference with
     * TrackMetadata.empty(), a non-empty song title is placed under the item title after two line
     * separators, for example "Station", blank line, "Song". A status block then lists online
     * state, listeners, peak, maximum and bitrate. item must not be null. Artist, album and year
     * are always emptied, so those dialog sections stay hidden.
     */
    void setTrackInfo(AudioItem item, TrackMetadata metadata) {
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            }
            else {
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
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Reports whether the cache service's local file for uri exists. It is false when the cache
     * service is not connected or the URI is null or empty.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Applies a shuffle mode to the activity's playlist and, separately, to the service's
     * playlist, which can be a different object. It then stores the mode under PLAYLIST_MODE in
     * the shared "AudioActivity" preferences. commit() writes synchronously. Menu callers pass a
     * null message, so no toast appears for them.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        if (playlist != null) {
            // Update settings for track list.
            playlist.setPlaylistMode(mode);
        }
        Playlist serviceList;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        else {
            serviceList = null;
        }
        if (serviceList != null) {
            // Update settings for playing track list in service.
            serviceList.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Applies a repeat mode to the service and to the activity's playlist, then stores it under
     * REPEAT_MODE. That stored value is what the repeat toggle in onClick and the playlist-manager
     * receiver read back, so skipping the write would desynchronise them.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            // Update settings for playing track list in service.
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            // Update settings for track list.
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Shows pause only when playing is true and this activity's playlist is the one the service
     * holds; otherwise play is shown. When both buttons are found, exactly one is visible. The
     * buttons are looked up lazily because onCreate may not have found them.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPlay;
        if (playing && isPlayingPlaylist()) {
            showPlay = false;
        }
        else {
            showPlay = true;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPlay) {
                playButton.setVisibility(View.VISIBLE);
            }
            else {
                playButton.setVisibility(View.GONE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPlay) {
                pauseButton.setVisibility(View.GONE);
            }
            else {
                pauseButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null URI counts as not new, so onPrepareDialog shows empty metadata instead of starting a
     * fetch.
     */
    boolean isNewHtml(String uri) {
        return uri != null && !uri.equals(lastBad7Html);
    }

    /**
     * Selects position in the playlist, hands the whole playlist to the service and starts it with
     * a play intent carrying the track index. The item is checked through the list adapter, so
     * updateListAdapter must have installed one first.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        if ((AudioItem) getListAdapter().getItem(position) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            // Auto-play is turned off before the explicit play intent, which names the track to
            // start.
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", position);
            startService(intent);
            // updateNowPlaying writes the title only when this view reference is null, so clearing
            // it makes the next update show the new track's text.
            trackTitleView = null;
            if (!serviceConnected) {
                bindRequested = true;
                // When the service is not connected yet, the same play intent is used to bind, so
                // the now-playing display is refreshed later instead of here.
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateNowPlaying();
            }
        }
    }

    // Hands a newly loaded playlist to the audio service, keeping the service's current track.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                // The comparison cache is cleared before isEqualTo/isSameList so that results
                // cached for an earlier list are not reused.
                // When the service's list is not equal to the current one but holds the same
                // tracks, the service's current index is carried over to the new list. When the
                // tracks differ, the method returns without handing anything to the service.
                if (!serviceList.isSameInstance(playlist)) {
                    if (!serviceList.matches(newPlaylist)) {
                        return;
                    }
                    int currentTrackIndex = serviceList.getCurrentIndex();
                    // The -1 test comes first so getItem is never called with -1. The index is
                    // recomputed when the service's list has no current index or when its current
                    // entry is not the item the service is actually on.
                    if (currentTrackIndex == -1
                            || !AudioItem.isSame(serviceList.getItem(currentTrackIndex), audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            // The track is searched first as an item and then by URI. For example,
                            // if neither search finds it, the index stays -1, isValidIndex fails
                            // and the new list keeps its own current index.
                            currentTrackIndex = newPlaylist.indexOf(currentTrack);
                            if (currentTrackIndex == -1) {
                                currentTrackIndex = newPlaylist.indexOf(currentTrack.getUri());
                            }
                        }
                        else {
                            currentTrackIndex = -1;
                        }
                    }
                    // Set audio position for the new list.
                    if (newPlaylist.isValidIndex(currentTrackIndex)) {
                        newPlaylist.setCurrentIndex(currentTrackIndex);
                    }
                }
                // The service's state is copied into the new list so its player state matches the
                // service; savePlaybackPosition later stores that state.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Pass new list to audio service.
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Read and reset by updateListAdapter. onCreate clears it before any playlist is loaded.
     */
    boolean pendingPlaylistSync;


    /**
     * Receives audio-service broadcasts. All of them are ignored unless this activity's playlist
     * matches the one the service is playing, so another screen's playback never changes this
     * display.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingPlaylist()) {
                // Current request is not for this list.  Ignore it.
                return;
            }
            if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
                // valueOf throws if the STATE extra is missing or is not a PlayerState name, so
                // the sender must put an enum name there.
                PlayerState stateEntry = PlayerState.valueOf(state);
                switch (stateEntry) {
                    // A new track is starting: show its text, show pause and reset the seek bar
                    // and time to zero before positions arrive.
                    case Preparing: {
                        String nowPlaying;
                        if (audioService != null) {
                            nowPlaying = audioService.getNowPlayingText();
                            setTrackTitle(nowPlaying);
                        }
                        updatePlayPauseButtons(true);
                        // Update position indicator.
                        if (progressIndicator != null && currentTimeView != null) {
                            progressIndicator.stopBlinking();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // Reset time display and seek bar.
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                    }
                    break;
                    case Playing:
                        updateNowPlaying();
                        updatePlayPauseButtons(true);
                        // Update position indicator.
                        if (progressIndicator != null && currentTimeView != null) {
                            progressIndicator.stopBlinking();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // While paused the time blinks instead of being hidden.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (progressIndicator != null) {
                            progressIndicator.startBlinking();
                        }
                        break;
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        // Update position indicator.
                        if (progressIndicator != null && currentTimeView != null) {
                            progressIndicator.stopBlinking();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // After a stop the title is blanked unless it currently shows the no_track
                        // message, which is left as it is.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        // Do nothing.
                }
                // Rows are refreshed after every state change so each row's playing marker follows
                // the service.
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
                // A missing SEEK_POSITION extra counts as 0. The time text is updated even when
                // the seek bar is not cached.
                if (seekBar != null) {
                    int seekPos = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setTimeText(TimeFormat.formatDuration(seekPos));
                }
                else {
                    int seekPos = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormat.formatDuration(seekPos));
                }
            }
            else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no_track message. A non-empty one is blanked while
                // stopped, unless the title already shows no_track.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                }
                else if (audioService != null) {
                    PlayerState playerState = audioService.getState();
                    if (playerState == PlayerState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            nowPlaying = "";
                        }
                    }
                }
                setTrackTitle(nowPlaying);
            }
            else if ("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do.
            }
            else if ("com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
                String errorMsg = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
                if (errorMsg != null) {
                    setTrackTitle(errorMsg);
                }
            }
        }

    }

    /**
     * Registered for the ringtone service's success and error broadcasts; both are accepted and
     * ignored.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing to do.
            }
            else if ("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action)) {
                // Nothing to do.
            }
        }

    }

    /**
     * Receives playlist-manager results. A loaded or expanded list replaces the activity's
     * playlist, gets the stored repeat mode and the current shuffle mode, is synced with the
     * service and is shown. A failed load falls back to expansion, and expansion errors hide the
     * refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean clientPlaying;
            RepeatMode repeatMode;
            PlaylistMode playlistMode;
            String action = intent.getAction();
            if ("com.mivorio.dev254572.app515672.Radio135872.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, so it compares the service's list with the
                // old playlist. A service with no playlist counts as playing this one and receives
                // the new list.
                clientPlaying = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                // Every load and every expand applies the stored repeat mode.
                repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                // Read before playlist is replaced, so the mode carries over from the previous
                // list, or comes from the service or defaults to SEQUENTIAL.
                playlistMode = getPlaylistMode();
                // The manager hands the list over through a static slot instead of the broadcast.
                // A null list leaves the current playlist untouched.
                Playlist p = Radio135872_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlaylistMode(playlistMode);
                    syncServicePlaylist(playlist);
                    updateListAdapter(getListView());
                    // Saving right after loading records the modes just applied. savePlaylist also
                    // makes this list the manager's current one.
                    savePlaylist();
                    if (clientPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.updatePlaylist();
                    }
                    // Update state display.
                    updateNowPlaying();
                    // When this list is the service's and playback is paused, blinking is
                    // restarted because the now-playing refresh above does not start it.
                    if (audioService != null && isPlayingPlaylist()) {
                        PlayerState playerState = audioService.getState();
                        if (playerState == PlayerState.Paused) {
                            if (progressIndicator != null) {
                                progressIndicator.startBlinking();
                            }
                        }
                    }
                }
            }
            else if ("com.mivorio.dev254572.app515672.Radio135872.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Build it from the resources instead.
                expandPlaylist();
            }
            else if ("com.mivorio.dev254572.app515672.Radio135872.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as a load, except that the list is not saved here, since expansion
                // asks the manager to save afterwards. The spinner is hidden even when no list was
                // produced.
                clientPlaying = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                playlistMode = getPlaylistMode();
                Playlist p = Radio135872_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlaylistMode(playlistMode);
                    syncServicePlaylist(playlist);
                    updateListAdapter(getListView());
                    if (clientPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.updatePlaylist();
                    }
                }
                hideRefreshProgress();
            }
            else if ("com.mivorio.dev254572.app515672.Radio135872.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Do nothing.
            }
            else if ("com.mivorio.dev254572.app515672.Radio135872.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf needs a PlaylistStatus name. Only an expansion error affects the
                    // display, by stopping the refresh spinner that expandPlaylist started.
                    PlaylistStatus playlistStatus  = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            break;
                        default:
                    }
                }
            }
        }

    }

    /**
     * Null or empty messages are ignored. The toast is created once with empty text and then
     * reused through setText.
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

    /**
     * Maps a RingtoneManager type to the label used in error messages. Any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String ret;
        switch (type) {
            case RingtoneManager.TYPE_ALARM: {
                ret = getString(R.string.alarm_sound);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                ret = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_RINGTONE: {
                ret = getString(R.string.ringtone);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return ret;
    }

    /**
     * Looks the time view up on first use and silently does nothing if the layout lacks it.
     */
    void setTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * statusText is updated even when the view is missing, so the saved instance state still holds
     * the latest title.
     */
    final void setTrackTitle(String message) {
        statusText = message;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(message);
        }
    }

    /**
     * Builds the base playlist from the asset path with automatic expansion, the current shuffle
     * mode and repeat off. It then publishes that list as the manager's current playlist and asks
     * the manager to expand it from the four resource arrays and save the result to the JSON file.
     * The spinner shown here is hidden by the PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio135872.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio135872_PlaylistManager.class);
        Playlist staticPlaylist = new PlaylistExpander(this)
                .setPath("Radio135872/radio_playlist_515672_254572_135872")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName())
                .build();
        if (staticPlaylist != null) {
            // The manager reads the playlist to expand from this static slot, so it must be set
            // before the service is started.
            Radio135872_PlaylistManager.setCurrentPlaylist(staticPlaylist);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", R.array.Radio135872_track_files);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio135872_track_titles);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio135872_track_descriptions);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio135872_track_types);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio135872_playlist.json");
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // When building fails, the list shows whatever playlist is already held, which may be
            // none.
            updateListAdapter(getListView());
        }
    }

    /**
     * Picks the shuffle mode in priority order: the activity's playlist, then the service, then
     * SEQUENTIAL when neither exists. The PLAYLIST_MODE preference is not consulted.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            }
            else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and its pixel offset, so updateListAdapter can restore the
     * scroll exactly. For example, row 5 scrolled 20 px under the top edge stores 5 and -20. It
     * uses the activity's own preferences, separate from the shared "AudioActivity" file, and also
     * records the playlist's player state and current index.
     */
    private void savePlaybackPosition() {
        int position = getListView().getFirstVisiblePosition();
        View cv = getListView().getChildAt(0);
        int top = cv == null ? 0 : cv.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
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
     * True only when both the service and a playlist exist and the playlist matches the service's.
     * Most playback UI updates are gated on it.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Only PHONE_TYPE_NONE counts as non-phone. A missing TelephonyManager is treated as a phone,
     * so the ringtone option is not hidden in that case.
     */
    private boolean isCellularPhone() {
        boolean cellularPhone;
        TelephonyManager presumablyCellularPhone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (presumablyCellularPhone == null) {
            cellularPhone = true;
        }
        else {
            int phoneType = presumablyCellularPhone.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                cellularPhone = false;
            }
            else {
                cellularPhone = true;
            }
        }
        return cellularPhone;
    }

    /**
     * Builds the share text. It prefers the service's now-playing text, counting no_track as
     * empty, with a link item's URI appended. Without a current service track it describes the
     * playlist's current item. If the result is still empty, the theme name is wrapped in the
     * listening_to format.
     */
    private Intent buildShareIntent() {
        String title;
        if (audioService != null && audioService.hasCurrentTrack()) {
            title = audioService.getNowPlayingText();
            // The no_track message is treated as empty so the share text never claims to be
            // listening to "no track".
            if (title == null || title.length() <= 0 || title.equals(getString(R.string.no_track))) {
                title = "";
            }
            else {
                title = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                boolean shouldAppend = item.isLink();
                if (shouldAppend) {
                    String soName = item.getUri();
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += soName;
                }
            }
        }
        else {
            // A current index of -1 means no track is selected, so no item is described.
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                title = buildNowPlayingText(item);
            }
            else {
                title = "";
            }
        }
        if (title.length() == 0) {
            title = ThemeHelper.getThemeName(this, themeIndex);
            title = getString(R.string.listening_to, title);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, title);
        return shareIntent;
    }

    /**
     * Shows the spinner in the refresh item when the menu exists. Otherwise it sets
     * progressOnActionReady so onCreateOptionsMenu shows it once the item is created.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressOnActionReady = false;
        }
        else {
            progressOnActionReady = true;
        }
    }

    /**
     * Also clears the deferred request, so a menu created later does not show a stale spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressOnActionReady = false;
    }

    /**
     * Refreshes the title, time and buttons from the service, but only for this activity's
     * playlist. A position of -1 shows "0:00". While playing, the position updater is scheduled
     * one second later.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingPlaylist()) {
            int seekPos;
            if (audioService.hasCurrentTrack()) {
                // The title is written only when the view reference is null, so once the view is
                // cached, title changes must come from broadcasts.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                seekPos = audioService.getPosition();
                if (seekPos != -1) {
                    setTimeText(TimeFormat.formatDuration(seekPos));
                }
                else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(positionUpdater, 1000);
                }
            }
            else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Connection callbacks are handled by a separate class that is given this activity.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);

    private ServiceConnection cacheServiceConnection = new Radio135872CacheServiceConnection(this);

    /**
     * Publishes the current playlist in the manager's static slot before starting the save,
     * because the manager saves whatever is in that slot.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio135872.PlaylistManager.action.SAVE", null, this, Radio135872_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio135872_playlist.json");
        Radio135872_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the on-screen controls. Play, pause and stop go to the service as intents and need a
     * connected service. Previous and next use the service only when it plays this playlist;
     * otherwise they just move the selection in the local list and redraw the rows without
     * playing.
     */
    @Override
    public void onClick(View button) {
        if (button != null) {
            int match = button.getId();
            if (match == R.id.play) {
                if (audioService != null) {
                    // The playlist is handed over before play, so the track index refers to this
                    // list. Without a playlist, index 0 is sent.
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int currentTrack;
                    if (playlist != null) {
                        currentTrack = playlist.getCurrentIndex();
                    }
                    else {
                        currentTrack = 0;
                    }
                    intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", currentTrack);
                    // The same player-type value is passed when binding in onStart.
                    intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.trackEvent("Radio", "Play", "Radio135872");
                }
            }
            else if (match == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (match == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (match == R.id.prev) {
                // If this is the track playing, use the audio service.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (match == R.id.next) {
                // If this is the track playing, use the audio service.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (match == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL is switched back to SEQUENTIAL.
                PlaylistMode oldMode = getPlaylistMode();
                if (oldMode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (match == R.id.indicator_repeat_box) {
                // The cycle starts from the stored preference, not from the playlist: OFF goes to
                // ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to OFF.
                RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (mode) {
                    case OFF: {
                        final String repeat1;
                        repeat1 = getString(R.string.repeating_current_song);
                        setRepeatMode(RepeatMode.ONE_TRACK, repeat1);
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
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The menu item id carries the list row, set by onCreateContextMenu, and the group id picks
     * the action. listOffset turns the row into a playlist index. An id of -1 and any unknown
     * group go to the superclass; every handled group returns true, even when its guard skips the
     * action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean ret;
        int position;
        // The var "item" is set to the item that the user selected from the context menu.
        int intentID = item.getItemId();
        if (intentID != -1) {
            position = intentID + listOffset;
            ret = true;
            switch (item.getGroupId()) {
                case 1 /*RingtoneManager.TYPE_RINGTONE*/:
                    if (ringtoneMenuEnabled) {
                        requestSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationMenuEnabled) {
                        requestSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmMenuEnabled) {
                        requestSetRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Share the station.
                case 4:
                    // The share text describes the long-pressed track, not the one currently
                    // playing.
                    if (shareMenuEnabled) {
                        boolean launchActivity = true;
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(position);
                            if (track != null) {
                                String message = buildNowPlayingText(track);
                                if (message.length() == 0) {
                                    message = ThemeHelper.getThemeName(this, themeIndex);
                                    message = getString(R.string.listening_to, message);
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                launchActivity = false;
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            launchActivity = false;
                        }
                        if (launchActivity && shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                // track info
                case 6:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);
                        if (item1 != null) {
                            // The item is stored before showDialog(3) because onPrepareDialog for
                            // that dialog reads it to start the fetch.
                            pendingTrackItem = item1;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);
                        // Only downloadable tracks that are not live streams are fetched. Groups
                        // 11 and 12 differ only in the third download argument and the AUTOPLAY
                        // extra, true and false respectively.
                        if (item1 != null && item1.isDownloadable()) {
                            if (!item1.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    // With the cache service bound, the download is requested
                                    // directly. Otherwise an intent starts the service with the
                                    // same URI.
                                    audioCacheService.download(item1.getUri(), false, true);
                                }
                                else {
                                    Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item1.getUri());
                                    intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                                Analytics.trackEvent("Radio", "Play", "Radio135872");
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);
                        if (item1 != null && item1.isDownloadable()) {
                            if (!item1.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(item1.getUri(), false, false);
                                }
                                else {
                                    Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item1.getUri());
                                    intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service; without one nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item1 = playlist.getItem(position);
                        if (item1 != null) {
                            audioCacheService.cancelDownload(item1.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(position);
                    Analytics.trackEvent("Radio", "Play", "Radio135872");
                    break;
                case 15:
                    playTrack(position);
                    Analytics.trackEvent("Radio", "Play", "Radio135872");
                    break;
                case 16:
                    // Pause and stop are sent only when the long-pressed row is the current track
                    // of the playlist the service is playing.
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 18:
                    boolean removeTrack = false;
                    if (audioService != null && playlist != null) {
                        // For the service's current track the player is reset before the cache
                        // order is set to 0. For any other track only the order is set, which
                        // needs the cache service.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.updatePlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setOrder(playlist.getItemUri(position), 0);
                            }
                            removeTrack = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setOrder(playlist.getItemUri(position), 0);
                            removeTrack = true;
                        }
                        if (removeTrack) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);
                        if (item1 != null) {
                            // Deletes the cached copy directly through the bound service, or
                            // through a DELETE intent when it is not bound.
                            if (audioCacheService != null) {
                                audioCacheService.delete(item1.getUri());
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item1.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    ret = super.onContextItemSelected(item);
            }
        }
        else {
            ret = super.onContextItemSelected(item);
        }
        return ret;
    }

    /**
     * Builds the screen, wires the controls, applies the theme and restores saved fields. It then
     * obtains the playlist in one of three ways: loading the saved list when the resources are
     * expandable, building it directly from resource arrays when not, or waiting when the manager
     * is already loading or expanding.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 equals View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView trackTitleView = (TextView) controls.findViewById(R.id.track_title);
                //noinspection ConstantConditions
                if (trackTitleView != null) {
                    // Parse errors are ignored, leaving the layout's default text color.
                    try {
                        trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ignore) {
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
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ThemeHelper.setupActionBar(bar, false, upNavigation.shouldUseHomeAsUp(this, "gallery"));
            ThemeHelper.applyTheme(this, bar, themeIndex);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio135872_background_image);
        }
        View view = findViewById(R.id.background_frosting);
        if (view != null) {
            // ARGB value whose alpha byte 0x7F makes the frosting layer about half opaque over the
            // background image.
            view.setBackgroundColor(0x7F333333);
        }
        boolean restoreShowTrackInfo = false;
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            lastBad7Html = icicle.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
            // A fetch in progress or an open track-info dialog both count as track info to
            // restore; this later forces a zero max age on the playlist load.
            if (pendingTrackItem != null || showingTrackInfo) {
                restoreShowTrackInfo = true;
            }
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
            statusText = icicle.getString("StatusText");
            if (statusText != null) {
                // The saved title is written back at once so the view shows it before any
                // broadcast arrives.
                setTrackTitle(statusText);
            }
            progressOnActionReady = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }
        pendingPlaylistSync = false;
        if (!Radio135872_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio135872_track_types, R.array.Radio135872_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Normally a saved list up to one day old (86,400,000 ms) is accepted. When track
                // info is being shown or restored, 0 is passed instead.
                long age = !showingTrackInfo && !restoreShowTrackInfo ? 24 * 60 * 60 * 1000 : 0;
                loadPlaylist(age);
                // Wait for broadcast so we know when background task is finished.
            }
            else {
                // getPlaylistMode runs while playlist is still null, so the mode comes from the
                // service or defaults to SEQUENTIAL.
                playlist = new PlaylistExpander(this)
                        .setPath("Radio135872/radio_playlist_515672_254572_135872")
                        .setTracks(this, R.array.Radio135872_track_files, R.array.Radio135872_track_titles, R.array.Radio135872_track_descriptions, R.array.Radio135872_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        }
        else {
            // After recreation these flags come from the bundle. On a fresh start they are
            // recomputed, and the refresh item is offered only for expandable lists.
            if (icicle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio135872_track_types, R.array.Radio135872_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio135872_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Allow "Media" stream volume control.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showBannerAd(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeApplier.apply(this);
        // Remember the current display rotation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The WindowManager is used without a null check; only the Display is checked.
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Adds long-press actions for a valid playlist row. The group id encodes the action and the
     * item id holds the raw row, which onContextItemSelected offsets again. Track info is offered
     * only when the item exists, and the ringtone entry only on phones.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled && isCellularPhone()) {
                menu.add(1 /*RingtoneManager.TYPE_RINGTONE*/, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2 /*RingtoneManager.TYPE_NOTIFICATION*/, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3 /*RingtoneManager.TYPE_ALARM*/, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates the managed dialogs: 0 is About, 2 is the track-info view, which is kept in
     * trackInfoView for onPrepareDialog to fill, and 3 is an indeterminate progress dialog whose
     * cancel listener handles an abandoned fetch.
     */
    @Override
    protected Dialog onCreateDialog(final int dialogId) {
        Dialog dialog;
        switch (dialogId) {
            // About dialog.
            case 0: {
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            }
            // Track info dialog.
            case 2: {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DismissOnClickListener(this))
                        .setOnCancelListener(new DismissOnCancelListener(this))
                        .create();
                break;
            }
            // Progress dialog while the track info is fetched.
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTrackInfoListener(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(dialogId);
                break;
            }
        }
        return dialog;
    }

    /**
     * The share action provider is used only when shareActionEnabled is set; otherwise the share
     * item is removed. The refresh item is kept only when needRefreshAction holds, and a spinner
     * requested earlier is applied now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            ShareActionProvider shareActionProvider = null;
            if (shareItem != null) {
                shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
            }
            if (shareActionProvider != null) {
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = buildShareIntent();
                shareActionProvider.setShareIntent(shareIntent);
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        ThemeHelper.inflateCommonMenu(inflater, menu);
        if (needRefreshAction) {
            // Keeping the item in a field lets showRefreshProgress and hideRefreshProgress change
            // its action view later.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressOnActionReady) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any track-info fetch and drops the service reference. The background drawables are
     * cleared so the activity no longer holds the image.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        AudioService service = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Taps on rows whose offset index is negative are ignored. The superclass is called in every
     * case.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
            Analytics.trackEvent("Radio", "Play", "Radio135872");
        }
        super.onListItemClick(list, view, position, id);
    }

    /**
     * Options handled here return true. Shuffle items, repeat items when there is no playlist, and
     * unknown ids are passed on to ThemeHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so the refreshed list can return
                // to the same row.
                savePlaybackPosition();
                expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio135872");
                Analytics.logEvent("Radio", "Refresh", null);
                break;
            case R.id.share:
                Intent intent = buildShareIntent();
                startActivity(intent);
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                // The mode is applied, but the item is still passed on because handled is false.
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                // Always shows the no_current_track message, whatever is playing.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            default:
                handled = false;
        }
        if (handled) {
            ret = true;
        }
        else {
            //noinspection SimplifiableIfStatement
            if (ThemeHelper.handleMenuItem(this, item)) {
                ret = true;
            }
            else {
                ret = super.onOptionsItemSelected(item);
            }
        }
        return ret;
    }

    /**
     * Saves the list scroll position and player state on every pause, and clears the
     * configuration-change flag.
     */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        savePlaybackPosition();
        retainingConfig = false;
    }

    /**
     * For dialog 2, each section, made of heading, divider and text, is shown only when its field
     * is non-empty; a missing title falls back to track_has_no_title. For dialog 3, the metadata
     * fetch is chosen by track kind: a network fetch for live streams with a new URI, a file task
     * for non-asset tracks, and an asset task opened through a file descriptor. Each task reports
     * back through a callback built with this activity.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        if (dialogId == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                String text;
                TextView textView;
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if ((trackInfoTitle == null) || (trackInfoTitle.length() <= 0)) {
                        text = getString(R.string.track_has_no_title);
                    }
                    else {
                        text = trackInfoTitle;
                    }
                    textView.setText(text);
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        text = trackInfoArtist;
                        textView.setText(text);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        text = trackInfoAlbum;
                        textView.setText(text);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        text = trackInfoYear;
                        textView.setText(text);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        text = trackInfoShoutcast;
                        textView.setText(text);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        text = trackInfoDescription;
                        textView.setText(text);
                        textView.setVisibility(View.VISIBLE);
                        // The scroll offset is restored in a posted runnable because the text has
                        // only just been set and the view has not been laid out yet.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // Restore the scroll position.
                        if (scrollView != null) {
                            scrollView.post(new ScrollToOffsetRunnable(this, scrollView));
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else
        if (dialogId == 3) {
            AudioItem item = pendingTrackItem;
            if (item != null) {
                // Live streams: fetch the stream's metadata.
                if (item.getTrackType().isLiveStream()) {
                    // A live URI equal to lastBad7Html skips the network fetch and shows empty
                    // metadata straight away.
                    if (isNewHtml(item.getUri())) {
                        pendingTrackItem = item;
                        TrackInfoRequestListener callback = new TrackInfoRequestListener(this, item);
                        MetadataFetchTask metadataFetchTask = new MetadataFetchTask(callback);
                        trackInfoTask = metadataFetchTask;
                        metadataFetchTask.execute(item.getUri());
                    }
                    else {
                        showTrackInfo(item, TrackMetadata.empty());
                    }
                }
                else {
                    pendingTrackItem = item;
                    TrackInfoLoadedCallback loader = new TrackInfoLoadedCallback(this, item);
                    if (!item.isAsset()) {
                        FileMetadataTask task2 = new FileMetadataTask(loader);
                        trackInfoTask = task2;
                        task2.execute(item.getUri());
                    }
                    else {
                        MetadataExtractTask task2 = new MetadataExtractTask(loader);
                        trackInfoTask = task2;
                        boolean success2 = true;
                        // Without a playlist there is no folder. openFd throws
                        // IOException when the asset can't be opened as a file descriptor. The
                        // task and item are then cleared and the error runnable is posted.
                        try {
                            AssetFileDescriptor afd;
                            String fileName = item.getUri();
                            // Asset paths are joined with the playlist folder when one is set, for
                            // example folder "music" and URI "a.mp3" open "music/a.mp3".
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            if (audioFolder == null || "".equals(audioFolder)) {
                                afd = getAssets().openFd(fileName);
                            }
                            else {
                                afd = getAssets().openFd(audioFolder + "/" + fileName);
                            }
                            task2.execute(afd);
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            success2 = false;
                        }
                        if (!success2) {
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorTask(this, item));
                            }
                        }
                    }
                }
            }
            else {
                // Without an item nothing can be fetched, so a failure toast is posted and the
                // case is logged.
                if (handler != null) {
                    handler.post(new TrackInfoFailureToast(this));
                }
                Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (dialogId == 0) {
            AboutDialogs.updateAnalyticsNotice(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * On return to the activity, an expandable list is refreshed according to the manager's
     * status: re-expanded when last expanded, reloaded with a one-day max age when last saved, and
     * otherwise left alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            PlaylistStatus age = Radio135872_PlaylistManager.getStatus(this);
            if (age == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (age == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    /**
     * The list state is only stored here; onResume applies it, after the adapter may have been
     * reinstalled.
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The state is cleared after use so later resumes do not jump back to an old scroll
        // position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.onActivityResumed(this);
    }

    /**
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * flag again.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state and every track-info field under the keys that onCreate reads. The
     * dialog's scroll offset is written only while it is showing, so otherwise onCreate falls back
     * to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            // Scroll position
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
        outState.putBoolean("StartProgressWhenActionReady", progressOnActionReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service once, unless a bind is already pending or connected. It registers
     * three receivers, each only when not already registered, then refreshes the now-playing
     * display and starts the analytics session.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);
        playbackSource = PodcastPreferences.getPlayerType(this);
        // bindRequested blocks a second bind until onStop resets both flags after unbinding.
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.Radio135872.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev254572.app515672.Radio135872.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev254572.app515672.Radio135872.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev254572.app515672.Radio135872.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev254572.app515672.Radio135872.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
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
        // An expandable list is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio135872_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        // Unbinding only after a confirmed connection avoids unbinding a service that never
        // connected; both flags are reset so the next onStart binds again.
        if (serviceConnected) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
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
        // Cached views are dropped, so the next start looks them up again and updateNowPlaying
        // rewrites the title.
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

    /**
     * Static, so it holds no implicit reference to an activity. Its onReceive ignores every
     * broadcast.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {

        Radio135872 radio;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing to do.
        }

    }
}
