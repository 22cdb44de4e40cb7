/*
 * Drives a list screen for a radio playlist: it builds or loads a Playlist, shows it through a
 * PlaylistAdapter, and plays, pauses, stops and skips tracks by sending intents to a bound
 * AudioService. The activity and the service can each hold a playlist, and isPlayingPlaylist
 * compares them with matches; most updates from service broadcasts are applied only when the two
 * match. Loading, expanding and saving the playlist run in Radio132076_PlaylistManager, whose
 * results come back as broadcasts handled by PlaylistManagerReceiver and are passed on through the
 * manager's static current playlist. Track info is fetched by background tasks while a progress
 * dialog shows, then displayed in an info dialog. onStart binds the service and registers the
 * receivers, and onStop saves the playlist, unbinds and unregisters them.
 */
package com.mivorio.dev254572.app515672;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
 * One instance is registered in onCreate as the click listener for the play, pause and stop
 * buttons, and onClick tells the views apart by their id.
 */
public class Radio132076 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean sFirstLaunch = true;

    /**
     * Static, so a single UpNavigation is shared by every instance of this activity; onCreate asks
     * it whether the action bar's home button should act as up.
     */
    private static UpNavigation upNavigation = new UpNavigation();
    /**
     * Created when the activity is constructed, so posted runnables run on the thread that built
     * the activity; postTrackInfo and the asset error path in onPrepareDialog use it to move
     * dialog and toast work onto that thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Created once by showToast and then reused, so a new message replaces the text of the toast
     * already on screen instead of queuing another toast behind it.
     */
    private Toast toast = null;
    /**
     * The buttons are looked up lazily with findViewById wherever the field is null, so a view
     * missing from the layout leaves the field null and the code around it does nothing.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Set to null by playTrack and onStop; updateNowPlaying writes the title only while this is
     * null, so clearing it makes the next update refill the title from the service.
     */
    private TextView trackTitleView;

    private ImageView backgroundImage;
    private View trackInfoView;

    /**
     * Cleared in onStop; the Stopped handler in AudioServiceReceiver looks it up again when it is
     * null before resetting the progress.
     */
    SeekBar seekBar;
    TextView timeCurrentView;

    /**
     * Mirrors the last text passed to setTrackTitle, survives recreation through the saved bundle,
     * and is compared with the no_track string to decide whether a stop should blank the title.
     */
    String statusText;

    /**
     * Null until the service connection supplies it and again after onDestroy; code reaches it
     * behind a null check or behind isPlayingPlaylist, which returns false while it is null.
     */
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * May be null; the download and delete context actions then fall back to starting
     * AudioCacheService with an intent instead of calling it directly.
     */
    AudioCacheService cacheService;

    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerMode = PlayerType.STREAM;

    /**
     * Holds the list view's scroll state between onRestoreInstanceState and onResume, where it is
     * applied once and then cleared.
     */
    private Parcelable listState;
    private boolean retainingConfig;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; it is set when
     * the playlist is expandable and kept across recreation.
     */
    private boolean refreshNeeded;
    /**
     * When true, the next refreshList may start track 0 and then clears the flag; onCreate resets
     * it to false.
     */
    boolean autoPlayPending;
    boolean playbackActive = false;
    /**
     * Added to list positions to turn them into playlist indices, in item clicks and in both
     * context menu callbacks.
     */
    private int listOffset;

    /**
     * Stays null until the options menu is built with the refresh item, and is set back to null
     * when that item is removed.
     */
    private MenuItem refreshItem;

    /**
     * Remembers a refresh spinner requested before refreshItem existed; onCreateOptionsMenu shows
     * it once the item is available.
     */
    private boolean progressPending;
    /**
     * True when the resource arrays describe a playlist that has to be expanded through the
     * playlist manager instead of built directly; it controls re-expansion in onRestart and the
     * save in onStop.
     */
    private boolean playlistExpandable;

    /**
     * True from the moment the info dialog is posted until it is dismissed or cancelled; if
     * restored as true, onCreate reloads the playlist with a maximum age of zero.
     */
    boolean showingTrackInfo;
    /**
     * The item whose info is being fetched; onPrepareDialog for dialog 3 reads it, postTrackInfo
     * and the progress cancel listener clear it, and a non-null value in the saved bundle also
     * forces a zero maximum age in onCreate.
     */
    AudioItem pendingTrackItem;
    TrackInfoTask trackInfoTask;
    /**
     * Volatile, so a value written on one thread is seen by reads on another; isNewHtml compares
     * item URIs against it, and it is saved and restored under the LastBad7Html key.
     */
    volatile String lastHtml;
    /**
     * These trackInfo fields are filled by fillTrackInfo, read by onPrepareDialog for dialog 2,
     * and written to the saved bundle so the dialog can be rebuilt after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog, recorded when the dialog closes through OK or cancel and
     * when state is saved while it is showing.
     */
    int trackInfoScrollY = 0;

    /**
     * serviceBound reflects an active binding; bindRequested is set as soon as bindService is
     * called so onStart does not bind twice before the connection answers, and onStop clears both
     * after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * These flags gate the context menu: an entry is added only when its flag is true, and
     * onContextItemSelected checks the flag again before acting; of the four menu flags only
     * sharing starts true, while showShareAction separately controls the action bar share
     * provider.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean showShareAction = false;

    /**
     * -1 marks that no theme has been read yet; onCreate replaces it with the id from ThemeHelper.
     */
    int themeStyle = -1;

    boolean expandedFlag = false;

    AudioCacheStore adapterLoader;
    /**
     * Cancelled and cleared in onStop.
     */
    private LoadTask loadTask;

    /**
     * The activity's own playlist, shown by the adapter; it may be the very object the service
     * plays or a separate one that only matches it.
     */
    Playlist playlist;

    /**
     * Display rotation captured at the end of onCreate.
     */
    private int rotation = -1;

    private ServiceConnection audioConnection = new Radio132076AudioConnection(this);

    private ServiceConnection ringtoneConnection = new RingtoneConnection(this);

    /**
     * Blinks the time display while playback is paused; the state handlers start it on Paused and
     * stop it on Preparing, Stopped and Playing.
     */
    ProgressIndicator progressIndicator = new ProgressIndicator(new TimeBlinkCallback(this));

    /**
     * updateNowPlaying reposts this runnable one second later through timeCurrentView while the
     * service is playing, so the two together refresh the elapsed time about once a second, and
     * the chain ends once the service stops playing or the playlists stop matching.
     */
    Runnable timeUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            updateNowPlaying();
        }
    };

    /**
     * Applies service broadcasts to the controls, title and time display, but only while the
     * service's playlist matches the activity's; broadcasts about any other playlist are dropped.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        final Radio132076 activity;

        public AudioServiceReceiver(Radio132076 activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();

            // Checked for each broadcast, because the service can move to another playlist while
            // this receiver stays registered.
            if (activity.isPlayingPlaylist())
            {
                if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action))
                {
                    String stateString = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
                    // valueOf throws if the state extra is missing or names no PlayerState
                    // constant.
                    PlayerState state = PlayerState.valueOf(stateString);
                    switch (state)
                    {
                    // Preparing shows the new track's text, switches to the pause button and
                    // resets the seek bar and clock to zero before any position broadcast arrives.
                    case Preparing:
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        updatePlayControls(true);
                        if (progressIndicator != null && timeCurrentView != null)
                        {
                            progressIndicator.stopBlinking();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setTimeText("0:00");
                        break;
                    // Stopped resets the progress and shows the play button; the seek bar is
                    // looked up again because onStop clears the field.
                    case Stopped:
                        if (seekBar == null)
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setTimeText("0:00");
                        updatePlayControls(false);
                        if (progressIndicator != null && timeCurrentView != null)
                        {
                            progressIndicator.stopBlinking();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The no_track message is kept as it is, while any other title is blanked
                        // once playback stops.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;
                    // Playing restarts the timed refresh through updateNowPlaying and shows the
                    // pause button.
                    case Playing:
                        activity.updateNowPlaying();
                        updatePlayControls(true);
                        if (progressIndicator != null && timeCurrentView != null)
                        {
                            progressIndicator.stopBlinking();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused keeps the last position on screen and makes it blink instead of
                    // resetting it.
                    case Paused:
                        updatePlayControls(false);
                        if (progressIndicator != null)
                            progressIndicator.startBlinking();
                        break;
                    default:
                        break;
                    }
                    // Every state change redraws the list so its rows reflect the new player
                    // state.
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action))
                {
                    // The same position value drives both the seek bar and the formatted clock;
                    // without a seek bar only the clock is updated.
                    if (seekBar != null)
                    {
                        int position = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        setTimeText(TimeFormat.formatDuration(position));
                    }
                    else
                    {
                        int position = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                        setTimeText(TimeFormat.formatDuration(position));
                    }
                }
                else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
                {
                    String text = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
                    // An empty or missing text is shown as the no_track message; a non-empty text
                    // that arrives while the service is stopped becomes an empty title, unless the
                    // current status is null or already the no_track message, in which case it is
                    // shown as sent.
                    if (text == null || text.length() == 0)
                    {
                        text = getString(R.string.no_track);
                    }
                    else if (audioService != null && audioService.getState() == PlayerState.Stopped)
                    {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            text = "";
                    }
                    setTrackTitle(text);
                }
                else if ("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action))
                {
                }
                else if ("com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action))
                {
                    // A missing error message leaves the title unchanged.
                    String messageString = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
                    if (messageString != null)
                        setTrackTitle(messageString);
                }
            }
        }
    }


    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        Radio132076 activity;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Radio132076 activity = this.activity;
        }
    }


    /**
     * Receives the playlist manager's results; load and expand results replace the activity's
     * playlist with the manager's current playlist and hand it to the service.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        final Radio132076 activity;

        public PlaylistManagerReceiver(Radio132076 activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // replaceServicePlaylist is decided before activity.playlist is swapped, so it is true
            // when the service has no playlist or when its playlist matches the activity's
            // previous one.
            if ("com.mivorio.dev254572.app515672.Radio132076.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Check to see if current service playlist is the same as this one
                boolean replaceServicePlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));

                // Repeat mode comes from the shared preference that setRepeatMode writes,
                // defaulting to OFF, while the playlist mode is read through getPlaylistMode from
                // the activity's playlist before the swap.
                RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                PlaylistMode playlistMode = activity.getPlaylistMode();

                // Check for a previously loaded playlist
                Playlist currentPlaylist = Radio132076_PlaylistManager.getCurrentPlaylist();

                // Without a current playlist in the manager this broadcast changes nothing.
                if (currentPlaylist != null)
                {
                    // From here on the activity shows the manager's playlist object itself.
                    activity.playlist = currentPlaylist;

                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);

                    // Copies the service's position and player state onto the loaded playlist
                    // before the list is refreshed, so the list is drawn with what the service is
                    // doing.
                    activity.syncServicePlaylist(activity.playlist);

                    activity.refreshList(activity.getListView());

                    // Save the playlist
                    activity.savePlaylist();

                    // Skipped when the service held a playlist that did not match the activity's
                    // previous one.
                    if (replaceServicePlaylist)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.updatePlaylist();
                    }

                    // Refreshes title, time and buttons against the newly loaded playlist.
                    activity.updateNowPlaying();

                    // A paused service's clock is set blinking again so the display agrees with
                    // the newly loaded list.
                    if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused)
                    {
                        if (activity.progressIndicator != null)
                            activity.progressIndicator.startBlinking();
                    }
                }
            }
            else if ("com.mivorio.dev254572.app515672.Radio132076.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // No saved playlist was loaded, so the playlist is rebuilt from the resource
                // arrays through the manager.
                activity.expandPlaylist();
            }

            else if ("com.mivorio.dev254572.app515672.Radio132076.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Check to see if current service playlist is the same as this one
                boolean replaceServicePlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));

                // Same flow as a load, except that the playlist is not saved here, because the
                // expand request already asked the manager to save after expanding, and the
                // now-playing display is not refreshed.
                RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                PlaylistMode mode = activity.getPlaylistMode();

                // Check for a previously loaded playlist
                Playlist currentPlaylist = Radio132076_PlaylistManager.getCurrentPlaylist();

                if (currentPlaylist != null)
                {
                    activity.playlist = currentPlaylist;

                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(mode);

                    activity.syncServicePlaylist(activity.playlist);

                    activity.refreshList(activity.getListView());

                    if (replaceServicePlaylist)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.updatePlaylist();
                    }
                }
                // The spinner started by expandPlaylist is hidden whether or not a playlist came
                // back.
                activity.hideRefreshProgress();
            }
            else if ("com.mivorio.dev254572.app515672.Radio132076.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.mivorio.dev254572.app515672.Radio132076.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String statusString = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
                if (statusString != null)
                {
                    // The status names a PlaylistStatus constant; only an expansion error affects
                    // the screen, by stopping the spinner, and the other statuses are ignored.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);
                    switch (playlistStatus)
                    {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }


    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        final Radio132076 activity;

        public SetRingtoneReceiver(Radio132076 activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }


    /**
     * This builds the "listening to" text for a row. With a title the result reads title plus "
     * (album, year, artist)", using only the parts that are non-empty, then a space and the URI
     * when the address is visible. For example, title "Jazz", year "1999" and no album gives "Jazz
     * (1999)". Without a title, the URI alone is used, or an empty string.
     */
    private String getTrackLabel(AudioItem audioItem)
    {
        // Starts empty so a null item still yields the listening_to text, with an empty label.
        String trackLabel = "";
        if (audioItem != null)
        {
            trackLabel = audioItem.getTitle();
            String labelSuffix = null;

            // A null or empty title switches to the URI branch below.
            if (trackLabel != null && trackLabel.length() > 0)
            {
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                String artist = audioItem.getArtist();

                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);
                boolean haveArtist = (artist != null && artist.length() > 0);

                // The parts join with ", " in the fixed order album, year, artist; for example
                // album "Blue" and artist "Ann" without a year give " (Blue, Ann)".
                if (haveAlbum || haveYear || haveArtist)
                {
                    labelSuffix = " (";
                    if (haveAlbum)
                    {
                        labelSuffix += album;
                        if (haveYear)
                            labelSuffix += ", " + year;
                        if (haveArtist)
                            labelSuffix += ", " + artist;
                    }
                    else if (haveYear)
                    {
                        labelSuffix += year;
                        if (haveArtist)
                            labelSuffix += ", " + artist;
                    }
                    else if (haveArtist)
                    {
                        labelSuffix += artist;
                    }
                    labelSuffix += ")";
                }

                // For a link the URI follows after a space even when no parenthesised part exists;
                // title "Jazz" with no details and URI "live.mp3" gives "Jazz live.mp3".
                if (audioItem.isLink())
                {
                    if (labelSuffix != null)
                        labelSuffix += " " + audioItem.getUri();
                    else
                        labelSuffix = " " + audioItem.getUri();
                }

            }
            else
            {
                // Without a title the label is the URI, or an empty string when the URI is null or
                // empty.
                trackLabel = audioItem.getUri();
                if (trackLabel == null || trackLabel.length() <= 0)
                    trackLabel = "";
                else
                    trackLabel = audioItem.getUri();
            }

            // Only the titled branch can set labelSuffix, so untitled items never get details or a
            // second copy of the URI.
            if (labelSuffix != null)
                trackLabel += labelSuffix;
        }

        // The label is always passed into the listening_to format string, even when it is empty.
        return getString(R.string.listening_to, trackLabel);
    }


    /**
     * Checks storage, playlist, index and track type in that order and shows a toast for the first
     * failure; otherwise it hands the item, the playlist folder and the sound type to
     * SetRingtoneService, and the activity listens for that service's RINGTONE_SET and ERROR
     * actions through SetRingtoneReceiver.
     */
    private void setAsSound(int trackIndex, int which)
    {

        // "mounted" is the value of Environment.MEDIA_MOUNTED, the state in which external storage
        // can be read and written.
        if ("mounted".equals(Environment.getExternalStorageState()))
        {
            Playlist playlist = this.playlist;
            if (playlist != null)
            {
                // An out-of-range index gives a null item and the could-not-get-item toast instead
                // of an exception.
                AudioItem audioItem = (playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null);
                if (audioItem != null)
                {
                    // Live streams are refused for every sound type, with a toast that names the
                    // type from getSoundTypeName.
                    if (audioItem.getTrackType().isLiveStream())
                    {
                        Toast.makeText(Radio132076.this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(which)), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Only the ringtone type needs telephony; notification and alarm sounds
                        // can still be set on a device without a phone.
                        if (!hasPhone() && which == RingtoneManager.TYPE_RINGTONE)
                        {
                            Toast.makeText(Radio132076.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            Intent svcIntent = new Intent(Radio132076.this, SetRingtoneService.class);
                            svcIntent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", audioItem);
                            svcIntent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            svcIntent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", which);

                            // The work continues in the service and this method returns at once.
                            startService(svcIntent);
                        }
                    }
                }
                else
                {
                    Toast.makeText(Radio132076.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(Radio132076.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(Radio132076.this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(which)), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Asks the playlist manager to load the saved playlist file, passing maxAge in milliseconds as
     * the limit on its age; PlaylistManagerReceiver listens for PLAYLIST_LOADED and
     * PLAYLIST_NOT_LOADED, and on the latter calls expandPlaylist.
     */
    private void loadPlaylistIfStale(long maxAge)
    {
        Intent loadIntent = new Intent("com.mivorio.dev254572.app515672.Radio132076.PlaylistManager.action.LOAD", null, this, Radio132076_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio132076_playlist.json");
        loadIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }


    /**
     * Binds the playlist field to the list, restores the scroll position that savePlaybackState
     * stored, and starts playback if an autoplay is pending.
     */
    void refreshList(ListView listView)
    {
        if (listView != null)
        {
            // The first call creates the adapter; later calls only swap in the current playlist,
            // so the same adapter serves every load and expansion.
            ListAdapter adapter = getListAdapter();
            if (adapter == null)
            {
                adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio132076);

                setListAdapter(adapter);
            }
            else
            {
                // The cast assumes every adapter set on this list is the PlaylistAdapter created
                // above.
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)adapter;
                if (playlistAdapter != null)
                    playlistAdapter.setPlaylist(playlist);
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                // Restores the first visible row and its pixel offset; with nothing saved both
                // default to 0, the top of the list.
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (autoPlayPending && playlist != null && audioService != null)
            {
                boolean playlistsMatch = playlist.matches(audioService.getPlaylist());

                // Track 0 starts only if the service is idle, or stopped while holding a different
                // playlist; a stopped service on this same playlist is left alone, and the flag is
                // cleared either way so each request is tried once.
                if (audioService.isIdle() || (audioService.isStopped() && !playlistsMatch))
                {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }


    /**
     * Clears the task and pending item first, so a later cancel of the progress dialog no longer
     * touches them, then on the handler's thread fills the info fields, marks the info as showing,
     * removes the progress dialog and shows the info dialog.
     */
    void postTrackInfo(final AudioItem audioItem, final TrackMetadata metadata)
    {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (uiHandler != null)
        {
            uiHandler.post(new Runnable()
                {
                    public void run()
                    {
                        fillTrackInfo(audioItem, metadata);
                        showingTrackInfo = true;
                        removeDialog(3);
                        try
                        {
                            // Any exception from showDialog is swallowed, so a failure to show the
                            // dialog does not escape the posted runnable.
                            Radio132076.this.showDialog(2);
                        }
                        catch (Exception e)
                        { }
                    }
                });
        }
    }


    private void fillTrackInfo(AudioItem audioItem, TrackMetadata metadata)
    {
        // Metadata is used only when non-null and not the very object returned by
        // TrackMetadata.empty(); the comparison is by identity, not by content.
        if (metadata != null && metadata != TrackMetadata.empty())
        {
            String lineSeparator = System.getProperty("line.separator");
            // With a song title the two are stacked with a blank line between; title "Radio One"
            // and song "Tune" give "Radio One", two line separators, then "Tune".
            if (metadata.getSongTitle().length() > 0)
                trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            else
                trackInfoTitle = audioItem.getTitle();

            // Builds five lines: online for a non-zero status and offline for zero, then current
            // with unique listeners, peak, maximum and bitrate, each filled into its own format
            // string.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
                    .toString();
        }
        else
        {
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked for every item, so onPrepareDialog hides those
        // sections; only the title, the shoutcast lines and the description can show.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }


    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which may be the
     * same object, then persists it under PLAYLIST_MODE; commit writes synchronously before the
     * optional toast appears.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastText)
    {
        if (playlist != null)
            playlist.setPlaylistMode(playlistMode);
        Playlist svcPlaylist = null;
        if (audioService != null)
            svcPlaylist = audioService.getPlaylist();
        if (svcPlaylist != null)
            svcPlaylist.setPlaylistMode(playlistMode);

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null)
            {
                ed.putString("PLAYLIST_MODE", playlistMode.name());
                ed.commit();
            }
        }

        if (toastText != null && toastText.length() > 0)
            showToast(toastText);
    }


    /**
     * Sets the mode on the service and on the playlist and stores it under REPEAT_MODE, which the
     * repeat toggle in onClick and PlaylistManagerReceiver read back, so the preference holds the
     * mode that cycling starts from.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText)
    {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.setRepeatMode(repeatMode);

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null)
            {
                ed.putString("REPEAT_MODE", repeatMode.name());
                ed.commit();
            }
        }

        if (toastText != null && toastText.length() > 0)
            showToast(toastText);
    }


    private void updatePlayControls(boolean playing)
    {
        // The requested state counts as playing only while the service plays this playlist, so the
        // pause button appears only for this screen's own playback.
        playing = (playing && isPlayingPlaylist());

        // When both buttons exist exactly one of them is visible: pause while playing, play
        // otherwise.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
        {
            if (playing)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (playing)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }


    boolean isCached(String uri)
    {
        // True only with a bound cache service, a non-empty URI and an existing file at the cache
        // service's local path for that URI.
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getLocalPath(uri)).exists();
    }


    private boolean isNewHtml(String html)
    {
        // A null value is never new; any other value is new when it differs from lastHtml,
        // including when lastHtml is null.
        return (html != null && !html.equals(lastHtml));
    }


    /**
     * Selects the index on the activity's playlist, hands that playlist to the service with
     * autoplay off and starts the service's play action with the track index.
     */
    private void playTrack(int trackNumber)
    {
        Playlist playlist = this.playlist;
        if (playlist != null)
            playlist.setCurrentIndex(trackNumber);

        ListAdapter adapter = getListAdapter();
        // The item comes from the adapter, so this expects refreshList to have set one; a null
        // item skips starting playback while the index change above stays.
        AudioItem audioItem = (AudioItem) adapter.getItem(trackNumber);

        if (audioItem != null)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                audioService.setAutoPlay(false);
                Intent svcIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                svcIntent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", trackNumber);
                startService(svcIntent);
                // Clearing the title view makes the next updateNowPlaying set the title from the
                // service again.
                trackTitleView = null;
                // Without a binding the same intent is used to bind, and bindRequested stops
                // onStart from binding again; with a binding the display is refreshed now.
                if (!serviceBound)
                {
                    bindRequested = true;
                    bindService(svcIntent, audioConnection, Context.BIND_AUTO_CREATE);
                }
                else
                {
                    updateNowPlaying();
                }
            }
        }
    }


    // Applies the service's state to a freshly loaded playlist and hands it to the service
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // Nothing happens without both a service and a new playlist.
        if (audioService != null && newPlaylist != null)
        {
            Playlist svcPlaylist = audioService.getPlaylist();
            if (svcPlaylist != null)
            {
                // When the service holds the very object this activity shows, its index already
                // reflects playback and is not recomputed.
                if (!svcPlaylist.isSameInstance((Object) playlist))
                {
                    // A service playlist that does not match the new one is left untouched, and
                    // the method returns without handing over the new playlist.
                    if (!svcPlaylist.matches(newPlaylist))
                        return;
                    int svcPlaylistPosition = svcPlaylist.getCurrentIndex();
                    // The service's index is trusted only when it is set and points at the item
                    // the service is actually playing; otherwise the playing item is searched for
                    // in the new playlist.
                    if (svcPlaylistPosition == -1 || !AudioItem.isSame(svcPlaylist.getItem(svcPlaylistPosition), audioService.getCurrentItem()))
                    {
                        AudioItem nowPlayingItem = audioService.getCurrentItem();
                        if (nowPlayingItem != null)
                        {
                            // The search tries the item first and then its URI; if the playing
                            // item sits at index 2 of the new list the index becomes 2, and if
                            // neither search finds it the position stays -1.
                            svcPlaylistPosition = newPlaylist.indexOf(nowPlayingItem);
                            if (svcPlaylistPosition == -1)
                                svcPlaylistPosition = newPlaylist.indexOf(nowPlayingItem.getUri());
                        }
                        else
                        {
                            svcPlaylistPosition = -1;
                        }
                    }
                    // An invalid position such as -1 leaves the new playlist's own current index
                    // in place.
                    if (newPlaylist.isValidIndex(svcPlaylistPosition))
                        newPlaylist.setCurrentIndex(svcPlaylistPosition);
                }
                // The player state is copied whenever the service had a playlist, including when
                // it is the same instance.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // A service without a playlist receives the new one with no position or state copied.
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }


    private void showToast(String text)
    {
        if (text != null && text.length() > 0)
        {
            // Created with empty text on first use; later calls only change the text and show it
            // again.
            if (toast == null)
                toast = Toast.makeText(Radio132076.this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(text);
                toast.show();
            }
        }
    }


    private String getSoundTypeName(int which)
    {
        String soundTypeName = null;

        // Maps the three RingtoneManager types to their display names; the callers in this class
        // pass only these three, and any other value throws.
        switch (which)
        {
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
            throw new IllegalArgumentException("Invalid type: " + which);
        }

        return soundTypeName;
    }


    private void setTimeText(String text)
    {
        if (timeCurrentView == null)
            timeCurrentView = (TextView)findViewById(R.id.time_current);

        if (timeCurrentView != null)
            timeCurrentView.setText(text);
    }


    final void setTrackTitle(String title)
    {
        // statusText changes even when the title view cannot be found, so the saved state still
        // holds the latest text.
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }


    final void expandPlaylist()
    {
        Intent expandIntent = new Intent("com.mivorio.dev254572.app515672.Radio132076.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio132076_PlaylistManager.class);

        // The expander is not given the track arrays here; their resource ids travel to the
        // manager in the EXPAND intent below.
        PlaylistExpander playlistExpander = new PlaylistExpander(this).setPath("Radio132076/radio_playlist_515672_254572_132076");
        // Repeat is fixed at OFF here; the receiver applies the saved repeat mode once the
        // expansion result arrives.
        Playlist pl = playlistExpander.setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

        if (pl != null)
        {
            // The playlist goes into the manager's static slot before the EXPAND intent is sent,
            // and PlaylistManagerReceiver later reads the result from the same slot.
            Radio132076_PlaylistManager.setCurrentPlaylist(pl);

            expandIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", R.array.Radio132076_track_files);
            expandIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio132076_track_titles);
            expandIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio132076_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio132076_track_types);
            expandIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio132076_playlist.json");
            // The manager is asked to write the file after expanding, which is why the EXPANDED
            // handler does not call savePlaylist.
            expandIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(expandIntent);

            // If the options menu is not built yet, this only records progressPending for later.
            showRefreshProgress();
        }
        else
        {
            // A failed build keeps the current playlist and refreshes the list with it.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }


    /**
     * The mode comes from the playlist, then the service, and is SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode mode = null;
        if (mode == null)
        {
            if (playlist != null)
                mode = playlist.getPlaylistMode();
            else if (audioService != null)
                mode = audioService.getPlaylistMode();
            else
                mode = PlaylistMode.SEQUENTIAL;
        }

        return mode;
    }


    /**
     * Stores the list's scroll position, the playlist's player state and its current index in the
     * activity's private preferences.
     */
    private void savePlaybackState()
    {
        int listTop = 0;

        int listIndex = getListView().getFirstVisiblePosition();
        // The pixel offset of the top row: if the first visible row is row 5 scrolled 20 pixels
        // up, listIndex is 5 and listTop is -20, and refreshList later calls
        // setSelectionFromTop(5, -20); an empty list keeps listTop at 0.
        View topView = getListView().getChildAt(0);
        if (topView != null)
            listTop = topView.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null)
            {
                ed.putInt("listIndex", listIndex);
                ed.putInt("listTop", listTop);

                if (playlist != null)
                {
                    ed.putString("playerState", playlist.getPlayerState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
    }


    final boolean isPlayingPlaylist()
    {
        boolean isPlaying = false;
        // False while the service or this activity's playlist is null; otherwise playlist.matches
        // decides.
        if (audioService != null && playlist != null)
        {
            Playlist audioPlaylist = audioService.getPlaylist();
            isPlaying = playlist.matches(audioPlaylist);
        }
        return isPlaying;
    }


    private boolean hasPhone()
    {
        // Without a TelephonyManager the device is assumed to have a phone.
        boolean hasPhone = true;
        TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telMgr != null)
        {
            int phoneType = telMgr.getPhoneType();
            hasPhone = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
        }
        return hasPhone;
    }


    private Intent createShareIntent()
    {
        String shareText = "";
        // With a current service track the text comes from the service; otherwise from the
        // playlist's current item; if the result is empty the theme name is used instead.
        if (audioService != null && audioService.hasCurrentTrack())
        {
            String trackTitle =  audioService.getNowPlayingText();
            // The no_track text is not shared; for now-playing text "Tune" the result is the
            // listening_to format with "Tune", and a link item then adds " " and its URI.
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
                shareText = getString(R.string.listening_to, trackTitle);

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isLink())
            {
                if (shareText.length() > 0)
                    shareText += " " + item.getUri();
                else
                    shareText = item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            AudioItem item = playlist.getCurrentItem();
            shareText = getTrackLabel(item);
        }
        if (shareText.length() == 0)
            shareText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeStyle));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }


    private void showRefreshProgress()
    {
        // Swaps the refresh icon for an indeterminate progress view when the item exists;
        // otherwise the request waits in progressPending.
        if (refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else
        {
            progressPending = true;
        }
    }


    final void hideRefreshProgress()
    {
        // Without a menu only the pending flag is cleared.
        if (refreshItem != null)
            refreshItem.setActionView(null);
        progressPending = false;
    }


    final void updateNowPlaying()
    {
        // Does nothing unless the service is playing this activity's playlist.
        if (audioService != null && isPlayingPlaylist())
        {
            if (audioService.hasCurrentTrack())
            {
                // The title is written only while the view reference is null, so the one-second
                // ticks do not overwrite text that broadcasts have set.
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int seekPosition = audioService.getPosition();
                // A position of -1 shows 0:00.
                if (seekPosition != -1)
                    setTimeText(TimeFormat.formatDuration(seekPosition));
                else
                    setTimeText("0:00");

                // Reposting only while playing ends the refresh loop when playback pauses or
                // stops.
                if (audioService.isPlaying())
                {
                    if (timeCurrentView != null)
                        timeCurrentView.postDelayed(timeUpdater, 1000);
                }
            }
            else
            {
                setTimeText("0:00");
            }

            boolean isPlaying = audioService.isPlaying();
            updatePlayControls(isPlaying);
        }
    }


    /**
     * Places the activity's playlist in the manager's static slot and asks the manager to write it
     * under the same file name that the load and expand requests use.
     */
    final void savePlaylist()
    {
        Intent saveIntent = new Intent("com.mivorio.dev254572.app515672.Radio132076.PlaylistManager.action.SAVE", null, this, Radio132076_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio132076_playlist.json");

        Radio132076_PlaylistManager.setCurrentPlaylist(playlist);

        startService(saveIntent);
    }


    //
    // Lifecycle methods
    //

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }


    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            int viewId = v.getId();
            // Play hands this activity's playlist to the service and resumes from its current
            // index, or from 0 when there is no playlist.
            if (viewId == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent svcIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    svcIntent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
                    svcIntent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
                    startService(svcIntent);
                    Analytics.trackEvent("Radio", "Play", "Radio132076");
                }
            }
            else if (viewId == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent svcIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(svcIntent);
                }
            }
            else if (viewId == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent svcIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(svcIntent);
                }
            }
            else if (viewId == R.id.prev)
            {
                // When the service plays this playlist, previous and next go to the service;
                // otherwise only the local current index moves and the list is redrawn, without
                // starting playback.
                if (isPlayingPlaylist())
                {
                    Intent svcIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(svcIntent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(Radio132076.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (viewId == R.id.next)
            {
                if (isPlayingPlaylist())
                {
                    Intent svcIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(svcIntent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(Radio132076.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }

            else if (viewId == R.id.indicator_shuffle_box)
            {
                // Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            else if (viewId == R.id.indicator_repeat_box)
            {
                // The repeat toggle reads the saved preference rather than the playlist and cycles
                // OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
                RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (mode)
                {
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


    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result = true;

        // The item id carries the list position that onCreateContextMenu stored; an id of -1 goes
        // to the superclass.
        int position = item.getItemId();
        if (position != -1)
        {
            // With listOffset 0, the third row gives item id 2 and playlist index 2.
            position += listOffset;
            boolean updateRequired = false;

            // The group id picks the action: 1 to 3 set a sound, 4 shares, 6 shows track info, 11
            // to 19 handle downloads, playback and the cache, and unknown groups go to the
            // superclass.
            switch (item.getGroupId())
            {
            // Each sound entry checks its permission flag again, so a disabled type does nothing
            // here.
            case 1:
                if (ringtoneAllowed)
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                if (notificationAllowed)
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                if (alarmAllowed)
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                break;

            case 11: // download in background
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null)
                    {
                        // Only downloadable items that are not live streams are downloaded; other
                        // items are ignored without a message.
                        if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
                        {
                            if (cacheService != null)
                            {
                                // Background download differs from the download-only case below
                                // only in this last argument and in the AUTOPLAY extra of the
                                // fallback intent.
                                cacheService.download(audioItem.getUri(), false, true);
                            }
                            else
                            {
                                Intent svcIntent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                svcIntent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
                                svcIntent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);

                                startService(svcIntent);
                            }

                            Analytics.trackEvent("Radio", "Play", "Radio132076");
                        }
                    }
                }
                break;

            case 12: // download only
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null)
                    {
                        if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
                        {
                            if (cacheService != null)
                            {
                                cacheService.download(audioItem.getUri(), false, false);
                            }
                            else
                            {
                                Intent svcIntent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                svcIntent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
                                svcIntent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);

                                startService(svcIntent);
                            }
                        }
                    }
                }
                break;

            case 13: // cancel download
                if (playlist != null && cacheService != null)
                {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null)
                        cacheService.cancelDownload(audioItem.getUri());
                }
                break;

            // Both play entries run the same code through playTrack.
            case 14: // play
                playTrack(position);
                Analytics.trackEvent("Radio", "Play", "Radio132076");
                break;

            case 15: // play from cache
                playTrack(position);
                Analytics.trackEvent("Radio", "Play", "Radio132076");
                break;

            case 16: // pause
                if (audioService != null && playlist != null)
                {
                    // Pause and stop act only when the chosen row is the current track of the
                    // playlist the service is playing.
                    boolean inPlaylist = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);

                    if (inPlaylist)
                    {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                break;

            case 17: // stop
                if (audioService != null && playlist != null)
                {
                    boolean inPlaylist = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);

                    if (inPlaylist)
                    {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                break;

            case 18: // cache download status
                if (audioService != null && playlist != null)
                {
                    boolean inPlaylist = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);

                    if (inPlaylist)
                    {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        // When the row is the service's current track the player is reset before
                        // the cache order changes.
                        audioService.resetPlayer();

                        if (cacheService != null)
                            cacheService.setOrder(playlist.getItemUri(position), 0);

                        updateRequired = true;
                    }
                    else
                    {
                        // Without a cache service nothing changes here and no redraw happens.
                        if (cacheService != null)
                        {
                            cacheService.setOrder(playlist.getItemUri(position), 0);
                            updateRequired = true;
                        }
                    }

                    if (updateRequired)
                    {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;

            case 19: // delete cached file
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null)
                    {
                        if (cacheService != null)
                        {
                            cacheService.delete(audioItem.getUri());
                        }
                        else
                        {
                            Intent svcIntent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            svcIntent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
                            startService(svcIntent);
                        }
                    }
                }
                break;

            case 4: // share
                if (shareAllowed)
                {
                    Intent shareIntent = null;
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            String trackLabel = getTrackLabel(audioItem);

                            // An empty label falls back to the theme name in the listening_to
                            // format.
                            String shareText = (trackLabel.length() != 0 ? trackLabel : getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeStyle)));
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        }
                        else
                        {
                            Toast.makeText(Radio132076.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(Radio132076.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null)
                        startActivity(shareIntent);
                }
                break;

            case 6: // get track info
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null)
                    {
                        // The item has to be stored before showDialog(3), because onPrepareDialog
                        // for that dialog reads it to start the fetch.
                        pendingTrackItem = audioItem;
                        showDialog(3);
                    }
                }
                break;

            default:
                result = super.onContextItemSelected(item);
                break;
            }
        }
        else
        {
            result = super.onContextItemSelected(item);
        }
        return result;
    }


    /**
     * Builds the layout and controls, restores the track info state, then loads, expands or
     * directly builds the playlist depending on whether the manager is busy and whether the
     * playlist is expandable.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The radio controls replace the stub; a failed inflation hides the stub instead.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated view keeps the id from its own layout.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
                if (titleView != null)
                {
                    try
                    {
                        // An IllegalArgumentException from parsing leaves the default text color.
                        int color = ColorParser.parseColor("#bebebe");
                        titleView.setTextColor(color);
                    }
                    catch (IllegalArgumentException ex)
                    {
                    }
                }
            }
        }

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null)
            stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);

        Analytics.init(this);

        if (themeStyle == -1)
        {
            themeStyle = ThemeHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ThemeHelper.setupActionBar(actionBar, false, upNavigation.shouldUseHomeAsUp(this, "gallery"));
            ThemeHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null)
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio132076_background_image);

        View frostingView = (View) findViewById(R.id.background_frosting);
        // An ARGB color whose alpha byte 0x7F makes the frosting about half opaque over the
        // background image.
        int bgColor = 0x7F333333;
        if (frostingView != null)
            frostingView.setBackgroundColor(bgColor);

        // isNotValid records that a track info fetch was pending when state was saved.
        boolean isNotValid = false;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null)
                isNotValid = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored text goes straight into the title view.
            if (statusText != null)
                setTrackTitle(statusText);
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        autoPlayPending = false;

        // The value holds whether the manager is loading or expanding; the branch below runs when
        // it is doing neither.
        final boolean playlistReady = Radio132076_PlaylistManager.isLoadingOrExpanding(this);
        if (!playlistReady)
        {
            // An expandable playlist goes through the manager, and its saved file is loaded if it
            // is recent enough.
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio132076_track_types, R.array.Radio132076_track_files);

            if (playlistExpandable)
            {
                refreshNeeded = true;  // Show refresh menu item in menu
                long maxAge;
                // A restored info dialog or pending fetch forces maxAge 0; otherwise a file up to
                // 86,400,000 ms, that is 24 hours, old is accepted.
                if (showingTrackInfo || isNotValid)
                {
                    maxAge = 0L;
                }
                else
                {
                    maxAge = 86400000L;
                }

                loadPlaylistIfStale(maxAge);
            }
            else
            {
                // A playlist that needs no expansion is built synchronously from the four resource
                // arrays and shown at once.
                PlaylistExpander playlistExpander = (new PlaylistExpander(this)).setPath("Radio132076/radio_playlist_515672_254572_132076");
                playlist = playlistExpander.setTracks(this, R.array.Radio132076_track_files, R.array.Radio132076_track_titles, R.array.Radio132076_track_descriptions, R.array.Radio132076_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

                refreshList(listView);
            }
        }
        else
        {
            // Handle configuration change while loading or expanding
            if (savedInstanceState == null)
            {
                // On a fresh start while the manager is busy the flags are recomputed; after
                // recreation the restored values stand.
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio132076_track_types, R.array.Radio132076_track_files);
                refreshNeeded = playlistExpandable;
            }
            // A running expansion keeps its spinner across recreation.
            if (Radio132076_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }

        // Specify media volume stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showBannerAd(this, (LinearLayout) findViewById(R.id.contentLayout));

        ThemeApplier.apply(this);

        Display display = (Display)((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            rotation = display.getRotation();
    }


    @Override
      public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
      {
          super.onCreateContextMenu(menu, v, menuInfo);

          // The info is cast to AdapterContextMenuInfo, which a ListView supplies for its rows.
          AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

          // Items store info.position without the offset as their id; onContextItemSelected adds
          // listOffset again.
          int actualPosition = listOffset + info.position;

          if (playlist != null && playlist.isValidIndex(actualPosition))
          {
              AudioItem item = playlist.getItem(actualPosition);
              if (item != null)
              {
                  menu.setHeaderTitle(item.getTitle());
                  // The track info entry appears only when the row holds a non-null item.
                  menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
              }
              else
              {
                  menu.setHeaderTitle(R.string.audio_context_menu_title);
              }


              // The ringtone entry needs both the flag and telephony, the same rule setAsSound
              // applies.
              if (ringtoneAllowed && hasPhone())
                  menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
              if (notificationAllowed)
                  menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
              if (alarmAllowed)
                  menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
              if (shareAllowed)
                  menu.add(4, info.position, 0, R.string.audio_context_menu_share);
          }
      }


      @Override
      protected Dialog onCreateDialog(int id)
      {
          Dialog dialog = null;

          // Dialog 0 is the about box, 2 the track info view and 3 the progress dialog shown while
          // info is fetched.
          switch (id)
          {
          case 0:
              dialog = AboutDialogs.createAboutDialog(this);
              break;
          case 2:
              LayoutInflater inflater = LayoutInflater.from(this);
              trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
              dialog = new AlertDialog.Builder(this)
                      .setTitle(R.string.track_info_dialog_title)
                      .setView(trackInfoView)
                      .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                          {
                              @Override
                              public void onClick(DialogInterface dialog, int which)
                              {
                                  // OK and cancel both record the scroll offset and clear
                                  // showingTrackInfo, so a later state save does not bring the
                                  // dialog back.
                                  if (trackInfoView != null)
                                  {
                                      View scrollView = trackInfoView.findViewById(com.mivorio.dev254572.app515672.R.id.scrollview);
                                      if (scrollView != null)
                                          trackInfoScrollY = scrollView.getScrollY();
                                  }
                                  Radio132076.this.showingTrackInfo = false;
                              }
                          })
                      .setOnCancelListener(new DialogInterface.OnCancelListener()
                          {
                              @Override
                              public void onCancel(DialogInterface dialog)
                              {
                                  if (trackInfoView != null)
                                  {
                                      View scrollView = trackInfoView.findViewById(com.mivorio.dev254572.app515672.R.id.scrollview);
                                      if (scrollView != null)
                                          trackInfoScrollY = scrollView.getScrollY();
                                  }
                                  Radio132076.this.showingTrackInfo = false;
                              }
                          })
                      .create();
              break;
          case 3:
              ProgressDialog progress = new ProgressDialog(this);
              dialog = progress;
              progress.setMessage(getString(R.string.getting_track_info));
              progress.setIndeterminate(true);
              progress.setOnCancelListener(new DialogInterface.OnCancelListener()
              {
                  @Override
                  public void onCancel(DialogInterface dialog)
                  {
                      // Cancelling the progress dialog cancels the running task and forgets the
                      // pending item.
                      if (trackInfoTask != null)
                      {
                          trackInfoTask.cancel(true);
                          trackInfoTask = null;
                      }
                      pendingTrackItem = null;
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
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share provider gets its intent when the menu is built, so its text reflects playback
        // at that moment.
        if (showShareAction)
        {
            com.actionbarsherlock.view.MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider shareApProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareApProvider != null)
                {
                    shareApProvider.setShareHistoryFileName("share_history.xml");
                    shareApProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        ThemeHelper.inflateCommonMenu(inflater, menu);

        // When refresh is kept, a spinner requested earlier is shown now that the item exists.
        if (refreshNeeded)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending)
                showRefreshProgress();
        }
        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy()
    {
        AdManager.onActivityDestroyed(this);

        super.onDestroy();

        AudioService audioService = this.audioService;

        // Any running track info task is cancelled, and the pending item and service references
        // are dropped.
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        this.audioService = null;

        // The background image's drawables are cleared before the reference is dropped.
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }


    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id)
    {
        // Adds listOffset to the row position; a negative result is ignored.
        int trackIndex = listOffset + position;
        if (trackIndex >= 0)
        {
            playTrack(trackIndex);
            Analytics.trackEvent("Radio", "Play", "Radio132076");
        }

        super.onListItemClick(listView, v, position, id);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean result = false;
        switch (item.getItemId())
        {

        case R.id.stop:
            if (audioService != null)
            {
                Intent svcIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(svcIntent);
            }
            result = true;
            break;

        // The scroll position is saved first so refreshList can return to it when the expanded
        // playlist is shown.
        case R.id.refresh:
            savePlaybackState();
            expandPlaylist();
            Analytics.trackEvent("Radio", "Refresh", "Radio132076");
            Analytics.logEvent("Radio", "Refresh", null);
            result = true;
            break;

        case R.id.share:
            startActivity(createShareIntent());
            result = true;
            break;

        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;

        // The repeat choices require a playlist; without one the item falls through to the theme
        // and superclass handlers.
        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                result = true;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
            }
            break;

        case R.id.goto_current_track:
            if (playlist != null)
            {
                AudioService audioService = this.audioService;
            }
            Toast.makeText(Radio132076.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            result = true;
            break;
        }

        if (!result)
            result = ThemeHelper.handleMenuItem(this, item);

        if (!result)
            result = super.onOptionsItemSelected(item);

        return result;
    }


    @Override
    protected void onPause()
    {
        AdManager.onActivityPaused(this);

        super.onPause();

        // Saving here lets refreshList restore the scroll position on the next load.
        savePlaybackState();

        retainingConfig = false;
    }


    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == 2)
        {
            // Each optional section shows its heading, divider line and text when the matching
            // field is non-empty and hides all three otherwise.
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        textView.setText(trackInfoTitle);
                    else
                        textView.setText(getString(R.string.track_has_no_title));
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // The scroll to the top is posted so it runs after the new text has been
                        // laid out.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            scrollView.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                                    scrollView.requestFocus();
                                }
                            });
                        }
                    }
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3)
        {
            if (pendingTrackItem != null)
            {
                final AudioItem audioItem = pendingTrackItem;

                // cacheHit is true for live streams, which get metadata from MetadataFetchTask
                // with the stream URI; other tracks read metadata from their asset or file.
                boolean cacheHit = (audioItem.getTrackType().isLiveStream());

                if (cacheHit)
                {
                    // A live stream whose URI equals lastHtml is not fetched again and gets empty
                    // metadata, which fillTrackInfo turns into just the title and description.
                    if (isNewHtml(audioItem.getUri()))
                    {
                        pendingTrackItem = audioItem;

                        Radio132076MetadataCallback callback = new Radio132076MetadataCallback(this, audioItem);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
                        trackInfoTask = fetchTask;
                        fetchTask.execute(new String[] { audioItem.getUri() });
                    }
                    else
                    {
                        TrackMetadata metadata = TrackMetadata.empty();

                        postTrackInfo(audioItem, metadata);
                    }
                }
                else
                {
                    pendingTrackItem = audioItem;

                    Radio132076StreamInfoCallback callback = new Radio132076StreamInfoCallback(this, audioItem);
                    if (audioItem.isAsset())
                    {
                        MetadataExtractTask extractTask = new MetadataExtractTask(callback);
                        trackInfoTask = extractTask;
                        try
                        {
                            // Assets sit under the playlist's folder when it has one; folder
                            // "radio" and URI "a.mp3" open "radio/a.mp3".
                            String assetName = audioItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder))
                                assetName = folder + "/" + assetName;
                            AssetFileDescriptor afd = getAssets().openFd(assetName);
                            extractTask.execute(new AssetFileDescriptor[] { afd });
                        }
                        catch (IOException ex)
                        {
                            // When the asset cannot be opened, the pending work is cleared and a
                            // toast names the track.
                            ex.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (uiHandler != null)
                            {
                                uiHandler.post(new Runnable()
                                {
                                    public void run()
                                    {
                                        String format = getResources().getString(com.mivorio.dev254572.app515672.R.string.error_loading_track_stream);
                                        Toast.makeText(Radio132076.this, String.format(format, audioItem.getTitle()), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                    else
                    {
                        // Tracks that are not assets go to FileMetadataTask by their URI.
                        FileMetadataTask metadataTask = new FileMetadataTask(callback);
                        trackInfoTask = metadataTask;
                        metadataTask.execute(new String[] { audioItem.getUri() });
                    }
                }
            }
            else
            {
                // Without a pending item an error toast is posted and the failure is logged.
                if (uiHandler != null)
                {
                    uiHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            Toast.makeText(Radio132076.this, R.string.error_getting_track_info, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == 0)
        {
            AboutDialogs.updateAnalyticsNotice(dialog);
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Expand playlist if possible
        if (playlistExpandable)
        {
            boolean doExpand = true;

            if (AdManager.isEnabled())
            {
                doExpand = true;
            }

            if (doExpand)
            {
                // An EXPANDED status triggers a fresh expansion and SAVED a reload when the file
                // is older than 24 hours; other statuses leave the playlist alone.
                PlaylistStatus playlistStatus = Radio132076_PlaylistManager.readStatus(this);

                if (playlistStatus == PlaylistStatus.EXPANDED)
                {
                    expandPlaylist();
                }
                else if (playlistStatus == PlaylistStatus.SAVED)
                {
                    long maxAge = 86400000L;
                    loadPlaylistIfStale(maxAge);
                }

            }
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // Kept in the field and applied to the list in onResume.
        listState = savedInstanceState.getParcelable("listState");
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        AdManager.onActivityResumed(this);
    }


    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The list state is stored both in the field and in the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrackItem != null)
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is written only while the info dialog is showing; otherwise onCreate
        // reads its default of 0.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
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
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }


    @Override
    protected void onStart()
    {
        super.onStart();

        AdManager.onActivityStarted(this);

        ActionBar actionBar = getSupportActionBar();
        ThemeHelper.applyActionBarTheme(actionBar, themeStyle);

        playerMode = PodcastPreferences.getPlayerType(this);

        // Binding with BIND_AUTO_CREATE creates the service if needed, and bindRequested blocks a
        // second bind until onStop resets it.
        if (!serviceBound && !bindRequested)
        {
            // Start AudioService and bind to it
            bindRequested = true;

            Intent intent = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only while its field is null, and onStop nulls the fields,
        // so each start registers every receiver once.
        if (audioServiceReceiver == null)
        {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                AudioCacheService.registerLocalReceiver(this, audioServiceReceiver, audioFilter);
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");

            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                AudioCacheService.registerLocalReceiver(this, ringtoneReceiver, ringtoneFilter);
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev254572.app515672.Radio132076.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev254572.app515672.Radio132076.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev254572.app515672.Radio132076.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev254572.app515672.Radio132076.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev254572.app515672.Radio132076.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                AudioCacheService.registerLocalReceiver(this, playlistManagerReceiver, playlistFilter);
        }

        // Brings the controls up to date for a service that is already bound; while audioService
        // is null this does nothing.
        updateNowPlaying();

        Analytics.startSession(this, "Radio");
    }


    @Override
    protected void onStop()
    {
        super.onStop();

        // The playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio132076_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinds only when bound, and resets both flags so the next onStart binds again.
        if (serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }


        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The views are dropped so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        AdManager.onActivityStopped(this);
        Analytics.endSession(this);
    }


    @Override
    protected void onUserLeaveHint()
    {
        AudioService audioService = this.audioService;
    }

}
