/*
 * Shows a radio playlist as a scrollable list with play, pause and stop controls, and drives
 * playback by sending action intents to a bound AudioService. When the track resources are
 * expandable, the playlist is loaded, expanded and saved by the Radio135417_PlaylistManager
 * service, and its results come back through local broadcast receivers that onStart registers and
 * onStop removes. Otherwise onCreate builds the playlist directly from string-array resources.
 * Helper objects (service connections, receivers, runnables and listeners) are given this activity
 * and share its package-private fields such as playlist, audioService, audioCacheService and the
 * track info strings. Track info uses two managed dialogs: dialog 3 shows progress while a
 * background task fetches metadata, and dialog 2 displays the result; the state of that flow and
 * the list scroll position are kept in the instance-state bundle and in preferences.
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

public class Radio135417 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Receives the playlist manager's load, save, expand and error broadcasts; onStart creates and
     * registers it when it is null, and onStop unregisters it and sets it back to null.
     */
    private Radio135417PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * True when Playlist.isExpandable reports the track resources as expandable. In that case the
     * playlist comes from the manager service, onStop saves it and onRestart reloads or re-expands
     * it.
     */
    private boolean playlistExpandable;
    /**
     * List view state restored from the saved bundle; onResume applies it once and then clears it.
     */
    private Parcelable listState;
    /**
     * The refresh action item from the options menu, or null when refresh is not offered or the
     * menu has not been built yet; showRefreshProgress swaps its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. Expandable playlists set it, and
     * it is saved across recreation.
     */
    private boolean refreshActionNeeded;
    /**
     * Remembers a progress request made before the refresh item existed, so onCreateOptionsMenu
     * can start the indicator once the menu is built.
     */
    private boolean startProgressWhenReady;
    /**
     * When true, the next updateListAdapter call that has both a playlist and a service may start
     * track 0, and then clears the flag.
     */
    boolean pendingPlaylistSync;
    /**
     * Static, so every instance of the activity shares one instance.
     */
    private static UpNavigation upNavigation = new UpNavigation();
    /**
     * -1 means the theme is not resolved yet; onCreate then reads it from ThemeHelper.
     */
    int themeIndex;
    private TextView trackTitleView;
    /**
     * Set to null in onStop so the view is not held across a stop.
     */
    SeekBar seekBar;
    /**
     * Looked up lazily by setTimeText. updateNowPlaying posts the position updater on this view,
     * so nothing is posted while it is null.
     */
    TextView currentTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageView backgroundImage;

    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType;
    /**
     * Added to a list position to get the playlist index in the click and context-menu handlers.
     */
    private int listOffset;
    /**
     * The last text given to setTrackTitle. It is saved as "StatusText" and shown again by
     * onCreate after recreation.
     */
    String statusText;
    /**
     * Whether the track info dialog is showing. It is saved and restored, and when set, onCreate
     * passes a max age of 0 when it loads the playlist.
     */
    boolean showingTrackInfo;
    /**
     * Set true in onRetainNonConfigurationInstance and reset to false in every onPause.
     */
    private boolean retainingInstance;
    /**
     * Vertical scroll offset of the track info dialog, read from its scroll view when the state is
     * saved.
     */
    int trackInfoScrollY;
    /**
     * trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoShoutcast and
     * trackInfoDescription hold the texts shown in dialog 2. A null or empty value hides that
     * section's heading, line and text.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. It is non-null only while a fetch is pending, and is
     * saved as "GettingTrackInfo" so that a recreated activity knows a fetch was underway.
     */
    AudioItem trackInfoItem;
    String trackInfoTitle;
    /**
     * The running metadata task. postTrackInfo clears it, and onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * The content view of dialog 2, inflated in onCreateDialog and searched later by
     * onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheStatusTask metadataTask;
    /**
     * The last live-stream URI compared by isNewPage. It is volatile so that writes from other
     * threads become visible, and it is saved as "LastBad7Html".
     */
    volatile String lastPageHtml;
    /**
     * The playlist shown in the list. It may be a different instance from the one the service
     * holds, so the two are compared with matches or isSameInstance.
     */
    Playlist playlist;
    AudioCacheStore playlistTask;
    private Radio135417AudioServiceReceiver audioServiceReceiver;
    private Radio135417SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Set through audioConnection once binding completes. It is null before that and after
     * onDestroy, so every use checks for null.
     */
    AudioService audioService;
    /**
     * When null, download and delete requests go out as startService intents instead of direct
     * calls.
     */
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    /**
     * Reused by showToast, so a new message replaces the text of the toast already on screen
     * instead of adding a second one.
     */
    private Toast toast;
    boolean serviceBound;
    /**
     * Set when bindService is called and cleared with serviceBound in onStop, so onStart and
     * playTrack do not start a second bind while one is pending.
     */
    private boolean bindRequested;
    /**
     * ringtoneEnabled, notificationSoundEnabled and alarmSoundEnabled gate both the context-menu
     * entries and their handlers; all three start false.
     */
    private boolean ringtoneEnabled;
    private boolean notificationSoundEnabled;
    private boolean alarmSoundEnabled;
    /**
     * Gates the Share context entry; unlike the sound flags it starts true.
     */
    private boolean shareEnabled;
    /**
     * When false, onCreateOptionsMenu removes the share action instead of attaching a
     * ShareActionProvider.
     */
    private boolean shareMenuEnabled;
    boolean hasNowPlayingText;
    private static boolean sFirstLaunch = true;
    /**
     * Created in the constructor, so it posts to the looper of the thread that creates the
     * activity. Background task results reach the UI through it.
     */
    private final Handler uiHandler;
    /**
     * -1 until onCreate reads the display rotation.
     */
    private int displayRotation;
    /**
     * Both connections are created in the constructor and hold this activity, so they can fill
     * audioService and audioCacheService when binding completes.
     */
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;

    /**
     * Wraps a blink runnable that is bound to this activity.
     */
    ProgressIndicator progressIndicator;
    /**
     * Posted with a one-second delay by updateNowPlaying while the service is playing.
     */
    Runnable positionUpdater;

    /**
     * Sets the defaults onCreate depends on before any lifecycle call: the STREAM player type, the
     * unresolved theme marker, the unbound flags, share turned on and the sound options turned
     * off.
     */
    public Radio135417() {
        this.playerType = PlayerType.STREAM;
        this.themeIndex = -1;
        this.toast = null;
        this.serviceBound = false;
        this.bindRequested = false;
        this.ringtoneEnabled = false;
        this.notificationSoundEnabled = false;
        this.alarmSoundEnabled = false;
        this.shareEnabled = true;
        this.shareMenuEnabled = false;
        this.hasNowPlayingText = false;
        this.uiHandler = new Handler();
        this.displayRotation = -1;
        this.audioConnection = new Radio135417AudioServiceConnection(this);
        this.cacheConnection = new Radio135417CacheServiceConnection(this);
        this.progressIndicator = new ProgressIndicator(new Radio135417BlinkRunnable(this));
        this.positionUpdater = new PositionUpdater(this);
    }

    /**
     * Return the "listening to" text for an item: its title, followed by the artist, album and year when
     * available and by its URL when the item asks for it. Without a title, the URL is used instead.
     * @param item the AudioItem object to extract information from
     * @return a string describing the object
     */
    private String getNowPlayingText(final AudioItem item) {
        // Example: title "Song", artist "A", no album, year "2000" gives "Song (A, 2000)". A link
        // item then gets a space and its URI appended. A null item formats an empty string into
        // the listening_to text.
        String s = "";

        if (item != null) {
            s = item.getTitle();

            // No title, use URL instead.
            if (s == null || s.length() <= 0) {
                final String url = item.getUri();

                if (url != null && url.length() > 0) {
                    s = item.getUri();
                } else {
                    // No URL either
                    s = "";
                }
            } else {
                // Check if we should also append artist, album, and/or year
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();
                final boolean hasArtist = (artist != null && artist.length() > 0);
                final boolean hasAlbum = (album != null && album.length() > 0);
                final boolean hasYear = (year != null && year.length() > 0);

                // The parentheses are added only when at least one of artist, album or year is
                // present, and the present values are joined with ", " in that order.
                if (hasArtist || hasAlbum || hasYear) {
                    s += " (";

                    if (hasArtist) {
                        s += artist;

                        if (hasAlbum) {
                            s += (", " + album);
                        }

                        if (hasYear) {
                            s += (", " + year);
                        }
                    } else if (hasAlbum) {
                        s += album;

                        if (hasYear) {
                            s += (", " + year);
                        }
                    } else if (hasYear) {
                        s += year;
                    }

                    s += ")";
                }

                // Append URL to the end
                if (item.isLink()) {
                    if (s.length() > 0) {
                        s += " ";
                    }

                    s += item.getUri();
                }
            }
        }

        // The listening_to resource formats the assembled text, so the result is never the raw
        // title alone.
        return getString(R.string.listening_to, s);
    }

    /**
     * Set the ringtone, notification sound, or alarm sound to the selected track.
     * @param index The playlist index of the selected track
     * @param type The type of sound to set. One of RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, or
     *             RingtoneManager.TYPE_ALARM.
     */
    private void setRingtone(final int index, final int type) {
        // Check if external storage is available
        final String m = Environment.getExternalStorageState();

        // Storage is checked before the playlist, so without mounted storage the user gets the
        // storage message even when there is no playlist. The type must be one of the three
        // RingtoneManager types, or getRingtoneTypeName throws IllegalArgumentException.
        if (Environment.MEDIA_MOUNTED.equals(m)) {
            AudioItem item = null;

            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }

                if (item != null) {
                    // Don't try to set a live stream as a sound source
                    if (item.getTrackType().isLiveStream()) {
                        final String toastText = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
                        final Toast t = Toast.makeText(this, toastText, Toast.LENGTH_LONG);
                        t.show();
                    } else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                        // SetRingtoneService does the work asynchronously. It reports back through
                        // the RINGTONE_SET and ERROR broadcasts that setRingtoneReceiver listens
                        // for while the activity is started.
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        final Toast t = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                        t.show();
                    }
                } else {
                    final Toast t = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    t.show();
                }
            } else {
                final Toast t = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                t.show();
            }
        } else {
            final String toastText = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
            final Toast t = Toast.makeText(this, toastText, Toast.LENGTH_LONG);
            t.show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAgeMillis
     * through unchanged; callers pass 86400000 (24 hours) or 0. The outcome arrives as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        final Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio135417.PlaylistManager.action.LOAD");
        intent.setClass(this, Radio135417_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio135417_playlist.json");
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * The first call creates the adapter. Later calls swap the new playlist into the existing
     * adapter, so the list keeps its adapter across reloads.
     */
    void updateListAdapter(final ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio135417));
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore the previous scroll position
            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null) {
                final int index = prefs.getInt("listIndex", 0);
                final int top = prefs.getInt("listTop", 0);
                final ListView listView = getListView();
                listView.setSelectionFromTop(index, top);
            }

            // Example: with a sync pending, a service playing a list that does not match this one
            // causes track 0 of the new list to be played. Either way the flag is cleared, so this
            // runs at most once per request.
            if (pendingPlaylistSync && playlist != null && audioService != null) {
                final boolean matches = playlist.matches(audioService.getPlaylist());

                if (audioService.isActive() || (audioService.isPlaying() && !matches)) {
                    playTrack(0);
                }

                pendingPlaylistSync = false;
            }
        }
    }

    /**
     * Clear the pending track info request and post the result to the UI thread.
     *
     * @param item     AudioItem the track info belongs to
     * @param info     Stream metadata for the item
     */
    void postTrackInfo(final AudioItem item, final TrackMetadata info) {
        // Clearing both fields first marks the fetch as finished, so onSaveInstanceState no longer
        // stores "GettingTrackInfo" and onPrepareDialog can start a new fetch.
        trackInfoTask = null;
        trackInfoItem = null;

        if (uiHandler != null) {
            uiHandler.post(new Radio135417ShowTrackInfoRunnable(this, item, info));
        }
    }

    /**
     * Fill the track info fields from the item and, when available, its stream metadata.
     */
    void setTrackInfo(final AudioItem item, final TrackMetadata info) {
        // TrackMetadata.empty() is compared by identity, so only that shared instance counts as
        // having no metadata. The item must not be null, because its title is read on every path.
        if (info != null && info != TrackMetadata.empty()) {
            final String lineSeparator = System.getProperty("line.separator");

            if (info.getSongTitle().length() > 0) {
                // Example: item title "Station" with song title "Tune" gives "Station", a blank
                // line, and then "Tune".
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }

            // Builds five lines: online or offline status (any non-zero status counts as online),
            // then current and unique listeners, peak listeners, maximum listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            info.getCurrentListeners(), info.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, info.getPeakListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, info.getMaxListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, info.getBitrate()))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }

        // Artist, album and year are always cleared here, so onPrepareDialog hides those sections
        // for every track shown through this path.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Checks for a file at the local path the cache service gives for the URL. It returns false
     * while the cache service is unbound or the URL is null or empty.
     */
    boolean isCached(final String url) {
        return audioCacheService != null && url != null && url.length() > 0
                && new File(audioCacheService.getLocalPath(url)).exists();
    }

    /**
     * Hand the given playlist to the audio service, keeping the service's current track when it is
     * playing a matching list.
     * @param playlist the playlist to give to the service
     */
    void syncAudioService(final Playlist playlist) {
        // Nothing changes unless both a service and a playlist exist. When the service holds a
        // different playlist instance that does not match the given one, the method returns and
        // leaves the service's list in place.
        if (audioService != null && playlist != null) {
            final Playlist service = audioService.getPlaylist();

            if (service != null) {

                if (!service.isSameInstance(this.playlist)) {
                    if (!service.matches(playlist)) {
                        return;
                    }

                    // Try to find a matching index (by item or URL)
                    int index = service.getCurrentIndex();

                    // Otherwise search the given list for the current item, first by item and then
                    // by URI. Example: the service's index 2 holds a different item,
                    // indexOf(current) returns -1, indexOf(uri) returns 5, so the list's current
                    // index becomes 5.
                    if (index == -1 || !AudioItem.isSame(service.getItem(index), audioService.getCurrentItem())) {
                        final AudioItem current = audioService.getCurrentItem();

                        if (current != null) {
                            index = playlist.indexOf(current);

                            if (index == -1) {
                                index = playlist.indexOf(current.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index of -1 or out of range leaves the list's current index unchanged.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }

                // Carry over the service's player state
                playlist.setPlayerState(audioService.getState());
            }

            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
        }
    }

    /**
     * The mode is applied to both the activity's list and the service's list, because they can be
     * separate instances. It is then persisted as "PLAYLIST_MODE" so that later playlists can be
     * built with it.
     */
    private void setPlaylistMode(final PlaylistMode mode, final String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist p = null;

        if (audioService != null) {
            p = audioService.getPlaylist();
        }

        if (p != null) {
            p.setPlaylistMode(mode);
        }

        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);

        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the value is stored before any later read of the
                // preference.
                editor.commit();
            }
        }

        // Menu callers pass null and get no toast; the shuffle indicator passes a message.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Applies the repeat mode to the service and to the list, then stores it as "REPEAT_MODE". The
     * repeat indicator in onClick reads that preference to choose the next mode, so this write
     * drives the cycle.
     */
    private void setRepeatMode(final RepeatMode repeat, final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeat);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeat);
        }

        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);

        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", repeat.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Exactly one of the two buttons is visible: pause only when the service is playing and its
     * playlist matches this one, play in every other case.
     */
    void updatePlayPauseButtons(final boolean isPlaying) {
        final boolean show = (isPlaying && isPlayingPlaylist());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (show) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (show) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null counts as not new. Any other value that differs from lastPageHtml, including on the
     * first call when lastPageHtml is null, counts as new.
     */
    boolean isNewPage(final String html) {
        return (html != null && !html.equals(lastPageHtml));
    }

    /**
     * The index is a playlist index and is used both to set the current track and to read the item
     * from the adapter, so the adapter must already be set.
     */
    void playTrack(final int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        final AudioItem item = (AudioItem) getListAdapter().getItem(index);

        if (item != null && audioService != null) {
            // Use the latest list and tell the service
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoPlay(false);
            final Intent intent = new Intent(audioService.getPlayAction());
            intent.setClass(this, audioService.getClass());
            intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", index);
            startService(intent);

            // Clearing the cached title view makes updateNowPlaying look it up again and write the
            // new track's title.
            trackTitleView = null;

            // When not bound yet, the same intent is used to bind, and the connection callback
            // takes over from there; when bound, the display is refreshed at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Transport buttons act only when the service is bound. Prev and next fall back to moving the
     * local list when the service is not playing this playlist.
     */
    @Override
    public void onClick(final View v) {
        if (v != null) {
            final int id = v.getId();
            final Intent intent;

            if (id == R.id.play) {
                if (audioService != null) {
                    // Use the latest list and tell the service
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    intent = new Intent(audioService.getPlayAction());
                    intent.setClass(this, audioService.getClass());
                    // Without a playlist, index 0 is sent.
                    final int index = (playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", index);
                    intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.trackEvent("Radio", "Play", "Radio135417");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction());
                    intent.setClass(this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction());
                    intent.setClass(this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // While the service plays this list, the service moves the track. Otherwise only
                // the list's current index moves, and the adapter is redrawn to show it.
                if (isPlayingPlaylist()) {
                    intent = new Intent(audioService.getPreviousAction());
                    intent.setClass(this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    final Toast t = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    t.show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    intent = new Intent(audioService.getNextAction());
                    intent.setClass(this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    final Toast t = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    t.show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Switch between on and off
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycle in the order of off, single, all
                final SharedPreferences repeatPrefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
                // The mode is read from preferences rather than from the playlist, so the cycle
                // works without a playlist. valueOf throws if the stored name is not a RepeatMode
                // constant.
                final RepeatMode repeat = RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));

                // The switch starts from the last chosen mode and moves to the next one.
                switch (repeat) {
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
     * onCreateContextMenu puts the list position in the item id and the action in the group id.
     * The position plus listOffset gives the playlist index. Every listed group returns true, even
     * when nothing was done, so super is not consulted for them.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean handled = false;
        boolean notifyView = false;
        final int position = item.getItemId();

        // An id of -1 is not tied to a track and goes straight to super.
        if (position == -1) {
            // Not a specific track
            handled = super.onContextItemSelected(item);
        } else {
            final int index = position + listOffset;
            Intent intent;

            switch (item.getGroupId()) {
                case 1: // Ringtone
                    if (ringtoneEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case 2: // Notification
                    if (notificationSoundEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case 3: // Alarm
                    if (alarmSoundEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case 4: // Share
                    // The flag is checked again here, so a share item counts as handled but does
                    // nothing when sharing is turned off.
                    if (shareEnabled) {
                        intent = null;

                        if (playlist != null) {
                            final AudioItem data = playlist.getItem(index);

                            if (data != null) {
                                String s = getNowPlayingText(data);

                                // Falls back to the theme name when the track text comes out
                                // empty.
                                if (s.length() == 0) {
                                    s = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, s);
                            } else {
                                final Toast t = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                                t.show();
                            }
                        } else {
                            final Toast t = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                            t.show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }

                    handled = true;
                    break;
                case 6: // Track Info
                    if (playlist != null) {
                        final AudioItem data = playlist.getItem(index);

                        if (data != null) {
                            // Storing the item and showing progress dialog 3 is enough, because
                            // onPrepareDialog(3) starts the fetch for trackInfoItem.
                            trackInfoItem = data;
                            showDialog(3);
                        }
                    }

                    handled = true;
                    break;
                // Groups 11 and 12 differ only in autoplay: the direct call passes it as the third
                // argument, and the intent carries it as AUTOPLAY. Live streams and items that are
                // not downloadable are skipped.
                case 11: // Download and play
                    if (playlist != null) {
                        final AudioItem item2 = playlist.getItem(index);

                        if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                // The cache service is called directly when bound; otherwise the
                                // same request is sent as a DOWNLOAD intent, which starts the
                                // service.
                                audioCacheService.download(item2.getUri(), false, true);
                            } else {
                                intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD");
                                intent.setClass(getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item2.getUri());
                                intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
                                startService(intent);
                            }

                            Analytics.trackEvent("Radio", "Play", "Radio135417");
                        }
                    }

                    handled = true;
                    break;
                case 12: // Download
                    if (playlist != null) {
                        final AudioItem item2 = playlist.getItem(index);

                        if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item2.getUri(), false, false);
                            } else {
                                intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD");
                                intent.setClass(getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item2.getUri());
                                intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }

                    handled = true;
                    break;
                case 13: // Cancel download
                    if (playlist != null && audioCacheService != null) {
                        final AudioItem item2 = playlist.getItem(index);

                        if (item2 != null) {
                            audioCacheService.cancelDownload(item2.getUri());
                        }
                    }

                    handled = true;
                    break;
                case 14: // Play track
                    playTrack(index);
                    Analytics.trackEvent("Radio", "Play", "Radio135417");
                    handled = true;
                    break;
                case 15: // Play track
                    playTrack(index);
                    Analytics.trackEvent("Radio", "Play", "Radio135417");
                    handled = true;
                    break;
                // Pause and stop act only when the service plays this list and the chosen row is
                // its current track; any other row is silently ignored.
                case 16: // Pause track
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(index)) {
                            audioService.updatePlaylist();
                            audioService.setAutoPlay(false);
                            intent = new Intent(audioService.getPauseAction());
                            intent.setClass(this, audioService.getClass());
                            startService(intent);
                        }
                    }

                    handled = true;
                    break;
                case 17: // Stop track
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(index)) {
                            audioService.updatePlaylist();
                            audioService.setAutoPlay(false);
                            intent = new Intent(audioService.getStopAction());
                            intent.setClass(this, audioService.getClass());
                            startService(intent);
                        }
                    }

                    handled = true;
                    break;
                // For the current track the player is reset before the cache order is set to 0.
                // For any other row only the order is set. The list is redrawn only when the cache
                // service was there to apply the order.
                case 18:
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(index)) {
                                audioService.updatePlaylist();
                                audioService.setAutoPlay(false);
                                audioService.resetPlayer();

                                if (audioCacheService != null) {
                                    audioCacheService.setOrder(playlist.getItemUri(index), 0);
                                }

                                notifyView = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.setOrder(playlist.getItemUri(index), 0);
                                notifyView = true;
                            }
                        } else if (audioCacheService != null) {
                            audioCacheService.setOrder(playlist.getItemUri(index), 0);
                            notifyView = true;
                        }

                        if (notifyView) {
                            final BaseAdapter adapter = (BaseAdapter) getListAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    handled = true;
                    break;
                // Removes the item's cached file, either directly or through a DELETE intent when
                // the cache service is not bound.
                case 19: // Delete track
                    if (playlist != null) {
                        final AudioItem a = playlist.getItem(index);

                        if (a != null) {
                            if (audioCacheService != null) {
                                audioCacheService.delete(a.getUri());
                            } else {
                                intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE");
                                intent.setClass(getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", a.getUri());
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
        }

        return handled;
    }

    /**
     * Inflates the controls, wires the buttons, applies the theme, restores saved dialog and
     * status state, and then gets a playlist either from the manager or from resources. The order
     * matters: setTrackTitle and updateListAdapter need the views that are inflated first.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        // Call up to the super class
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        // Look up music controls and inflate layout
        final ViewStub vs = (ViewStub) findViewById(R.id.music_controls);

        if (vs != null) {
            // The stub is replaced by the radio controls. NO_ID keeps the inflated layout's own id
            // instead of giving it one from the stub.
            vs.setLayoutResource(R.layout.radio_controls);
            vs.setInflatedId(View.NO_ID);
            final View v = vs.inflate();

            if (v == null) {
                vs.setVisibility(View.GONE);
            } else {
                final TextView tv = (TextView) v.findViewById(R.id.track_title);

                if (tv != null) {
                    try {
                        // If parsing throws IllegalArgumentException, the title keeps its default
                        // color.
                        tv.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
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

        // Start an analytics session
        Analytics.init(this);

        if (themeIndex == -1) {
            themeIndex = ThemeHelper.getThemeId(this);
        }

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false, upNavigation.shouldUseHomeAsUp(this, "gallery"));
            ThemeHelper.applyTheme(this, actionBar, themeIndex);
        }

        final ListView listView = getListView();
        // Set up a context menu for this list
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio135417_background_image);
        }

        final View frosting = findViewById(R.id.background_frosting);

        if (frosting != null) {
            // ARGB color: the 0x7f alpha makes a dark gray layer about half transparent over the
            // background image.
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean fetchTrackInfo = false;

        // Restores the track info texts, the pending fetch item and the refresh flags. A restored
        // trackInfoItem means a fetch was underway, which later makes the playlist load pass a max
        // age of 0.
        if (bundle != null) {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            lastPageHtml = bundle.getString("LastBad7Html");
            trackInfoItem = bundle.getParcelable("GettingTrackInfo");

            if (trackInfoItem != null) {
                fetchTrackInfo = true;
            }

            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");

            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            refreshActionNeeded = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }

        // Any sync request from an earlier instance is dropped.
        pendingPlaylistSync = false;

        // If the manager is already loading or expanding, no second request is sent. Its broadcast
        // will deliver the playlist. On a fresh start the flags are computed here, because no
        // bundle supplied them.
        if (Radio135417_PlaylistManager.isLoadingOrExpanding(this)) {
            if (bundle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio135417_track_types, R.array.Radio135417_track_files);
                refreshActionNeeded = playlistExpandable;
            }

            if (Radio135417_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio135417_track_types, R.array.Radio135417_track_files);

            if (playlistExpandable) {
                refreshActionNeeded = true;

                // 86400000 ms is 24 hours. It drops to 0 when the track info dialog is showing or
                // a fetch was pending.
                final long maxAge = (!showingTrackInfo && !fetchTrackInfo ? 86400000 : 0); // 24 hour cache unless keeping dialog open
                loadPlaylist(maxAge);
            } else {
                // A playlist that is not expandable is built in place from the track resources,
                // with the stored playlist mode and repeat turned off, and shown at once.
                playlist = new PlaylistExpander(this)
                        .setPath("Radio135417/radio_playlist_515672_254572_135417")
                        .setTracks(this,
                                R.array.Radio135417_track_files,
                                R.array.Radio135417_track_titles,
                                R.array.Radio135417_track_descriptions,
                                R.array.Radio135417_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        }

        // Make volume buttons adjust music volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Show ad
        AdManager.showBannerAd(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeApplier.apply(this);
        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display d = wm.getDefaultDisplay();

        if (d != null) {
            // Rotation 0 through 3 from the display; it stays -1 if no display is returned.
            displayRotation = d.getRotation();
        }
    }

    /**
     * Every entry uses the list position as its item id and an action code as its group. The
     * entries are added only for a valid playlist index, and the ringtone entry also needs
     * telephony.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int position = info.position;
        final int index = position + listOffset;

        if (playlist != null && playlist.isValidIndex(index)) {
            final AudioItem item = playlist.getItem(index);

            if (item != null) {
                // Context menu header title with track name
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when the item exists; otherwise the header uses the
                // generic title.
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationSoundEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmSoundEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * These are managed dialogs: each id is created once here, and onPrepareDialog runs on every
     * showing. Id 0 is About, 2 shows track info, and 3 is the progress dialog of a fetch.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;

        switch (id) {
            case 0:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case 2:
                final LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
                // its scroll offset.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new TrackInfoDismissListener(this))
                        .setOnCancelListener(new TrackInfoCancelListener(this))
                        .create();
                break;
            case 3:
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog goes to a listener that is given this activity.
                progressDialog.setOnCancelListener(new TrackInfoTaskCancelListener(this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Without shareMenuEnabled the share action is removed; with it, a ShareActionProvider gets
     * the same intent as the share menu item.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuEnabled) {
            final MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                final ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();

                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ThemeHelper.inflateCommonMenu(inflater, menu);

        // The refresh item is kept only for expandable playlists. A progress request made before
        // the menu existed is shown now.
        if (refreshActionNeeded) {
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
     * Cancels any metadata fetch and drops the service and drawable references. The background
     * drawables are cleared so the view releases its images.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        final AudioService temp = audioService;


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

    /**
     * The position plus listOffset gives the playlist index; negative results are ignored. super
     * still runs in both cases.
     */
    @Override
    protected void onListItemClick(final ListView l, final View v, final int index, final long id) {
        final int i = index + listOffset;

        if (i >= 0) {
            playTrack(i);
            Analytics.trackEvent("Radio", "Play", "Radio135417");
        }

        super.onListItemClick(l, v, index, id);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;

        final Intent intent;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction());
                    intent.setClass(this, audioService.getClass());
                    startService(intent);
                }

                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so updateListAdapter can restore it when the
                // expanded playlist arrives.
                saveListState();
                expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio135417");
                Analytics.reportEvent("Radio", "Refresh", null);
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            // The two shuffle cases leave handled false, so the item is still passed to
            // ThemeHelper.handleMenuItem and then to super.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            // The repeat items count as handled only when a playlist exists.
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
                    final AudioService service = audioService;
                }

                final Toast t = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
                t.show();

                handled = true;
                break;
        }

        // Items not handled above go to ThemeHelper's common menu first and then to super.
        if (!handled) {
            if (ThemeHelper.handleMenuItem(this, item)) {
                handled = true;
            } else {
                // It is not our menu item, so pass it on to super
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        // The scroll position and player state are stored on every pause, so they survive even if
        // the process is stopped later.
        saveListState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Each section (artist, album, year, stream status, description) shows its heading,
        // divider and text only when its value is non-empty; the title falls back to
        // track_has_no_title.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (tv != null) {
                    String s = trackInfoTitle;

                    if (s == null || s.length() <= 0) {
                        s = getString(R.string.track_has_no_title);
                    }

                    tv.setText(s);
                }

                final View artistTitle = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                    if (artistTitle != null) {
                        artistTitle.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                } else {
                    if (artistTitle != null) {
                        artistTitle.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                }

                final View albumTitle = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                    if (albumTitle != null) {
                        albumTitle.setVisibility(View.GONE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }

                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                } else {
                    if (albumTitle != null) {
                        albumTitle.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                }

                final View yearTitle = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                    if (yearTitle != null) {
                        yearTitle.setVisibility(View.GONE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }

                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                } else {
                    if (yearTitle != null) {
                        yearTitle.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                }

                final View shoutcastTitle = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                    if (shoutcastTitle != null) {
                        shoutcastTitle.setVisibility(View.GONE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                } else {
                    if (shoutcastTitle != null) {
                        shoutcastTitle.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                }

                final View descriptionTitle = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                    if (descriptionTitle != null) {
                        descriptionTitle.setVisibility(View.GONE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }

                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                } else {
                    if (descriptionTitle != null) {
                        descriptionTitle.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null) {
                            // The scroll restore is posted to the scroll view rather than run at
                            // once.
                            scrollView.post(new TrackInfoScrollTask(this, scrollView));
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch that matches the item. A live stream whose URI differs
            // from lastPageHtml gets a network fetch, a repeated URI gets empty metadata at once,
            // an asset is read through its file descriptor, and any other item is read from its
            // URI.
            final AudioItem item = trackInfoItem;

            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    if (isNewPage(item.getUri())) {
                        trackInfoItem = item;
                        final TrackPlaybackListener listener = new TrackPlaybackListener(this, item);
                        final MetadataFetchTask task = new MetadataFetchTask(listener);
                        // Stored before execute so onDestroy can cancel the task and
                        // onSaveInstanceState sees the pending item.
                        trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    } else {
                        postTrackInfo(item, TrackMetadata.empty());
                    }
                } else {
                    trackInfoItem = item;
                    final TrackInfoMetadataListener listener = new TrackInfoMetadataListener(this, item);

                    if (item.isAsset()) {
                        final MetadataExtractTask task = new MetadataExtractTask(listener);
                        trackInfoTask = task;

                        try {
                            final String url = item.getUri();
                            String assetFile;
                            // Asset paths are resolved relative to the playlist folder when it has
                            // one, for example "sounds/a.mp3". Without a playlist there is no folder.
                            final String folder = playlist != null ? playlist.getFolder() : null;

                            if (folder != null && !"".equals(folder)) {
                                assetFile = folder + "/" + url;
                            } else {
                                assetFile = url;
                            }

                            // openFd throws IOException when no asset has that path; the catch
                            // clears the pending state and posts an error to the UI.
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetFile)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;

                            if (uiHandler != null) {
                                uiHandler.post(new Radio135417TrackInfoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        final FileMetadataTask task = new FileMetadataTask(listener);
                        trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                // With no item there is nothing to fetch, so an error runnable is posted and an
                // analytics event records the failure.
                if (uiHandler != null) {
                    uiHandler.post(new UnableToGetInfoTask(this));
                }

                Analytics.reportEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            AboutDialogs.updateAnalyticsNotice(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists the manager's stored status decides: EXPANDED runs the expansion
     * again, SAVED reloads the file with a 24-hour max age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.isEnabled();
            final PlaylistStatus status = Radio135417_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                final long maxAge = 86400000; // 24 hour cache
                loadPlaylist(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle state) {
        super.onRestoreInstanceState(state);
        // Kept in a field and applied in onResume.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and then cleared, so later resumes do not jump back to this position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated; onPause resets the flag.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate restores, using the same keys. The scroll offset is read from the
     * dialog only while it is showing; otherwise no offset is stored, and onCreate then reads 0.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Stored only while a fetch is pending; onCreate treats its presence as a fetch in
        // progress.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putString("LastBad7Html", lastPageHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // Get the scroll position, if the dialog box is showing
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);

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
        outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to AudioService with the START action unless a bind is already done or pending,
     * registers the three broadcast receivers once per start, and refreshes the now-playing
     * display.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        final ActionBar actionBar = getSupportActionBar();
        ThemeHelper.applyActionBarTheme(actionBar, themeIndex);
        playerType = PodcastPreferences.getPlayerType(this);

        // bindRequested stays set until onStop, so repeated starts do not issue duplicate binds.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            final Intent intent = new Intent("com.mivorio.dev254572.app515672.audio.action.START");
            intent.setClass(this, AudioService.class);
            intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            final IntentFilter ifilter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
            ifilter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
            ifilter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
            ifilter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
            ifilter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
            ifilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio135417AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                // Registration goes through AudioCacheService.registerLocalReceiver with the
                // filter built above.
                AudioCacheService.registerLocalReceiver(this, audioServiceReceiver, ifilter);
            }
        }

        if (setRingtoneReceiver == null) {
            final IntentFilter ifilter = new IntentFilter("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
            ifilter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
            ifilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio135417SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, setRingtoneReceiver, ifilter);
            }
        }

        if (playlistManagerReceiver == null) {
            final IntentFilter ifilter = new IntentFilter("com.mivorio.dev254572.app515672.Radio135417.PlaylistManager.broadcast.PLAYLIST_LOADED");
            ifilter.addAction("com.mivorio.dev254572.app515672.Radio135417.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            ifilter.addAction("com.mivorio.dev254572.app515672.Radio135417.PlaylistManager.broadcast.PLAYLIST_SAVED");
            ifilter.addAction("com.mivorio.dev254572.app515672.Radio135417.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            ifilter.addAction("com.mivorio.dev254572.app515672.Radio135417.PlaylistManager.broadcast.ERROR");
            ifilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio135417PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, playlistManagerReceiver, ifilter);
            }
        }

        updateNowPlaying();
        Analytics.startSession(this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Save an expandable playlist unless the playlist manager is busy with it
        if (playlistExpandable && !Radio135417_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // Unbinding clears both flags, so the next onStart binds again.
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

        // Cached views are dropped so they are looked up again after restart. Hiding the progress
        // also clears any pending progress request.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        AdManager.onActivityStopped(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService service = audioService;
    }

    /**
     * Hands the manager a playlist template (path, modes and owner, without tracks) through
     * setCurrentPlaylist, and sends the track resource ids as extras for it to expand.
     * SAVE_AFTER_EXPANDING asks it to write the result to the JSON file.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio135417.PlaylistManager.action.EXPAND");
        intent.setClass(getApplicationContext(), Radio135417_PlaylistManager.class);
        final PlaylistExpander expander = new PlaylistExpander(this)
                .setPath("Radio135417/radio_playlist_515672_254572_135417")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName());
        final Playlist p = expander.build();
        boolean showRefreshProgressIndicator = false;

        if (p != null) {
            Radio135417_PlaylistManager.setCurrentPlaylist(p);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", R.array.Radio135417_track_files);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio135417_track_titles);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio135417_track_descriptions);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio135417_track_types);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio135417_playlist.json");
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgressIndicator = true;
        } else {
            // If the template cannot be built, the user gets a toast and the list is refreshed
            // with the playlist it already has; no progress is shown.
            final Toast t = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            t.show();

            // Error occurred, update list adapter with previous playlist
            updateListAdapter(getListView());
        }

        if (showRefreshProgressIndicator) {
            showRefreshProgress();
        }
    }

    /**
     * Precedence: the activity's playlist mode, then the service's mode, then SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;

        // The playlist mode is preferred, then the service mode, then SEQUENTIAL.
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
     * Prefers the service's now-playing text, ignoring the no_track placeholder, and appends the
     * current item's URI for links. Otherwise it describes the playlist's current item. Example:
     * with no service track and no current index, the text becomes listening_to with the theme
     * name.
     */
    private Intent buildShareIntent() {
        String s = "";
        AudioItem item;

        if (audioService != null && audioService.hasCurrentTrack()) {
            final String track = audioService.getNowPlayingText();

            if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track))) {
                s = getString(R.string.listening_to, track);
            }

            item = audioService.getCurrentItem();

            if (item != null && item.isLink()) {
                if (s.length() > 0) {
                    s += " ";
                }

                s += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            item = playlist.getCurrentItem();
            s = getNowPlayingText(item);
        }

        if (s.length() == 0) {
            s = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex));
        }

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, s);
        return intent;
    }

    private void saveListState() {
        final ListView listView = getListView();
        // Stores the first visible row and the pixel offset of its top. Example: row 4 scrolled up
        // by 20 px gives listIndex 4 and listTop -20. An empty list stores a top of 0.
        final int listIndex = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        final int listTop = (v == null ? 0 : v.getTop());
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                // Persist the current state of the playlist
                if (playlist != null) {
                    // Also records the playlist's player state name and current index in the same
                    // preferences.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Without a menu item yet, the request is deferred through startProgressWhenReady, and
     * onCreateOptionsMenu shows it later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            // Change the menu item layout to the indeterminate progress indicator
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            // The menu is not created yet; start the progress once it is
            startProgressWhenReady = true;
        }
    }

    /**
     * Restores the refresh icon and cancels any deferred progress request.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        startProgressWhenReady = false;
    }

    /**
     * True only when the service is bound and its playlist matches this activity's playlist.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }

    private boolean hasTelephony() {
        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A null TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as
        // having none.
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Empty or null messages are ignored. The single toast is created once and then given new text
     * each time.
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
     * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
     * for any other value.
     */
    private String getRingtoneTypeName(final int type) {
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

    /**
     * Does nothing unless the service is playing this playlist. The title is written only when the
     * cached title view is null, so playTrack clears that view to force a refresh.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                final int position = audioService.getPosition();

                // A position of -1 means none is known, so "0:00" is shown.
                if (position != -1) {
                    setTimeText(TimeFormat.formatDuration(position));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying() && currentTimeView != null) {
                    // The updater is posted only while the service is playing and the time view
                    // exists, with a 1000 ms delay.
                    currentTimeView.postDelayed(positionUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    void setTimeText(final String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * The manager receives the playlist through setCurrentPlaylist before the SAVE intent starts
     * it, so the playlist is set before the service is asked to write the JSON file.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio135417.PlaylistManager.action.SAVE");
        intent.setClass(this, Radio135417_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio135417_playlist.json");
        Radio135417_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * The text is stored even when the view is missing, so onSaveInstanceState can keep it as
     * "StatusText".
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
}
