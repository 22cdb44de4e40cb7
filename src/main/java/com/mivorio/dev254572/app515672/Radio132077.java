/*
 * Shows a list of radio tracks and lets the user play them through AudioService, set them as
 * device sounds, share them, download them to the cache and view their track info. onCreate either
 * builds the playlist from resource arrays or asks the playlist manager service to load a saved
 * one. onStart binds the audio service and registers receivers for three groups of broadcasts, and
 * onStop undoes all of this. Playback commands go to the service as startService intents carrying
 * its action names, while the binding is used to hand over the playlist and query state. Track
 * info follows a fixed order: a context menu choice stores the item and shows dialog 3,
 * onPrepareDialog starts a background task, and showTrackInfo posts the result to the main thread,
 * where dialog 2 displays the stored fields when prepared.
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

public class Radio132077 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared by all instances; onCreate asks it, with the key "gallery", whether the action bar's
     * home button should act as up navigation.
     */
    private static UpNavigation upNavigation = new UpNavigation();

    /**
     * The bound playback service, or null; onDestroy clears it, and every use in this class sits
     * behind a null check, either directly or through isPlayingThisPlaylist.
     */
    AudioService audioService;
    /**
     * Passed to bindService in onStart and playTrack and to unbindService in onStop.
     */
    private ServiceConnection audioConnection = new Radio132077AudioServiceConnection(this);

    boolean audioBound = false;

    /**
     * May be null; download and delete requests then go to AudioCacheService as startService
     * intents instead of direct calls, while cancel requests are dropped and resetting a saved
     * position touches only the player.
     */
    AudioCacheService cacheService;
    private ServiceConnection cacheConnection = new Radio132077CacheServiceConnection(this);

    /**
     * Each receiver is registered in onStart only while its field is null, and is unregistered and
     * nulled in onStop, so one start registers each receiver at most once.
     */
    private Radio132077AudioServiceReceiver audioServiceReceiver;
    private Radio132077PlaylistManagerReceiver playlistReceiver;
    private Radio132077SetRingtoneReceiver ringtoneReceiver;

    /**
     * Last text given to setTrackTitle; saved in onSaveInstanceState and reapplied in onCreate so
     * the title survives recreation.
     */
    String statusText;

    /**
     * The list the adapter shows; onCreate builds it from resources only when the playlist is not
     * expandable, so the code here checks it for null before most uses.
     */
    Playlist playlist;

    /**
     * Inflated once in onCreateDialog for dialog 2; onPrepareDialog fills its children and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;

    /**
     * -1 means not yet chosen; onCreate fills it from ThemeHelper, and the action bar theme and
     * both share-text fallbacks read it.
     */
    int themeIndex = -1;

    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType playbackType = PlayerType.STREAM;

    /**
     * Created lazily by showToast and then reused, so each message replaces the text of the same
     * Toast.
     */
    private Toast toast = null;
    /**
     * onStop unbinds only while this is true, and then clears it together with bindPending.
     */
    boolean serviceConnected = false;
    /**
     * Set whenever onStart or playTrack calls bindService; onStart binds only when both this and
     * serviceConnected are false, and onStop clears it only in the branch where it unbinds.
     */
    private boolean bindPending = false;

    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;

    /**
     * Whether the playlist comes from the playlist manager service rather than straight from
     * resources; it decides whether onStop saves and onRestart reloads, and it is kept across
     * recreation.
     */
    private boolean playlistExpandable;

    /**
     * Keeps the refresh item in the options menu when true, otherwise onCreateOptionsMenu removes
     * it; saved with the instance state.
     */
    private boolean needRefreshAction;
    /**
     * Remembers a spinner request made while refreshItem was still null, so onCreateOptionsMenu
     * can show the spinner once the item exists.
     */
    private boolean progressPending;

    /**
     * These flags gate the matching context menu entries both when the menu is built and again
     * when an entry is chosen; only sharing starts enabled.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * While false, onCreateOptionsMenu removes the share action from the menu.
     */
    private boolean shareVisible = false;

    /**
     * List scroll state captured in onSaveInstanceState, read back in onRestoreInstanceState and
     * applied once in onResume, after which it is cleared.
     */
    private Parcelable savedListState;

    /**
     * Added to list positions to get playlist indices; it is private and never assigned in this
     * class, so it stays 0 and list position 4 maps to playlist index 4.
     */
    private int listOffset;

    // things for restoring state when coming back to this activity from
    // the background
    AudioItem gettingTrackInfo;
    boolean gettingTrackInfo7;
    /**
     * Read by isNewHtml and carried through the saved instance state; volatile makes each write
     * visible to reads on any thread.
     */
    volatile String mLastBad7Html;
    /**
     * While false, onPrepareDialog leaves dialog 2 untouched and onSaveInstanceState skips the
     * scroll position; onCreate also uses it to force a fresh playlist load.
     */
    boolean showingTrackInfo;
    /**
     * The track info strings are filled by setTrackInfo, shown by onPrepareDialog for dialog 2 and
     * saved in onSaveInstanceState so the dialog can be rebuilt after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the track info dialog, taken from its scroll view in onSaveInstanceState
     * and restored in onCreate; it is 0 when none was saved.
     */
    int trackInfoScrollY;
    /**
     * The running track info task, or null; showTrackInfo and the asset-open failure path clear
     * it, and onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;

    /**
     * The views below are looked up lazily with findViewById and cached; a field set back to null
     * is looked up again on its next use.
     */
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    SeekBar seekBar;
    TextView timeCurrentView;

    /**
     * When true, the next updateListView call that has a playlist and a service may start track 0
     * and then clears it; onCreate resets it to false.
     */
    boolean needsSync = false;

    AudioCacheStore pendingTrackLoader;

    /**
     * Bound to the looper of the thread that constructs the activity, the main thread, so
     * runnables posted here may touch views.
     */
    private final Handler handler = new Handler();

    /**
     * Rotation of the default display, recorded at the end of onCreate.
     */
    private int displayRotation = -1;

    private static boolean debugLogging = true;

    /**
     * Drives the blinking of the time text through TickerCallback; startTimeBlink and
     * stopTimeBlink switch it on and off.
     */
    ProgressIndicator progressTicker = new ProgressIndicator(new TickerCallback(this));
    /**
     * Posted on the time view one second after updatePlaybackUi finds the service playing this
     * playlist.
     */
    Runnable progressRunnable = new Radio132077ProgressRunnable(this);

    /**
     * The refresh menu item, or null before the menu exists or after it was removed;
     * showRefreshProgress and hideRefreshProgress swap its action view.
     */
    private MenuItem refreshItem;

    private Radio132077CacheSyncTask playlistLoadTask;

    /**
     * Builds share and status text for an item: the title, then the non-empty parts of artist,
     * album and year in parentheses, joined by commas. For example title Song, no artist, album A
     * and year 1999 give "Song (A, 1999)", and title Song alone gives "Song". With no title the
     * URI is used instead, and with neither, or a null item, the inner text is empty. Every path
     * ends wrapped in the listening_to string.
     */
    private String formatTrackText(AudioItem item) {
        String newTrackText;
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;

                if (haveArtist || haveAlbum || haveYear) {
                    newTrackText = title + " (";
                    if (haveArtist) {
                        newTrackText += artist;

                        if (haveAlbum) {
                            newTrackText += ", " + album;
                        }

                        if (haveYear) {
                            newTrackText += ", " + year;
                        }
                    } else if (haveAlbum) {
                        newTrackText += album;

                        if (haveYear) {
                            newTrackText += ", " + year;
                        }
                    } else if (haveYear) {
                        newTrackText += year;
                    }
                    newTrackText += ")";
                } else {
                    newTrackText = title;
                }
                // Link items also show where they point, so "Song" with URI u becomes "Song u".
                if (item.isLink()) {
                    if (newTrackText.length() > 0) newTrackText += " ";
                    newTrackText += item.getUri();
                }
            } else {
                title = item.getUri();
                if (title != null && title.length() > 0) {
                    newTrackText = item.getUri();
                } else {
                    newTrackText = "";
                }
            }
        } else {
            newTrackText = "";
        }

        return getString(R.string.listening_to, newTrackText);
    }

    /**
     * Sets the playlist item as a device-wide sound of the given ringtone type.
     */
    private void setAsSound(int indexInPlaylist, int ringtoneType) {
        // The checks run in a fixed order and each failure ends in a long toast: external storage
        // must be mounted, a playlist must exist, the index must be valid, the item must not be a
        // live stream, and the ringtone type also needs telephony. Only then does
        // SetRingtoneService receive the item, the playlist folder and the type; ringtoneReceiver
        // is registered for its RINGTONE_SET and ERROR broadcasts.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item;
                // An out-of-range index becomes a null item instead of reaching getItem, and is
                // reported with the could-not-get-item toast.
                if (playlist.isValidIndex(indexInPlaylist)) {
                    item = playlist.getItem(indexInPlaylist);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        // Only the ringtone type needs a phone; notification and alarm sounds are
                        // still set on devices whose TelephonyManager reports no phone type.
                        if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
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
     * Maps a RingtoneManager type to its display string for messages; any type other than
     * ringtone, notification or alarm throws IllegalArgumentException, and every caller in this
     * class passes one of those three.
     */
    private String getSoundTypeName(int ringtoneType) {
        String soundTypeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                soundTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                soundTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return soundTypeName;
    }

    /**
     * Asks the playlist manager service to load the saved playlist file, passing max in the
     * MAX_AGE_MILLISECS extra; callers pass 0 or 86400000, which is 24 × 60 × 60 × 1000, one day.
     * playlistReceiver is registered for the PLAYLIST_LOADED, NOT_LOADED, SAVED, EXPANDED and
     * ERROR broadcasts of that service.
     */
    private void loadPlaylist(long max) {
        Intent intent = new Intent(
                "com.mivorio.dev254572.app515672.Radio132077.PlaylistManager.action.LOAD",
                null, this, Radio132077_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio132077_playlist.json");
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", max);
        startService(intent);
    }

    /**
     * Does nothing for a null view. The first call creates the adapter for the current playlist;
     * later calls point the existing adapter at the playlist instead of replacing it. It then
     * restores the scroll position saveListState wrote and handles a pending sync.
     */
    void updateListView(final ListView listView) {
        if (listView != null) {
            final ListAdapter adapter = getListAdapter();
            if (adapter == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio132077));
            } else {
                final PlaylistAdapter adapter2 = (PlaylistAdapter) adapter;
                if (adapter2 != null) {
                    adapter2.setPlaylist(playlist);
                }
            }

            // listIndex and listTop are written by saveListState on pause and before a refresh;
            // with nothing saved both default to 0, the top of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // The sync plays track 0 when the service is idle, or when it is active on a different
            // list; && binds tighter than ||, so an active service already on a matching list is
            // left alone. needsSync is cleared either way, so each request runs once.
            if (needsSync && playlist != null && audioService != null) {
                boolean sameList = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || audioService.isActive() && !sameList) {
                    playTrack(0);
                }
                needsSync = false;
            }
        }
    }

    /**
     * Clears the task and the pending item first, so a later save no longer stores the item and
     * onDestroy has nothing to cancel, then posts the result through the main-thread handler,
     * which lets a task callback on another thread call this.
     */
    void showTrackInfo(AudioItem item, TrackMetadata info) {
        trackInfoTask = null;
        gettingTrackInfo = null;
        if (handler != null) {
            handler.post(new Radio132077TrackInfoRunnable(this, item, info));
        }
    }

    // Fills the track info fields from the item and, if present, its stream statistics.
    void setTrackInfo(AudioItem item, TrackMetadata metadata) {
        // TrackMetadata is compared by reference with the object TrackMetadata.empty() returns, so
        // only a non-null result other than that object adds stream details. A song title is
        // appended after two line separators, so item "Radio" with song "Hit" gives "Radio", a
        // blank line, then "Hit". The statistics block lists online or offline by whether status
        // is nonzero, then current and unique listeners, peak, maximum and bitrate, one per line.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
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
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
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
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared here, so onPrepareDialog hides their rows; the
        // description always comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * service's local path for that URI.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getLocalPath(uri)).exists();
    }

    /**
     * False for null or for the same string as mLastBad7Html; onPrepareDialog uses it to choose
     * between fetching for a live stream and showing empty metadata at once.
     */
    boolean isNewHtml(String html) {
        return html != null && !html.equals(mLastBad7Html);
    }

    // Hands the new playlist to the service, keeping the service's current track where possible.
    void usePlaylist(Playlist newPlaylist) {
        // Does nothing without a service or a new playlist. If the service has no playlist the new
        // one is handed over unchanged. If the service holds a list other than this activity's own
        // instance, the new list is used only when it matches that list, and then the service's
        // position is carried over into it.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept when it points at the item the service is
                    // playing; otherwise the playing item is looked up in the new list, first as
                    // an item and then by URI. For example a service index of -1 with the playing
                    // item at position 5 of the new list gives index 5. An index that is still not
                    // valid is not applied.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied whenever the service has a playlist, including when
                // it is this activity's own instance.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Applies the mode to this activity's playlist and to the service's, then stores its name
     * under PLAYLIST_MODE in the shared AudioActivity preferences with a synchronous commit. A
     * null or empty message, as the menu handlers pass, shows no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same pattern as setPlaylistMode for the repeat mode; the stored REPEAT_MODE name is what a
     * click on the repeat indicator reads to pick the next mode.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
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
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    // Shows the pause button while this playlist is playing, the play button otherwise.
    void updatePlayPauseButtons(final boolean perhapsPlaying) {
        // showingPlay is true while this playlist is playing, which is exactly when the pause
        // button is the one shown.
        boolean showingPlay = perhapsPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showingPlay) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showingPlay) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes index current, reads the track from the adapter and, after handing the service this
     * playlist with auto-play off, sends it a play action for that index. The service is started
     * as well as bound, so it keeps running after onStop unbinds. Nothing is sent without a
     * service or when the adapter returns null for the index.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem track = (AudioItem) getListAdapter().getItem(index);
        if (track != null) {
            if (audioService != null) {
                // Set the playlist for the service
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", index);
                startService(intent);

                // Dropping the cached title view makes updatePlaybackUi rewrite the title for the
                // new track.
                trackTitleView = null;
                // Binds when not yet connected; otherwise the UI is refreshed at once from the
                // connected service.
                if (!serviceConnected) {
                    bindPending = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    private void showToast(final String text) {
        // Null or empty text shows nothing.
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

    void setTimeText(String text) {
        // Looks the time view up lazily and does nothing if the layout lacks it.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    final void setTrackTitle(String title) {
        // statusText is stored even when the view is missing, so onSaveInstanceState still saves
        // the title.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }

    }

    /**
     * Moves the seek bar back to 0 and the time text to 0:00.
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

    void stopTimeBlink() {
        // Does nothing while the time view has not been looked up; otherwise stops the ticker and
        // forces the time visible, whatever state blinking left it in.
        if (progressTicker != null && timeCurrentView != null) {
            progressTicker.stopBlinking();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlink() {
        if (progressTicker != null) {
            progressTicker.startBlinking();
        }
    }

    /**
     * Builds a fresh playlist with the same path and settings onCreate uses but without track
     * arrays, places it in the playlist manager's static slot, then asks that service to expand
     * and save it, passing the track resource arrays and file name. The spinner stays until
     * hideRefreshProgress runs; a null build instead shows a toast and rebinds the list to the
     * current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev254572.app515672.Radio132077.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio132077_PlaylistManager.class);

        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist expandedPlaylist = expander.setPath
            ("Radio132077/radio_playlist_515672_254572_132077").setExpandMode
            (ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (expandedPlaylist != null) {
            Radio132077_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", R.array.Radio132077_track_files);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio132077_track_titles);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio132077_track_descriptions);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio132077_track_types);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio132077_playlist.json");
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    final PlaylistMode getPlaylistMode() {
        // The mode comes from the playlist, then the service, and is SEQUENTIAL when neither
        // exists.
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
     * Records the first visible row and its pixel top, plus the player state and current index
     * when a playlist exists. For example, row 7 scrolled 20 pixels above the top is saved as
     * listIndex 7 and listTop -20, which updateListView passes to setSelectionFromTop.
     */
    private void saveListState() {
        final int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // An empty list has no child, so top falls back to 0.
        final int top = view == null ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor edit = null;
        if (prefs != null) {
            edit = prefs.edit();
            if (edit != null) {
                edit.putInt("listIndex", index);
                edit.putInt("listTop", top);
                if (playlist != null) {
                    edit.putString("playerState", playlist.getPlayerState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    final boolean isPlayingThisPlaylist() {
        // True only with both a service and a playlist, and only when this playlist matches the
        // service's.
        boolean playing = false;
        if (audioService != null && playlist != null) {
            playing = playlist.matches(audioService.getPlaylist());
        }
        return playing;
    }


    private boolean hasPhoneService() {
        // We don't have permission to read the PROPERTY_HARDWARE, so just check TelephonyManager.getPhoneType()
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Reports a phone whenever no TelephonyManager is available.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Prefers the service's now-playing text while it is active, skipping the no_track placeholder
     * and appending a link item's URI; otherwise it formats the playlist's current item when one
     * is selected. If neither yields text, the share names the theme instead. The result is a
     * plain-text ACTION_SEND intent.
     */
    private Intent buildShareIntent() {
        Intent shareIntent;

        // First build the message
        String trackText = "";
        if (audioService != null && audioService.isActive()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                trackText = getString(R.string.listening_to, title);
            }

            AudioItem nowPlayingItem = audioService.getCurrentItem();
            if (nowPlayingItem != null) {
                if (nowPlayingItem.isLink()) {
                    if (trackText.length() > 0) trackText += " ";
                    trackText += nowPlayingItem.getUri();
                }
            }
        } else if (playlist != null) {
            int index = playlist.getCurrentIndex();
            if (index != -1) {
                trackText = formatTrackText(playlist.getCurrentItem());
            }
        }

        if (trackText.length() == 0) {
            trackText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex));
        }

        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, trackText);
        return shareIntent;
    }

    /**
     * Without the menu item the request is remembered in progressPending and replayed by
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Also drops any remembered request, so a later menu build does not show the spinner.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Runs only while the service plays this playlist. An active service sets the title when the
     * title view is not cached and shows the elapsed time, with -1 shown as 0:00; a playing
     * service also schedules progressRunnable one second later on the time view. The play and
     * pause buttons then follow the playing state.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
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
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(progressRunnable, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Places the current playlist in the playlist manager's static slot, then asks that service to
     * save it under the same file name loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev254572.app515672.Radio132077.PlaylistManager.action.SAVE",
                null, this, Radio132077_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio132077_playlist.json");
        Radio132077_PlaylistManager.setCurrentPlaylist(playlist);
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
     * Play hands the service this playlist and starts it at the current index, or 0 without a
     * playlist, with PLAYER_TYPE 3. Pause and stop only send the service's actions. Previous and
     * next go to the service while it plays this list; otherwise they move the local selection and
     * redraw the rows. The shuffle box toggles between sequential and shuffle.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
                    startService(intent);

                    Analytics.trackEvent("Radio", "Play", "Radio132077");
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
                    final BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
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
                    final BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The switch is on the saved repeat mode, so each click moves to the next mode.
                switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
                    // OFF goes to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS back to OFF;
                    // with nothing saved the read defaults to OFF, and an unknown stored name
                    // makes valueOf throw IllegalArgumentException.
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Item ids carry the list position and group ids the action, as onCreateContextMenu adds them,
     * so position 3 becomes playlist index 3 plus listOffset. Each permission flag is checked
     * again here before acting. Handled groups return true; unknown groups and the -1 item id go
     * to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean value;

        final int itemId = item.getItemId();
        if (itemId != -1) {
            final int indexInPlaylist = listOffset + itemId;
            switch (item.getGroupId()) {
                case 1: // set as ringtone
                    if (ringtoneAllowed) {
                        setAsSound(indexInPlaylist, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // set as notification sound
                    if (notificationAllowed) {
                        setAsSound(indexInPlaylist, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // set as alarm sound
                    if (alarmAllowed) {
                        setAsSound(indexInPlaylist, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // share
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(indexInPlaylist);
                            if (item2 != null) {
                                String trackText = formatTrackText(item2);
                                if (trackText.length() == 0) {
                                    trackText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, trackText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6: // track info
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(indexInPlaylist);
                        if (item2 != null) {
                            gettingTrackInfo = item2;
                            showDialog(3);
                        }
                    }
                    break;
                // Download requests run only for downloadable items that are not live streams;
                // without a bound cache service the same request goes to AudioCacheService as a
                // DOWNLOAD intent, whose AUTOPLAY extra matches the last argument given to
                // download.
                case 11: // download and play
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(indexInPlaylist);
                        if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(item2.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item2.getUri());
                                intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEvent("Radio", "Play", "Radio132077");
                        }
                    }
                    break;
                // Same as the previous group with AUTOPLAY false, and without the analytics event.
                case 12: // download only
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(indexInPlaylist);
                        if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(item2.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item2.getUri());
                                intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (playlist != null && cacheService != null) {
                        AudioItem item2 = playlist.getItem(indexInPlaylist);
                        if (item2 != null) {
                            String uri = item2.getUri();
                            cacheService.cancelDownload(uri);
                        }
                    }
                    break;
                // Groups 14 and 15 both play the row's track and log the same play event.
                case 14:
                    playTrack(indexInPlaylist);
                    Analytics.trackEvent("Radio", "Play", "Radio132077");
                    break;
                case 15:
                    playTrack(indexInPlaylist);
                    Analytics.trackEvent("Radio", "Play", "Radio132077");
                    break;
                case 16: // pause
                    // Pause and stop act only when the service plays this playlist and the chosen
                    // row is its current track; any other row is ignored.
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(indexInPlaylist)) {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17: // stop
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(indexInPlaylist)) {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 18: // reset the saved position
                    // For the current track of the playing list the player is reset as well; other
                    // rows only get their cached order set to 0, which needs the cache service.
                    // Rows redraw only when something changed.
                    if (audioService != null && playlist != null) {
                        boolean repositioned;
                        if (playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(indexInPlaylist)) {
                            audioService.updatePlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPlayer();
                            if (cacheService != null) {
                                cacheService.setOrder(playlist.getItemUri(indexInPlaylist), 0);
                            }
                            repositioned = true;
                        } else if (cacheService != null) {
                            cacheService.setOrder(playlist.getItemUri(indexInPlaylist), 0);
                            repositioned = true;
                        } else {
                            repositioned = false;
                        }
                        if (repositioned) {
                            final BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19: // delete cached file
                    // Deletes through the bound cache service, or with a DELETE intent to
                    // AudioCacheService when none is bound.
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(indexInPlaylist);
                        if (item2 != null) {
                            if (cacheService != null) {
                                cacheService.delete(item2.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item2.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            value = true;
        } else {
            value = super.onContextItemSelected(item);
        }
        return value;
    }

    /**
     * Builds the screen: inflates the radio controls into the stub, wires the three transport
     * buttons, applies theme and background, restores saved track info state, then gets the
     * playlist. An expandable playlist is loaded through the manager service, otherwise it is
     * built from the resource arrays and shown at once. While the manager is already loading or
     * expanding, no request is started and only the spinner is restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own root id.
            stub.setInflatedId(-1);
            View inflatedView = stub.inflate();
            if (inflatedView == null) {
                stub.setVisibility(View.GONE);
            } else {
                final TextView titleView = (TextView) inflatedView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // A parse failure is ignored and the layout's own text color stays.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // ignore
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

        // Resolved once per instance.
        if (themeIndex == -1) {
            themeIndex = ThemeHelper.getThemeId(this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ThemeHelper.setupActionBar(ab, false, upNavigation.shouldUseHomeAsUp(this, "gallery"));
            ThemeHelper.applyTheme(this, ab, themeIndex);
        }

        final ListView listView = getListView();
        // A long press on a row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio132077_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333); // half-transparent dark grey
        }

        boolean showingList = false;
        // A saved pending track info item means the progress dialog was up; that, like an open
        // info dialog, makes the load below skip the one-day limit.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            mLastBad7Html = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfo != null) {
                showingList = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Reapplies the saved title through setTrackTitle.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // No automatic sync is requested when the activity is created.
        needsSync = false;

        if (!Radio132077_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable
                    (this, R.array.Radio132077_track_types, R.array.Radio132077_track_files);

            if (playlistExpandable) {
                // An expandable playlist always gets the refresh action.
                needRefreshAction = true;
                // reload right away while track info is shown, otherwise accept a playlist up to one day old
                loadPlaylist(showingTrackInfo || showingList ? 0L : 86400000L);
            } else {
                // A playlist that cannot be expanded is built synchronously from the four resource
                // arrays, with the current playlist mode and repeat off.
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setPath
                    ("Radio132077/radio_playlist_515672_254572_132077").setTracks
                    (this, R.array.Radio132077_track_files, R.array.Radio132077_track_titles,
                            R.array.Radio132077_track_descriptions, R.array.Radio132077_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                updateListView(listView);
            }
        } else {
            // After recreation the saved flags are kept; only a fresh start recomputes them from
            // the resources.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable
                    (this, R.array.Radio132077_track_types, R.array.Radio132077_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio132077_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Hardware volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showBannerAd(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeApplier.apply(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Each added item uses the list position as its id and the action as its group, matching
     * onContextItemSelected; nothing is added for an invalid index. The ringtone entry also needs
     * telephony here, and the track info entry needs a non-null item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = ((AdapterView.AdapterContextMenuInfo) menuInfo);
        final int indexInPlaylist = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(indexInPlaylist)) {
            AudioItem selItem = playlist.getItem(indexInPlaylist);
            if (selItem != null) {
                menu.setHeaderTitle(selItem.getTitle());
                menu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasPhoneService()) {
                menu.add(1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is the about box, 2 shows track info and 3 is an indeterminate progress dialog
     * whose work begins in onPrepareDialog; the dialog listeners are given this activity, and
     * other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog view = null;
        switch (id) {
            case 0:
                view = AboutDialogs.createAboutDialog(this);
                break;
            case 2:
                final LayoutInflater factory = LayoutInflater.from(this);
                // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
                // children.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                view = new AlertDialog.Builder(Radio132077.this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ClearFlagOnClick(this)).setOnCancelListener(new ClearFlagOnCancel(this)).create();
                break;
            case 3:
                ProgressDialog dialog = new ProgressDialog(this);
                view = dialog;
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new CancelSyncOnCancel(this));
                break;
            default:
                view = super.onCreateDialog(id);
                break;
        }
        return view;
    }

    /**
     * Share is kept only when shareVisible is set, with its provider given a history file and the
     * current share intent. The refresh item is kept only when needRefreshAction is set, and a
     * spinner requested earlier is shown now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ThemeHelper.inflateCommonMenu(inflater, menu);

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track info task with interruption, drops the pending item and the service
     * reference, then clears the background image's drawables.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfo = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Plays the tapped row at playlist index position plus listOffset, skipping negative results,
     * and logs a play event.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final int indexInPlaylist = listOffset + position;
        if (indexInPlaylist >= 0) {
            playTrack(indexInPlaylist);
            Analytics.trackEvent("Radio", "Play", "Radio132077");
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Shuffle items set the mode without a toast and still report unhandled, so ThemeHelper and
     * the superclass also see them. Repeat items count as handled only with a playlist; refresh
     * saves the scroll position before expanding. Any id left unhandled goes to ThemeHelper, then
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                break;
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio132077");
                Analytics.logEvent("Radio", "Refresh", null);
                break;
            case R.id.share:
                startActivity(buildShareIntent());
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
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.goto_current_track:
                // Always answers with the no-current-track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            default:
                handled = false;
                break;
        }
        if (!handled) {
            handled = ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Saves the list scroll and player state each time the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();

        saveListState();
        retainingInstance = false;
    }

    /**
     * For dialog 2 each section shows its heading, line and text only when its field is non-empty,
     * and nothing is touched unless showingTrackInfo is set. For dialog 3 the pending item chooses
     * the task: a fetch for live streams, an extractor on an asset file descriptor for assets, or
     * a file reader otherwise. Dialog 0 refreshes its analytics notice.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        // A missing or empty title shows the track_has_no_title string instead.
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
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Runs on the scroll view's message queue after this method returns.
                            scrollView.post(new ScrollToLastPositionTask(this, scrollView));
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
            // Every showDialog(3) reaches this branch, so every show of the progress dialog starts
            // one new task.
            final AudioItem item = gettingTrackInfo;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // live streams: fetch the server statistics page unless it failed before
                    if (isNewHtml(item.getUri())) {
                        gettingTrackInfo = item;
                        Radio132077StreamInfoCallback streamCallback = new Radio132077StreamInfoCallback(this, item);
                        MetadataFetchTask task = new MetadataFetchTask(streamCallback);
                        trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    } else {
                        showTrackInfo(item, TrackMetadata.empty());
                    }
                } else {
                    gettingTrackInfo = item;
                    Radio132077TrackInfoLoadedCallback loadedCallback = new Radio132077TrackInfoLoadedCallback(this, item);
                    if (item.isAsset()) {
                        MetadataExtractTask task = new MetadataExtractTask(loadedCallback);
                        trackInfoTask = task;
                        try {
                            String uriToExtract = item.getUri();
                            // Asset paths are relative to the playlist folder when one is set;
                            // without a playlist there is no folder.
                            String baseFolder = playlist != null ? playlist.getFolder() : null;
                            // For example folder music with URI a.mp3 is opened as music/a.mp3; an
                            // empty or null folder leaves the URI unchanged.
                            if (baseFolder != null && !"".equals(baseFolder)) {
                                uriToExtract = baseFolder + "/" + uriToExtract;
                            }
                            AssetFileDescriptor fileDescriptor = getAssets().openFd(uriToExtract);
                            task.execute(new AssetFileDescriptor[]{fileDescriptor});
                        } catch (IOException e) {
                            // If the asset cannot be opened, the pending state is cleared and
                            // TrackInfoFallbackTask is posted with the item.
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfo = null;
                            if (handler != null) {
                                handler.post(new TrackInfoFallbackTask(this, item));
                            }
                        }
                    } else {
                        FileMetadataTask task = new FileMetadataTask(loadedCallback);
                        trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                // With no pending item an error toast task is posted and the failure is logged.
                if (handler != null) {
                    handler.post(new UnableTrackInfoToastTask(this));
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
     * On return from the background an expandable playlist follows the manager's status: EXPANDED
     * runs expandPlaylist again, SAVED reloads with the one-day limit, and any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            PlaylistStatus status = Radio132077_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Keeps the list scroll state for onResume, which applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedListState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Applies the scroll state from onRestoreInstanceState and clears it, so later resumes do not
     * jump back.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The scroll position is captured only while the info dialog is shown; otherwise the key is
     * left out and onCreate reads 0. The pending item, the flags and all track info strings are
     * saved so onCreate can rebuild the same state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (gettingTrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }
        outState.putString("LastBad7Html", mLastBad7Html);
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to AudioService with its START action unless a bind is connected or pending, registers
     * the three receivers through AudioCacheService.registerLocalReceiver, each for its own set of
     * broadcasts, then refreshes the playback UI.
     */
    @Override
    protected void onStart() {
        super.onStart();

        AdManager.onActivityStarted(this);
        ActionBar bar = getSupportActionBar();
        ThemeHelper.applyActionBarTheme(bar, themeIndex);


        playbackType = PodcastPreferences.getPlayerType(this);

        if (!serviceConnected && !bindPending) {
            bindPending = true;
            Intent intent = new Intent
				("com.mivorio.dev254572.app515672.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter actions = new IntentFilter
				("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
            actions.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
            actions.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
            actions.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
            actions.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
            actions.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio132077AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, audioServiceReceiver, actions);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter actions = new IntentFilter
				("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
            actions.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
            actions.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio132077SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, ringtoneReceiver, actions);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter actions = new IntentFilter
                ("com.mivorio.dev254572.app515672.Radio132077.PlaylistManager.broadcast.PLAYLIST_LOADED");
            actions.addAction("com.mivorio.dev254572.app515672.Radio132077.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            actions.addAction("com.mivorio.dev254572.app515672.Radio132077.PlaylistManager.broadcast.PLAYLIST_SAVED");
            actions.addAction("com.mivorio.dev254572.app515672.Radio132077.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            actions.addAction("com.mivorio.dev254572.app515672.Radio132077.PlaylistManager.broadcast.ERROR");
            actions.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Radio132077PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, playlistReceiver, actions);
            }
        }

        // Reflects the current service state whenever a service reference is already held.
        updatePlaybackUi();

        Analytics.startSession(this, "Radio");
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * load task, unbinds, unregisters each receiver, drops cached views so they are looked up
     * again, and hides the spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Radio132077_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }

        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
            bindPending = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Nulling the title view also makes the next updatePlaybackUi rewrite the title.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        AdManager.onActivityStopped(this);

        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

}
