/*
 * Shows a radio playlist in a list screen and drives a separate AudioService mostly through
 * intents, plus direct calls once the service is bound. The playlist is either built at once from
 * resource arrays or loaded, expanded and saved by Radio135942_PlaylistManager, whose results come
 * back as local broadcasts. The fields playlist, audioService and cacheService are shared by
 * almost every handler and may each be null, so handlers check them before use. onStart binds the
 * service and registers the receivers, onStop saves the playlist, unbinds and unregisters, and
 * onStop's flags let the next onStart bind again. Track details are fetched by background tasks
 * started from onPrepareDialog, and their results are posted back to the UI thread through the
 * handler.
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
 * The activity is its own click listener for the play, pause and stop buttons wired in onCreate,
 * and onClick picks the action from the clicked view's id.
 */
public class Radio135942 extends SherlockListActivity
        implements View.OnClickListener {
    /**
     * IDs for managed dialogs, passed to showDialog and dispatched in onCreateDialog and
     * onPrepareDialog. DIALOG_GETTING_TRACK_INFO is the spinner shown while onPrepareDialog
     * fetches metadata, and DIALOG_TRACK_INFO shows the result.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Context menu group IDs. Each menu entry carries one of these as its group, which chooses the
     * action, and carries the visible row position as its item id. onContextItemSelected switches
     * on the group and adds playlistOffset to the item id to get the playlist index.
     */
    private static final int CONTEXT_RINGTONE_ID = 1;
    private static final int CONTEXT_NOTIFICATION_ID = 2;
    private static final int CONTEXT_ALARM_ID = 3;
    private static final int CONTEXT_SHARE_ID = 4;
    private static final int CONTEXT_SHOW_TRACK_INFO_ID = 6;
    private static final int CONTEXT_PLAY_REMOTE_BUFFERED_ID = 11;
    private static final int CONTEXT_BUFFER_REMOTE_ID = 12;
    private static final int CONTEXT_CANCEL_BUFFERING_ID = 13;
    private static final int CONTEXT_PLAY_LOCAL_ID = 14;
    private static final int CONTEXT_PLAY_REMOTE_ID = 15;
    private static final int CONTEXT_PAUSE_ID = 16;
    private static final int CONTEXT_STOP_ID = 17;
    private static final int CONTEXT_NEW_BUFFER_REMOTE_ID = 18;
    private static final int CONTEXT_UNBUFFER_REMOTE_ID = 19;

    /**
     * Text for the track info dialog. applyMetadata fills these fields, onSaveInstanceState and
     * onCreate carry them across recreation, and onPrepareDialog renders them. A null or empty
     * field hides its heading, rule and text in the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the track info dialog. onSaveInstanceState reads it from the dialog's
     * scroll view, and onCreate restores it, defaulting to 0 when it was never saved.
     */
    int trackInfoScrollY;
    private View trackInfoView;
    /**
     * onPrepareDialog fills the track info views only while this flag is set. It is saved with the
     * instance state so a recreated activity can treat the dialog as still open.
     */
    boolean showingTrackInfo;
    /**
     * Item whose info is being fetched. The context menu sets it before showDialog, and
     * onPrepareDialog reads it to choose the fetch. It is saved as a parcelable, so a non-null
     * value after recreation means a fetch dialog was showing. showMetadata, the asset error path
     * and onDestroy clear it.
     */
    AudioItem pendingItem;
    /**
     * The running metadata task. onDestroy cancels it with interruption allowed and drops the
     * reference, and showMetadata drops it once a result arrives.
     */
    TrackInfoTask infoTask;
    /**
     * When a live stream URI equals this value, onPrepareDialog skips the network fetch and shows
     * empty metadata. It is volatile, so a write made on another thread is visible to the UI
     * thread that reads it.
     */
    volatile String lastBadHtml;

    /**
     * Last text passed to setTitleText, kept even when the title view is missing, so
     * onSaveInstanceState can store it and onCreate can put it back.
     */
    String statusText;
    /**
     * Playlist shown in the list. It stays null until it is built in onCreate or delivered after a
     * load or expand, which is why almost every handler checks it.
     */
    Playlist playlist;

    /**
     * Builds the share text for one item. For example, title "Song" with artist "A", no album and
     * year "1999" gives "Song (A, 1999)". For a link item the URI follows after a space. The
     * result is always passed through the listening_to format string, and a null item formats an
     * empty string.
     */
    private String describeItem(AudioItem item) {
        String msg = "";
        if (item != null) {
            msg = item.getTitle();
            if (msg != null && msg.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // The parenthesised part is added only when at least one of artist, album or year
                // is non-empty, and commas go only between the parts that are present. For
                // example, album "B" with year "2001" and no artist gives " (B, 2001)".
                if (hasArtist || hasAlbum || hasYear) {
                    msg += " (";
                    if (hasArtist) {
                        msg += artist;
                        if (hasAlbum) {
                            msg += ", " + album;
                        }
                        if (hasYear) {
                            msg += ", " + year;
                        }
                    } else if (hasAlbum) {
                        msg += album;
                        if (hasYear) {
                            msg += ", " + year;
                        }
                    } else if (hasYear) {
                        msg += year;
                    }
                    msg += ")";
                }
                if (item.isLink()) {
                    if (msg.length() > 0) {
                        msg += " ";
                    }
                    msg += item.getUri();
                }
            } else {
                // With no title, the URI stands in as the whole description. A null or empty URI
                // becomes an empty string, so the format argument is never null.
                msg = item.getUri();
                if (msg == null || msg.length() <= 0) {
                    msg = "";
                } else {
                    msg = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, msg);
    }

    /**
     * Guards run in this order: external storage mounted, a playlist present, a valid index, a
     * non-null item, not a live stream, and phone capability for the ringtone type. The first
     * guard that fails shows a long toast and stops. On success, SetRingtoneService receives the
     * item, the playlist folder and the type, and its RINGTONE_SET or ERROR broadcast reaches
     * ringtoneReceiver, which is registered in onStart.
     */
    private void setRingtone(int position, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (!item.getTrackType().isLiveStream()) {
                        // Only TYPE_RINGTONE is refused on a device without phone service, so
                        // notification and alarm sounds can still be set there.
                        if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", item);
                            setRingtoneIntent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            setRingtoneIntent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(setRingtoneIntent);
                        }
                    } else {
                        // getSoundTypeName throws IllegalArgumentException for any type other than
                        // ringtone, notification or alarm, and the callers in this class pass only
                        // those three.
                        Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG)
                        .show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist. maxAge is in
     * milliseconds: onCreate and onRestart pass 86400000, which is 24 × 60 × 60 × 1000, or one
     * day, and onCreate passes 0 while restoring a dialog. The outcome arrives later as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to playlistReceiver.
     */
    private void loadPlaylist(long maxAge) {
        Intent playlistIntent = new Intent("com.mivorio.dev254572.app515672.Radio135942.PlaylistManager.action.LOAD", null,
                this, Radio135942_PlaylistManager.class);
        playlistIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio135942_playlist.json");
        playlistIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(playlistIntent);
    }

    /**
     * Whether the track arrays describe a playlist that can be expanded. It decides the route in
     * onCreate (load or build), in onRestart (expand or reload) and in onStop (save), and it is
     * kept in the instance state.
     */
    private boolean playlistExpandable;

    /**
     * Cancelled with interruption allowed and dropped in onStop.
     */
    private LoadPlaylistTask loadTask;

    /**
     * Receives the playlist manager's broadcasts. onStart creates and registers it only when it is
     * null, and onStop unregisters it and sets it back to null, so it is registered at most once.
     */
    private Radio135942PlaylistManagerReceiver playlistReceiver;

    /**
     * Creates the adapter on the first call and afterwards swaps the current playlist into the
     * existing adapter. It then restores the scroll position saved by savePositionState. A null
     * listView makes the whole method do nothing.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio135942));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final int position = prefs.getInt("listIndex", 0);
                final int offset = prefs.getInt("listTop", 0);
                // setSelectionFromTop takes the first visible row and that row's pixel offset from
                // the top. With no saved values both default to 0, which shows the list from its
                // start.
                getListView().setSelectionFromTop(position, offset);
            }
            // needsSync is consumed once. If the service is idle, or is active on a different
            // playlist, track 0 of this playlist starts. The flag is then cleared whether or not
            // playback started, so a later refresh does not restart playback.
            if (needsSync && playlist != null && audioService != null) {
                boolean isThisPlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle()
                        || (audioService.isActive() && !isThisPlaylist)) {
                    playTrack(0);
                }
                needsSync = false;
            }
        }
    }

    /**
     * Records a spinner request made while refreshItem did not yet exist, so onCreateOptionsMenu
     * can show the spinner later. It is saved across recreation.
     */
    private boolean showProgress;
    /**
     * ListView state captured in onSaveInstanceState and read back in onRestoreInstanceState.
     * onResume applies it once and nulls it, so a later resume does not apply a stale scroll
     * state.
     */
    private Parcelable listState;
    AudioCacheStore pendingLoader;

    /**
     * Clears the task and pending item first, so the fetch counts as finished before anything is
     * displayed. The display runnable is then posted to handler, which was created with the
     * activity and so runs on the main thread's looper, even when a background callback calls this
     * method.
     */
    void showMetadata(AudioItem item, TrackMetadata metadata) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new TrackInfoDisplayRunnable(this, item, metadata));
        }
    }

    /**
     * A real result turns the title into the item title, a blank line and then the stream's song
     * title, and builds the status block from the stream's numbers. TrackMetadata.empty() is
     * compared by reference, and for it or null only the item title is kept and the status text is
     * empty, which hides that section. Artist, album and year are always cleared, and the
     * description always comes from the item.
     */
    void applyMetadata(AudioItem item, TrackMetadata metadata) {
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // getSongTitle is expected to return a non-null string here, since length() is called
            // on it directly.
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines joined by the platform line separator. A status of 0 reads as offline and
            // any other value as online, followed by the current and unique listener counts, the
            // peak, the maximum and the bitrate.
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
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Exactly one of play and pause is visible when both views are found. Playing counts only when
     * the service plays this playlist, so while another playlist plays, the play button shows. The
     * buttons are looked up lazily, because onCreate may not have found them.
     */
    final void updatePlayPauseButtons(boolean isPlaying) {
        boolean playing = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URL is non-empty and the file at the cache's
     * local path exists. With no bound service the answer is always false.
     */
    boolean isCached(String url) {
        return cacheService != null && url != null && url.length() > 0
                && new File(cacheService.getLocalPath(url)).exists();
    }

    /**
     * needsSync asks refreshList to start playback once. retainingConfig is set in
     * onRetainNonConfigurationInstance and cleared in onPause. refreshItem is the refresh menu
     * item, or null. needRefreshAction decides whether the menu keeps that item.
     */
    boolean needsSync;
    private boolean retainingConfig;
    private MenuItem refreshItem;
    private boolean needRefreshAction;

    /**
     * False for a null html or one equal to lastBadHtml. For example, with lastBadHtml null and
     * html "x" the result is true, and a second call with lastBadHtml set to "x" returns false.
     */
    boolean differsFromLastHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * The mode is written both to this screen's playlist and to the service's playlist, which may
     * be a different object, so each plays with the same mode. It is then stored under
     * PLAYLIST_MODE in the shared "AudioActivity" preferences. commit writes synchronously. Menu
     * callers pass a null msg and get no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String msg) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * The service and the local playlist both get the mode, and REPEAT_MODE is stored as the enum
     * name. onClick reads that stored name back to pick the next mode in its cycle, so both places
     * have to use the same preferences file and key.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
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
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * The list adapter must already be set, because the item is read from it without a null check.
     * The playlist is handed to the service with autoplay off, and the play intent names the track
     * index. Nulling titleView forces updateNowPlaying to look the view up again and rewrite the
     * title. When the service is not yet bound, the bind is requested and the connection callback
     * takes over from there.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", index);
            // startService runs before bindService, so the service is started in its own right and
            // keeps playing after onStop unbinds.
            startService(intent);

            titleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    // Carries the service's current track over to a newly loaded playlist.
    void syncServicePlaylist(Playlist list) {
        // Three cases. If the service's playlist matches this screen's playlist, the index search
        // is skipped and only the player state is copied. If it matches neither playlist, the
        // method returns and changes nothing. If it matches only the new list, the current index
        // is carried over. When the service has no playlist at all, the new list is installed as
        // it stands.
        if (audioService != null && list != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                if (!current.matches(playlist)) {
                    if (!current.matches(list)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // The service playlist's index is trusted only if it still points at the
                    // service's current item. Otherwise the item is looked up in the new list,
                    // first as an object and then by URI. For example, a track at index 3 that
                    // moved to index 5 ends up with index 5.
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = list.indexOf(item);
                            if (index == -1) {
                                index = list.indexOf(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one outside the new list, leaves the list's own current
                    // index unchanged.
                    if (list.isValidIndex(index)) {
                        list.setCurrentIndex(index);
                    }
                }
                list.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(list);
            audioService.updatePlaylist();
        }
    }

    /**
     * One Toast is reused, so a new status message replaces the one on screen instead of queueing
     * behind it.
     */
    private Toast statusToast = null;

    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(msg);
                statusToast.show();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to display names, and any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String msg = "";
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                msg = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                msg = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                msg = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return msg;
    }

    static String formatTime(int millis) {
        return TimeFormat.formatDuration(millis);
    }

    /**
     * Fixed answers that configure this radio screen: no seek bar, a time display, a title
     * display, no audio cache, and repeat mode OFF.
     */
    static boolean usesSeekBar() {
        return false;
    }

    static boolean usesTimeDisplay() {
        return true;
    }

    static boolean usesTitleDisplay() {
        return true;
    }

    static boolean usesAudioCache() {
        return false;
    }

    static RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Added to a visible row position to get the playlist index in the click and context menu
     * handlers.
     */
    private int playlistOffset;

    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType sourceType = PlayerType.STREAM;
    /**
     * -1 means the theme has not been resolved yet, and onCreate replaces it with ThemeHelper's id
     * only in that case.
     */
    int themeIndex = -1;
    /**
     * Switches for the context menu entries. onCreateContextMenu adds an entry only when its
     * switch is on, and onContextItemSelected checks the switch again before acting. The ringtone
     * entry also needs hasPhoneService.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item and does not set up its action
     * provider.
     */
    private boolean shareVisible = false;
    boolean pendingUpdate = false;

    /**
     * Created and registered in onStart only while null, and unregistered and nulled in onStop.
     */
    private Radio135942SetRingtoneReceiver ringtoneReceiver;
    private Radio135942AudioServiceReceiver audioServiceReceiver;
    private static boolean enabled = true;

    /**
     * The bound service, or null. onDestroy nulls it, and every use in this class checks it for
     * null first.
     */
    AudioService audioService;
    /**
     * bindRequested stops onStart from calling bindService again while a bind is still pending.
     * onStop resets both flags after unbinding, so the next onStart binds again.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    private static UpNavigation upNavigation = new UpNavigation();

    /**
     * Found lazily with findViewById and reused.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    boolean ready;

    /**
     * Created with the activity, so runnables posted to it run on the main thread.
     */
    private final Handler handler = new Handler();

    /**
     * Prefers the playlist's mode, then the service's, and falls back to SEQUENTIAL.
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
     * The intent carries only resource array ids and a file name, so the playlist object itself is
     * handed over through setCurrentPlaylist before startService. That order matters. The spinner
     * stays up until the PLAYLIST_EXPANDED broadcast. If build returns null, a toast is shown and
     * the list is redrawn with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio135942.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio135942_PlaylistManager.class);
        Playlist expanded = new PlaylistExpander(this)
                .setPath("Radio135942/radio_playlist_515672_254572_135942")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (expanded != null) {
            Radio135942_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio135942_track_files);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio135942_track_titles);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio135942_track_descriptions);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio135942_track_types);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME",
                    "Radio135942_playlist.json");
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Compares with matches rather than by identity, so a separately built copy of the same
     * playlist still counts.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null
                && playlist != null
                && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Only a device that reports PHONE_TYPE_NONE, such as a Wi-Fi-only tablet, returns false. A
     * missing TelephonyManager also counts as having phone service.
     */
    private boolean hasPhoneService() {
        TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tel == null || tel.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        }
        return false;
    }

    /**
     * Text sources in order of preference. First the service's now-playing text, unless it is
     * empty or equals the no_track string, followed by the URI of a link item. Then the
     * description of the playlist's current item. Last, a generic line built from the theme name.
     * The result is a plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String msg = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                msg = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isLink()) {
                if (msg.length() > 0) {
                    msg += " ";
                }
                msg += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            msg = describeItem(playlist.getCurrentItem());
        }
        String text = msg.length() == 0
                ? getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex))
                : msg;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * If the refresh item exists, its action view is replaced by an indeterminate progress view at
     * once. If not, the request is remembered in showProgress for onCreateOptionsMenu to replay.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgress = false;
        } else {
            showProgress = true;
        }
    }

    /**
     * Restores the refresh icon and cancels any deferred spinner request, so a later menu build
     * does not show the spinner again.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        showProgress = false;
    }

    /**
     * Both the indicator and the time view must exist. Blinking stops and the time becomes
     * visible.
     */
    void startProgress() {
        if (progressHelper != null && currentTimeView != null) {
            progressHelper.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts blinking through the progress indicator, which is used while playback is paused.
     */
    void pauseProgress() {
        if (progressHelper != null) {
            progressHelper.startBlinking();
        }
    }

    /**
     * Puts the seek bar, when it is found, and the time text back to zero.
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

    /**
     * Stores the first visible row and the pixel top of its view, which is negative when the row
     * is partly scrolled off. refreshList passes both to setSelectionFromTop. With no child views
     * the top is 0. These activity-private preferences are separate from the shared
     * "AudioActivity" file that holds the modes.
     */
    private void savePositionState() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = v == null ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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

    /**
     * Like expandPlaylist, the playlist goes through setCurrentPlaylist before the SAVE intent
     * starts the manager, and only the file name travels in the intent.
     */
    final void savePlaylist() {
        Intent playlistIntent = new Intent("com.mivorio.dev254572.app515672.Radio135942.PlaylistManager.action.SAVE", null,
                this, Radio135942_PlaylistManager.class);
        playlistIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio135942_playlist.json");
        Radio135942_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playlistIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play installs this playlist in the service and starts its current index, or index 0 when
     * there is no playlist. Pause and stop only send their action intents. Prev and next go
     * through the service when it plays this playlist. Otherwise they move only the local cursor
     * and redraw the list, without starting playback.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
                    startService(intent);

                    Analytics.trackEvent("Radio", "Play", "Radio135942");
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
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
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
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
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
                // Any mode other than SEQUENTIAL counts as shuffled, so the toggle switches it
                // back to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, from the mode
                // setRepeatMode last stored.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                // valueOf would throw for a stored string that is not a RepeatMode name, but
                // setRepeatMode only ever stores mode.name(), and a missing value defaults to OFF.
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

    /**
     * The item id is the visible row, so the playlist index is playlistOffset plus the row.
     * Handled groups return true, while an unknown group or an item id of -1 goes to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int index = item.getItemId();
        if (index != -1) {
            final int position = playlistOffset + index;
            switch (item.getGroupId()) {
            // Each sound type checks its switch again, so a disabled type does nothing even if a
            // menu entry for it exists.
            case CONTEXT_RINGTONE_ID:
                if (ringtoneEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case CONTEXT_NOTIFICATION_ID:
                if (notificationEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case CONTEXT_ALARM_ID:
                if (alarmEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;

            // The share text comes from describeItem. A failure shows a toast and starts no
            // activity, because intent stays null.
            case CONTEXT_SHARE_ID:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String msg = describeItem(audioItem);
                            if (msg.length() == 0) {
                                msg = getString(R.string.listening_to,
                                        ThemeHelper.getThemeName(this, themeIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, msg);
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

            case CONTEXT_PLAY_LOCAL_ID:
                playTrack(position);

                Analytics.trackEvent("Radio", "Play", "Radio135942");
                break;

            case CONTEXT_PLAY_REMOTE_ID:
                playTrack(position);

                Analytics.trackEvent("Radio", "Play", "Radio135942");
                break;

            // Only downloadable items that are not live streams are downloaded. A bound
            // cacheService is called directly. Otherwise an AudioCacheService DOWNLOAD intent
            // carries the URI and AUTOPLAY set to true.
            case CONTEXT_PLAY_REMOTE_BUFFERED_ID:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioItem.isDownloadable()) {
                            if (!audioItem.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
                                    startService(intent);
                                }

                                Analytics.trackEvent("Radio", "Play", "Radio135942");
                            }
                        }
                    }
                }
                break;

            // Same checks and fallback as the buffered play case above, but the DOWNLOAD intent
            // carries AUTOPLAY set to false.
            case CONTEXT_BUFFER_REMOTE_ID:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioItem.isDownloadable()) {
                            if (!audioItem.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
                break;

            // Requires a bound cache service, and there is no intent fallback, so without one the
            // request is ignored.
            case CONTEXT_CANCEL_BUFFERING_ID:
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;

            // Pause and stop act only on the row that is current in the playlist the service is
            // playing. For any other row the entry does nothing.
            case CONTEXT_PAUSE_ID:
                if (audioService != null && playlist != null) {
                    if (playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                break;

            case CONTEXT_STOP_ID:
                if (audioService != null && playlist != null) {
                    if (playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                break;

            // For the current row of the playing playlist, the player is reset before the item's
            // order in the cache is set to 0. For other rows only setOrder runs, and only when the
            // cache is bound. The list is redrawn only when something changed.
            case CONTEXT_NEW_BUFFER_REMOTE_ID:
                if (audioService != null && playlist != null) {
                    boolean refresh;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        audioService.resetPlayer();
                        if (cacheService != null) {
                            cacheService.setOrder(playlist.getItemUri(position), 0);
                        }
                        refresh = true;
                    } else if (cacheService != null) {
                        cacheService.setOrder(playlist.getItemUri(position), 0);
                        refresh = true;
                    } else {
                        refresh = false;
                    }
                    if (refresh) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Deletes the cached copy through the bound service, or through an AudioCacheService
            // DELETE intent when no service is bound.
            case CONTEXT_UNBUFFER_REMOTE_ID:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.delete(audioItem.getUri());
                        } else {
                            Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            // Only records the item and shows the spinner dialog. onPrepareDialog starts the
            // actual fetch.
            case CONTEXT_SHOW_TRACK_INFO_ID:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        pendingItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
            }
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.audio_list);

        // The stub holding the controls is inflated with the radio layout. If inflation returns
        // null, the stub is hidden instead. Once inflated, the title text gets a fixed color.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(View.NO_ID);
            View inflated = viewStub.inflate();
            if (inflated == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // ColorParser may throw IllegalArgumentException, and the title then keeps
                        // its default color.
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the default text color
                    }
                }
            }
        }

        // Each button gets this activity as its listener only when its view is found in the
        // inflated layout.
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

        // Long-pressing a row calls onCreateContextMenu.
        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.radio135942_background_image);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(2134061875);
        }
        // A dialog counts as showing when a fetch was pending or the track info dialog was open.
        // In that case the playlist load below asks for a max age of 0.
        boolean dialogShowing = false;
        if (instance != null) {
            showingTrackInfo = instance.getBoolean(KEY_SHOWING_TRACK_INFO);
            lastBadHtml = instance.getString(KEY_LAST_BAD_7_HTML);

            pendingItem = (AudioItem) instance.getParcelable(KEY_GETTING_TRACK_INFO);
            dialogShowing = pendingItem != null ? true : showingTrackInfo;
            trackInfoTitle = instance.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = instance.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = instance.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = instance.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = instance.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = instance.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = instance.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);

            statusText = instance.getString(KEY_STATUS_TEXT);
            if (statusText != null) {
                setTitleText(statusText);
            }
            showProgress = instance.getBoolean(KEY_SHOW_PROGRESS);
            needRefreshAction = instance.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistExpandable = instance.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        }
        // If the manager is already loading or expanding, no second request is started. The
        // expandable flag is computed only on a fresh start, and the spinner is restored while an
        // expansion runs. Otherwise an expandable playlist is loaded from its saved file, and a
        // fixed one is built at once from the resource arrays and shown.
        needsSync = false;
        if (Radio135942_PlaylistManager.isLoadingOrExpanding(this)) {
            if (instance == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio135942_track_types,
                        R.array.Radio135942_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio135942_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio135942_track_types,
                    R.array.Radio135942_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !dialogShowing
                        ? 86400000L : 0L);
            } else {
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander
                        .setPath("Radio135942/radio_playlist_515672_254572_135942")
                        .setTracks(this, R.array.Radio135942_track_files,
                                R.array.Radio135942_track_titles,
                                R.array.Radio135942_track_descriptions,
                                R.array.Radio135942_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshList(listView);
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showBannerAd(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeApplier.apply(this);

        // Stores the display rotation, and rotation stays -1 if no display is returned.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Entries are added only for a valid playlist index. Each entry's item id is the row position,
     * not the playlist index, and onContextItemSelected adds playlistOffset again. The track info
     * entry needs a non-null item. Without one, a generic header is shown.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int position = info.position + playlistOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(CONTEXT_SHOW_TRACK_INFO_ID, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(CONTEXT_RINGTONE_ID, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(CONTEXT_NOTIFICATION_ID, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(CONTEXT_ALARM_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(CONTEXT_SHARE_ID, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Managed dialogs are created once per id and then reused, and per-showing content is set in
     * onPrepareDialog. The inflated track info view is kept so onPrepareDialog and
     * onSaveInstanceState can reach its children.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_ABOUT:
            dialog = AboutDialogs.createAboutDialog(this);
            break;

        case DIALOG_GETTING_TRACK_INFO:
            dialog = new ProgressDialog(this);
            ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
            ((ProgressDialog) dialog).setIndeterminate(true);
            dialog.setOnCancelListener(new GettingInfoCancelListener(this));
            break;

        case DIALOG_TRACK_INFO:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new Radio135942TrackInfoOkListener(this))
            .setOnCancelListener(new Radio135942TrackInfoCancelListener(this))
            .create();
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * The share provider gets a history file and an intent built at menu creation time. The
     * refresh item is kept only when needRefreshAction is set, and a spinner request deferred in
     * showProgress is applied once refreshItem exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    Intent intent = createShareIntent();
                    actionProvider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ThemeHelper.inflateCommonMenu(inflater, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (showProgress) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running metadata task and drops the pending item and the service reference. It
     * also clears both drawables of the background image, so the view no longer holds the loaded
     * image.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        AudioService service = audioService;
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Plays the tapped row as a playlist index, and only a non-negative index starts playback.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final int index = playlistOffset + position;
        if (index >= 0) {
            playTrack(index);

            Analytics.trackEvent("Radio", "Play", "Radio135942");
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * A case that sets handled ends dispatch here. Otherwise ThemeHelper gets the item, then the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;

        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;

        case R.id.refresh:
            // The scroll position is saved before the expansion, so refreshList can restore it
            // once the expanded playlist arrives.
            savePositionState();
            expandPlaylist();
            Analytics.trackEvent("Radio", "Refresh", "Radio135942");
            Analytics.logEvent("Radio", "Refresh", null);
            handled = true;
            break;

        // The repeat items take effect only when a playlist exists, and otherwise fall through to
        // the other handlers.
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

        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
            break;

        default:
            break;
        }
        return handled
                || ThemeHelper.handleMenuItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position and player state every time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        savePositionState();
        retainingConfig = false;
    }

    /**
     * For each section of the track info dialog, a non-empty value shows its heading, rule and
     * text, and an empty or null value hides all three. An empty title shows the
     * track_has_no_title string instead.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case DIALOG_TRACK_INFO:
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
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

                        // The scroll restore is posted instead of applied at once, so it runs on a
                        // later message, after the view has taken in the new description text.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Radio135942ScrollRestoreRunnable(this, scrollView));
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
            break;

        // Three fetch routes. A live stream uses MetadataFetchTask on its URI, unless the URI
        // equals lastBadHtml, in which case empty metadata is shown immediately. An asset opens a
        // file descriptor for MetadataExtractTask. Any other item uses FileMetadataTask on its
        // URI. With no pending item, a missing-item runnable is posted and the error is logged.
        case DIALOG_GETTING_TRACK_INFO:
            final AudioItem infoItem = pendingItem;
            if (infoItem != null) {
                if (infoItem.getTrackType().isLiveStream()) {
                    if (differsFromLastHtml(infoItem.getUri())) {
                        pendingItem = infoItem;
                        Radio135942StreamInfoListener listener = new Radio135942StreamInfoListener(this, infoItem);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
                        infoTask = fetchTask;
                        fetchTask.execute(infoItem.getUri());
                    } else {
                        showMetadata(infoItem, TrackMetadata.empty());
                    }
                } else {
                    pendingItem = infoItem;
                    Radio135942FileInfoListener listener = new Radio135942FileInfoListener(this, infoItem);

                    if (infoItem.isAsset()) {
                        MetadataExtractTask extractTask = new MetadataExtractTask(listener);
                        infoTask = extractTask;
                        try {
                            String fileName = infoItem.getUri();

                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                // The asset path is prefixed with the playlist folder when that
                                // folder is non-empty. For example, folder "music" and URI "a.mp3"
                                // give "music/a.mp3".
                                fileName = folder + "/" + fileName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(fileName);
                            extractTask.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Radio135942TrackInfoErrorRunnable(this, infoItem));
                            }
                        }
                    } else {
                        FileMetadataTask metaTask = new FileMetadataTask(listener);
                        infoTask = metaTask;
                        metaTask.execute(infoItem.getUri());
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new MissingItemRunnable(this));
                }
                Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
            break;

        case DIALOG_ABOUT:
            AboutDialogs.updateAnalyticsNotice(dialog);
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, an EXPANDED status runs the expansion again and SAVED reloads
     * with a one-day max age. Any other status does nothing here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            PlaylistStatus status = Radio135942_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Held until onResume, which applies it to the list and clears it.
        listState = state.getParcelable(KEY_LIST_STATE);
    }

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
        // Marks that the activity is being recreated for a configuration change, and onPause
        // clears the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Bundle keys used by both onSaveInstanceState and onCreate, so the two must use the same
     * strings.
     */
    private static final String KEY_LIST_STATE = "listState";
    private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String KEY_LAST_BAD_7_HTML = "LastBad7Html";
    private static final String KEY_STATUS_TEXT = "StatusText";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String KEY_SHOW_PROGRESS = "StartProgressWhenActionReady";
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(KEY_LIST_STATE, listState);
        // pendingItem is written only when non-null, so after recreation getParcelable returns
        // null, and onCreate treats that as no fetch in progress.
        if (pendingItem != null) {
            outState.putParcelable(KEY_GETTING_TRACK_INFO, pendingItem);
        }
        outState.putString(KEY_LAST_BAD_7_HTML, lastBadHtml);
        outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read live from the dialog only while track info shows. Otherwise no
        // value is saved and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(KEY_SHOW_PROGRESS, showProgress);
        outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(KEY_STATUS_TEXT, statusText);
    }

    /**
     * Passed to bindService in onStart and playTrack, and to unbindService in onStop.
     */
    private ServiceConnection audioConnection = new Radio135942AudioServiceConnection(this);

    private ServiceConnection cacheConnection = new Radio135942CacheServiceConnection(this);

    /**
     * Drives the blinking used by startProgress and pauseProgress.
     */
    ProgressIndicator progressHelper = new ProgressIndicator(new ProgressRunner(this));

    /**
     * updateNowPlaying posts this to the time view 1000 ms later while the service is playing.
     */
    Runnable timeUpdater = new Radio135942TimeUpdater(this);

    /**
     * The text is stored before the view lookup, so it survives to onSaveInstanceState even when
     * the view is not found.
     */
    final void setTitleText(String title) {
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * The time view is looked up once and cached, and startProgress also uses that cache.
     */
    void setTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * onStop nulls titleView and seekBar, so the next use looks them up again.
     */
    private TextView titleView;
    TextView currentTimeView;
    SeekBar seekBar;
    private ImageView backgroundImage;

    @Override
    protected void onStart() {
        // Binding uses the START action intent with a player type extra, and it is skipped while
        // bound or while a bind is pending. Each receiver is created and registered only if it is
        // currently null, matching onStop, which unregisters and nulls it. After that the
        // now-playing display is updated and the analytics session starts.
        super.onStart();
        AdManager.onActivityStarted(this);
        ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);
        sourceType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null, this,
                    AudioService.class);
            startIntent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter itFilter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
            itFilter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
            itFilter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
            itFilter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
            itFilter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");

            itFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio135942AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, audioServiceReceiver, itFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter itFilter = new IntentFilter("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
            itFilter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");

            itFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio135942SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, ringtoneReceiver, itFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter itFilter = new IntentFilter(
                    "com.mivorio.dev254572.app515672.Radio135942.PlaylistManager.broadcast.PLAYLIST_LOADED");
            itFilter.addAction("com.mivorio.dev254572.app515672.Radio135942.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            itFilter.addAction("com.mivorio.dev254572.app515672.Radio135942.PlaylistManager.broadcast.PLAYLIST_SAVED");
            itFilter.addAction("com.mivorio.dev254572.app515672.Radio135942.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            itFilter.addAction("com.mivorio.dev254572.app515672.Radio135942.PlaylistManager.broadcast.ERROR");

            itFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio135942PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, playlistReceiver, itFilter);
            }
        }
        updateNowPlaying();

        Analytics.startSession(this, "Radio");
    }

    /**
     * Does nothing unless the service is playing this playlist. The title is rewritten only when
     * titleView is null, as after playTrack or onStop. A position of -1 shows "0:00", and while
     * playing, the time updater is scheduled one second ahead.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (titleView == null) {
                    setTitleText(audioService.getNowPlayingText());
                }

                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormat.formatDuration(position));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(timeUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * An expandable playlist is saved unless the manager is already saving or expanding it. The
     * load task is cancelled, the service unbound with both bind flags reset, and the three
     * receivers unregistered and nulled. Cached views are dropped, and hideRefreshProgress also
     * clears any deferred spinner request.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio135942_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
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

        titleView = null;
        seekBar = null;
        hideRefreshProgress();
        AdManager.onActivityStopped(this);
        Analytics.endSession(this);
    }

    /**
     * Bound cache service, or null. Without it, the context menu actions fall back to
     * AudioCacheService intents or do nothing.
     */
    AudioCacheService cacheService;

    /**
     * -1 until onCreate reads the display rotation.
     */
    private int rotation = -1;

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
