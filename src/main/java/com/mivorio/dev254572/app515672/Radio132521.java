/*
 * Runs a radio station list screen: it builds or loads a playlist, shows it in a list, and drives
 * a bound audio service by sending it start intents that carry the service's play, pause, stop,
 * next and previous actions. A playlist that is not expandable is built at once from resource
 * arrays. An expandable one is loaded, saved or expanded by a separate playlist manager service,
 * whose results come back through broadcast receivers registered in onStart and released in
 * onStop. The activity and the service each hold a playlist, and matches decides whether commands
 * go to the service or only move the local list. Scroll position, shuffle and repeat modes live in
 * shared preferences, and track-info dialog state crosses recreation in the instance-state bundle.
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

public class Radio132521 extends SherlockListActivity implements View.OnClickListener {

    // UI
    int themeIndex = -1;
    /**
     * Static, so one instance is shared by every instance of this activity. onCreate only asks it
     * whether the action bar home button should act as up.
     */
    private static UpNavigation upNavigation = new UpNavigation();
    /**
     * Content view of dialog 2, inflated in onCreateDialog and searched again in onPrepareDialog
     * and onSaveInstanceState. It stays null until that dialog is first created, and both readers
     * check for that.
     */
    private View trackInfoView;
    /**
     * Created lazily by showToast and then reused, so a new message replaces the text of the toast
     * already on screen instead of queueing another one behind it.
     */
    private Toast toast = null;
    /**
     * Set only while the options menu keeps its refresh item. showProgress and hideProgress swap
     * this item's action view, and a null value makes showProgress defer the request through
     * progressWhenReady.
     */
    private MenuItem refreshMenuItem;
    /**
     * Replaced in onStart from PodcastPreferences each time the activity becomes visible.
     */
    private PlayerType playerType = PlayerType.STREAM;

    // Context menu features
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    // Other variables
    private ServiceConnection audioConnection = new Radio132521AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio132521CacheServiceConnection(this);
    /**
     * Each receiver is created and registered in onStart only while its field is null, and onStop
     * unregisters it and nulls the field. Each start therefore registers one of each.
     */
    private Radio132521AudioServiceReceiver audioReceiver;
    private Radio132521PlaylistManagerReceiver playlistReceiver;
    private Radio132521SetRingtoneReceiver ringtoneReceiver;
    /**
     * Buttons are found with findViewById on first use and cached. updatePlayPauseButtons shows
     * play and pause alternately.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageView backgroundView;
    private TextView trackTitleView;
    /**
     * List view state captured in onSaveInstanceState and read back in onRestoreInstanceState.
     * onResume applies it once and then clears it.
     */
    private Parcelable listState;
    /**
     * Added to adapter positions to turn them into playlist indices in onCreateContextMenu,
     * onContextItemSelected and onListItemClick. At its default of 0 the two numbers are the same.
     */
    private int listOffset;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause resets it.
     */
    private boolean retainingConfig;
    /**
     * Remembers a spinner request made while refreshMenuItem was null, so onCreateOptionsMenu can
     * show the spinner once the item exists. It survives recreation through the bundle.
     */
    private boolean progressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. onCreate sets it for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * True when the track resource arrays describe a playlist the manager service must expand. It
     * decides whether onCreate loads from the saved file, whether onRestart reloads and whether
     * onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * Display rotation read at the end of onCreate; -1 means none was read.
     */
    private int lastRotation = -1;

    // Track Info popup
    AudioItem pendingItem;
    /**
     * Texts for the sections of dialog 2. An empty or null value hides that section, together with
     * its heading and divider line, in onPrepareDialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Whether dialog 2 is on screen. While true, onSaveInstanceState also records the scroll
     * offset into trackInfoScrollY.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    /**
     * Background metadata task started from onPrepareDialog for dialog 3. updateMetadata drops it
     * when results arrive, and onDestroy cancels it.
     */
    TrackInfoTask infoTask;
    /**
     * volatile, so a write made on another thread is seen by the main thread. isNewMetadata
     * compares requested URIs against it, and it travels through the bundle under LastBad7Html.
     */
    volatile String lastHtml;

    // Player variables
    private static boolean sLoggingEnabled = true;
    /**
     * Set once bindService has been called and cleared on unbind in onStop. This keeps onStart
     * from binding a second time while the connection callback is still pending.
     */
    private boolean bindRequested = false;
    /**
     * Last text passed to setTrackTitle. It is kept even when no title view exists, saved in the
     * bundle and shown again by onCreate after recreation.
     */
    String statusText;
    /**
     * Whether the audio connection is live. playTrack, onStart and onStop read it to choose
     * between binding, refreshing and unbinding.
     */
    boolean serviceConnected = false;
    boolean isBound;
    /**
     * When true, the next refreshListAdapter call decides whether the service should start this
     * list. onCreate clears it, and refreshListAdapter clears it after one check.
     */
    boolean pendingPlaylistSync;
    /**
     * While false, onCreateOptionsMenu removes the share action instead of attaching a
     * ShareActionProvider.
     */
    private boolean showShareAction = false;
    boolean hasPendingUpdate = false;
    /**
     * The activity's own playlist, shown by the adapter and pushed to the service before play
     * commands. The service can hold a separate playlist object, which is why matches and
     * isSameInstance are both used when comparing them.
     */
    Playlist playlist;
    AudioCacheStore pendingLoad;
    /**
     * Bound service instance. It is null before the connection and after onDestroy, and the
     * command paths check it before use.
     */
    AudioService audioService;
    /**
     * Cache service. When it is null, the download and delete commands fall back to start intents
     * aimed at AudioCacheService.
     */
    AudioCacheService audioCacheService;
    SeekBar seekBar;
    TextView timeCurrentView;
    /**
     * Created with no looper argument while the activity is constructed on the main thread, so the
     * runnables posted by updateMetadata and onPrepareDialog run there.
     */
    private final Handler handler = new Handler();
    ProgressIndicator progressController = new ProgressIndicator(new Radio132521BlinkRunnable(this));
    private Radio132521PlaylistLoadTask loadTask;

    /**
     * Builds the share text for one item: the title, then artist, album and genre in parentheses
     * joined by ", " with empty parts skipped, then a space and the URI for link items. With no
     * title it falls back to the URI, and a null item gives an empty title. For example, title
     * Song with artist A, no album and genre G gives "Song (A, G)". The result is formatted
     * through R.string.listening_to.
     */
    private String getListeningText(AudioItem item) {
        String title = "";
        if (item != null) {
            title = item.getTitle();
            if (title == null || title.length() <= 0) {
                title = item.getUri();
                if (title != null && title.length() > 0) {
                    title = item.getUri();
                } else {
                    title = "";
                }
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String genre = item.getGenre();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasGenre = genre != null && genre.length() > 0;
                if (hasArtist || hasAlbum || hasGenre) {
                    title = title + " (";
                    if (hasArtist) {
                        title = title + artist;
                        if (hasAlbum) {
                            title = title + ", " + album;
                        }
                        if (hasGenre) {
                            title = title + ", " + genre;
                        }
                    } else if (hasAlbum) {
                        title = title + album;
                        if (hasGenre) {
                            title = title + ", " + genre;
                        }
                    } else if (hasGenre) {
                        title = title + genre;
                    }
                    title = title + ")";
                }
                if (item.isLink()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    title = title + item.getUri();
                }
            }
        }
        return this.getString(R.string.listening_to, title);
    }

    /**
     * Checks run in this order: external storage mounted, playlist present, index valid, item not
     * a live stream, and telephony present when type is 1 (RingtoneManager.TYPE_RINGTONE). Each
     * failed check shows a long toast. Only when all pass are the item, the playlist folder and
     * the type sent to SetRingtoneService, whose RINGTONE_SET and ERROR broadcasts
     * ringtoneReceiver listens for.
     */
    private void setRingtone(int position, int type) {
        boolean storageOK = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (storageOK) {
            if (playlist != null) {
                AudioItem selectedTrack = null;
                if (playlist.isValidIndex(position)) {
                    selectedTrack = playlist.getItem(position);
                }
                if (selectedTrack != null) {
                    // Both the live-stream message and the no-storage message label the type
                    // through getTypeLabel, which throws for any type other than alarm,
                    // notification or ringtone.
                    if (selectedTrack.getTrackType().isLiveStream()) {
                        String msg = this.getString(R.string.unable_to_set_live_stream, this.getTypeLabel(type));
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else if (!this.hasTelephony() && type == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", selectedTrack);
                        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String msg = this.getString(R.string.unable_to_set_no_external_storage, this.getTypeLabel(type));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load Radio132521_playlist.json, passing maxAge in the
     * MAX_AGE_MILLISECS extra. Nothing is returned here; playlistReceiver listens for the
     * PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio132521.PlaylistManager.action.LOAD", null, this, Radio132521_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio132521_playlist.json");
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }

    /**
     * The first call creates the adapter. Later calls hand the current playlist to the existing
     * adapter, so the list view keeps the same adapter object. A null listView makes the whole
     * call do nothing.
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio132521));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }

            }
            // Restores the scroll position written by savePlaybackState. With nothing saved, both
            // values default to 0, the top of the list.
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(index, top);
            }
            // The condition reads as isIdle() || (isActive() && !same). An idle service, or an
            // active one playing a different list, starts this list at track 0. An active service
            // already on a matching list is left alone. The flag is cleared either way, so the
            // check runs once per request.
            if (pendingPlaylistSync && playlist != null && audioService != null) {
                boolean same = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || audioService.isActive() && !same) {
                    this.playTrack(0);
                }
                pendingPlaylistSync = false;
            }
        }
    }

    /**
     * Marks the metadata request finished by dropping infoTask and pendingItem. The display step
     * is then posted to the handler, so it runs on the handler's thread after the current call
     * returns.
     */
    void updateMetadata(AudioItem audioItem, TrackMetadata metadata) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new TrackInfoDisplayTask(this, audioItem, metadata));
        }
    }

    // Fills the track info fields from the item and the stream's metadata
    void setTrackInfo(AudioItem item, TrackMetadata metadata) {
        // Compares by reference with what TrackMetadata.empty() returns, so this branch is skipped
        // for null and for that value. The item must be non-null, because its title and
        // description are read on both paths.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Two line separators leave a blank line between the item title and the stream's
                // song title, for example "Station", an empty line, then "Song".
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Builds five lines: online or offline, chosen by a nonzero status; current and unique
            // listeners; peak listeners; maximum listeners; and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? this.getString(R.string.metadata_status_online)
                            : this.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared here, so onPrepareDialog hides those three
        // sections for every item shown through this method.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, because they can
     * be separate objects. It then stores the mode name under PLAYLIST_MODE in the AudioActivity
     * preferences file with a synchronous commit. A null or empty message skips the toast, as the
     * options menu calls do.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        String fileName = "com.mivorio.dev254572.app515672.AudioActivity";
        SharedPreferences settings = this.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Works like setPlaylistMode but sets the repeat mode on the service itself. The REPEAT_MODE
     * value written here is what the repeat indicator in onClick reads to choose the next mode, so
     * both must use the same file and key.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        String fileName = "com.mivorio.dev254572.app515672.AudioActivity";
        SharedPreferences settings = this.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Pause shows only when the service is playing and its playlist matches this one. Otherwise
     * play shows, so another list playing in the service still leaves this screen's play button
     * visible.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean isThisPlaying = isPlaying && this.isServicePlayingThis();

        if (playButton == null) {
            playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isThisPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isThisPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when a cache service is bound, the URI is non-empty and the file at getLocalPath
     * exists. Each call checks the file system.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Null is never new. Any other value is new when it differs from lastHtml, including while
     * lastHtml is still null. This method does not update lastHtml.
     */
    boolean isNewMetadata(String html) {
        boolean isNew = false;
        if (html != null) {
            if (!html.equals(lastHtml)) {
                isNew = true;
            }
        }
        return isNew;
    }

    /**
     * The item is looked up through getListAdapter, so the adapter must already be set. The
     * position serves both as an adapter index and as a playlist index.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // If the adapter returns no item, the call ends here, but the playlist's current index has
        // already moved.
        AudioItem track = (AudioItem) this.getListAdapter().getItem(position);
        if (track != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                // Auto-play is turned off and the chosen index goes in TRACK_INDEX with the
                // service's own play action, so playback starts at that track.
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", position);

                this.startService(intent);
                // updateNowPlaying sets the title only while this field is null. Clearing it makes
                // the next refresh look the view up again and write the service's now-playing
                // text.
                trackTitleView = null;
                // Without a live connection, the same play intent is used to bind. bindRequested
                // then keeps onStart from binding again while the callback is pending.
                if (!serviceConnected) {
                    bindRequested = true;
                    this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    this.updateNowPlaying();
                }
            }
        }
    }

    // Matches the loaded playlist up with the one the service is playing
    void syncServicePlaylist(Playlist loadedPlaylist) {
        // A null service or a null loaded playlist skips everything, including handing the list to
        // the service.
        if (audioService != null && loadedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // If the service already holds this activity's own playlist object, index recovery
                // is skipped and only the player state is copied. Otherwise, a loaded list that
                // does not match the service's list returns early and leaves the service
                // untouched.
                if (!servicePlaylist.isSameInstance((Object) playlist)) {
                    if (!servicePlaylist.matches(loadedPlaylist)) {
                        return;
                    }
                    int serviceIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only if it points at the item the service is
                    // playing. If not, the loaded list is searched for that item, then for its
                    // URI. For example, index 3 naming a different track starts a search, and a
                    // failed search leaves -1. The index is applied only when isValidIndex accepts
                    // it, so otherwise the loaded list keeps its own index.
                    if (serviceIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(serviceIndex), audioService.getCurrentItem())) {
                        // Try to find the service's item in the loaded playlist
                        AudioItem underlyingTrack = audioService.getCurrentItem();
                        if (underlyingTrack != null) {
                            serviceIndex = loadedPlaylist.indexOf(underlyingTrack);
                            if (serviceIndex == -1) {
                                // Fall back to matching on uri
                                serviceIndex = loadedPlaylist.indexOf(underlyingTrack.getUri());
                            }
                        } else {
                            serviceIndex = -1;
                        }
                    }
                    if (loadedPlaylist.isValidIndex(serviceIndex)) {
                        loadedPlaylist.setCurrentIndex(serviceIndex);
                    }
                }
                // Copies the service's player state so the loaded list reflects what the service
                // is doing.
                loadedPlaylist.setPlayerState(audioService.getState());
            }
            // Also reached when the service has no playlist yet, so the loaded list becomes the
            // service's list in that case too.
            audioService.setPlaylist(loadedPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Null or empty messages show nothing.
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
     * Maps the three RingtoneManager types to their labels. Any other value throws
     * IllegalArgumentException, so callers must pass one of these constants.
     */
    private String getTypeLabel(int type) {
        String label = null;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                label = this.getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                label = this.getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    /**
     * Finds time_current once and caches it. updateNowPlaying depends on this lookup having
     * happened before it posts the position updater on that view.
     */
    void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Stores the text in statusText even when the view cannot be found, so the title can be saved
     * and shown again after recreation.
     */
    final void setTrackTitle(String s) {
        this.statusText = s;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(s);
        }
    }

    /**
     * Builds a playlist with no tracks (path, automatic expand mode, current playlist mode, repeat
     * off, this class as owner). It hands that playlist to the manager through the static
     * setCurrentPlaylist, then passes the resource ids of the file, title, description and type
     * arrays so the manager can fill and save it. The spinner stays on until hideProgress runs. If
     * build returns null, a toast shows and the list is redrawn with the existing playlist.
     */
    final void expandPlaylist() {
        Intent expanderIntent = new Intent("com.mivorio.dev254572.app515672.Radio132521.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio132521_PlaylistManager.class);
        // This local variable hides the field, so the field playlist is left unchanged by this
        // method.
        Playlist playlist = new PlaylistExpander(this).setPath("Radio132521/radio_playlist_515672_254572_132521").setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();

        if (playlist != null) {
            Radio132521_PlaylistManager.setCurrentPlaylist(playlist);
            expanderIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", R.array.Radio132521_track_files);
            expanderIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio132521_track_titles);
            expanderIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio132521_track_descriptions);
            expanderIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio132521_track_types);
            expanderIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio132521_playlist.json");
            expanderIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(expanderIntent);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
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
            } else {
                if (audioService != null) {
                    playlistMode = audioService.getPlaylistMode();
                } else {
                    playlistMode = PlaylistMode.SEQUENTIAL;
                }
            }
        }
        return playlistMode;
    }

    /**
     * Saves the first visible position and the top pixel offset of the first child, which
     * refreshListAdapter passes to setSelectionFromTop. For example, with row 5 first and scrolled
     * 30 px up, listIndex is 5 and listTop is -30. With no child, the top is saved as 0.
     */
    private void savePlaybackState() {
        int firstListIndex = this.getListView().getFirstVisiblePosition();
        View firstView = this.getListView().getChildAt(0);
        int listTop = (firstView == null) ? 0 : firstView.getTop();
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // save list index and top position
                editor.putInt("listIndex", firstListIndex);
                editor.putInt("listTop", listTop);
                // store current track info and player state
                if (playlist != null) {
                    // Player state and current index are stored only when a playlist exists.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }

    }

    /**
     * False whenever either side is missing. The next and previous buttons, updateNowPlaying and
     * updatePlayPauseButtons all go through this check before treating the service as playing this
     * screen's list.
     */
    final boolean isServicePlayingThis() {
        // This activity has its own playlist, but this only works if the playlist is the same
        // as the one playing in the service.
        boolean isThis = false;
        if (audioService != null && playlist != null) {
            isThis = playlist.matches(audioService.getPlaylist());
        }
        return isThis;
    }

    /**
     * A missing TelephonyManager counts as telephony present. Only PHONE_TYPE_NONE, as on devices
     * without a phone radio, counts as absent.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        boolean hasTelephony = (tm == null) || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return hasTelephony;
    }

    /**
     * Text is chosen in this order. First comes the service's now-playing text, unless it is empty
     * or equals the no_track string, with the URI of a link item appended after a space. Next
     * comes getListeningText for the playlist's current item, then the theme name. The result goes
     * into a plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String listeningTo = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(this.getString(R.string.no_track))) {
                listeningTo = this.getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.isLink()) {
                    if (listeningTo.length() > 0) {
                        listeningTo += " ";
                    }
                    listeningTo += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            listeningTo = this.getListeningText(playlist.getCurrentItem());
        }
        if (listeningTo.length() == 0) {
            listeningTo = this.getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
        return intent;
    }

    /**
     * When the refresh item exists, its action view becomes the indeterminate progress layout.
     * Otherwise the request is kept in progressWhenReady for onCreateOptionsMenu.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Also clears any deferred request, so a menu created later does not show a spinner that is no
     * longer wanted.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Does nothing unless the service is bound and playing this list. A position of -1 shows 0:00;
     * any other position is formatted by TimeFormat. While playing, positionUpdater is posted on
     * the time view after 1000 ms. The play and pause buttons are updated in both branches.
     */
    final void updateNowPlaying() {
        if (audioService != null) {
            if (this.isServicePlayingThis()) {
                boolean hasTrack = audioService.hasCurrentTrack();
                if (hasTrack) {
                    if (this.trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormat.formatDuration(position));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        if (timeCurrentView != null) {
                            timeCurrentView.postDelayed(this.positionUpdater, 1000);
                        }
                    }

                } else {
                    setTimeText("0:00");
                }
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * The playlist reaches the manager through the static setCurrentPlaylist, set before
     * startService, while the intent carries only the action and the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio132521.PlaylistManager.action.SAVE", null, this, Radio132521_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio132521_playlist.json");
        Radio132521_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Posted with a 1000 ms delay from updateNowPlaying while the service is playing.
     */
    Runnable positionUpdater = new Radio132521ProgressUpdateTask(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the clicked view's id; a null view is ignored.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int i = view.getId();
            if (i == R.id.next) {
                // The NEXT command goes to the service only when it is playing this list.
                // Otherwise the local playlist moves with AdvanceMode.MANUAL and the rows are
                // redrawn, and with no playlist an error toast shows.
                if (this.isServicePlayingThis()) {
                    // If the service is playing this, then send it a NEXT command
                    Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    this.startService(serviceIntent);
                } else if (playlist != null) {
                    // Otherwise, just move the playlist to the next track
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast msg = Toast.makeText(Radio132521.this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    msg.show();
                }
            } else if (i == R.id.pause) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    this.startService(serviceIntent);
                }
            } else if (i == R.id.stop) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    this.startService(serviceIntent);
                }
            } else if (i == R.id.play) {
                // The playlist is pushed to the service first, so the play action starts this list
                // at its current index, or at 0 when there is no playlist. PLAYER_TYPE 3 matches
                // the value onStart sends when binding.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    serviceIntent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", trackIndex);
                    serviceIntent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
                    this.startService(serviceIntent);
                    Analytics.trackEvent("Radio", "Play", "Radio132521");
                }
            } else if (i == R.id.prev) {
                // The same split as next: a PREV command for the service when it plays this list,
                // otherwise a local move and a redraw.
                if (this.isServicePlayingThis()) {
                    // If the service is playing this, then send it a PREV command
                    Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    this.startService(serviceIntent);
                } else if (playlist != null) {
                    // Otherwise, just move the playlist to the previous track
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast msg = Toast.makeText(Radio132521.this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    msg.show();
                }
            } else if (i == R.id.indicator_shuffle_box) {
                // Toggles the mode. Anything other than SEQUENTIAL, not only SHUFFLE, becomes
                // SEQUENTIAL, and the toast reports the new state.
                PlaylistMode playerMode = this.getPlaylistMode();
                if (playerMode == PlaylistMode.SEQUENTIAL) {
                    playerMode = PlaylistMode.SHUFFLE;
                    setPlaylistMode(playerMode, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    playerMode = PlaylistMode.SEQUENTIAL;
                    setPlaylistMode(playerMode, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (i == R.id.indicator_repeat_box) {
                // Starts from the saved repeat mode, or OFF if none is saved, and moves to the next one.
                RepeatMode repeatMode = RepeatMode.valueOf(this.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));

                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast at each
                // step. RepeatMode.valueOf throws IllegalArgumentException if the stored text is
                // not a constant name.
                switch (repeatMode) {
                    case OFF:
                        repeatMode = RepeatMode.ONE_TRACK;
                        setRepeatMode(repeatMode, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        repeatMode = RepeatMode.ALL_TRACKS;
                        setRepeatMode(repeatMode, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        repeatMode = RepeatMode.OFF;
                        setRepeatMode(repeatMode, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id is the adapter position used in onCreateContextMenu; adding listOffset gives the
     * playlist index. The group id selects the action. An id of -1 and any unlisted group go to
     * the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean result = true;
        int i = menuItem.getItemId();
        if (i != -1) {
            int position = listOffset + i;
            switch (menuItem.getGroupId()) {
                // Groups 1 to 3 set a ringtone, notification or alarm sound, each only while its
                // flag is enabled.
                case 1:
                    if (ringtoneEnabled) {
                        this.setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        this.setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        this.setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Builds share text from the selected item and falls back to the theme name when
                // that text is empty. A missing playlist or item shows an error toast, and the
                // chooser starts only when an intent was built.
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem selectedAudio = playlist.getItem(position);
                            if (selectedAudio != null) {
                                String listeningTo = this.getListeningText(selectedAudio);
                                if (listeningTo.length() == 0) {
                                    listeningTo = this.getString(R.string.listening_to, ThemeHelper.getThemeName(this, this.themeIndex));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                            } else {
                                Toast.makeText(Radio132521.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Radio132521.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                // Order matters here: pendingItem must be set before showDialog(3), because
                // onPrepareDialog for id 3 reads it to start the metadata fetch.
                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            pendingItem = selectedItem;
                            this.showDialog(3);
                        }
                    }
                    break;
                // Downloads a downloadable item that is not a live stream, calling the bound cache
                // directly or else starting AudioCacheService with a DOWNLOAD intent that has
                // AUTOPLAY true. Other items are ignored without a message.
                case 11:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            if (selectedItem.isDownloadable()) {
                                boolean isStreamOrServer = selectedItem.getTrackType().isLiveStream();
                                if (!isStreamOrServer) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(selectedItem.getUri(), false, true);
                                    } else {
                                        Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", selectedItem.getUri());
                                        intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
                                        this.startService(intent);

                                    }
                                    Analytics.trackEvent("Radio", "Play", "Radio132521");
                                }
                            }
                        }
                    }
                    break;
                // Same as group 11, but the fallback intent sends AUTOPLAY false and the direct
                // call passes false as its last argument.
                case 12:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            if (selectedItem.isDownloadable()) {
                                boolean isStreamOrServer = selectedItem.getTrackType().isLiveStream();
                                if (!isStreamOrServer) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(selectedItem.getUri(), false, false);
                                    } else {
                                        Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", selectedItem.getUri());
                                        intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
                                        this.startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs a bound cache service and has no intent fallback, so it does
                // nothing when the cache is unbound.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both play the chosen track and log the same analytics event.
                case 14:
                    playTrack(position);
                    Analytics.trackEvent("Radio", "Play", "Radio132521");
                    break;
                case 15:
                    playTrack(position);
                    Analytics.trackEvent("Radio", "Play", "Radio132521");
                    break;
                // Pause and stop act only when the chosen row is the current track of the list the
                // service is playing. Any other row is ignored.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean isSameList = playlist.matches(audioService.getPlaylist());
                        boolean isSameTrack = isSameList && playlist.isCurrentIndex(position);
                        if (isSameList && isSameTrack) {
                            audioService.updatePlaylist();
                            audioService.setAutoPlay(false);
                            Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            this.startService(serviceIntent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isSameList = playlist.matches(audioService.getPlaylist());
                        boolean isSameTrack = isSameList && playlist.isCurrentIndex(position);
                        if (isSameList && isSameTrack) {
                            audioService.updatePlaylist();
                            audioService.setAutoPlay(false);
                            Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            this.startService(serviceIntent);
                        }
                    }
                    break;
                // For the current track, the player is reset and, when the cache is bound, the
                // item's cache order is set to 0. For any other row, only the cache order is
                // reset, which needs a bound cache. Rows are redrawn when either branch ran.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean isSameList = playlist.matches(audioService.getPlaylist());
                        boolean isSameTrack = isSameList && playlist.isCurrentIndex(position);
                        boolean needUpdate = false;
                        // If it's the current track, reset the playback position.
                        if (isSameList && isSameTrack) {
                            audioService.updatePlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPlayer();
                            if (audioCacheService != null) {
                                String selectedUri = playlist.getItemUri(position);
                                audioCacheService.setOrder(selectedUri, 0);
                            }
                            needUpdate = true;
                        } else if (audioCacheService != null) {
                            // Otherwise just reset its cache state
                            String selectedUri = playlist.getItemUri(position);
                            audioCacheService.setOrder(selectedUri, 0);
                            needUpdate = true;
                        }
                        if (needUpdate) {
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached file directly when the cache service is bound, otherwise
                // through a DELETE intent to AudioCacheService.
                case 19:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.delete(selectedItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", selectedItem.getUri());
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
        } else {
            result = super.onContextItemSelected(menuItem);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.audio_list);

        // Replaces the stub with the radio controls. Passing -1 (View.NO_ID) to setInflatedId
        // keeps the inflated root's own id from its layout. The track_title, play, pause and stop
        // lookups below then find views inside it.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView stationTitle = (TextView) view.findViewById(R.id.track_title);
                if (stationTitle != null) {
                    int color;
                    // If the color cannot be parsed, the exception is caught and the title keeps
                    // its layout color.
                    try {
                        color = ColorParser.parseColor("#bebebe");
                        stationTitle.setTextColor(color);
                    } catch (IllegalArgumentException ex) {
                    }
                }
            }
        }

        // Play, pause and stop are routed to onClick, which tells them apart by view id.
        if (playButton == null) {
            playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) this.findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        Analytics.init(this);

        // -1 is the unset sentinel, so a theme index already resolved is kept.
        if (themeIndex == -1) {
            themeIndex = ThemeHelper.getThemeId(this);
        }
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            boolean showHome = upNavigation.shouldUseHomeAsUp(this, "gallery");
            ThemeHelper.setupActionBar(actionBar, false, showHome);
            ThemeHelper.applyTheme(this, actionBar, themeIndex);
        }

        // Registering the list makes a long press call onCreateContextMenu with
        // AdapterContextMenuInfo.
        ListView listView = this.getListView();
        this.registerForContextMenu(listView);

        backgroundView = (ImageView) this.findViewById(R.id.background_image);
        if (backgroundView != null) {
            ImageLoader.loadImage(backgroundView, this.getResources(), R.drawable.radio132521_background_image);
        }

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);
        }

        // Restore the current saved state
        boolean checkIntent = false;
        // Keys match those written in onSaveInstanceState. checkIntent becomes true when a
        // track-info request was pending or dialog 2 was showing, which changes the age limit
        // passed to loadPlaylist below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            checkIntent = pendingItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                this.setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Cleared on every create, so only a later setter can ask refreshListAdapter to start
        // playback.
        pendingPlaylistSync = false;
        // When the manager is idle, an expandable playlist is loaded from its saved file, with the
        // result arriving by broadcast. Otherwise the playlist is built at once from the resource
        // arrays and shown immediately.
        if (!Radio132521_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio132521_track_types, R.array.Radio132521_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = 0;
                // Passes 0 when a track-info dialog is being restored and 24*60*60*1000 =
                // 86,400,000 ms otherwise, in the MAX_AGE_MILLISECS extra.
                if (!showingTrackInfo && !checkIntent) {
                    // Check the expiration in 24 hours
                    maxAge = 24 * 60 * 60 * 1000;
                }
                this.loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistExpander(this).setPath("Radio132521/radio_playlist_515672_254572_132521").setTracks(this, R.array.Radio132521_track_files, R.array.Radio132521_track_titles, R.array.Radio132521_track_descriptions, R.array.Radio132521_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
                refreshListAdapter(listView);
            }
        } else {
            // While the manager is busy, only a fresh start recomputes playlistExpandable; after
            // recreation the bundle value stands. A running expansion turns the spinner back on.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio132521_track_types, R.array.Radio132521_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio132521_PlaylistManager.isExpanding(this)) {
                this.showProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showBannerAd(this, (LinearLayout) this.findViewById(R.id.contentLayout));

        ThemeApplier.apply(this);

        // Stores the current display rotation in lastRotation.
        Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Only valid playlist positions get a menu. Items use info.position as their id, and
     * onContextItemSelected adds listOffset back. The track-info item is added only when the item
     * exists. The ringtone item needs both its flag and telephony, mirroring the check in
     * setRingtone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // The cast holds because the menu is registered only on the list view in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int position = info.position + listOffset;
        boolean validPosition = false;
        if (playlist != null) {
            validPosition = playlist.isValidIndex(position);
        }
        if (validPosition) {
            AudioItem selectedAudio = playlist.getItem(position);
            if (selectedAudio != null) {
                menu.setHeaderTitle(selectedAudio.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
                if (this.hasTelephony()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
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
     * Managed dialogs are created once per id here and refreshed by onPrepareDialog each time they
     * show. Dialog 2 keeps its inflated view in trackInfoView, dialog 3 is an indeterminate
     * progress dialog with a cancel listener, and dialog 0 is the about dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder trackInfoBuilder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new PlaylistProgressOkListener(this)).setOnCancelListener(new PlaylistProgressDismissListener(this));
                dialog = trackInfoBuilder.create();
                break;
            case 3:
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(this.getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new PlaylistTrackInfoCancelListener(this));
                dialog = pd;
                break;
            case 0:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share action is removed unless showShareAction is set. The refresh item is kept and
     * cached only when needRefreshAction is true, and a spinner deferred by showProgress is
     * replayed here once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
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
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running metadata task with interruption allowed, then drops pendingItem and the
     * service reference. The background image's drawables are cleared so the view no longer holds
     * the loaded image.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();

        AudioService localService = this.audioService;
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;

        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /**
     * A tap on a row plays that track; a negative index skips playback but still reaches the
     * superclass.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int trackNo = position + listOffset;
        if (trackNo >= 0) {
            this.playTrack(trackNo);
            Analytics.trackEvent("Radio", "Play", "Radio132521");
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result = false;
        switch (menuItem.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    this.startService(serviceIntent);
                }
                result = true;
                break;
            // The scroll position is saved before expanding, so refreshListAdapter can restore it
            // when the expanded playlist is shown.
            case R.id.refresh:
                this.savePlaybackState();
                this.expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio132521");
                Analytics.logEvent("Radio", "Refresh", null);
                result = true;
                break;
            case R.id.share:
                Intent intent = createShareIntent();
                startActivity(intent);
                result = true;
                break;
            // The shuffle items leave result false, so the item is also offered to ThemeHelper and
            // then to the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            // The repeat items count as handled only when a playlist exists; otherwise they fall
            // through to ThemeHelper.
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            // Shows the no_current_track message and reports the item as handled.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService thisService = this.audioService;
                }
                Toast finderMsg = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
                finderMsg.show();
                result = true;
                break;
            default:
                break;
        }
        // Let the theme helper handle it if we didn't
        if (!result) {
            result = ThemeHelper.handleMenuItem(this, menuItem);
        }
        // Otherwise fall back to the superclass
        if (!result) {
            result = super.onOptionsItemSelected(menuItem);
        }
        return result;
    }

    /**
     * Saves the scroll position each time the screen leaves the foreground, and resets the
     * retained-configuration flag.
     */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        this.savePlaybackState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 fills its title, showing track_has_no_title when the title is empty. Artist,
        // album, year, shoutcast and description sections are each shown with their text, or
        // hidden together with their heading and line when empty.
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                            titleText.setText(this.getString(R.string.track_has_no_title));
                        } else {
                            titleText.setText(trackInfoTitle);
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
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posting to the scroll view queues the scroll behind the layout
                                // of the new description text.
                                scrollView.post(new PlaylistScrollToPositionTask(this, scrollView));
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
            }
        } else if (id == 3) {
            // Streams get live metadata, but only when the URI differs from lastHtml; otherwise it
            // is shown as empty. Bundled assets are read from the APK; other files go through
            // FileMetadataTask.
            AudioItem audioItem = pendingItem;
            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    // isNewMetadata is given the stream URI; a URI equal to lastHtml takes the
                    // empty-metadata branch at once.
                    boolean isNew = isNewMetadata(audioItem.getUri());
                    if (isNew) {
                        pendingItem = audioItem;
                        PlaylistTrackLoadListener listener = new PlaylistTrackLoadListener(this, audioItem);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
                        infoTask = fetchTask;
                        fetchTask.execute(new String[]{audioItem.getUri()});
                    } else {
                        TrackMetadata metadata = TrackMetadata.empty();
                        updateMetadata(audioItem, metadata);
                    }
                } else {
                    pendingItem = audioItem;
                    PlaylistMetadataListener listener = new PlaylistMetadataListener(this, audioItem);
                    boolean isAsset = audioItem.isAsset();
                    if (isAsset) {
                        MetadataExtractTask extractTask = new MetadataExtractTask(listener);
                        infoTask = extractTask;
                        try {
                            String uri = audioItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Asset paths join folder and URI with a slash; for example, folder
                            // radio and URI a.mp3 give radio/a.mp3. A null or empty folder uses
                            // the URI alone.
                            String filePath = folder == null || "".equals(folder) ? uri : folder + "/" + uri;
                            AssetFileDescriptor file = this.getAssets().openFd(filePath);
                            extractTask.execute(new AssetFileDescriptor[]{file});
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new PlaylistTrackInfoTask(this, audioItem));
                            }
                        }
                    } else {
                        FileMetadataTask metadataTask = new FileMetadataTask(listener);
                        infoTask = metadataTask;
                        metadataTask.execute(new String[]{audioItem.getUri()});
                    }
                }
            } else {
                // With no pending item, an error display is posted and the failure is logged to
                // analytics.
                if (handler != null) {
                    handler.post(new PlaylistUnableToGetInfoTask(this));
                }

                Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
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
     * For an expandable playlist, an EXPANDED status starts another expansion and a SAVED status
     * reloads with the 24-hour age limit. Any other status leaves the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.isEnabled();
            PlaylistStatus state = Radio132521_PlaylistManager.readStatus(this);
            if (state == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (state == PlaylistStatus.SAVED) {
                // Check the expiration in 24 hours
                long maxAge = 24 * 60 * 60 * 1000;
                this.loadPlaylist(maxAge);
            }
        }
    }

    /**
     * The list state is kept in a field rather than applied here; onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            this.getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.onActivityResumed(this);
    }

    /**
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * pendingItem is written only when non-null, so a missing key restores as null, meaning no
     * request. The dialog scroll offset is captured only while dialog 2 is showing; otherwise
     * onCreate reads the default 0.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if (pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", pendingItem);
        }
        bundle.putString("LastBad7Html", lastHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Applies the theme, reads the player type, binds the audio service unless already connected
     * or requested, registers the three receivers, and refreshes the now-playing display.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);

        ThemeHelper.applyActionBarTheme(this.getSupportActionBar(), themeIndex);

        this.playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            // Binds with the START action and PLAYER_TYPE 3, the same player type the play button
            // sends.
            Intent intent = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            // Audio service broadcasts for state, now-playing text, position, track change and
            // errors.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new Radio132521AudioServiceReceiver(this);
            // Registration goes through AudioCacheService.registerLocalReceiver rather than this
            // activity's registerReceiver.
            if (audioReceiver != null) AudioCacheService.registerLocalReceiver(this, audioReceiver, intentFilter);
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Radio132521SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) AudioCacheService.registerLocalReceiver(this, ringtoneReceiver, intentFilter);
        }
        if (playlistReceiver == null) {
            // Playlist manager broadcasts for loaded, not loaded, saved, expanded and error.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev254572.app515672.Radio132521.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev254572.app515672.Radio132521.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev254572.app515672.Radio132521.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev254572.app515672.Radio132521.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev254572.app515672.Radio132521.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Radio132521PlaylistManagerReceiver(this);
            if (playlistReceiver != null) AudioCacheService.registerLocalReceiver(this, playlistReceiver, intentFilter);
        }

        // updateNowPlaying does nothing until the service connection has set audioService.
        this.updateNowPlaying();
        Analytics.startSession(this, "Radio");
    }

    /**
     * For an expandable playlist, the list is saved unless the manager is already saving or
     * expanding. The load task is then cancelled, the service unbound if connected, and the
     * receivers released.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            boolean isWorking = Radio132521_PlaylistManager.isSavingOrExpanding(this);
            if (!isWorking) {
                this.savePlaylist();
            }
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinds only when connected, and resets both flags so the next onStart binds again.
        if (serviceConnected) {
            this.unbindService(this.audioConnection);
            serviceConnected = false;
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

        // Cached views are dropped so they are looked up again after the next start.
        trackTitleView = null;
        seekBar = null;

        // Clears the spinner and any deferred spinner request before the activity stops.
        this.hideProgress();

        AdManager.onActivityStopped(this);

        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService thisService = this.audioService;

    }
}
