/*
 * Shows a radio playlist as a list with play, pause and stop controls, and keeps it in step with a
 * bound AudioService. The playlist is either built at once from resource arrays or obtained from
 * Radio135943_PlaylistManager, which loads, expands and saves it. The manager reports back through
 * broadcasts, and PlaylistManagerReceiver turns these into adapter rebinding and service updates.
 * AudioServiceReceiver maps player broadcasts onto the title, time, seek bar and play/pause
 * buttons, but only while the service holds a playlist matching this one. onStart binds the
 * service and registers the receivers; onStop saves, unbinds and unregisters them, so code that
 * reads audioService checks it for null.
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

public class Radio135943 extends SherlockListActivity implements View.OnClickListener {

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {

        Radio135943 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Turns AudioService broadcasts into UI changes on the owning activity. It is created and
     * registered in onStart and unregistered and dropped in onStop, so it only sees broadcasts
     * while the activity is started.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {

        final Radio135943 activity;

        public AudioServiceReceiver(Radio135943 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Every broadcast is ignored unless the service is on this activity's playlist, so
            // playback started from another playlist never changes this screen's title, time or
            // buttons.
            if (activity.isPlayingThisPlaylist()) {
                if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
                    String playerStateName = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
                    int playerType = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 0);

                    // The extra carries the name of a PlayerState constant; valueOf throws if the
                    // string is any other value.
                    PlayerState state = PlayerState.valueOf(playerStateName);
                    switch(state) {
                    case Preparing:
                        // audioService can be null after onDestroy or before the connection
                        // completes, while the receiver may still fire, hence the guard before
                        // asking for the now-playing text.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        // Preparing counts as playing for the buttons, so the pause button shows
                        // while the track is still buffering.
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressIndicator != null && activity.timeView != null) {
                            // Stopping the blink and showing the time view undoes whatever an
                            // earlier Paused broadcast started.
                            activity.progressIndicator.stopBlinking();
                            activity.timeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    case Stopped:
                        // seekBar is nulled in onStop, so it is looked up again here before being
                        // reset to 0.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressIndicator != null && activity.timeView != null) {
                            activity.progressIndicator.stopBlinking();
                            activity.timeView.setVisibility(View.VISIBLE);
                        }
                        // Blanks the title after a stop, but leaves it alone when it already shows
                        // the no-track text, so that message stays visible.
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // updateNowPlaying refreshes title, time and buttons from the service; the
                        // call to updatePlayPauseButtons(true) after it forces the pause button
                        // visible for this state.
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressIndicator != null && activity.timeView != null) {
                            activity.progressIndicator.stopBlinking();
                            activity.timeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressIndicator != null) {
                            // The blinking indicator marks the paused state; every other handled
                            // state stops the blink.
                            activity.progressIndicator.startBlinking();
                        }
                        break;
                    default:
                        break;
                    }

                    // Redraws the rows so that any per-row display of the player state reflects
                    // the state just received.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
                    // The seek bar and the time text get the same position value; when the seek
                    // bar is missing only the text is updated, from the same extra with default 0.
                    if (activity.seekBar != null) {
                        int currentPosition = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(currentPosition);
                        activity.setTimeText(TimeFormat.formatDuration(currentPosition));
                    } else {
                        int currentPosition = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                        activity.setTimeText(TimeFormat.formatDuration(currentPosition));
                   }
                } else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String text = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");

                    // A missing or empty text falls back to the no_track string, so the title line
                    // is never left blank by this broadcast alone.
                    if (text == null || text.length() == 0) {
                        text = activity.getString(R.string.no_track);
                    }
                    else if (activity.audioService != null &&
                            activity.audioService.getState() == PlayerState.Stopped) {
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                    activity.setTrackTitle(text);
                } else if ("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)) {
                    // Nothing to do.
                } else if ("com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
                    // An error broadcast without a message leaves the current title unchanged.
                    if (errorMessage != null) {
                        activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    /**
     * Handles Radio135943_PlaylistManager broadcasts: installs a loaded or expanded playlist on
     * the activity and, when appropriate, on the service, requests expansion when loading failed,
     * and clears the refresh spinner when expansion ends or fails.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {

        final Radio135943 activity;

        public PlaylistManagerReceiver(Radio135943 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev254572.app515672.Radio135943.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Worked out before activity.playlist is replaced, so it asks whether the service
                // was following the activity's previous list; a service holding no playlist at all
                // also counts as following.
                boolean isTracking = activity.audioService != null &&
                        (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().matches(activity.playlist));
                // The repeat mode is read from the shared preferences that setRepeatMode writes,
                // defaulting to OFF when nothing is stored; a stored name that is not a RepeatMode
                // constant makes valueOf throw.
                RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                PlaylistMode playlistMode = activity.getPlaylistMode();
                // The manager hands its result over through a static current playlist rather than
                // through the intent; when it is null none of the steps below run.
                Playlist loadedPlaylist = Radio135943_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    activity.playlist = loadedPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    // The service playlist is synchronised before the adapter is rebound, so an
                    // index copied from the service is already set when the list is drawn.
                    activity.syncServicePlaylist(activity.playlist);

                    activity.bindListAdapter(activity.getListView());
                    // Hands the freshly loaded playlist back to the manager for saving.
                    activity.savePlaylist();
                    // Only a service that was following this activity's list is moved onto the new
                    // one, so playback of some other playlist is not disturbed.
                    if (isTracking) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.updatePlaylist();
                    }
                    activity.updateNowPlaying();
                    // Rebinding does not restore the pause blink, so it is restarted here when
                    // this playlist is paused.
                    if (activity.audioService != null && activity.isPlayingThisPlaylist() &&
                            activity.audioService.getState() == PlayerState.Paused) {
                        if (activity.progressIndicator != null) {
                            activity.progressIndicator.startBlinking();
                        }
                    }
                }
            } else if ("com.mivorio.dev254572.app515672.Radio135943.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No saved playlist could be used, so expansion from the resource arrays is
                // requested instead; its result comes back as PLAYLIST_EXPANDED.
                activity.expandPlaylist();
            } else if ("com.mivorio.dev254572.app515672.Radio135943.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean isTracking = activity.audioService != null &&
                        (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().matches(activity.playlist));
                RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                PlaylistMode playlistMode = activity.getPlaylistMode();
                // Same install steps as the loaded case, except savePlaylist is not called, since
                // expandPlaylist already sets SAVE_AFTER_EXPANDING on its request.
                Playlist expandedPlaylist = Radio135943_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    activity.playlist = expandedPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    activity.syncServicePlaylist(activity.playlist);

                    activity.bindListAdapter(activity.getListView());
                    if (isTracking) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.updatePlaylist();
                    }
                }
                // The spinner is cleared even when the manager produced no playlist, so the
                // refresh item does not stay busy.
                activity.hideRefreshProgress();
            } else if ("com.mivorio.dev254572.app515672.Radio135943.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.mivorio.dev254572.app515672.Radio135943.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // Only the ERROR_EXPANDING status stops the spinner; all other statuses fall to
                // the default branch and are ignored. A status name that is not a PlaylistStatus
                // constant makes valueOf throw.
                String errorName = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
                if (errorName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(errorName);
                    switch (status) {
                    default:
                        break;
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the ringtone-set and ringtone-error actions; onReceive matches
     * both actions but performs no work for either.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {

        final Radio135943 activity;

        public SetRingtoneReceiver(Radio135943 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Dialog ids passed to showDialog and dispatched on in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT          = 0;
    private static final int DIALOG_TRACK_INFO     = 2;
    private static final int DIALOG_GETTING_METADATA = 3;

    /**
     * Shared by all instances; onCreate asks it whether the action bar home button should act as
     * Up.
     */
    private static UpNavigation upNavigation = new UpNavigation();

    private static boolean sFirstRun = true;

    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType sourceMode = PlayerType.STREAM;

    /**
     * -1 means not yet set; onCreate fills it from ThemeHelper, and it then picks the action bar
     * theme and the theme name used as fallback share text.
     */
    int contentType = -1;

    private Toast toast = null;

    /**
     * Set when showRefreshProgress runs before the options menu exists; onCreateOptionsMenu then
     * starts the spinner, which clears the flag again.
     */
    private boolean progressWhenReady;
    /**
     * Whether the refresh menu item is kept in the menu; onCreate sets it whenever the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * True when the track resources call for expansion through the playlist manager; it gates
     * saving in onStop and reloading in onRestart, and survives recreation through the bundle.
     */
    private boolean playlistExpandable;
    /**
     * Scroll offset of the track info description, saved in onSaveInstanceState and restored in
     * onCreate.
     */
    int trackScrollY;
    /**
     * Texts shown by the track info dialog; a null or empty one hides its whole section in
     * onPrepareDialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Item whose metadata is being fetched; it is saved in the bundle, so a recreated activity
     * knows a fetch was under way.
     */
    AudioItem pendingTrackItem;
    /**
     * Currently running metadata task; showTrackInfo clears it when results arrive and onDestroy
     * cancels it.
     */
    TrackInfoTask trackInfoLoader;
    private Radio135943MetadataTask metadataTask;

    /**
     * Gate the ringtone, notification, alarm and share entries of the context menu and the
     * handling of each in onContextItemSelected.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareEnabled = false;

    /**
     * Compared by hasNewHtml against a live stream's URI; volatile, so a write from any thread is
     * seen by later reads.
     */
    volatile String lastBadHtml;

    /**
     * Display rotation read at the end of onCreate.
     */
    private int displayRotation = -1;

    /**
     * Set true by onRetainNonConfigurationInstance and reset to false in onPause.
     */
    private boolean configChanging;

    /**
     * The activity's playlist; it can be null until the manager reports a loaded or expanded
     * playlist.
     */
    Playlist playlist;
    AudioService audioService;
    /**
     * When true, the next bindListAdapter call that has both a playlist and a service aligns the
     * service with this playlist and then clears the flag.
     */
    boolean needsSync;
    AudioCacheService audioCacheService;
    AudioCacheStore listHelper;

    private ImageView backgroundImage;
    /**
     * Blinks while the player is paused and stops blinking for the other handled states.
     */
    ProgressIndicator progressIndicator = new ProgressIndicator(new Radio135943ProgressIndicatorCallback(this));
    /**
     * Views are found lazily with findViewById; seekBar and trackTitleView are nulled in onStop so
     * they are looked up again after a restart.
     */
    SeekBar seekBar;
    TextView timeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    private MenuItem refreshMenuItem;
    /**
     * Last text passed to setTrackTitle; it is saved in the bundle and compared against the
     * no-track string by the receivers.
     */
    String statusText;

    /**
     * serviceBound marks a live binding and bindStarted a bind request in flight; onStart binds
     * only when both are false, and onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindStarted = false;
    boolean dirtyFlag = false;

    boolean tvMode;
    /**
     * Added to list row positions to get playlist indexes; for example with an offset of 2, row 3
     * is playlist index 5.
     */
    private int listOffset;

    /**
     * List scroll state captured in onRestoreInstanceState, applied and then cleared in onResume.
     */
    private Parcelable listState;

    /**
     * Created on the thread that constructs the activity, so runnables posted to it run on the UI
     * thread.
     */
    private final Handler handler = new Handler();

    private ServiceConnection audioConnection = new Radio135943AudioServiceConnection(this);

    private ServiceConnection cacheConnection = new Radio135943AudioCacheServiceConnection(this);

    /**
     * Posted from updateNowPlaying to run one second later while the service is playing.
     */
    Runnable progressUpdater = new Radio135943ProgressUpdateRunnable(this);

    /**
     * Each receiver field is non-null only while registered; onStart registers the null ones and
     * onStop unregisters them and sets them back to null.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    @Override
    protected void onUserLeaveHint( ) {
    }

    /**
     * Builds the "listening to" text for the given item.
     *
     * @param item
     *   the selected AudioItem
     * @return the share text
     */
    private String describeNowPlaying(AudioItem item) {
        // Starts empty and is built from the item's fields; whatever results is always passed into
        // the listening_to format string, including for a null item.
        String nowPlaying = "";

        if (item != null) {
            String name = item.getTitle();
            if (name != null && name.length() > 0) {
                nowPlaying = name;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Extra details go in parentheses, joined by ", " in artist, album, year order and
                // skipping blank ones; for example title "Song", no artist, album "B" and year
                // "1999" give "Song (B, 1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlaying = name + " (";
                    if (hasArtist) {
                        nowPlaying += artist;
                        if (hasAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasAlbum) {
                        nowPlaying += album;
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }

                // For link items the URI is appended after a space, giving the title text, a
                // space, then the URI.
                if (item.isLink()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            } else {
                // Without a title the URI alone is used, or nothing at all when the URI is blank
                // too.
                String link = item.getUri();
                if (link != null && link.length() > 0) {
                    nowPlaying = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Sets the specified playlist item as the specified ringtone type.  Shows
     * an error toast if the item can't be used.
     *
     * @param position
     *   the position of the track to select
     * @param ringtoneType
     *   one of the RingtoneManager.TYPE_ values
     */
    private void setAudioAs(int position, int ringtoneType) {
        // Setting a sound needs mounted external storage; without it a toast names the requested
        // sound type and nothing else happens.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this,
                    getString(
                            R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            // An out-of-range position yields a null item and the could-not-get-item toast rather
            // than an exception.
            AudioItem item = playlist.isValidIndex(position) ?
                    playlist.getItem(position) :
                    null;
            if (item != null) {
                // Live streams can't be set as a ringtone or other sound.
                if (item.getTrackType().isLiveStream()) {
                    Toast.makeText(this,
                            getString(
                                    R.string.unable_to_set_live_stream,
                                    getRingtoneTypeName(ringtoneType)),
                            Toast.LENGTH_LONG).show();
                } else {
                    // A ringtone is of no use on a device without telephony.
                    if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        // SetRingtoneService does the actual work; the item, the playlist folder
                        // and the ringtone type travel to it as extras, and its answer comes back
                        // as the broadcasts SetRingtoneReceiver listens for.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the specified ringtone type as a string.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        // Maps the three RingtoneManager types to display strings; any other value throws
        // IllegalArgumentException, so callers must pass one of those three.
        String ringtoneTypeName = null;
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            ringtoneTypeName = getString(R.string.ringtone);
            break;

        case RingtoneManager.TYPE_NOTIFICATION:
            ringtoneTypeName = getString(R.string.notification_sound);
            break;

        case RingtoneManager.TYPE_ALARM:
            ringtoneTypeName = getString(R.string.alarm_sound);
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneTypeName;
    }

    /**
     * Looks the time view up on first use and quietly ignores the call when the layout has none.
     */
    void setTimeText(String text) {
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(text);
        }
    }

    /**
     * Sets the track title.  Called by the broadcast listener.
     */
    final void setTrackTitle(String message) {
        // statusText is stored even when no title view exists, so the text still reaches the saved
        // instance state and later comparisons.
        statusText = message;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(message);
        }
    }

    /**
     * Starts playing the specified audio track.
     */
    void playTrack(int position) {
        // The playlist index is set before the service receives the playlist, so the play request
        // starts from this position.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // The item is read from the adapter at the same position; a null item skips everything
        // below, leaving only the index change.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                // Autoplay is switched off, then the play action is sent through startService with
                // the index as an extra, which also keeps the service running independently of the
                // binding.
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", position);
                startService(intent);
                // Clear to refresh.
                trackTitleView = null;
                // Binding here covers a service reference obtained without a live binding;
                // bindStarted stops onStart from issuing a second bind.
                if (!serviceBound) {
                    bindStarted = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    /**
     * Asks the manager to load the saved JSON playlist with the given age limit in milliseconds;
     * onCreate passes 86400000, one day, normally and 0 while track info is shown or being
     * restored. The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(
                "com.mivorio.dev254572.app515672.Radio135943.PlaylistManager.action.LOAD",
                null, this,
                Radio135943_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio135943_playlist.json");
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Handles taps on the sound control buttons.  Life is easier if they're all
     * a single handler.
     */
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Play hands the current playlist to the service again before sending the play action;
            // the index extra is the playlist's current index, or 0 without a playlist. Nothing
            // happens while the service is not connected.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
                    startService(intent);

                    com.mivorio.dev254572.app515672.Analytics.trackEvent(
                            "Radio",
                            "Play",
                            "Radio135943");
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
                // When the service is playing this playlist it changes track itself; otherwise
                // only the local current index moves and the list is redrawn, without starting
                // playback.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(),
                        null, this, audioService.getClass()));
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
                    startService(new Intent(audioService.getNextAction(),
                        null, this, audioService.getClass()));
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
                // Shuffle toggles: SEQUENTIAL switches to SHUFFLE, and any other mode switches to
                // SEQUENTIAL, each with a toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again, starting
                // from the stored preference rather than from the playlist.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
    }

    /**
     * One Toast is created lazily and reused, with its text replaced for each message; null or
     * empty messages are dropped without showing anything.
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
     * Binds an adapter to the listview.
     */
    void bindListAdapter(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter; later calls keep the same adapter and only swap
            // in the current playlist.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(
                        this,
                        playlist,
                        R.layout.audio_list_row_radio135943));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the scroll position savePlayerState stored; for example listIndex 4 and
            // listTop -20 put row 4 twenty pixels above the top of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // needsSync is only acted on and cleared when both a playlist and a service exist, so
            // the sync waits until both are present.
            if (needsSync && playlist != null && audioService != null) {
                boolean playlistTracking = playlist.matches(
                                audioService.getPlaylist());
                // Starts track 0 when the service is idle, or when it is active on a different
                // playlist; && binds tighter than ||, so the tracking test applies only to the
                // active case.
                if (audioService.isIdle() || audioService.isActive() && !playlistTracking) {
                    playTrack(0);
                }

                // OK now everybody's in the same state.
                needsSync = false;
            }
        }
    }

    /**
     * Fills the track info fields from the item and the stream metadata.
     */
    void setTrackInfo(AudioItem item, TrackMetadata metadata) {
        // The comparison with TrackMetadata.empty() is by reference, so only that exact instance
        // counts as no metadata.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // With a song title, the item title and song title are separated by two line
            // separators; for example "Station" and "Tune" give "Station", a blank line, then
            // "Tune".
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // The stream block lists online or offline, chosen by a non-zero status, then current
            // and unique listeners, peak listeners, maximum listeners and bitrate, one per line.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared on every call, so onPrepareDialog hides those three
        // sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the pending request and shows the track info dialog on the UI thread.
     */
    void showTrackInfo(AudioItem item, TrackMetadata metadata) {
        // Clearing these first means a later onSaveInstanceState no longer saves the item as
        // pending; the dialog is then shown through the handler so it happens on the UI thread
        // whichever thread calls this.
        trackInfoLoader = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Radio135943ShowTrackInfoRunnable(this, item, metadata));
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * local path the cache service gives for it.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * With lastBadHtml still null, every non-null string counts as new.
     */
    boolean hasNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Hands the given playlist to the service, keeping the service's current
     * track selected when both playlists are the same.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // With no service or no new playlist nothing happens; when the service holds no playlist,
        // the new one is simply handed over.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // prepareCompare is called before each matches/isSamePlaylist check sequence
                // below.
                // Only when the contents differ is the current index worked out again; identical
                // playlists keep their index as it is.
                if (!servicePlaylist.matches(playlist)) {
                    // When the service's list matches neither the activity's list nor the new one,
                    // the method returns without handing anything over, leaving the service on its
                    // own playlist.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept only if its item is the one the service is
                    // playing; otherwise the playing item is looked up in the new list, first as
                    // an item and then by URI, giving -1 when nothing is playing.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOf(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new playlist's current index
                    // as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes on the service's player state before it replaces the
                // service's playlist.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    // ----- SYSTEM CALLBACKS --------------------------------------------

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean handled = super.onPrepareOptionsMenu(menu);


        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share item stays only when shareEnabled is true; its provider gets a fixed history
        // file name and an intent built from the track current at menu creation time.
        if (shareEnabled) {
            com.actionbarsherlock.view.MenuItem shareMenuItem =
                    menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider) shareMenuItem
                        .getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Common theme items are added after this screen's own menu.
        ThemeHelper.inflateCommonMenu(inflater, menu);

        // A progress request made before the menu existed is honoured here, now that
        // refreshMenuItem has been found.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshProgress();
            }
        } else {
            // Nulling refreshMenuItem keeps showRefreshProgress and hideRefreshProgress from
            // touching a removed item.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
        default:
            break;
        case R.id.goto_current_track:
        {
            // This item only shows a no-current-track toast.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }
        case R.id.refresh:
        {
            // The scroll position is saved first so bindListAdapter restores it when the expanded
            // playlist arrives.
            savePlayerState();
            expandPlaylist();
            com.mivorio.dev254572.app515672.Analytics.trackEvent(
                    "Radio",
                    "Refresh",
                    "Radio135943");
            com.mivorio.dev254572.app515672.Analytics.logEvent(
                    "Radio",
                    "Refresh",
                    null);
            handled = true;
            break;
        }
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(),
                    null, this, audioService.getClass()));
            }
            handled = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;
        // The shuffle items leave handled false, so after changing the mode they are still offered
        // to ThemeHelper and the superclass.
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            // The repeat items apply only with a playlist loaded; without one they fall through to
            // ThemeHelper and the superclass.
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
        }

        // Anything not handled above goes to ThemeHelper first, then to the superclass.
        if (!handled) {
            handled = ThemeHelper.handleMenuItem(this, item);
            if (!handled) {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    @Override
    public void onCreateContextMenu(
            ContextMenu menu,
            View v,
            ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(menu, v, contextMenuInfo);

        // The cast relies on the menu coming from the list view registered in onCreate.
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo =
                (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        // The row position plus listOffset is checked against the playlist, and entries are added
        // only for a valid index.
        int index = adapterContextMenuInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Each entry's item id is the raw row position and its group id picks the action
                // in onContextItemSelected: 6 track info, 1 ringtone, 2 notification sound, 3
                // alarm sound, 4 share.
                menu.add(
                        6,
                        adapterContextMenuInfo.position,
                        0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry needs both its flag and telephony.
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(
                        1,
                        adapterContextMenuInfo.position,
                        0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(
                        2,
                        adapterContextMenuInfo.position,
                        0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(
                        3,
                        adapterContextMenuInfo.position,
                        0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(
                        4,
                        adapterContextMenuInfo.position,
                        0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean handled = false;

        // The item id is the row position set in onCreateContextMenu; listOffset is added back to
        // reach the playlist index, so with an offset of 0, row 2 is index 2.
        int index = menuItem.getItemId();
        // An id of -1 skips the switch and goes straight to the superclass.
        if (index != -1) {
            index += listOffset;
            handled = true;
            switch (menuItem.getGroupId()) {
            // Groups 14 and 15 both play the chosen track and log a play event.
            case 14:
                playTrack(index);
                com.mivorio.dev254572.app515672.Analytics.trackEvent(
                        "Radio",
                        "Play",
                        "Radio135943");
                break;
            case 15:
                playTrack(index);
                com.mivorio.dev254572.app515672.Analytics.trackEvent(
                        "Radio",
                        "Play",
                        "Radio135943");
                break;
            case 16:
                // Pause
                if (audioService != null && playlist != null) {
                    // Pause and stop act only when the service holds this playlist and the chosen
                    // row is its current track.
                    if (playlist.matches(
                            audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(index)) {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass()));
                    }
                }
                break;
            case 17:
                // Stop
                if (audioService != null && playlist != null) {
                    if (playlist.matches(
                            audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(index)) {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                    }
                }
                break;
            case 18:
                // Move to the front of the download queue
                if (audioService != null && playlist != null) {
                    // On the current track the player is reset before the cache order is set to 0;
                    // for any other track only its cache order is set. The list is redrawn
                    // whenever something changed.
                    boolean dataChanged = false;
                    if (playlist.matches(
                            audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(index)) {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        dataChanged = true;
                        audioService.resetPlayer();
                        if (audioCacheService != null) {
                            audioCacheService.setOrder(
                                    playlist.getItemUri(index), 0);
                            dataChanged = true;
                        }
                    } else if (audioCacheService != null) {
                        audioCacheService.setOrder(
                                playlist.getItemUri(index), 0);
                        dataChanged = true;
                    }
                    if (dataChanged) {
                        BaseAdapter listAdapter = (BaseAdapter)
                                getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 12:
                // Download only
                if (playlist != null) {
                    AudioItem item = playlist.getItem(index);
                    // Downloads need a downloadable, non-live item; with the cache service bound
                    // it is called directly, otherwise a DOWNLOAD intent carries the same URI and
                    // autoplay flag.
                    if (item != null && item.isDownloadable() &&
                            !item.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(
                                    item.getUri(),
                                    false,
                                    false);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item.getUri());
                            intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 11:
                // Download and play
                if (playlist != null) {
                    AudioItem item = playlist.getItem(index);
                    // Same as download only, but with autoplay true and counted as a play event.
                    if (item != null && item.isDownloadable() &&
                            !item.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(
                                    item.getUri(),
                                    false,
                                    true);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item.getUri());
                            intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                        com.mivorio.dev254572.app515672.Analytics.trackEvent(
                                "Radio",
                                "Play",
                                "Radio135943");
                    }
                }
                break;
            case 13:
                // Cancel download
                if (playlist != null && audioCacheService != null) {
                    AudioItem item = playlist.getItem(index);
                    if (item != null) {
                        audioCacheService.cancelDownload(item.getUri());
                    }
                }
                break;
            case 19:
                // Delete downloaded file
                if (playlist != null) {
                    AudioItem item = playlist.getItem(index);
                    if (item != null) {
                        // Delete falls back to a DELETE intent when the cache service is not
                        // bound.
                        if (audioCacheService != null) {
                            audioCacheService.delete(item.getUri());
                        } else {
                            Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            case 1:
                // Ringtone, notification and alarm go through setAudioAs, each still gated by its
                // own flag.
                if (ringtoneAllowed) {
                    setAudioAs(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationAllowed) {
                    setAudioAs(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmAllowed) {
                    setAudioAs(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 6:
            {
                // Track info
                if (playlist != null) {
                    AudioItem item = playlist.getItem(index);
                    if (item != null) {
                        // The item is stored before showDialog because onPrepareDialog reads it to
                        // choose which fetch to start.
                        pendingTrackItem = item;
                        showDialog(DIALOG_GETTING_METADATA);
                    }
                }
                break;
            }
            case 4:
            {
                // Share
                Intent intent = null;

                if (shareAllowed) {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            // Builds a plain-text ACTION_SEND intent from the item's description,
                            // using the theme name when the text is empty; a missing playlist or
                            // item shows a toast and sends nothing.
                            String status = describeNowPlaying(item);

                            if (status.length() == 0) {
                                status = getString(
                                        R.string.listening_to,
                                        com.mivorio.dev254572.app515672.ThemeHelper.getThemeName(
                                                this,
                                                contentType));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, status);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            }
            default:
                // Unknown group ids go to the superclass, whose result replaces handled.
                handled = super.onContextItemSelected(menuItem);
                break;
            }
        } else {
            handled = super.onContextItemSelected(menuItem);
        }

        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set first so the findViewById calls below can find the controls.
        setContentView(R.layout.audio_list);

        // Inflates the radio controls into the stub; a null result hides the stub, and the fixed
        // title colour is skipped if ColorParser rejects it.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated root keeps the id from its own layout.
            controlsStub.setInflatedId(View.NO_ID);
            View controlsView = controlsStub.inflate();
            if (controlsView == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) controlsView
                        .findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        trackTitleView.setTextColor(
                                ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        /* Do nothing - leave it the default color. */
                    }
                }
            }
        }

        // Play, pause and stop all route to onClick, which dispatches on the view id.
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

        // contentType is looked up only while it still holds the -1 marker.
        if (contentType == -1) {
            contentType = com.mivorio.dev254572.app515672.ThemeHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false, upNavigation.shouldUseHomeAsUp(this, "gallery"));
            ThemeHelper.applyTheme(this, actionBar, contentType);
        }

        ListView listView = getListView();
        // Registering the list lets long presses on rows open onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio135943_background_image);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        boolean restoringTrackInfo = false;
        // Restores dialog texts, title and refresh state from the bundle; a non-null pending item
        // means a metadata fetch was under way, which changes the load age below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                restoringTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // needsSync starts false here; nothing in onCreate requests a sync.
        needsSync = false;
        // While the manager is idle, an expandable playlist is loaded through it and arrives later
        // via PlaylistManagerReceiver, while a plain one is built from the resource arrays and
        // bound at once.
        if (!Radio135943_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                            this,
                            R.array.Radio135943_track_types,
                            R.array.Radio135943_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The age limit is 0 while track info is shown or being restored, and 86400000
                // milliseconds, one day, otherwise.
                loadPlaylist(showingTrackInfo || restoringTrackInfo ? 0 : 86400000L);
            } else {
                playlist = new PlaylistExpander(this)
                    .setPath("Radio135943/radio_playlist_515672_254572_135943")
                    .setTracks(this,
                        R.array.Radio135943_track_files,
                        R.array.Radio135943_track_titles,
                        R.array.Radio135943_track_descriptions,
                        R.array.Radio135943_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
                bindListAdapter(listView);
            }
        } else {
            // While the manager is busy its result will arrive by broadcast; a fresh start still
            // needs playlistExpandable and needRefreshAction, which a recreation already took from
            // the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Radio135943_track_types,
                        R.array.Radio135943_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Shows the spinner now, or defers it through progressWhenReady when the menu is not
            // built yet.
            if (Radio135943_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // The hardware volume keys control the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showBannerAd(this,
                (LinearLayout) findViewById(R.id.contentLayout));

        ThemeApplier.apply(this);

        Display display = ((WindowManager)
                getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);

        super.onPause();

        // Stores the list scroll position and player state each time the activity leaves the
        // foreground.
        savePlayerState();

        configChanging = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The saved list state is applied once and then dropped, so a later resume does not jump
        // back to it.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set here and reset in onPause, so it stays true only from this call until the next
        // pause.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);

        super.onDestroy();

        // Cancels any running metadata task, allowing interruption, and drops the pending item and
        // the service reference.
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true /* mayInterruptIfRunning */);
            trackInfoLoader = null;
        }
        pendingTrackItem = null;

        this.audioService = null;

        // Drops the background image and its drawables when the activity is destroyed.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // For expandable playlists, reacts to the manager's stored status: EXPANDED runs expansion
        // again, SAVED reloads with a one-day age limit, and other statuses do nothing.
        if (playlistExpandable) {
            AdManager.isEnabled();

            PlaylistStatus status = Radio135943_PlaylistManager.loadStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Kept in the field until onResume, which runs after this, applies it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The list state is stored in the field as well as in the bundle.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        // The pending item is written only while a fetch is under way; onCreate reads the same key
        // back.
        if (pendingTrackItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is refreshed only while the info dialog is open; the key is written
        // only in that case.
        if (showingTrackInfo && trackInfoView != null) {
            View descriptionScroller = trackInfoView.findViewById(R.id.scrollview);
            if (descriptionScroller != null) {
                trackScrollY = descriptionScroller.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady",
                progressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        AdManager.onActivityStarted(this);

        ThemeHelper.applyActionBarTheme(getSupportActionBar(), contentType);
        sourceMode = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service, starting it if necessary.
        if (!serviceBound &&
                !bindStarted) {
            bindStarted = true;
            Intent intent = new Intent("com.mivorio.dev254572.app515672.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null, through
        // AudioCacheService.registerLocalReceiver, and matches on its actions plus the default
        // category.
        if (audioServiceReceiver == null) {
            IntentFilter filter;

            filter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter;

            filter = new IntentFilter("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, setRingtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter;

            filter = new IntentFilter(
                    "com.mivorio.dev254572.app515672.Radio135943.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.mivorio.dev254572.app515672.Radio135943.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.mivorio.dev254572.app515672.Radio135943.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.mivorio.dev254572.app515672.Radio135943.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                    "com.mivorio.dev254572.app515672.Radio135943.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, playlistReceiver, filter);
            }
        }

        // Refreshes title, time and buttons in case playback changed while stopped; it does
        // nothing until the service is connected.
        updateNowPlaying();

        Analytics.startSession(this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves an expandable playlist unless the manager is already saving or expanding it.
        if (playlistExpandable &&
                !Radio135943_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (metadataTask != null) {
            metadataTask.cancel(true /* mayInterruptIfRunning */);
            metadataTask = null;
        }

        // Clearing both flags lets the next onStart bind afresh.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindStarted = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are nulled so their getters look them up again after a restart.
        trackTitleView = null;
        seekBar = null;

        // Clears the spinner and progressWhenReady so a later menu build does not restart it.
        hideRefreshProgress();

        AdManager.onActivityStopped(this);

        Analytics.endSession(this);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Row position plus listOffset gives the playlist index; a negative index is ignored, but
        // the superclass is still told of the click.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
            com.mivorio.dev254572.app515672.Analytics.trackEvent(
                    "Radio",
                    "Play",
                    "Radio135943");
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch(id) {
        case DIALOG_ABOUT:
            dialog = AboutDialogs.createAboutDialog(this);
            break;
        case DIALOG_TRACK_INFO:
            {
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info,
                        null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                        new Radio135943TrackInfoOkListener(this))
                    .setOnCancelListener(
                            new Radio135943TrackInfoDismissListener(this))
                    .create();
            }
            break;
        case DIALOG_GETTING_METADATA:
        {
            // An indeterminate progress dialog; cancelling it goes to
            // Radio135943GettingTrackInfoCancelListener.
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(
                new Radio135943GettingTrackInfoCancelListener(this));
            break;
        }
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // Fields are filled only when showingTrackInfo is set; each section's heading, divider
            // and text is shown only for non-empty text and hidden otherwise.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)
                        trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        // An empty title shows the no-title string instead.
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
                TextView shoutcastText = (TextView)
                        trackInfoView.findViewById(R.id.shoutcast_text);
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

                View descriptionHeading = trackInfoView
                        .findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)
                        trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null &&
                        trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // Scroll restoration is posted to the scroll view so it runs after the
                        // dialog has laid out the text.
                        ScrollView scrollView = (ScrollView)
                                trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(
                                    new ScrollToDescriptionRunnable(this, scrollView));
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
        } else if (id == DIALOG_GETTING_METADATA) {
            // Picks the fetch by item kind; each started task is stored in trackInfoLoader and
            // reports back through a listener that ends in showTrackInfo.
            AudioItem item = pendingTrackItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // Live streams are fetched only when hasNewHtml accepts the URI; otherwise the
                    // dialog shows the empty metadata straight away.
                    if (hasNewHtml(item.getUri())) {
                        pendingTrackItem = item;
                        MetadataFetchListener listener =
                            new MetadataFetchListener(
                                    this,
                                    item);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
                        trackInfoLoader = fetchTask;
                        fetchTask.execute(new String[]{item.getUri()});
                    } else {
                        showTrackInfo(item, TrackMetadata.empty());
                    }
                } else {
                    pendingTrackItem = item;
                    MetadataListener listener =
                            new Radio135943MetadataListener(
                                    this,
                                    item);
                    // Assets are opened under the playlist folder; for example folder "radio" and
                    // URI "a.mp3" give "radio/a.mp3", and a null or empty folder uses the URI
                    // alone.
                    if (item.isAsset()) {
                        MetadataExtractTask extractTask = new MetadataExtractTask(listener);
                        trackInfoLoader = extractTask;
                        try {
                            String fromUri = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            String assetPath = folder != null && !"".equals(folder)
                                    ? folder + "/" + fromUri : fromUri;
                            extractTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoLoader = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Radio135943TrackInfoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        // Any other non-live item is handed to FileMetadataTask by its URI.
                        FileMetadataTask remoteTask = new FileMetadataTask(listener);
                        trackInfoLoader = remoteTask;
                        remoteTask.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                // With no pending item a runnable is posted to the UI thread and an analytics
                // error event is logged.
                if (handler != null) {
                    handler.post(new Radio135943NoItemRunnable(this));
                }
                com.mivorio.dev254572.app515672.Analytics.logEvent(
                        "Radio",
                        "Show Track Info",
                        "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ABOUT) {
            AboutDialogs.updateAnalyticsNotice(dialog);
        }
    }

    /**
     * Makes sure we have current player settings.  Some such as the player
     * state and the display settings will have changed.
     */
    final void updateNowPlaying() {
        // Acts only while the service is connected and playing this playlist.
        if (audioService != null) {
            if (isPlayingThisPlaylist()) {
                if (audioService.hasCurrentTrack()) {
                    int position;

                    // The title is taken from the service only when the title view is not cached,
                    // which playTrack and onStop arrange by nulling it.
                    if (trackTitleView == null) {
                        String title = audioService.getNowPlayingText();
                        setTrackTitle(title);
                    }
                    position = audioService.getPosition();
                    // A position of -1 means none, shown as "0:00".
                    if (position != -1) {
                        setTimeText(TimeFormat.formatDuration(position));
                    } else {
                        setTimeText("0:00");
                    }
                    // Schedules one progressUpdater run a second later while playing; it needs
                    // timeView, which setTimeText has just looked up.
                    if (audioService.isPlaying() && timeView != null) {
                        timeView.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    setTimeText("0:00");
                }

                boolean playing =
                        audioService.isPlaying();
                updatePlayPauseButtons(playing);
            }
        }
    }

    void updatePlayPauseButtons(boolean playing) {
        // A true playing argument still shows the play button when the service is on another
        // playlist.
        boolean isPlayingThisPlaylist = isPlayingThisPlaylist();
        // Show the pause button only while this playlist is playing.
        if (playing && isPlayingThisPlaylist) {
            if (playButton == null) {
                playButton = (ImageButton) findViewById(R.id.play);
            }
            if (playButton != null) {
                playButton.setVisibility(View.GONE);
            }
            if (pauseButton == null) {
                pauseButton = (ImageButton) findViewById(R.id.pause);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (playButton == null) {
                playButton = (ImageButton) findViewById(R.id.play);
            }
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }
            if (pauseButton == null) {
                pauseButton = (ImageButton) findViewById(R.id.pause);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            // Removing the action view puts back the plain refresh icon; the flag is cleared so a
            // later menu build does not start the spinner.
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev254572.app515672.Radio135943.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Radio135943_PlaylistManager.class);
        // The playlist is built without tracks; the manager receives the track arrays as resource
        // ids plus the JSON file name, and saves after expanding because SAVE_AFTER_EXPANDING is
        // true.
        Playlist playlist = new PlaylistExpander(this)
            .setPath("Radio135943/radio_playlist_515672_254572_135943")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();
        if (playlist != null) {
            // The skeleton reaches the manager through its static current playlist, set before the
            // intent is sent.
            Radio135943_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio135943_track_files);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio135943_track_titles);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio135943_track_descriptions);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio135943_track_types);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME",
                    "Radio135943_playlist.json");
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);

            showRefreshProgress();
        } else {
            // When the builder returns null, a toast is shown and the existing playlist is bound
            // again.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            // With the menu ready, the item shows an indeterminate progress layout and the pending
            // flag is cleared.
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            // The menu isn't created yet; start the progress once it is.
            progressWhenReady = true;
        }
    }

    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev254572.app515672.Radio135943.PlaylistManager.action.SAVE",
                null, this,
                Radio135943_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME",
                "Radio135943_playlist.json");
        // The manager's current playlist is set before startService because the SAVE request
        // carries only the file name.
        Radio135943_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Returns the playlist mode to use for this playlist.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            // The activity's playlist wins, then the service's mode, then SEQUENTIAL.
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Applies the playlist mode to both playlists and stores it.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        // The mode is applied to both playlists, which can be separate objects, and then stored as
        // PLAYLIST_MODE; commit writes synchronously before any toast.
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        SharedPreferences settings =
                getSharedPreferences(
                        "com.mivorio.dev254572.app515672.AudioActivity",
                        MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void setRepeatMode(RepeatMode repeatMode, String message) {
        // Service, local playlist and the REPEAT_MODE preference are updated together; the
        // receivers and the repeat button read that preference back.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void savePlayerState() {
        // The first visible row and its pixel top are stored for bindListAdapter; an empty list
        // stores a top of 0.
        int currentListIndex = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int currentListTop = firstChild == null ?
                0 : firstChild.getTop();

        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", currentListIndex);
                editor.putInt("listTop", currentListTop);

                if (playlist != null) {
                    // Player state name and current index are saved only when a playlist exists.
                    PlayerState playerState = playlist.getPlayerState();
                    String playerStateName = playerState.name();
                    editor.putString("playerState", playerStateName);
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Builds a plain text share intent for the current track.
     */
    private Intent createShareIntent() {
        String status = "";

        // The share text comes from the service's now-playing text unless it is empty or the
        // no-track text, plus the URI for link items; failing that, the playlist's current item;
        // failing that, the theme name.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String playerTrackTitle = audioService.getNowPlayingText();
            if (playerTrackTitle != null && playerTrackTitle.length() > 0 &&
                    !playerTrackTitle.equals(getString(R.string.no_track))) {
                status = getString(
                        R.string.listening_to, playerTrackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.isLink()) {
                    if (status.length() > 0) {
                        status += " ";
                    }
                    status += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            status = describeNowPlaying(playlist.getCurrentItem());
        }
        if (status.length() == 0) {
            status = getString(
                    R.string.listening_to,
                    com.mivorio.dev254572.app515672.ThemeHelper.getThemeName(
                            this,
                            contentType));
        }

        // A plain-text ACTION_SEND intent carrying the status as EXTRA_TEXT.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, status);

        return intent;
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports
        // none.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    final boolean isPlayingThisPlaylist() {
        // True only when both the service and the playlist exist and Playlist.matches accepts the
        // service's playlist.
        return audioService != null && playlist != null &&
                playlist.matches(audioService.getPlaylist());
    }

}
