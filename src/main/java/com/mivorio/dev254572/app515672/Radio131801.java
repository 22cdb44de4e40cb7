/*
 * Shows a radio playlist as a list screen and drives playback through a separately bound
 * AudioService, which it controls by start-service intents built from the service's own action
 * strings. The playlist comes from one of two places. When the track resources are not expandable,
 * onCreate builds it directly. Otherwise Radio131801_PlaylistManager loads, expands and saves it
 * as a JSON file, and reports back by local broadcasts that onStart registers receivers for and
 * onStop unregisters. Downloads, cache order and deletes go to AudioCacheService. Shuffle, repeat
 * and list scroll position are kept in SharedPreferences, so they persist across launches. Track
 * info works in two steps: pendingItem is set and the fetching dialog is shown, onPrepareDialog
 * starts a background task, and its result comes back through postTrackInfo on the handler into
 * the trackInfo* fields, which the track info dialog displays and onSaveInstanceState preserves.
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

/**
 * The activity is itself the click listener for the play, pause, stop, previous, next, shuffle and
 * repeat controls. onClick routes each control either to the bound AudioService or, when the
 * service is not holding this playlist, to the local Playlist.
 */
@SuppressWarnings("unused")
public class Radio131801 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Dialog ids passed to showDialog and dispatched in onCreateDialog and onPrepareDialog. The
     * fetching dialog starts the metadata work, and the track info dialog shows its result.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_FETCHING_TRACK_INFO = 3;

    /**
     * Context menu group ids. onCreateContextMenu stores the row position as each item's id, and
     * onContextItemSelected switches on the group id, so these values must stay distinct. Only the
     * track info, ringtone, notification, alarm and share groups are added by onCreateContextMenu;
     * the other groups are still handled if an item carrying them arrives.
     */
    private static final int CONTEXT_MENU_RINGTONE = 1;
    private static final int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    private static final int CONTEXT_MENU_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_PLAY = 14;
    private static final int CONTEXT_MENU_PLAY_LATER = 15;
    private static final int CONTEXT_MENU_PAUSE = 16;
    private static final int CONTEXT_MENU_STOP = 17;
    private static final int CONTEXT_MENU_PLAY_NEXT = 18;
    private static final int CONTEXT_MENU_SAVE_FILE = 11;
    private static final int CONTEXT_MENU_CACHE_FILE = 12;
    private static final int CONTEXT_MENU_DELETE_FILE = 13;
    private static final int CONTEXT_MENU_DELETE_CACHED_FILE = 19;

    private static boolean debugEnabled = true;
    /**
     * -1 means the theme has not been resolved yet. onCreate replaces it from ThemeHelper once.
     * The value then themes the action bar and supplies the theme name used as fallback share
     * text.
     */
    private int themeIndex = -1;
    /**
     * Static, so a single instance decides home-as-up navigation for every instance of this
     * screen; onCreate queries it with the "gallery" key.
     */
    private static UpNavigation upNavigation = new UpNavigation();
    /**
     * Starts as STREAM and is replaced from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Inflated body of the track info dialog, kept so onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll offset. It stays null until that dialog is first
     * created.
     */
    private View trackInfoView;

    /**
     * A single Toast is reused by showToast, so rapid shuffle or repeat taps replace the visible
     * text instead of queueing several toasts.
     */
    private Toast toast = null;
    /**
     * True while bound to AudioService. bindRequested stops onStart and playTrack from issuing a
     * second bindService call before the connection reports back. onStop clears both flags after
     * unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Added to adapter positions to turn them into playlist indexes in the click, context menu and
     * item selection handlers. At its starting value of 0, rows and playlist indexes coincide.
     */
    private int listOffset;

    /**
     * Each flag gates both the creation of its context menu entry and the handling of that entry.
     * Ringtone, notification and alarm start disabled; the share entry starts enabled.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    /**
     * Controls only the action bar share provider in onCreateOptionsMenu; when false, the share
     * menu item is removed.
     */
    private boolean shareEnabled = false;

    boolean pendingAction = false;
    /**
     * Created on the thread that constructs the activity, so runnables posted from background task
     * callbacks (track info, IO errors, null item) run on that thread and can touch dialogs and
     * views.
     */
    private final Handler handler = new Handler();
    /**
     * -1 until onCreate reads the display's current rotation.
     */
    private int lastRotation = -1;

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
    }

    @Override
    public void onBackPressed() {
        // The ad manager is notified before super.onBackPressed, which by default finishes the
        // activity.
        AdManager.onActivitySaveInstanceState(Radio131801.this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Play hands this screen's playlist to the service before starting it, so the service
            // plays these tracks even if it held another list. The index sent is the playlist's
            // current index, or 0 when there is no playlist. The player type extra matches the one
            // sent when binding in onStart.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent i = new Intent(audioService.getPlayAction(),
                                          null,
                                          this,
                                          audioService.getClass());
                    i.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    i.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
                    startService(i);
                    Analytics.trackEvent("Radio", "Play", "Radio131801");
                }
            }
            else if (id == R.id.pause) {
                // Pause and stop are sent to the service whatever playlist it currently holds,
                // unlike previous and next below.
                if (audioService != null) {
                    Intent i = new Intent(audioService.getPauseAction(),
                                          null,
                                          this,
                                          audioService.getClass());
                    startService(i);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(),
                                          null,
                                          this,
                                          audioService.getClass());
                    startService(i);
                }
            }
            else if (id == R.id.prev) {
                // When the service holds a matching playlist, the service steps back itself.
                // Otherwise only the local cursor moves and the adapter is refreshed so the
                // highlighted row follows; nothing is played. With no playlist at all, an error
                // toast is shown.
                if (isPlaylistActive()) {
                    Intent i = new Intent(audioService.getPreviousAction(),
                                          null,
                                          this,
                                          audioService.getClass());
                    startService(i);
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter list = (BaseAdapter) getListAdapter();
                    if (list != null) {
                        list.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(Radio131801.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                         .show();
                }
            }
            else if (id == R.id.next) {
                // Mirrors the previous button: the service advances when it holds this playlist,
                // otherwise the local cursor moves with AdvanceMode.MANUAL and the list redraws.
                if (isPlaylistActive()) {
                    Intent i = new Intent(audioService.getNextAction(),
                                          null,
                                          this,
                                          audioService.getClass());
                    startService(i);
                }
                else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter list = (BaseAdapter) getListAdapter();
                    if (list != null) {
                        list.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(Radio131801.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                         .show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between two modes only.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    // The new mode is applied to both the local and the service playlist and
                    // stored under PLAYLIST_MODE by setPlaylistMode, which also shows the on or
                    // off toast.
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                                    getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                                    getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {

                //cycle REPEAT mode
                SharedPreferences repeatPreferences = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity",
                                                                           MODE_PRIVATE);
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. The current value
                // is read from the same preferences file setRepeatMode writes, defaulting to OFF.
                // RepeatMode.valueOf throws IllegalArgumentException if the stored name is not a
                // constant of the enum.
                switch (RepeatMode.valueOf(repeatPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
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
     * Builds the share text "listening to ..." for an item. With artist, album and year present it
     * looks like "Title (artist, album, year)". Missing parts are dropped without leaving empty
     * commas, for example "Title (year)". An untitled item falls back to its URI. A null item
     * gives the string with empty text.
     */
    private String describeItem(AudioItem item) {
        String itemDescription = "";
        if (item != null) {
            itemDescription = item.getTitle();
            // Only a non-empty title leads to the bracketed metadata form; otherwise the else
            // branch falls back to the URI.
            if ((itemDescription != null) && (itemDescription.length() > 0)) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean hasArtist = false;
                boolean hasAlbum = false;
                boolean hasYear = false;
                if ((artist != null) && (artist.length() > 0)) {
                    hasArtist = true;
                }
                if ((album != null) && (album.length() > 0)) {
                    hasAlbum = true;
                }
                if ((year != null) && (year.length() > 0)) {
                    hasYear = true;
                }

                // Parts are joined with ", " only between parts that are present. For example, no
                // artist, album "Live" and year "1999" gives "Title (Live, 1999)", and only an
                // artist "A" gives "Title (A)".
                if (hasArtist || hasAlbum || hasYear) {
                    itemDescription = itemDescription + " (";
                    if (hasArtist) {
                        itemDescription = itemDescription + artist;

                        if (hasAlbum) {
                            itemDescription = itemDescription + ", " + album;
                        }
                        if (hasYear) {
                            itemDescription = itemDescription + ", " + year;
                        }
                    }
                    else {
                        if (hasAlbum) {
                            itemDescription = itemDescription + album;
                            if (hasYear) {
                                itemDescription = itemDescription + ", " + year;
                            }
                        }
                        else {
                            if (hasYear) {
                                itemDescription = itemDescription + year;
                            }
                        }
                    }
                    itemDescription = itemDescription + ")";
                }

                // Link items get their URI appended after a space even when a title is present, so
                // "Title (1999)" becomes "Title (1999) " followed by the URI.
                if (item.isLink()) {
                    if (itemDescription.length() > 0) {
                        itemDescription = itemDescription + " ";
                    }
                    itemDescription = itemDescription + item.getUri();
                }

            }
            else {
                String file = item.getUri();
                if ((file != null) && (file.length() > 0)) {
                    itemDescription = item.getUri();
                }
                else {
                    itemDescription = "";
                }
            }
        }
        // The description is wrapped in the listening_to format, so the returned text contains
        // that resource's fixed wording even when the description itself is empty.
        return getString(R.string.listening_to, itemDescription);
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        boolean handled;

        // Retrieve the item that was clicked on
        int index = item.getItemId();
        // The item id is the adapter row position set in onCreateContextMenu; an id of -1 carries
        // no row, so the super implementation decides.
        if (index != -1) {
            // Get index relative to the full dataset.
            index += listOffset;

            switch (item.getGroupId()) {
                case CONTEXT_MENU_RINGTONE:
                    // Each ringtone-type entry is acted on only while its flag is enabled, even if
                    // the menu item was created earlier. setRingtone does the storage, stream and
                    // phone checks.
                    if (ringtoneMenuEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case CONTEXT_MENU_NOTIFICATION_SOUND:
                    if (notificationMenuEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case CONTEXT_MENU_ALARM_SOUND:
                    if (alarmMenuEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case CONTEXT_MENU_SHARE: {
                    if (shareMenuEnabled) {
                        // Sharing a row builds a plain text ACTION_SEND directly from describeItem
                        // and starts it. Without a playlist or a resolvable item, a toast explains
                        // instead and nothing is started.
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem itemToShare = playlist.getItem(index);
                            if (itemToShare != null) {
                                String itemDescription = describeItem(itemToShare);
                                if (itemDescription.length() == 0) {
                                    itemDescription = getString(R.string.listening_to,
                                                                ThemeHelper.getThemeName(this, themeIndex));
                                }
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, itemDescription);
                            }
                            else {
                                Toast.makeText(Radio131801.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                     .show();
                            }
                        }
                        else {
                            Toast.makeText(Radio131801.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                 .show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                }
                break;

                case CONTEXT_MENU_PLAY: {
                    playTrack(index);
                    Analytics.trackEvent("Radio", "Play", "Radio131801");
                }
                break;

                case CONTEXT_MENU_PLAY_LATER: {
                    playTrack(index);
                    Analytics.trackEvent("Radio", "Play", "Radio131801");
                }
                break;

                case CONTEXT_MENU_PLAY_NEXT: {
                    // Play next needs both the service and the playlist. If the chosen row is the
                    // service's current track, the player is reset without auto-play and the item
                    // is moved to cache order 0. Otherwise only the cache order changes, which
                    // needs the bound cache service. The list redraws only when something changed.
                    if ((audioService != null) && (playlist != null)) {
                        boolean changed = false;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.updatePlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setOrder(playlist.getItemUri(index), 0);
                            }
                            changed = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setOrder(playlist.getItemUri(index), 0);
                            changed = true;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;

                case CONTEXT_MENU_PAUSE:
                    if ((audioService != null) && (playlist != null)) {
                        // Pause and stop from the menu act only when the row is the current item
                        // of the playlist the service holds; otherwise they do nothing.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.updatePlaylist();
                            audioService.setAutoPlay(false);
                            Intent i = new Intent(audioService.getPauseAction(),
                                                  null,
                                                  this,
                                                  audioService.getClass());
                            startService(i);
                        }
                    }
                    break;

                case CONTEXT_MENU_STOP:
                    if ((audioService != null) && (playlist != null)) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.updatePlaylist();
                            audioService.setAutoPlay(false);
                            Intent i = new Intent(audioService.getStopAction(),
                                                  null,
                                                  this,
                                                  audioService.getClass());
                            startService(i);
                        }
                    }
                    break;

                case CONTEXT_MENU_SAVE_FILE: {
                    if (playlist != null) {
                        AudioItem itemToDownload = playlist.getItem(index);
                        if (itemToDownload != null) {
                            // Only downloadable items that are not live streams are saved. With
                            // the cache service bound, it is called directly. Otherwise
                            // AudioCacheService is started with a DOWNLOAD intent carrying the
                            // URI, so the request still reaches it while unbound. Saving passes
                            // true as the last download argument and true for AUTOPLAY; caching
                            // below passes false for both.
                            if (itemToDownload.isDownloadable() && !itemToDownload.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(itemToDownload.getUri(), false, true);
                                }
                                else {
                                    Intent i = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD",
                                                          null,
                                                          getApplicationContext(),
                                                          AudioCacheService.class);
                                    i.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", itemToDownload.getUri());
                                    i.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
                                    startService(i);
                                }
                                Analytics.trackEvent("Radio", "Play", "Radio131801");
                            }
                        }
                    }
                }
                break;

                case CONTEXT_MENU_CACHE_FILE: {
                    if (playlist != null) {
                        AudioItem itemToDownload = playlist.getItem(index);
                        if (itemToDownload != null) {
                            // Same checks and fallback as saving, but with false as the last
                            // download argument and false for AUTOPLAY.
                            if (itemToDownload.isDownloadable() && !itemToDownload.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(itemToDownload.getUri(), false, false);
                                }
                                else {
                                    Intent i = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD",
                                                          null,
                                                          getApplicationContext(),
                                                          AudioCacheService.class);
                                    i.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", itemToDownload.getUri());
                                    i.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
                                    startService(i);
                                }
                            }
                        }
                    }
                }
                break;

                case CONTEXT_MENU_DELETE_FILE: {
                    // Deleting a saved file requires the bound cache service; without it, nothing
                    // happens, unlike the cached-file delete below, which falls back to a DELETE
                    // intent.
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem itemToDelete = playlist.getItem(index);
                        if (itemToDelete != null) {
                            audioCacheService.delete(itemToDelete.getUri());
                        }
                    }
                }
                break;

                case CONTEXT_MENU_DELETE_CACHED_FILE: {
                    if (playlist != null) {
                        AudioItem itemToDelete = playlist.getItem(index);
                        if (itemToDelete != null) {
                            if (audioCacheService != null) {
                                audioCacheService.delete(itemToDelete.getUri());
                            }
                            else {
                                Intent i = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE",
                                                      null,
                                                      getApplicationContext(),
                                                      AudioCacheService.class);
                                i.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", itemToDelete.getUri());
                                startService(i);
                            }
                        }
                    }
                }
                break;

                case CONTEXT_MENU_TRACK_INFO: {
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            // pendingItem must be set before showDialog, because onPrepareDialog
                            // for the fetching dialog reads it to start the task. It is also saved
                            // in onSaveInstanceState, so the fetch can restart after recreation.
                            pendingItem = selectedItem;
                            showDialog(DIALOG_FETCHING_TRACK_INFO);
                        }
                    }
                }
                break;

                default:
                    // Unknown groups return the super result directly, bypassing the handled =
                    // true that every known group gets.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        }
        else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub vs = (ViewStub) findViewById(R.id.music_controls);
        if (vs != null) {
            // The stub is replaced with the radio control layout. setInflatedId(-1), the value of
            // View.NO_ID, leaves the inflated root's own id in place. If inflation returns
            // nothing, the stub is hidden.
            vs.setLayoutResource(R.layout.radio_controls);
            vs.setInflatedId(-1);
            View inflatedView = vs.inflate();
            if (inflatedView == null) {
                vs.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) inflatedView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // ColorParser's IllegalArgumentException is swallowed, leaving the title
                        // in its layout color.
                        int color = ColorParser.parseColor("#bebebe");
                        titleView.setTextColor(color);
                    }
                    catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // The buttons are cached in fields that updatePlayButtons also fills lazily, so whichever
        // runs first does the lookup.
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

        Analytics.init(Radio131801.this);

        // The theme is resolved once per instance; a value already set is kept.
        if (themeIndex == -1) {
            themeIndex = ThemeHelper.getThemeId(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            boolean useIcon = upNavigation.shouldUseHomeAsUp(this, "gallery");
            ThemeHelper.setupActionBar(bar, false, useIcon);
            ThemeHelper.applyTheme(this, bar, themeIndex);
        }

        ListView listView = (ListView) getListView();
        // Registering the list is what makes a long press call onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio131801_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB colour: alpha 0x7F, about half opaque, over dark grey, to dim the background
            // image.
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean mustFetchTrackInfoAgain = false;
        // After recreation, track info state, status text and the refresh flags are restored from
        // the bundle keys written in onSaveInstanceState. mustFetchTrackInfoAgain is true when a
        // fetch was in progress or the track info dialog was showing.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            mustFetchTrackInfoAgain = (pendingItem != null) || showingTrackInfo;

            // get track info from bundle
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The saved status text is reapplied to the title view, because the recreated
                // layout starts without it.
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        this.restorePending = false;
        // If the playlist manager is not already loading, this screen decides how to get a
        // playlist. Expandable resources are loaded from the saved JSON by the manager service;
        // otherwise the playlist is built here.
        if (!Radio131801_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                                                       R.array.Radio131801_track_types,
                                                       R.array.Radio131801_track_files);
            if (playlistExpandable) {
                refreshPending = true;
                // Saved playlists are reused for up to one day.
                long maxAge = (showingTrackInfo || mustFetchTrackInfoAgain) ? 0L : 86400000L;
                // A max age of 0 is passed when track info is showing or must be fetched again;
                // otherwise it is 86400000 ms, which is 24 × 60 × 60 × 1000. The result arrives
                // later through the playlist receiver registered in onStart.
                loadPlaylist(maxAge);
            }
            else {
                // Non-expandable resources are turned into a playlist synchronously from the track
                // arrays and shown right away, without the manager service.
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setPath("Radio131801/radio_playlist_515672_254572_131801")
                                    .setTracks(this,
                                               R.array.Radio131801_track_files,
                                               R.array.Radio131801_track_titles,
                                               R.array.Radio131801_track_descriptions,
                                               R.array.Radio131801_track_types)
                                    .setExpandMode(ExpandMode.AUTOMATIC)
                                    .setPlaylistMode(getPlaylistMode())
                                    .setRepeatMode(RepeatMode.OFF)
                                    .setOwner(getClass().getName())
                                    .build();
                updateList(listView);
            }
        }
        else {
            // While the manager is busy, a fresh start works out the refresh flags from the
            // resources; after recreation, the restored flags are kept. The spinner is shown if an
            // expansion is running.
            if (savedInstanceState == null) {
                refreshPending = Playlist.isExpandable(this,
                                                       R.array.Radio131801_track_types,
                                                       R.array.Radio131801_track_files);
                playlistExpandable = refreshPending;
            }
            if (Radio131801_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Makes the hardware volume keys adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentLayout);
        AdManager.showBannerAd(this, adLayout);
        ThemeApplier.apply(this);

        // Remember current rotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // The rotation at creation is kept in lastRotation.
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Get the list element that the user clicked on
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu item ids below are the raw row position, not this offset index;
        // onContextItemSelected adds listOffset again. Nothing is added for an invalid index or a
        // missing playlist.
        int index = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(index)) {

                AudioItem selectedItem = playlist.getItem(index);
                if (selectedItem != null) {
                    menu.setHeaderTitle(selectedItem.getTitle());
                    menu.add(CONTEXT_MENU_TRACK_INFO,
                             info.position,
                             0,
                             R.string.audio_context_menu_track_info);
                }
                else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneMenuEnabled) {
                    // The ringtone entry additionally needs telephony hardware, checked through
                    // hasPhone. Notification and alarm entries depend only on their flags.
                    if (hasPhone()) {
                        menu.add(CONTEXT_MENU_RINGTONE,
                                 info.position,
                                 0,
                                 R.string.audio_context_menu_ringtone);
                    }
                }
                if (notificationMenuEnabled) {
                    menu.add(CONTEXT_MENU_NOTIFICATION_SOUND,
                             info.position,
                             0,
                             R.string.audio_context_menu_notification_sound);
                }
                if (alarmMenuEnabled) {
                    menu.add(CONTEXT_MENU_ALARM_SOUND,
                             info.position,
                             0,
                             R.string.audio_context_menu_alarm_sound);
                }
                if (shareMenuEnabled) {
                    menu.add(CONTEXT_MENU_SHARE,
                             info.position,
                             0,
                             R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogs.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO: {
                // The view is stored in trackInfoView, because onPrepareDialog refills the same
                // view each time the dialog is shown.
                trackInfoView = LayoutInflater.from(this)
                                              .inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                           new Radio131801TrackInfoOkListener(this))
                        .setOnCancelListener(new Radio131801TrackInfoCancelListener(this))
                        .create();
            }
            break;

            case DIALOG_FETCHING_TRACK_INFO: {
                // The progress dialog is indeterminate because the metadata task reports no
                // progress. Its cancel listener is the way a user can abandon a fetch.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                String message = getString(R.string.getting_track_info);
                progressDialog.setMessage(message);
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio131801ProgressCancelListener(this));
            }
            break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // With sharing enabled, the share provider gets a history file and an intent built now
        // from the current track. When playback changes, that intent is not rebuilt here.
        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        ThemeHelper.inflateCommonMenu(inflater, menu);

        // The refresh item exists only while refreshPending. If showRefreshProgress ran before the
        // menu existed, progressWhenReady was set and the spinner is applied now that the item can
        // be found.
        if (refreshPending) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();

        AudioService myService = audioService;

        // cancel any tasks
        if (backgroundTask != null) {
            // The running track info task is cancelled with interruption and pendingItem is
            // cleared, so nothing can try to show a dialog on a destroyed activity.
            backgroundTask.cancel(true);
            backgroundTask = null;
        }
        pendingItem = null;

        audioService = null;
        if (backgroundImage != null) {
            // Both the image and the background drawable are cleared, to drop references to the
            // large background bitmap.
            backgroundImage.setImageDrawable(null);
            //noinspection deprecation
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        int index = position + listOffset;
        // Negative indexes, possible with a non-zero offset, are ignored.
        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Radio", "Play", "Radio131801");
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
            }
            break;

            case R.id.refresh: {
                saveListState();
                expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio131801");
                Analytics.logEvent("Radio", "Refresh", null);
            }
            break;

            case R.id.share: {
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
            }
            break;

            case R.id.shuffle_mode_on: {
                // The shuffle items set handled to false after switching, so ThemeHelper and the
                // super implementation also see the selection.
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
            }
            break;

            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
            }
            break;

            case R.id.repeat_mode_off: {
                // Repeat items are consumed only when a playlist exists; otherwise they fall
                // through to ThemeHelper and super.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                else {
                    handled = false;
                }
            }
            break;

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                else {
                    handled = false;
                }
            }
            break;

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                else {
                    handled = false;
                }
            }
            break;

            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                     .show();
            }
            break;

            default:
                handled = false;
                break;
        }
        // Unhandled items go first to ThemeHelper's common menu and then to the super
        // implementation.
        if (!handled) {
            handled = ThemeHelper.handleMenuItem(this, item);
            if (!handled) {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();

        //Save ListView state.
        saveListState();

        // Cleared on every pause; onRetainNonConfigurationInstance sets it again when the instance
        // is being retained across a configuration change.
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Each section's heading, divider and text are shown or hidden together, and a section
            // appears only when its string is non-empty. The title section alone is always shown,
            // falling back to the track_has_no_title text.
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                            textView.setText(trackInfoTitle);
                        }
                        else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            
                            ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scroll != null) {
                                // The scroll is posted rather than run directly, so it happens
                                // after the newly set description has been laid out.
                                scroll.post(new Radio131801ScrollToBottom(this, scroll));
                            }
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        else if (id == DIALOG_FETCHING_TRACK_INFO) {
            // The fetching dialog starts the work for pendingItem. Live streams fetch stream
            // metadata, assets are read through an AssetFileDescriptor, and other files use
            // FileMetadataTask. Each task is kept in backgroundTask so onDestroy can cancel it.
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // A stream is fetched again only when its URI differs from lastHtml. For the
                    // same URI, empty metadata is posted at once, and showTrackMetadata then shows
                    // just the item's own title and description.
                    if (hasNewHtml(item.getUri())) {
                        pendingItem = item;
                        StreamMetadataCallback callback = new StreamMetadataCallback(this, item);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
                        backgroundTask = fetchTask;
                        fetchTask.execute(item.getUri());
                    }
                    else {
                        postTrackInfo(item, TrackMetadata.empty());
                    }
                }
                else {
                    pendingItem = item;
                    Radio131801TrackInfoCallback callback = new Radio131801TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        MetadataExtractTask extractTask = new MetadataExtractTask(callback);
                        backgroundTask = extractTask;
                        try {
                            String relativePath = item.getUri();
                            // Asset paths are relative to the playlist folder when one is set. For
                            // example, folder "music" and URI "a.mp3" open "music/a.mp3", while a
                            // null or empty folder opens "a.mp3" as is.
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if (folder != null) {
                                if (!"".equals(folder)) {
                                    relativePath = folder + "/" + relativePath;
                                }
                            }
                            AssetFileDescriptor afd = getAssets().openFd(relativePath);
                            extractTask.execute(afd);
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            // On a failed open, the task and pendingItem are cleared so the fetch
                            // is not restarted after recreation, and the error is reported through
                            // the handler.
                            backgroundTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new IoErrorPoster(this, item));
                            }
                        }
                    }
                    else {
                        FileMetadataTask metadataTask = new FileMetadataTask(callback);
                        backgroundTask = metadataTask;
                        metadataTask.execute(item.getUri());
                    }
                }
            }
            else {
                if (handler != null) {
                    // With no pending item there is nothing to fetch; a runnable is posted to deal
                    // with the open dialog, and the case is logged.
                    handler.post(new Radio131801NullItemPoster(this));
                }
                Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == DIALOG_ABOUT) {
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
        // On returning to the screen, an expandable playlist is refreshed from whatever the
        // manager last reported. EXPANDED triggers a new expansion and SAVED loads the file if it
        // is at most a day old.
        if (playlistExpandable) {
            PlaylistStatus status = Radio131801_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list scroll state is held until onResume applies it, once the adapter has been set.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Cleared after use, so a later resume without a new saved state does not jump back.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.onActivityResumed(Radio131801.this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the instance is being retained for a configuration change; onPause clears the
        // mark.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle keys here must match the ones onCreate and onRestoreInstanceState read back.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        final AudioItem pendingTrack = pendingItem;
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured only while the track info dialog is showing;
        // otherwise the last stored value is written, or 0 when it was never set.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", refreshPending);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(Radio131801.this);
        ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlayerType(this);

        // At most one bind is requested per start. bindRequested covers the gap until the
        // connection callback runs, and onStop resets both flags after unbinding.
        if (!serviceBound) {
            if (!bindRequested) {
                bindRequested = true;
                Intent intent = new Intent("com.mivorio.dev254572.app515672.audio.action.START",
                                           null,
                                           this,
                                           AudioService.class);
                // Player type 3 is the same value onClick sends with play.
                intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }

        // Each receiver is created and registered only when its field is null, so a repeated
        // onStart does not register twice. onStop unregisters each one and sets it back to null.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio131801AudioServiceReceiver(this);
            if (audioReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio131801SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.Radio131801.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev254572.app515672.Radio131801.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev254572.app515672.Radio131801.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev254572.app515672.Radio131801.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev254572.app515672.Radio131801.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio131801PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, playlistReceiver, filter);
            }
        }

        // Updates the controls from the service's current state; this does nothing until the
        // service connection has supplied audioService.
        updatePlaybackUi();

        Analytics.startSession(Radio131801.this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is still busy, which keeps
        // the file in step with the latest cursor and modes.
        if (playlistExpandable) {
            boolean running = Radio131801_PlaylistManager.isBusy(this);
            if (!running) {
                savePlaylist();
            }
        }

        // cancel any tasks
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        if (serviceBound) {
            // Unbinding resets both flags, so the next onStart binds again.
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
        // The cached title view and seek bar are dropped. A null trackTitleView also makes the
        // next updatePlaybackUi rewrite the title from the service.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        AdManager.onActivityStopped(Radio131801.this);
        Analytics.endSession(Radio131801.this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    private void setRingtone(int index, int type) {
        // A ringtone assignment is sent only when external storage is mounted, the index is valid
        // and the item is not a live stream. Each failing check shows its own toast naming the
        // ringtone type.
        boolean mediaMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (mediaMounted) {
            if (playlist != null) {
                AudioItem itemToAssign = null;
                if (playlist.isValidIndex(index)) {
                    itemToAssign = playlist.getItem(index);
                }
                if (itemToAssign != null) {
                    // Check if item is a live stream.
                    boolean stream = itemToAssign.getTrackType().isLiveStream();
                    if (stream) {
                        String typeName = getRingtoneTypeName(type);
                        String message = getString(R.string.unable_to_set_live_stream, typeName);
                        Toast.makeText(Radio131801.this, message, Toast.LENGTH_LONG)
                             .show();
                    }
                    else {
                        boolean hasPhone = hasPhone();
                        // Only the phone ringtone type needs telephony; notification and alarm
                        // sounds can be set on a device without a phone.
                        if (!hasPhone && (type == RingtoneManager.TYPE_RINGTONE)) {
                            Toast.makeText(Radio131801.this,
                                           R.string.unable_to_set_ringtone_on_wifi,
                                           Toast.LENGTH_LONG)
                                 .show();
                        }
                        else {
                            // SetRingtoneService gets the item, the playlist folder and the
                            // ringtone type; its RINGTONE_SET and ERROR broadcasts arrive through
                            // the ringtone receiver registered in onStart.
                            Intent intent = new Intent(Radio131801.this,
                                                       SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", itemToAssign);
                            intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                }
                else {
                    Toast.makeText(Radio131801.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                         .show();
                }
            }
            else {
                Toast.makeText(Radio131801.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                     .show();
            }
        }
        else {
            String typeName = getRingtoneTypeName(type);
            String message = getString(R.string.unable_to_set_no_external_storage, typeName);
            Toast.makeText(Radio131801.this, message, Toast.LENGTH_LONG)
                 .show();
        }
    }

    private void loadPlaylist(long maxAgeMS) {
        // Asks the manager service to load the saved JSON file if it is no older than maxAgeMS.
        // The outcome comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcasts.
        Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio131801.PlaylistManager.action.LOAD",
                                   null,
                                   Radio131801.this,
                                   Radio131801_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio131801_playlist.json");
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMS);
        startService(intent);
    }

    private Intent createShareIntent() {
        String itemDescription = "";
        // The service's now playing text is preferred when it holds a current track. Empty text,
        // or text equal to the no_track string, is not shared, though a link item's URI is still
        // appended. Without a current service track, the local playlist's current item goes
        // through describeItem, and the theme name is the last fallback.
        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String trackName = audioService.getNowPlayingText();
            if ((trackName != null)
                    && (trackName.length() > 0)
                    && (!trackName.equals(getString(R.string.no_track)))) {
                itemDescription = getString(R.string.listening_to, trackName);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
                if (currentItem.isLink()) {
                    if (itemDescription.length() > 0) {
                        itemDescription = itemDescription + " ";
                    }
                    itemDescription = itemDescription + currentItem.getUri();
                }
            }
        }
        else {
            if (playlist != null) {
                int index = playlist.getCurrentIndex();
                if (index != -1) {
                    AudioItem item = playlist.getCurrentItem();
                    itemDescription = describeItem(item);
                }
            }
        }
        if (itemDescription.length() == 0) {
            itemDescription = getString(R.string.listening_to,
                                        ThemeHelper.getThemeName(this, themeIndex));
        }
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, itemDescription);
        return shareIntent;
    }

    void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio131801.PlaylistManager.action.EXPAND",
                                   null,
                                   getApplicationContext(),
                                   Radio131801_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        // The local variable shadows the field: it is a fresh shell without tracks, handed to the
        // manager through the static setCurrentPlaylist before the service starts. The manager
        // gets the resource array ids to fill it, and this.playlist is not changed here.
        Playlist playlist = expander.setPath("Radio131801/radio_playlist_515672_254572_131801")
                                             .setExpandMode(ExpandMode.AUTOMATIC)
                                             .setPlaylistMode(getPlaylistMode())
                                             .setRepeatMode(RepeatMode.OFF)
                                             .setOwner(getClass().getName())
                                             .build();
        if (playlist != null) {
            Radio131801_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID",
                            R.array.Radio131801_track_files);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID",
                            R.array.Radio131801_track_titles);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            R.array.Radio131801_track_descriptions);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            R.array.Radio131801_track_types);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio131801_playlist.json");
            // Asks the manager to save to the same JSON file that loadPlaylist reads, once it has
            // expanded the playlist.
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else {
            Toast.makeText(Radio131801.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                 .show();
            // If the builder fails, the screen keeps and redraws whatever playlist it already had.
            updateList(getListView());
        }
    }

    void updateList(ListView listView) {
        if (listView != null) {
            // The adapter is created only on the first call; later calls swap the playlist into
            // it, which keeps the list view's adapter identity.
            ListAdapter oldAdapter = getListAdapter();
            if (oldAdapter == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(Radio131801.this,
                                                              playlist,
                                                              R.layout.audio_list_row_radio131801);
                setListAdapter(adapter);
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) oldAdapter;
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore saved list position after populating.
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                // Uses the row index and pixel offset written by saveListState.
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // One-time automatic start: track 0 plays when the service is active, or when it is
            // idle and holds a different list. The flag is cleared whether or not play happens.
            if (restorePending && (playlist != null) && (audioService != null)) {
                boolean isServiceList = playlist.matches(audioService.getPlaylist());
                if (audioService.isActive() || (audioService.isIdle() && !isServiceList)) {
                    playTrack(0);
                }
                restorePending = false;
            }
        }
    }

    private void saveListState() {
        ListView view = getListView();
        // The first visible row and its top offset together pin the exact scroll position. For
        // example, row 12 scrolled up by 30 pixels is saved as listIndex 12 and listTop -30.
        int index = view.getFirstVisiblePosition();
        int top = 0;
        View firstChild = view.getChildAt(0);
        if (firstChild != null) {
            top = firstChild.getTop();
        }
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    // The player state and current index are stored too, next to the scroll
                    // position.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously and returns only when done, so the values exist
                // before the activity can be stopped.
                editor.commit();
            }
        }
    }

    private String getRingtoneTypeName(int type) {

        String name;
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
                // Any type other than the three RingtoneManager types throws, so callers must pass
                // one of those.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    private boolean hasPhone() {
        TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The device is assumed to have a phone when no TelephonyManager is available; only
        // PHONE_TYPE_NONE counts as no phone.
        boolean hasPhone = true;
        if (phoneMgr != null) {
            if (phoneMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                hasPhone = false;
            }
        }
        return hasPhone;
    }

    boolean hasNewHtml(String fromUrl) {
        // True for any non-null URL different from lastHtml. For example, with lastHtml still
        // null, every non-null stream URL counts as new.
        return (fromUrl != null) && (!fromUrl.equals(lastHtml));
    }

    void postTrackInfo(AudioItem item, TrackMetadata metadata) {
        // The task and pending item are cleared before posting, so a recreation after this point
        // does not restart the fetch. The dialog work itself runs later on the handler's thread.
        this.backgroundTask = null;
        this.pendingItem = null;
        if (handler != null) {
            Radio131801TrackInfoPoster runnable = new Radio131801TrackInfoPoster(this, item, metadata);
            handler.post(runnable);
        }
    }

    void showTrackMetadata(AudioItem item, TrackMetadata metadata) {
        // The empty marker is compared by reference, so only the TrackMetadata.empty() instance
        // takes the else branch.
        if ((metadata != null) && (metadata != TrackMetadata.empty())) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // A song title goes under the item title after a blank line. For example, station
                // "Jazz" with song "Blue" gives "Jazz", an empty line, then "Blue".
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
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
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Stream metadata has no artist, album or year, so those sections are emptied and
        // onPrepareDialog hides them. The description comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    boolean isCached(String uri) {
        // Needs the bound cache service to map the URI to a local path. A null or empty URI, or an
        // unbound service, gives false without touching the file system.
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        if (playlist != null) {
            // The mode is set on both playlists because either one may be the one the service
            // plays next. It is also stored under PLAYLIST_MODE in the preferences file shared
            // with REPEAT_MODE.
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity",
                                                              MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Menu callers pass null, so only the shuffle button shows a toast.
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio131801.PlaylistManager.action.SAVE",
                                   null,
                                   Radio131801.this,
                                   Radio131801_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio131801_playlist.json");
        // The playlist is handed over through static state before the service starts, because the
        // intent itself carries only the file name.
        Radio131801_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    final void setTrackTitle(String title) {
        // The text is kept in statusText, so onSaveInstanceState can restore it after recreation.
        statusText = title;
        TextView titleView = trackTitleView;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
            trackTitleView = titleView;
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private void showToast(String text) {
        if ((text != null) && (text.length() > 0)) {
            // The toast is created once with empty text and reused; see the toast field.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    void setCurrentTime(String time) {
        // The time view is looked up once and cached in currentTimeView, which showCurrentTime
        // also uses.
        TextView tv = currentTimeView;
        if (tv == null) {
            tv = (TextView) findViewById(R.id.time_current);
            currentTimeView = tv;
        }
        if (tv != null) {
            tv.setText(time);
        }
    }

    void playTrack(int index) {
        Playlist playlist = this.playlist;
        if (playlist != null) {
            // The local cursor moves first, so the playlist handed to the service below already
            // points at the chosen track.
            playlist.setCurrentIndex(index);
        }
        // The item is read from the adapter at the same index to confirm the row exists; nothing
        // is sent for a null item.
        AudioItem selectedItem = (AudioItem) getListAdapter().getItem(index);
        if (selectedItem != null) {
            AudioService service = audioService;
            if (service != null) {
                service.setPlaylist(playlist);
                service.updatePlaylist();
                service.setAutoPlay(false);
                Intent intent = new Intent(service.getPlayAction(),
                                           null,
                                           this,
                                           service.getClass());
                intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", index);
                startService(intent);
                // The title view is dropped, so updatePlaybackUi rewrites the title with the new
                // track's text.
                trackTitleView = null;
                // If not yet bound, the play intent is also used to bind, and the connection
                // callback takes over updating the controls.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Brings a newly loaded or expanded playlist in line with the service before handing it over.
     * If the service holds a different playlist object that does not match, nothing changes, so
     * another list keeps playing.
     */
    void applyPlaylist(Playlist playlist) {
        AudioService service = audioService;
        if ((service != null) && (playlist != null)) {
            Playlist servicePlaylist = service.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isSameInstance((Object) this.playlist)) {
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's own index is trusted only while its item is the service's
                    // current item. Otherwise the current item is looked up in the new playlist,
                    // first as an item and then by URI, and -1 results when it is not found.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                                        audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOf(item.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes the service's player state, so its rows reflect whether
                // the track is playing.
                playlist.setPlayerState(audioService.getState());
            }
            // Reached also when the service has no playlist yet, in which case the new one is
            // handed over without reconciling the index.
            service.setPlaylist(playlist);
            service.updatePlaylist();
        }
    }

    final boolean isPlaylistActive() {
        boolean active = false;
        AudioService service = audioService;
        if (service != null) {
            if (playlist != null) {
                // Matching, as opposed to being the same object, is enough for the playlist to
                // count as active, so an equal playlist loaded again still drives the controls.
                active = playlist.matches(service.getPlaylist());
            }
        }
        return active;
    }

    void updatePlayButtons(boolean playing) {
        boolean isPlaying = false;

        // Pause is shown instead of play only when playback is on and the service holds this
        // playlist; playing from another list leaves play visible here.
        if (playing && isPlaylistActive()) {
            isPlaying = true;
        }
        ImageButton playButton = this.playButton;
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
            this.playButton = playButton;
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        ImageButton pauseButton = this.pauseButton;
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
            this.pauseButton = pauseButton;
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Stops the blinking of the current time and makes it visible.
    void showCurrentTime() {
        if ((actionProgress != null) && (currentTimeView != null)) {
            // Only acts once both the blink indicator and the time view exist.
            actionProgress.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void blinkCurrentTime() {
        if (actionProgress != null) {
            // Blinks through the Radio131801BlinkRunnable given to actionProgress.
            actionProgress.startBlinking();
        }
    }

    void resetSeekPosition() {
        // The seek bar is looked up lazily, because onStop drops the cached reference.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        // The time text resets to "0:00", in step with the seek bar's progress of 0.
        setCurrentTime("0:00");
    }

    final void updatePlaybackUi() {
        AudioService service = audioService;
        if (service != null) {
            // The controls are updated only when the service holds this playlist, so another
            // list's playback leaves them as they are.
            if (isPlaylistActive()) {
                if (service.hasCurrentTrack()) {
                    // The title is written only when no title view is cached, which is the case
                    // after playTrack or onStop cleared it.
                    if (trackTitleView == null) {
                        String text = "";
                        AudioService service2 = audioService;
                        if (service2 != null) {
                            text = service2.getNowPlayingText();
                        }
                        setTrackTitle(text);
                    }
                    int startPosition = service.getPosition();
                    // A position of -1 means the service has none, and it shows as "0:00"; other
                    // values go through TimeFormat.formatDuration.
                    if (startPosition != -1) {
                        setCurrentTime(TimeFormat.formatDuration(startPosition));
                    }
                    else {
                        setCurrentTime("0:00");
                    }
                    if (service.isPlaying()) {
                        if (currentTimeView != null) {
                            // While playing, positionUpdater is scheduled once, one second later,
                            // on the time view.
                            currentTimeView.postDelayed(positionUpdater, (long) 1000);
                        }
                    }
                }
                else {
                    setCurrentTime("0:00");
                }
                updatePlayButtons(service.isPlaying());
            }
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // The deferred-spinner flag is cleared as well, so onCreateOptionsMenu does not bring the
        // spinner back.
        progressWhenReady = false;
    }

    final void showRefreshProgress() {
        // Without a refresh menu item yet, the request is remembered in progressWhenReady and
        // applied by onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else {
            progressWhenReady = true;
        }
    }

    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode;

        // The playlist's mode is used first, then the service's, then SEQUENTIAL.
        mode = null;
        if (mode == null) {
            Playlist playlist = this.playlist;
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            }
            else {
                AudioService service = audioService;
                if (service != null) {
                    mode = service.getPlaylistMode();
                }
                else {
                    mode = PlaylistMode.SEQUENTIAL;
                }
            }
        }

        return mode;
    }

    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        AudioService service = audioService;
        if (service != null) {
            // Repeat mode is set on the service, on the local playlist and in preferences under
            // REPEAT_MODE, which the repeat button reads back to pick the next mode.
            service.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity",
                                                              MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * Connection callbacks are delegated to helper objects that get this activity; audioConnection
     * is the one bound in onStart and playTrack and unbound in onStop.
     */
    private ServiceConnection audioConnection = new Radio131801PlaybackServiceConnection(this);

    private ServiceConnection audioCacheConnection = new Radio131801CacheServiceConnection(this);

    /**
     * Track info dialog contents. They are filled by showTrackMetadata or restored from the
     * bundle, read by onPrepareDialog, and written back in onSaveInstanceState. trackInfoScrollY
     * is the dialog's scroll offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Item whose metadata is being fetched; non-null from the track info menu selection until
     * postTrackInfo, an IO error or onDestroy clears it.
     */
    AudioItem pendingItem;
    /**
     * Running metadata task, kept so onDestroy can cancel it.
     */
    TrackInfoTask backgroundTask;
    /**
     * Stream URL compared by hasNewHtml; volatile, so a value written on another thread is seen by
     * the UI thread.
     */
    volatile String lastHtml;
    /**
     * True when the track resources need expanding by the manager service; this decides loading in
     * onCreate, reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;

    /**
     * One-shot request checked by updateList to start track 0; onCreate clears it.
     */
    boolean restorePending;

    private boolean retainingConfig;

    /**
     * Scroll state passed from onRestoreInstanceState to onResume.
     */
    private Parcelable listState;

    /**
     * Refresh action item, non-null only while refreshPending keeps it in the menu.
     */
    private MenuItem refreshMenuItem;

    /**
     * Set when a spinner was requested before the refresh item existed.
     */
    private boolean progressWhenReady;

    /**
     * Whether the refresh action is offered; restored from the bundle or derived from the
     * resources.
     */
    private boolean refreshPending;

    /**
     * Whether the track info dialog is up; saved and restored so the fetch can be repeated after
     * recreation.
     */
    boolean showingTrackInfo;

    /**
     * The playlist shown by the adapter and handed to the service; null until built in onCreate or
     * supplied later.
     */
    Playlist playlist;

    AudioCacheStore expandTask;

    /**
     * Bound playback service; null until the connection supplies it and again after onDestroy.
     * Callers check it before use.
     */
    AudioService audioService;

    /**
     * Cache service used for downloads, order and deletes; the intent fallbacks cover the time it
     * is null.
     */
    AudioCacheService audioCacheService;

    boolean audioCacheBound;

    SeekBar seekBar;

    TextView currentTimeView;

    private TextView trackTitleView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    private ImageView backgroundImage;

    /**
     * Blink indicator for the current time, driven through Radio131801BlinkRunnable;
     * showCurrentTime stops it and blinkCurrentTime starts it.
     */
    ProgressIndicator actionProgress = new ProgressIndicator(new Radio131801BlinkRunnable(this));

    /**
     * Runnable posted by updatePlaybackUi one second ahead while playing.
     */
    Runnable positionUpdater = new Radio131801ProgressUpdateRunnable(this);

    /**
     * Last title text, saved and restored so the title survives recreation.
     */
    String statusText;

    private TrackInfoLoadTask trackInfoTask;

    /**
     * Receivers for playback, ringtone and playlist manager broadcasts; non-null only between
     * registration in onStart and onStop.
     */
    private Radio131801AudioServiceReceiver audioReceiver;

    private Radio131801SetRingtoneReceiver ringtoneReceiver;

    private Radio131801PlaylistManagerReceiver playlistReceiver;
}
