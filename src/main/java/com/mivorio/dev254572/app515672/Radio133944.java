/*
 * Shows a radio playlist in a list screen and drives playback through a bound audio service: play,
 * pause and stop buttons, previous and next, shuffle and repeat toggles, and per-track context
 * actions such as share, track info, caching and setting a track as a system sound. When the track
 * arrays are expandable, the playlist comes from a playlist manager service that is started with
 * load, expand and save intents. Its results arrive as broadcasts handled by a dedicated receiver.
 * Otherwise the playlist is built directly from resource arrays in onCreate. onStart binds the
 * audio service and registers three receivers, and onStop unbinds and unregisters them, so calls
 * that need audioService only take effect while it is set. Track info is fetched in two dialog
 * steps: a progress dialog starts a metadata task, and the result is applied through postTrackInfo
 * and applyTrackInfo and then shown by the info dialog.
 */
package com.mivorio.dev254572.app515672;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
 * Radio Activity
 */
public class Radio133944 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Stored playlist file name sent with every load, save and expand request, so all three
     * operations on the playlist manager work on the same file.
     */
    private static final String PLAYLIST_FILENAME = "Radio133944_playlist.json";
    /**
     * Shared preferences file holding the shuffle mode and the repeat mode; onClick's repeat
     * toggle reads REPEAT_MODE back from this same file to find the next mode.
     */
    private static final String MUSIC_PREFERENCES_NAME = "com.mivorio.dev254572.app515672.AudioActivity";

    /**
     * Managed dialog ids passed to showDialog, onCreateDialog and onPrepareDialog; the progress
     * dialog is the one that starts the metadata fetch, and DIALOG_TRACK_INFO shows the fetched
     * fields.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

    /**
     * Context menu group ids; onContextItemSelected dispatches on the group while the menu item id
     * carries the list position. onCreateContextMenu itself adds items for groups 1, 2, 3, 4 and
     * 6.
     */
    private static final int RINGTONE_MENU_GROUP = 1;
    private static final int NOTIFICATION_SOUND_MENU_GROUP = 2;
    private static final int ALARM_SOUND_MENU_GROUP = 3;
    private static final int SHARE_MENU_GROUP = 4;
    private static final int TRACK_INFO_MENU_GROUP = 6;
    private static final int SAVE_MP3_MENU_GROUP = 11;
    private static final int PLAY_MP3_MENU_GROUP = 12;
    private static final int CANCEL_CACHE_MENU_GROUP = 13;
    private static final int PLAY_SELECTED_MENU_GROUP = 14;
    private static final int PLAY_PLAYLIST_MENU_GROUP = 15;
    private static final int PAUSE_MENU_GROUP = 16;
    private static final int STOP_MENU_GROUP = 17;
    private static final int CACHE_MANUALLY_MENU_GROUP = 18;
    private static final int DEL_MP3_MENU_GROUP = 19;

    /**
     * Preference keys under which saveListState stores the first visible row and its pixel offset;
     * updateListAdapter reads them back to restore the scroll position.
     */
    private static final String KEY_LIST_INDEX = "listIndex";
    private static final String KEY_LIST_TOP = "listTop";

    /**
     * Key for the shuffle mode, stored as the PlaylistMode enum constant name.
     */
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";

    /**
     * -1 means the theme has not been resolved yet; onCreate looks it up from ThemeHelper only in
     * that case, and the index is later used for the action bar theme and share fallback text.
     */
    int themeIndex = -1;

    private static boolean sharedFlag = true;
    /**
     * Static, so one instance serves every instance of this activity; onCreate asks it whether the
     * action bar home button should act as up.
     */
    private static UpNavigation upNavigation = new UpNavigation();

    /**
     * The playlist shown in the list; it stays null until it is built in onCreate or delivered by
     * the playlist manager, which is why most methods check it before use.
     */
    Playlist playlist;

    private PlayerType playerType = PlayerType.STREAM;

    private Toast toast = null;

    /**
     * Last text given to setTrackTitle; it is saved in the instance bundle so the title line can
     * be restored after recreation even before the service reports anything.
     */
    String statusText;
    AudioCacheStore audioCacheBinder;

    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * serviceBound and bindingRequested together stop onStart and playTrack from binding the
     * player connection twice; onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindingRequested = false;
    boolean playRequested;

    private Radio133944AudioServiceReceiver audioServiceReceiver;
    private Radio133944SetRingtoneReceiver setRingtoneReceiver;
    private Radio133944PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Gates for the context menu entries; each is checked both when the menu is built and again
     * when its item is handled.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareEnabled = false;

    /**
     * Added to a ListView position to get a playlist index, both in the context menu handler and
     * in onListItemClick.
     */
    private int listOffset;

    /**
     * View references are looked up lazily on first use; trackTitleView and seekBar are set back
     * to null in onStop so the next use finds the current views again.
     */
    TextView timeCurrentView;
    private TextView trackTitleView;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Set only when the options menu is built with needRefreshAction true; while it is null,
     * showProgressIndicator records its request in progressPending instead.
     */
    private MenuItem refreshItem;
    private boolean needRefreshAction;
    private boolean progressPending;        // Has show progress indicator request pending
    private boolean playlistIsExpandable;

    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingInstance;

    /**
     * The item whose track info is being fetched; it is saved in the instance bundle, and onCreate
     * treats a restored value as a sign that track info is being shown.
     */
    AudioItem pendingTrackInfoItem;  // For async operations
    private View trackInfoView;
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track info dialog; captured in onSaveInstanceState, reapplied in
     * onPrepareDialog, and reset to 0 when the dialog is dismissed or cancelled.
     */
    int trackInfoScrollY;
    TrackInfoTask trackInfoTask;
    /**
     * Volatile so a value written on another thread is seen by the UI thread; differsFromLastHtml
     * compares a stream URI against it to decide whether to fetch stream metadata.
     */
    volatile String lastBadHtml;

    /**
     * playerConnection is the connection passed to bindService in onStart and playTrack and to
     * unbindService in onStop.
     */
    private ServiceConnection playerConnection = new PlayerConnection(this);
    private ServiceConnection playlistConnection = new Radio133944PlaylistConnection(this);

    /**
     * Wraps a runnable that makes the time text blink; showProgressUpdater and hideProgressUpdater
     * stop and start that blinking.
     */
    ProgressIndicator progressIndicator = new ProgressIndicator(new Radio133944ProgressRunnable(this));

    /**
     * The no-argument Handler attaches to the looper of the thread constructing the activity, the
     * main thread, so runnables posted by postTrackInfo and onPrepareDialog run on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Cancelled and dropped in onStop.
     */
    private Radio133944LoadingTask pendingTask;

    /**
     * List scroll state from the saved bundle; onResume applies it once and then clears it so a
     * later resume does not jump back.
     */
    private Parcelable listState;

    private int displayRotation = -1;
    private ImageView backgroundImage;

    boolean featureFlag = false;
    /**
     * When true, the next updateListAdapter call may restart playback at track 0 and then clears
     * it; onCreate sets it to false.
     */
    boolean pendingRestore;

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the index
     * gives an item and that the item is not a live stream; the work itself is handed to
     * SetRingtoneService, whose outcome returns through the set-ringtone receiver. Every failed
     * check shows a long toast instead.
     */
    private void setTrackAsSound(int index, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the playlist from file using PlaylistManager service
     *
     * @param maxAgeInMilliseconds Maximum age allowed without auto refreshing
     */
    private void loadPlaylist(long maxAgeInMilliseconds) {
        // The request is asynchronous: the playlist field is not changed when this returns, and
        // the loaded playlist or a failure comes back later as a broadcast to the playlist manager
        // receiver.
        Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio133944.PlaylistManager.action.LOAD", null,
                this, Radio133944_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMilliseconds);
        startService(intent);
    }

    /**
     * Update list adapter with new/updated playlist, and then restore list position.
     *
     * @param listView The list view to update
     */
    void updateListAdapter(ListView listView) {
        // The first call creates the adapter and later calls swap the new playlist into the
        // existing adapter, so the ListView keeps one adapter. Afterwards the saved scroll
        // position is applied, for example index 5 and top -12 puts row 5 at the top with 12
        // pixels hidden above the edge.
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio133944));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            @SuppressWarnings("deprecation") SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt(KEY_LIST_INDEX, 0);
                int top = prefs.getInt(KEY_LIST_TOP, 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Runs once per pendingRestore. Because && binds tighter than ||, playback restarts at
            // track 0 when the service is preparing, or when it is active on a playlist that does
            // not match this one.
            if (pendingRestore && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isPreparing() || audioService.isActive() && !samePlaylist) {
                    playTrack(0);
                }
                pendingRestore = false;
            }
        }
    }

    /**
     * Produces "Title (Artist, Album, Year)" using only the non-empty parts, so a title "Intro"
     * with only album "Live" gives "Intro (Live)". Link items get their URI appended, an untitled
     * item falls back to its URI, and the result is wrapped in the listening_to string.
     */
    private String buildTrackTitle(AudioItem item) {
        String title = "";
        String artist;
        String album;
        String year;
        if (item != null) {
            title = item.getTitle();
            if (title != null && title.length() > 0) {
                artist = item.getArtist();
                album = item.getAlbum();
                year = item.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                // For link items the URI follows the title and any parenthetical, separated by one
                // space.
                if (item.isLink()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.getUri();
                }
            } else {
                // With no title, the URI is used; a null or empty URI becomes an empty string so
                // the format argument is never null.
                title = item.getUri();
                if (title != null && title.length() > 0) {
                    title = item.getUri();
                } else {
                    title = "";
                }
            }
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * Clears the in-flight task and item first, so the activity no longer records a fetch as
     * running, then posts the result to the main thread where the ready runnable applies it.
     * onPrepareDialog also calls this with TrackMetadata.empty() when a stream URI matches
     * lastBadHtml.
     */
    void postTrackInfo(AudioItem item, TrackMetadata trackMetadata) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Radio133944TrackInfoReadyRunnable(this, item, trackMetadata));
        }
    }

    /**
     * Fills the track info fields from the item and its stream metadata.
     */
    void applyTrackInfo(AudioItem item, TrackMetadata trackMetadata) {
        // The check against TrackMetadata.empty() uses !=, a reference comparison, so only that
        // exact object is treated as empty. With real metadata the title gets the current song
        // after a blank line, and the stream text lists status, listeners, peaks, maximum and
        // bitrate, one per line.
        if (trackMetadata != null && trackMetadata != TrackMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            if (trackMetadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + separator + separator + trackMetadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(trackMetadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            trackMetadata.getCurrentListeners(), trackMetadata.getUniqueListeners())).append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            trackMetadata.getPeakListeners())).append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            trackMetadata.getMaxListeners())).append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            trackMetadata.getBitrate())).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so onPrepareDialog hides those three sections
        // for every track shown through this path.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the mode to this activity's playlist and also to the service's playlist, which may
     * be a different object, then persists the enum name with a synchronous commit. The toast is
     * skipped for a null or empty message, which is what the options menu passes.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist samePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (samePlaylist != null) {
            samePlaylist.setPlaylistMode(playlistMode);
        }
        SharedPreferences prefs = getSharedPreferences(MUSIC_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, playlistMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Same pattern as setPlaylistMode: service, own playlist, then the REPEAT_MODE preference that
     * onClick reads back to step to the next mode; no toast for a null or empty message.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = getSharedPreferences(MUSIC_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Play and pause are mutually exclusive: pause shows only when playback is reported and the
     * service holds a playlist matching this one, so audio from some other playlist still leaves
     * play visible here.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean isPlayingThisList = (isPlaying && isPlayingThisPlaylist());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingThisList) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingThisList) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @return True if the track has already been downloaded to the audio cache
     */
    boolean isCached(String uri) {
        // True only when the cache service reference is set, the URI is non-empty and the file at
        // the cache's local path for that URI exists on disk.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * A null URI never differs; any non-null URI differs unless it equals lastBadHtml, so while
     * lastBadHtml is null every non-null URI counts as different.
     */
    boolean differsFromLastHtml(String html) {
        boolean differs = (html != null && (!html.equals(lastBadHtml)));
        return differs;
    }

    /**
     * Starts playing the selected track.
     *
     * @param index Track to play
     */
    void playTrack(int index) {
        // The playlist's current index is set before the playlist is handed to the service, so the
        // service sees the chosen track. The item is read from the list adapter at the same index,
        // so the adapter must already be set and its positions must line up with playlist indices.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoPlay(false);
            // The play action is sent with startService, so the service keeps running as a started
            // service even after onStop unbinds it.
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes updatePlaybackUi look it up and write the
            // now-playing text again, since it only sets the title when this reference is null.
            trackTitleView = null;
            if (!serviceBound) {
                bindingRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's current track selected.
     *
     * @param newPlaylist The playlist to give to the service
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // When the service holds another playlist instance that matches, the service's current
        // track is located in the new playlist, first by object and then by URI. For example, if
        // the service's index 3 no longer holds its current item Y and Y sits at 7 in the new
        // playlist, the new playlist's current index becomes 7.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isSameInstance((Object) playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        // A service playlist that does not match the new one is left untouched;
                        // the service keeps playing its own list.
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem activeItem = audioService.getCurrentItem();
                        if (activeItem != null) {
                            index = newPlaylist.indexOf(activeItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(activeItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied whenever the service already had a playlist,
                // including when it was this activity's own instance.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * One Toast is created and reused, so each new message replaces the text shown instead of
     * stacking a new toast; null or empty messages are ignored.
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
     * Maps the three RingtoneManager types to their display names; any other value throws
     * IllegalArgumentException, so callers must pass one of those three.
     */
    private String getSoundTypeName(int ringtoneType) {
        String typeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

    void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * statusText is recorded even when the title view cannot be found, so the text is still saved
     * in the instance bundle.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Expands the current playlist using the PlaylistManager service
     */
    final void expandPlaylist() {
        // The local playlist here shadows the field, so the field keeps its old value until the
        // manager reports back. The built playlist is handed to the manager through a static
        // setter before the service starts, and the resource array ids tell it where the tracks
        // come from.
        Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio133944.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio133944_PlaylistManager.class);

        Playlist playlist = new PlaylistExpander(this)
                .setPath("Radio133944/radio_playlist_515672_254572_133944")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
        if (playlist != null) {
            Radio133944_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio133944_track_files);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio133944_track_titles);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio133944_track_descriptions);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio133944_track_types);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            // Asks the manager to write the expanded playlist to the file as well, so a later load
            // can read it.
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressIndicator();
        } else {
            // If no playlist could be built, the list is refreshed with the existing field
            // playlist, which may be null.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * @return The playlist shuffle mode
     */
    final PlaylistMode getPlaylistMode() {
        // Order of preference: this activity's playlist, then the service's mode, then SEQUENTIAL
        // when neither exists.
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
     * Records the first visible row and the top pixel of its view, 0 when the list has no
     * children; for example row 4 scrolled 20 pixels under the edge saves 4 and -20. Player state
     * and current track are saved too, and commit writes them synchronously.
     */
    private void saveListState() {
        int index = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int top = ((topView == null) ? 0 : topView.getTop());

        @SuppressWarnings("deprecation") SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(KEY_LIST_INDEX, index);
                editor.putInt(KEY_LIST_TOP, top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Is this activity playing its own playlist.
     *
     * @return True if playing playlist
     */
    final boolean isPlayingThisPlaylist() {
        // Checks only that the service's playlist matches this one, not whether audio is playing;
        // callers such as onClick rely on a true result meaning audioService is not null.
        boolean samePlaylist = (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
        return samePlaylist;
    }

    /**
     * Does device have telephony capabilities.
     *
     * @return True if the device has mobile phone capabilities
     */
    private boolean hasTelephony() {
        // A missing TelephonyManager is treated as having telephony; only PHONE_TYPE_NONE reports
        // no phone capability.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds a share intent that can be used as an action handler or to just send manually.
     *
     * @return A share intent
     */
    private Intent createShareIntent() {
        // The service's now-playing text is used unless it is empty or equals the no_track string,
        // with the URI appended for link items. Without a current service track, the playlist's
        // current item is used, and an empty result falls back to the theme name.
        String message = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, trackName);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isLink()) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            message = buildTrackTitle(playlist.getCurrentItem());
        }
        if (message.length() == 0) {
            message = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        return shareIntent;
    }

    /**
     * Shows a refresh indicator animation in the action bar
     */
    private void showProgressIndicator() {
        // If the refresh action item does not exist yet, the request is remembered in
        // progressPending and replayed by onCreateOptionsMenu once the menu is built.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Hides the refresh indicator animation from the action bar
     */
    final void hideProgressIndicator() {
        // Clearing progressPending here also drops any request still waiting for the menu, so
        // onStop leaves no indicator to replay.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Does nothing until timeCurrentView has been looked up by an earlier setTimeText call.
     */
    void showProgressUpdater() {
        if (progressIndicator != null && timeCurrentView != null) {
            progressIndicator.stopBlinking();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void hideProgressUpdater() {
        if (progressIndicator != null) {
            progressIndicator.startBlinking();
        }
    }

    /**
     * Puts the seek bar back to 0 and resets the time text to 0:00.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Refreshes only while the service holds this playlist. A position of -1 is shown as 0:00, and
     * while the service reports playing, positionUpdater is posted one second later on the time
     * view, which calls back here and keeps a one-second refresh going.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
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

    /**
     * Saves the playlist in the background using PlaylistManager.
     */
    final void savePlaylist() {
        // The playlist is handed to the manager through the static setter before the SAVE request
        // starts, since the intent carries only the file name.
        Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio133944.PlaylistManager.action.SAVE", null,
                this, Radio133944_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio133944_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Re-entry point for the one-second position refresh scheduled by updatePlaybackUi.
     */
    Runnable positionUpdater = new Runnable() {
        public void run() {
            updatePlaybackUi();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Records that the instance is being retained across a configuration change; onPause
        // resets the flag.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys written here must match the ones onCreate reads back. The dialog scroll offset
        // is captured only while the track info dialog is showing and its view exists.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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

        // progressPending is saved so a progress indicator that was requested before the menu
        // existed is shown after recreation.
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Called when activity app state is being restored.
     *
     * @param state Bundle containing app data
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Kept in the field rather than applied now; onResume restores it onto the list.
        listState = state.getParcelable("listState");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls stub is replaced by the radio controls layout; an inflated id of -1,
        // View.NO_ID, lets the inflated root keep the id from its own layout.
        ViewStub controlsView = (ViewStub) findViewById(R.id.music_controls);
        if (controlsView != null) {
            controlsView.setLayoutResource(R.layout.radio_controls);
            controlsView.setInflatedId(-1);
            View inflatedControlsView = controlsView.inflate();
            if (inflatedControlsView == null) {
                controlsView.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) inflatedControlsView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // A failed color parse leaves the title at its layout color.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // do nothing
                    }
                }
            }
        }

        // Only play, pause and stop get this activity as click listener here.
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

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false, upNavigation.shouldUseHomeAsUp(this, "gallery"));
            ThemeHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        // Long-pressing a row then calls onCreateContextMenu with that row's position.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio133944_background_image);
        }

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);
        }

        // A restored pending track info item counts as showing track info even if the dialog flag
        // was false, so the playlist load below uses a maximum age of 0.
        boolean isShowingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            isShowingTrackInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                isShowingTrackInfo = true;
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
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Cleared here, so the restart branch in updateListAdapter does not run for the loads
        // started during creation.
        pendingRestore = false;

        // If the playlist manager is idle, an expandable playlist is loaded from file and arrives
        // later by broadcast, while a fixed one is built from the resource arrays and shown at
        // once. If the manager is busy, its result is waited for.
        if (!Radio133944_PlaylistManager.isLoadingOrExpanding(this)) {

            playlistIsExpandable = Playlist.isExpandable(this,
                    R.array.Radio133944_track_types, R.array.Radio133944_track_files);

            if (playlistIsExpandable) {
                needRefreshAction = true;
                // 1000 * 60 * 60 * 24 = 86,400,000 milliseconds, which fits in an int before
                // widening to long.
                long maxAge = 1000 * 60 * 60 * 24;  // 24 hours
                if (showingTrackInfo || isShowingTrackInfo) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistExpander(this)
                        .setPath("Radio133944/radio_playlist_515672_254572_133944")
                        .setTracks(this, R.array.Radio133944_track_files,
                                R.array.Radio133944_track_titles,
                                R.array.Radio133944_track_descriptions,
                                R.array.Radio133944_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();
                updateListAdapter(listView);
            }

        } else {
            // On recreation these flags were already restored from the bundle; they are recomputed
            // from the resources only on a fresh start.
            if (savedInstanceState == null) {
                needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this,
                        R.array.Radio133944_track_types, R.array.Radio133944_track_files);
            }
            // While an expansion is running, the refresh indicator is shown until the manager
            // reports back.
            if (Radio133944_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }

        // Makes the hardware volume keys adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showBannerAd(this, (LinearLayout) findViewById(R.id.contentLayout));

        ThemeApplier.apply(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared so later resumes keep the user's own scroll position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        // Runs on every pause, so the preferences hold the latest list position and player state
        // for updateListAdapter.
        saveListState();
        retainingInstance = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On returning from the stopped state, an expandable playlist is refreshed from the
        // manager's recorded status: EXPANDED triggers a new expansion and SAVED reloads the file
        // with a 24-hour maximum age; any other status does nothing.
        if (playlistIsExpandable) {
            PlaylistStatus playlistStatus = Radio133944_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(1000 * 60 * 60 * 24);
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        AdManager.onActivityStarted(this);
        ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);

        playerType = PodcastPreferences.getPlayerType(this);

        // Binding with BIND_AUTO_CREATE creates the audio service if needed; bindingRequested is
        // set first so playTrack does not bind again before the connection is cleared in onStop.
        if (!serviceBound && !bindingRequested) {
            bindingRequested = true;
            Intent intent = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null,
                    this, AudioService.class);
            // The same player type value is sent by onClick's play action.
            intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null; onStop unregisters it and nulls
        // the field, so a later onStart registers it again.
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceIntentFilter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
            audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio133944AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, audioServiceReceiver, audioServiceIntentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneIntentFilter = new IntentFilter("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
            setRingtoneIntentFilter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
            setRingtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio133944SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, setRingtoneReceiver, setRingtoneIntentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistLoadingFilter = new IntentFilter("com.mivorio.dev254572.app515672.Radio133944.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistLoadingFilter.addAction("com.mivorio.dev254572.app515672.Radio133944.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistLoadingFilter.addAction("com.mivorio.dev254572.app515672.Radio133944.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistLoadingFilter.addAction("com.mivorio.dev254572.app515672.Radio133944.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistLoadingFilter.addAction("com.mivorio.dev254572.app515672.Radio133944.PlaylistManager.broadcast.ERROR");
            playlistLoadingFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio133944PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, playlistManagerReceiver, playlistLoadingFilter);
            }
        }

        // Refreshes the controls at once in case the service already exists with this playlist;
        // otherwise the call does nothing.
        updatePlaybackUi();
        Analytics.startSession(this, "Radio");
    }


    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding, which would write the file itself.
        if (playlistIsExpandable && !Radio133944_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        // Unbinding only when bound; the service keeps any playback it was started with through
        // startService.
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindingRequested = false;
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

        // Dropped so the next use looks the views up again.
        trackTitleView = null;
        seekBar = null;

        hideProgressIndicator();
        AdManager.onActivityStopped(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        if (audioService != null) {
        }
    }

    @Override
    protected void onDestroy() {

        AdManager.onActivityDestroyed(this);
        super.onDestroy();

        // Cancels an unfinished metadata fetch and drops the item and service references when the
        // activity is destroyed.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share intent is built when the menu is created, so its text reflects the track at
        // that time. When shareEnabled is false the share item is removed entirely.
        if (shareEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider sap = (ShareActionProvider) item.getActionProvider();
                if (sap != null) {
                    sap.setShareHistoryFileName("share_history.xml");
                    sap.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ThemeHelper.inflateCommonMenu(inflater, menu);

        // The refresh action exists only for expandable playlists; a progress request made before
        // the menu existed is replayed here.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressIndicator();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                Analytics.logEvent("Radio", "Refresh", "Radio133944");
                Analytics.reportEvent("Radio", "Refresh", null);
                handled = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                handled = true;
                break;
            // The shuffle cases leave handled false, so those items are also offered to
            // ThemeHelper.handleMenuItem and then to the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            // Each repeat case needs a playlist; without one the item is left unhandled and passed
            // on down the chain below.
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
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            default:
                break;
        }
        // Items this switch did not handle go first to the shared theme menu handler and then to
        // the superclass.
        if (handled) {
            // All done.
        } else if (ThemeHelper.handleMenuItem(this, item)) {
            handled = true;
        } else if (super.onOptionsItemSelected(item)) {
            handled = true;
        }

        return handled;
    }

    /**
     * Create the context menu for a selected item
     *
     * @param menu     The menu container
     * @param view     The view for context menu
     * @param menuInfo The menu information
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // Menu item ids are set to the raw list position, not the playlist index;
        // onContextItemSelected adds listOffset back to recover the index. No entries are added
        // when the index is invalid.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(TRACK_INFO_MENU_GROUP, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also requires telephony, matching the check setTrackAsSound makes
            // before starting the service.
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(RINGTONE_MENU_GROUP, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(NOTIFICATION_SOUND_MENU_GROUP, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(ALARM_SOUND_MENU_GROUP, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(SHARE_MENU_GROUP, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        // An item id of -1 goes straight to the superclass; an unknown group returns the
        // superclass result. Every known group reports handled as true, even when its checks stop
        // it from doing anything.
        int itemId = menuItem.getItemId();
        boolean handled;
        if (itemId != -1) {
            int index = listOffset + itemId;
            switch (menuItem.getGroupId()) {
                case RINGTONE_MENU_GROUP:
                    if (ringtoneAllowed) {
                        setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case NOTIFICATION_SOUND_MENU_GROUP:
                    if (notificationAllowed) {
                        setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case ALARM_SOUND_MENU_GROUP:
                    if (alarmAllowed) {
                        setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case SHARE_MENU_GROUP:
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(index);
                            if (item != null) {
                                String subject = buildTrackTitle(item);
                                if (subject.length() == 0) {
                                    subject = getString(R.string.listening_to,
                                            ThemeHelper.getThemeName(this, themeIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, subject);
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
                    break;
                case TRACK_INFO_MENU_GROUP:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            // The item is stored before showDialog, because onPrepareDialog reads
                            // pendingTrackInfoItem to decide which metadata task to start.
                            pendingTrackInfoItem = item;
                            showDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }
                    break;
                case SAVE_MP3_MENU_GROUP:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        // Live streams and non-downloadable items are skipped. The bound cache
                        // service is called directly when present; otherwise a DOWNLOAD intent
                        // carries the URI and an AUTOPLAY flag matching the third argument of the
                        // direct call.
                        if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.logEvent("Radio", "Play", "Radio133944");
                        }
                    }
                    break;
                case PLAY_MP3_MENU_GROUP:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CANCEL_CACHE_MENU_GROUP:
                    // Cancelling needs the bound cache service; there is no intent fallback for
                    // this action.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                // Both play groups start the chosen track through playTrack.
                case PLAY_SELECTED_MENU_GROUP:
                    playTrack(index);
                    Analytics.logEvent("Radio", "Play", "Radio133944");
                    break;
                case PLAY_PLAYLIST_MENU_GROUP:
                    playTrack(index);
                    Analytics.logEvent("Radio", "Play", "Radio133944");
                    break;
                case PAUSE_MENU_GROUP:
                    // Pause and stop act only when the service holds a playlist matching this one
                    // and the chosen row is its current track.
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass()));
                    }
                    break;
                case STOP_MENU_GROUP:
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass()));
                    }
                    break;
                case CACHE_MANUALLY_MENU_GROUP:
                    // For the current track the player is reset before the cache order is set to
                    // 0; for any other track only the cache order changes. The list is redrawn
                    // when something changed.
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.updatePlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setOrder(playlist.getItemUri(index), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setOrder(playlist.getItemUri(index), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case DEL_MP3_MENU_GROUP:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            // After a direct delete the break leaves the switch and skips the
                            // intent fallback, which is used only when the cache service reference
                            // is null.
                            if (audioCacheService != null) {
                                audioCacheService.delete(item.getUri());
                                break;
                            }
                            Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item.getUri());
                            startService(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int listIndex, long id) {
        // A negative index after adding listOffset is ignored; the superclass is called either
        // way.
        int index = listIndex + listOffset;
        if (index >= 0) {
            playTrack(index);
            Analytics.logEvent("Radio", "Play", "Radio133944");
        }
        super.onListItemClick(listView, view, listIndex, id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs every time a managed dialog is shown, so the fields are refilled from the current
        // trackInfo strings even though the dialog object itself is reused.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_ABOUT:
                AboutDialogs.updateAnalyticsNotice(dialog);
                break;
            case DIALOG_TRACK_INFO:
                // The local trackTitleView here shadows the field and refers to the title inside
                // the info dialog. Each section's heading, divider and text are shown only when
                // the matching string is non-empty and hidden otherwise.
                if (showingTrackInfo && trackInfoView != null) {

                    TextView trackTitleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (trackTitleView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            trackTitleView.setText(trackInfoTitle);
                        } else {
                            trackTitleView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (artistHeader != null) {
                            artistHeader.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistView != null) {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeader != null) {
                            artistHeader.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistView != null) {
                            artistView.setVisibility(View.GONE);
                        }
                    }

                    View albumHeader = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (albumHeader != null) {
                            albumHeader.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumView != null) {
                            albumView.setText(trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeader != null) {
                            albumHeader.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumView != null) {
                            albumView.setVisibility(View.GONE);
                        }
                    }

                    View yearHeader = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (yearHeader != null) {
                            yearHeader.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearView != null) {
                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeader != null) {
                            yearHeader.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearView != null) {
                            yearView.setVisibility(View.GONE);
                        }
                    }

                    View infoHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View infoLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView infoView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (infoHeader != null) {
                            infoHeader.setVisibility(View.VISIBLE);
                        }
                        if (infoLine != null) {
                            infoLine.setVisibility(View.VISIBLE);
                        }
                        if (infoView != null) {
                            infoView.setText(trackInfoShoutcast);
                            infoView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (infoHeader != null) {
                            infoHeader.setVisibility(View.GONE);
                        }
                        if (infoLine != null) {
                            infoLine.setVisibility(View.GONE);
                        }
                        if (infoView != null) {
                            infoView.setVisibility(View.GONE);
                        }
                    }

                    View descHeader = trackInfoView.findViewById(R.id.description_heading);
                    View descLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (descHeader != null) {
                            descHeader.setVisibility(View.VISIBLE);
                        }
                        if (descLine != null) {
                            descLine.setVisibility(View.VISIBLE);
                        }
                        if (descView != null) {
                            descView.setText(trackInfoDescription);
                            descView.setVisibility(View.VISIBLE);

                            // The scroll is posted so it runs after the dialog lays out its
                            // content. It is queued only in this description branch, so the saved
                            // offset is restored only for tracks with a description.
                            ScrollView infoScroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (infoScroller != null) {
                                final ScrollView scrollView = infoScroller;
                                infoScroller.post(new Runnable() {
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descHeader != null) {
                            descHeader.setVisibility(View.GONE);
                        }
                        if (descLine != null) {
                            descLine.setVisibility(View.GONE);
                        }
                        if (descView != null) {
                            descView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            // Live streams fetch stream metadata unless the URI equals lastBadHtml, in which case
            // empty metadata is posted at once. Asset tracks read embedded metadata from the asset
            // file, and other tracks are read by URI. Each started task is kept in trackInfoTask
            // so it can be cancelled.
            case DIALOG_TRACK_INFO_PROGRESS:
                AudioItem item = pendingTrackInfoItem;
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        if (differsFromLastHtml(item.getUri())) {
                            pendingTrackInfoItem = item;
                            LiveTrackInfoProgress liveTrackInfoProgress = new LiveTrackInfoProgress(this, item);
                            MetadataFetchTask trackInfoTaskLive = new MetadataFetchTask(liveTrackInfoProgress);
                            trackInfoTask = trackInfoTaskLive;
                            trackInfoTaskLive.execute(new String[]{item.getUri()});
                        } else {
                            postTrackInfo(item, TrackMetadata.empty());
                        }
                    } else {
                        pendingTrackInfoItem = item;
                        TrackInfoProgress trackInfoProgress = new TrackInfoProgress(this, item);
                        if (item.isAsset()) {
                            MetadataExtractTask trackInfoTaskLocal = new MetadataExtractTask(trackInfoProgress);
                            trackInfoTask = trackInfoTaskLocal;
                            try {
                                String relPath = item.getUri();
                                String folderPrefix = playlist != null ? playlist.getFolder() : null;
                                // The playlist folder prefixes the asset path when it is neither
                                // null nor empty; for example folder "radio" with URI "a.mp3"
                                // gives "radio/a.mp3".
                                String assetPath = folderPrefix != null && !"".equals(folderPrefix)
                                        ? folderPrefix + "/" + relPath : relPath;
                                trackInfoTaskLocal.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                            } catch (IOException e) {
                                // If the asset cannot be opened, the fetch state is cleared and a
                                // failure runnable is posted instead of starting a task.
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new TrackInfoFailedRunnable(this, item));
                                }
                            }
                        } else {
                            FileMetadataTask metadataTask = new FileMetadataTask(trackInfoProgress);
                            trackInfoTask = metadataTask;
                            metadataTask.execute(new String[]{item.getUri()});
                        }
                    }
                } else {
                    // With no pending item, an unavailable runnable is posted and the error is
                    // reported to analytics.
                    if (handler != null) {
                        handler.post(new TrackInfoUnavailableRunnable(this));
                    }
                    Analytics.reportEvent("Radio", "Show Track Info", "Error (AudioItem null)");
                }
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are created once per id and reused. trackInfoView is kept from here so
        // onPrepareDialog can fill it later, and both OK and cancel clear showingTrackInfo and the
        // saved scroll offset.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                showingTrackInfo = false;
                                trackInfoScrollY = 0;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                                trackInfoScrollY = 0;
                            }
                        })
                        .create();
                dialog = alertDialog;
                break;
            case DIALOG_TRACK_INFO_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the running task and clears the pending
                // item, so no fetch is left recorded as in progress.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                        }
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(final View view) {
        // Play hands this playlist to the service and starts at its current index, or 0 without a
        // playlist. Previous and next go to the service only while it holds this playlist;
        // otherwise they move this playlist's cursor and redraw the list.
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    // Same player type value as the binding intent in onStart.
                    intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.logEvent("Radio", "Play", "Radio133944");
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
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The toggle is based on getPlaylistMode, so with no playlist the service's mode,
                // or SEQUENTIAL, decides which way it flips.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat mode starts from the value last saved by setRepeatMode, so each tap moves to the next mode.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(MUSIC_PREFERENCES_NAME, Context.MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; valueOf throws
                // IllegalArgumentException if the stored text is not one of the enum's constant
                // names.
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
