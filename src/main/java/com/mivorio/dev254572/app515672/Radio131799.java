/*
 * Shows a radio playlist in a list screen and controls its playback through a bound AudioService,
 * while a separate playlist manager service loads, expands and saves the playlist in the
 * background. In onCreate the playlist is either requested from the manager, when the resource
 * arrays describe an expandable playlist, or built at once from those arrays and handed to
 * updateListAdapter. Broadcasts from the player, ringtone and manager services are taken in by
 * three receivers registered in onStart and dropped in onStop. Taps on the list, the control
 * buttons, the context menu and the options menu all become intents for the player, cache,
 * ringtone or manager service, sharing the fields playlist, audioService and audioCacheService.
 * Track info runs in a fixed order: a context menu choice stores pendingTrackInfoItem and shows
 * the progress dialog, onPrepareDialog starts the fetch, and showTrackMetadata posts a result to
 * the UI thread.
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

public class Radio131799 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * -1 means the theme has not been resolved yet; onCreate asks ThemeHelper for it only in that
     * case, and the resolved id is also used for the share text fallback.
     */
    private int themeId = -1;
    /**
     * Static, so one instance serves every copy of this activity; onCreate asks it whether the
     * action bar Home button should act as Up.
     */
    private static UpNavigation upNavigation = new UpNavigation();
    private static boolean sFirstLaunch = true;

    /**
     * Overwritten in onStart from PodcastPreferences each time the activity becomes visible, so
     * this starting value matters only before the first onStart.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * A single Toast is kept and re-texted by showStatusToast, so quick repeated shuffle or repeat
     * toggles replace the message on screen instead of queueing several toasts.
     */
    private Toast statusToast = null;
    /**
     * onStop unbinds the player connection only when this is true, then clears it together with
     * serviceBinding.
     */
    boolean serviceConnected = false;
    /**
     * Set before each bindService call; onStart checks this and serviceConnected so a bind already
     * in progress is not started a second time.
     */
    private boolean serviceBinding = false;
    /**
     * These flags gate both which context menu entries onCreateContextMenu adds and whether
     * onContextItemSelected acts on them; with the values here only the share entry appears.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action item instead of wiring a
     * ShareActionProvider to it.
     */
    private boolean shareMenuEnabled = false;
    boolean advancedEnabled = false;

    /**
     * Created on the thread that constructs the activity, so Runnables posted here from task
     * callbacks run on the UI thread where views may be touched.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Looked up lazily and reset to null by playTrackAt and onStop; updateNowPlaying writes the
     * title only while this is null, which is how a new track title gets picked up.
     */
    private TextView trackTitleView;
    TextView timeCurrentView;
    /**
     * Kept even when the title view is missing, so the last title text is saved in the instance
     * state bundle and shown again after recreation.
     */
    String statusText;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Set true in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    private ImageView backgroundImage;
    /**
     * The playlist this screen displays; it can differ from the one the audio service is playing,
     * which isPlayingPlaylist checks with matches().
     */
    Playlist playlist;
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Added to adapter positions in onListItemClick, onCreateContextMenu and onContextItemSelected
     * to turn a row position into a playlist index.
     */
    private int listOffset;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, or when that item was removed;
     * showRefreshProgress uses progressWhenReady to defer the spinner in that case.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the options menu existed; onCreateOptionsMenu shows
     * it, and it is saved across recreation.
     */
    private boolean progressWhenReady;
    /**
     * Filled in onRestoreInstanceState and applied to the ListView in onResume, then cleared so a
     * later resume does not reapply a stale scroll state.
     */
    private Parcelable savedListState;
    /**
     * Decides whether the refresh item stays in the options menu; it becomes true when the
     * resource playlist is expandable.
     */
    private boolean needRefreshAction;
    AudioCacheStore playlistTask;
    /**
     * Selects between asking the manager for a saved playlist and building a static one, and
     * decides whether onStop saves and onRestart reloads.
     */
    private boolean playlistExpandable;
    boolean playlistRefreshFlag;
    /**
     * When true at the moment updateListAdapter runs with a playlist and a bound service, playback
     * of track 0 is started and the flag is cleared; onCreate resets it to false.
     */
    boolean playlistReloadPending;
    /**
     * Display rotation captured at the end of onCreate.
     */
    private int lastRotation = -1;

    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and nulled in onStop, so every start and stop pair registers it once.
     */
    private Radio131799AudioServiceReceiver audioServiceReceiver;
    private Radio131799SetRingtoneReceiver ringtoneReceiver;
    private Radio131799PlaylistManagerReceiver playlistManagerReceiver;

    // Context menu groups
    private final static int CONTEXT_MENU_RINGTONE = 1;
    /**
     * Group ids tell onContextItemSelected which action a context menu entry stands for, while the
     * item id carries the row position; the values must stay distinct from each other.
     */
    private final static int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
    private final static int CONTEXT_MENU_ALARM_SOUND = 3;
    private final static int CONTEXT_MENU_SHARE_LINK = 4;
    private final static int CONTEXT_MENU_TRACK_INFO = 6;
    private final static int CONTEXT_MENU_DOWNLOAD_PLAY = 11;
    private final static int CONTEXT_MENU_DOWNLOAD = 12;
    private final static int CONTEXT_MENU_CANCEL = 13;
    private final static int CONTEXT_MENU_PLAY = 14;
    private final static int CONTEXT_MENU_PLAY_LIVE = 15;
    private final static int CONTEXT_MENU_PAUSE = 16;
    private final static int CONTEXT_MENU_STOP = 17;
    private final static int CONTEXT_MENU_PLAY_NEXT = 18;
    private final static int CONTEXT_MENU_REMOVE = 19;

    // Track info
    private View trackInfoView;
    /**
     * The trackInfo strings are filled by applyTrackMetadata, read by onPrepareDialog to fill the
     * info dialog, and saved in the instance state so the dialog survives recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Dialog ids passed to showDialog; id 0, handled in onCreateDialog, is the about dialog, so
     * these must not reuse 0.
     */
    final static int TRACK_INFO_DIALOG = 2;
    final static int TRACK_INFO_PROGRESS_DIALOG = 3;
    /**
     * The fetch currently running for the info dialog; showTrackMetadata and an asset open failure
     * clear it, and onDestroy cancels it.
     */
    TrackInfoTask trackInfoLoadTask;
    /**
     * Cancelled and dropped in onStop.
     */
    private Radio131799CacheSyncTask trackInfoTask;
    /**
     * The item whose info is being fetched; saved under "GettingTrackInfo", and a non-null value
     * after recreation means a fetch was in flight, which onCreate uses to pick a zero max age.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * onPrepareDialog fills the info dialog views only when this is true, and onSaveInstanceState
     * saves the scroll position only then.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll offset of the info dialog's ScrollView, saved in onSaveInstanceState and
     * restored from the bundle in onCreate.
     */
    int trackInfoScrollY;

    // URI of the last stream whose metadata could not be read
    volatile String lastBadHtml;

    // Service connection for streaming and background player
    private ServiceConnection playerConnection = new AudioConnection(this);

    private ServiceConnection audioCacheConnection = new CacheConnection(this);

    /**
     * Drives the blinking of the time display through startTimeBlinking and stopTimeBlinking.
     */
    ProgressIndicator progressIndicator = new ProgressIndicator(new ProgressCallback(this));

    // Update position display 1 second at a time
    Runnable positionUpdater = new PositionRunnable(this);

    /**
     * Builds "Title (artist, album, year)" using only the parts that are non-empty, adds the URI
     * for link items, falls back to the URI when the title is empty, and wraps the result in the
     * listening_to string. For title "Jazz" with empty artist, album "Live" and year "1999" the
     * inner text is "Jazz (Live, 1999)".
     */
    private String formatTrackLabel(AudioItem audioItem)
    {
        String humanTitle = "";
        if (audioItem != null)
        {
            String itemTitle = audioItem.getTitle();
            if (itemTitle != null && itemTitle.length() > 0)
            {
                // Append artist, album and/or year, if present
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The bracket is added only when at least one of artist, album or year is present;
                // the separators are chosen so no leading comma appears, e.g. artist empty and
                // year only gives "Title (1999)".
                if (hasArtist || hasAlbum || hasYear)
                {
                    humanTitle = itemTitle + " (";
                    if (hasArtist)
                    {
                        humanTitle += artist;
                        if (hasAlbum)
                        {
                            humanTitle += ", " + album;
                        }
                        if (hasYear)
                        {
                            humanTitle += ", " + year;
                        }
                    }
                    else if (hasAlbum)
                    {
                        humanTitle += album;
                        if (hasYear)
                        {
                            humanTitle += ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        humanTitle += year;
                    }
                    humanTitle += ")";
                }
                else
                {
                    // No artist, album or year fields set
                    humanTitle = itemTitle;
                }
                // Link items show their URI after the label, with a space only when the label is
                // non-empty; this runs only in the branch where a title exists.
                if (audioItem.isLink())
                {
                    if (humanTitle.length() > 0)
                    {
                        humanTitle += " ";
                    }
                    humanTitle += audioItem.getUri();
                }
            }
            else
            {
                // itemTitle empty, fall back to the URI
                itemTitle = audioItem.getUri();
                // If both title and URI are empty or null, humanTitle stays empty and the format
                // string below receives an empty argument.
                if (itemTitle != null && itemTitle.length() > 0)
                {
                    humanTitle = audioItem.getUri();
                }
            }
        }
        // A null audioItem also reaches this point with an empty argument, so the caller gets the
        // formatted listening_to text in every case.
        humanTitle = getString(R.string.listening_to, humanTitle);

        return humanTitle;
    }

    /**
     * Hands one playlist item to SetRingtoneService as ringtone, notification or alarm sound.
     * External storage must be mounted, the index must be valid, live streams are refused, and a
     * ringtone is refused on a device without telephony; each refusal shows a toast. The outcome
     * is broadcast back and picked up by ringtoneReceiver, registered in onStart.
     */
    private void setAsSound(int position, int type)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem audioItem;
                if (playlist.isValidIndex(position))
                {
                    audioItem = playlist.getItem(position);
                }
                else
                {
                    audioItem = null;
                }
                if (audioItem != null)
                {
                    // The storage and live stream messages call getSoundTypeName, which throws for
                    // any type other than the three RingtoneManager constants, so type must be one
                    // of those.
                    if (audioItem.getTrackType().isLiveStream())
                    {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // The item, the playlist folder and the sound type travel as intent
                        // extras; the folder lets the service locate bundled assets relative to
                        // the playlist path.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM",
                                audioItem);
                        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE",
                                type);
                        startService(intent);
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing how old in
     * milliseconds a saved copy may be; callers pass 86400000, which is 24 hours, or 0. The loaded
     * playlist comes back as a broadcast handled by playlistManagerReceiver.
     */
    private void loadPlaylistWithMaxAge(long maxAge)
    {
        Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio131799.PlaylistManager.action.LOAD",
                null, this, Radio131799_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME",
                "Radio131799_playlist.json");
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the PlaylistAdapter on the first call and afterwards only swaps its playlist, then
     * restores the scroll position that saveListPosition stored. A null listView makes the whole
     * method a no-op.
     */
    void updateListAdapter(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio131799));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null)
            {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                // listIndex and listTop are the first visible row and its pixel offset; both
                // default to 0, so a fresh install shows the top of the list.
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (playlistReloadPending && playlist != null && audioService != null)
            {
                boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
                // && binds tighter than ||, so playback starts when the service is idle, or when
                // it is active on a different playlist; an active service already on this playlist
                // is left alone.
                if (audioService.isIdle() || audioService.isActive() && !playingThisPlaylist)
                {
                    playTrackAt(0);
                }
                playlistReloadPending = false;
            }
        }
    }

    /**
     * Clears the in-flight task and pending item before posting, so a new info request is not
     * blocked and onSaveInstanceState no longer records a running fetch; the Runnable applies the
     * metadata on the UI thread.
     */
    void showTrackMetadata(AudioItem audioItem, TrackMetadata metadata)
    {
        trackInfoLoadTask = null;
        pendingTrackInfoItem = null;
        if (uiHandler != null)
        {
            uiHandler.post(new TrackMetadataRunnable(this, audioItem, metadata));
        }
    }

    /**
     * Fills the track info fields from stream metadata. TrackMetadata.empty() is compared by
     * identity, so only that exact sentinel or null takes the fallback branch, which keeps the
     * plain title and clears the stream section.
     */
    void applyTrackMetadata(AudioItem audioItem, TrackMetadata metadata)
    {
        if (metadata != null && metadata != TrackMetadata.empty())
        {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0)
            {
                // The stream's current song is placed below the item title with a blank line
                // between them, e.g. "My Station", blank line, "Artist - Song".
                trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else
            {
                trackInfoTitle = audioItem.getTitle();
            }
            // A non-zero status reads as online; each statistic goes on its own line using the
            // platform line separator.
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
        }
        else
        {
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are emptied for stream items, so onPrepareDialog hides those
        // three sections of the dialog.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }

    /**
     * Applies the shuffle mode to this screen's playlist and to whatever playlist the service
     * holds, then persists the enum name under PLAYLIST_MODE. A null or empty message suppresses
     * the toast, which the options menu paths rely on.
     */
    private void setPlaylistMode(PlaylistMode mode, String message)
    {
        if (playlist != null)
        {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist;
        if (audioService != null)
        {
            servicePlaylist = audioService.getPlaylist();
        }
        else
        {
            servicePlaylist = null;
        }
        if (servicePlaylist != null)
        {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity",
                MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                // Stored by enum name, so renaming a PlaylistMode constant would strand values
                // already saved.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showStatusToast(message);
        }
    }

    /**
     * Same pattern as setPlaylistMode for repeat: service, local playlist, then the REPEAT_MODE
     * preference, which onClick reads to decide the next mode in the cycle.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity",
                MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showStatusToast(message);
        }
    }

    /**
     * The pause button is shown only when playback is running and the service is playing this
     * screen's playlist; otherwise play is shown. Buttons are looked up lazily because onStop does
     * not keep them.
     */
    void updatePlayPauseButtons(boolean playing)
    {
        boolean showPause = playing && isPlayingPlaylist();
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (showPause)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (showPause)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    static boolean isPodcast()
    {
        return false;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * cache service's local path for that URI.
     */
    boolean isCached(String uri)
    {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * A null URI returns false, so onPrepareDialog shows empty metadata for a live item without a
     * URI instead of starting a fetch.
     */
    boolean isDifferentFromLastHtml(String uri)
    {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Marks the position as current on the local playlist, then, if the adapter row holds an item
     * and the service is bound, pushes the playlist to the service and starts its play action with
     * the track index. getListAdapter() is dereferenced, so this must run after an adapter is set.
     */
    void playTrackAt(int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }
        if ((AudioItem) getListAdapter().getItem(position) != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            // Autoplay is turned off before the explicit play request, so the service plays
            // exactly the requested index.
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", position);
            startService(intent);
            // Nulling the title view makes the following updateNowPlaying rewrite the title for
            // the new track.
            trackTitleView = null;
            // Without a connection the service is bound and the title refresh waits for the
            // connection; with one the screen refreshes now.
            if (!serviceConnected)
            {
                serviceBinding = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updateNowPlaying();
            }
        }
    }

    // Points the audio service at the new playlist, keeping its current track
    void syncServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                if (!servicePlaylist.isSameInstance((Object) playlist))
                {
                    if (!servicePlaylist.matches(newPlaylist))
                    {
                        // A service playing an unrelated playlist is left untouched.
                        return;
                    }
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // Example: service index 3 still points at the item being played, so 3 carries
                    // over; if the list was reordered, indexOf finds the item, say at 5, and 5 is
                    // used instead.
                    if (trackIndex == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(trackIndex),
                                    audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            // Search list by identity, then by URI
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1)
                            {
                                trackIndex = newPlaylist.indexOf(currentItem.getUri());
                            }
                        }
                        else
                        {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1 or outside the new list leaves the new playlist's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(trackIndex))
                    {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Player state is copied so rows in the new list show the same playing or paused
                // state.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Empty or null messages are ignored; others replace the text of the single reused toast.
     */
    private void showStatusToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (statusToast == null)
            {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null)
            {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    static boolean isRadio()
    {
        return true;
    }

    /**
     * Maps a RingtoneManager type to a display name for messages; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type)
    {
        String name;
        switch (type)
        {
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
     * Looks the time view up on first use; if the layout has no such view the text is dropped
     * silently.
     */
    void setTimeText(String text)
    {
        if (timeCurrentView == null)
        {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null)
        {
            timeCurrentView.setText(text);
        }
    }

    static boolean showsNowPlayingText()
    {
        return true;
    }

    /**
     * statusText is stored before the view lookup so the title survives in the saved state even
     * while no view is present.
     */
    final void setTrackTitle(String title)
    {
        this.statusText = title;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    static boolean isAudioCacheEnabled()
    {
        return false;
    }

    static RepeatMode getRepeatMode()
    {
        return RepeatMode.OFF;
    }

    /**
     * Builds a fresh playlist with the same path, expand mode and modes, publishes it through the
     * manager's static setCurrentPlaylist, then starts an EXPAND request carrying the resource
     * array ids and a save-after flag. The manager's result comes back by broadcast.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio131799.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio131799_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this)
                .setPath("Radio131799/radio_playlist_515672_254572_131799")
                .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (newPlaylist != null)
        {
            // The playlist is published before startService so the manager can find it when it
            // handles the intent.
            Radio131799_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio131799_track_files);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio131799_track_titles);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio131799_track_descriptions);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio131799_track_types);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME",
                    "Radio131799_playlist.json");
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Shows the spinner on the refresh item, or defers it until the menu exists.
            showRefreshProgress();
        }
        else
        {
            // When no playlist could be built the list is rebound with the current playlist, so
            // the screen stays usable.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * This mode is used for new playlists and for the shuffle toggle. It follows the playlist,
     * then the service, and falls back to SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode mode = null;
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                mode = audioService.getPlaylistMode();
            }
            else
            {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and the pixel top of its view, read back by updateListAdapter
     * through setSelectionFromTop. Example: row 5 scrolled up by 40 pixels is saved as listIndex 5
     * and listTop -40; an empty list saves top 0.
     */
    private void saveListPosition()
    {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (playlist != null)
                {
                    // The player state name and current index are stored next to the scroll
                    // position in the same commit.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound, a playlist exists, and the service's playlist matches
     * this one.
     */
    final boolean isPlayingPlaylist()
    {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Works only once the time view has been looked up, and leaves the view visible so blinking
     * does not end with the time hidden.
     */
    void stopTimeBlinking()
    {
        if (progressIndicator != null && timeCurrentView != null)
        {
            progressIndicator.stopBlinking();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having telephony; only a reported PHONE_TYPE_NONE
     * returns false.
     */
    private boolean hasTelephony()
    {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Chooses share text in order: the service's now playing text unless it equals the no_track
     * string, plus the URI for link items; else the label of this playlist's current item; else
     * listening_to with the theme name.
     */
    private Intent buildShareIntent()
    {
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack())
        {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track)))
            {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isLink())
            {
                if (text.length() > 0)
                {
                    text += " ";
                }
                text += audioItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            // Reached only when the service has no current track and the playlist has a current
            // index.
            text = formatTrackLabel(playlist.getCurrentItem());
        }
        String shareText = text.length() == 0
                ? getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId))
                : text;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * With the menu item present the spinner is set as its action view; otherwise
     * progressWhenReady asks onCreateOptionsMenu to show it later.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else
        {
            // Menu not created yet; show progress once it is
            progressWhenReady = true;
        }
    }

    /**
     * Puts the seek bar back to 0 and the time text to "0:00", looking the seek bar up first if
     * onStop cleared it.
     */
    void resetPosition()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Clears the spinner and any deferred request, so a later menu creation does not show it
     * again.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Refreshes title, position and buttons only when the service is playing this screen's
     * playlist. A position of -1 is shown as "0:00".
     */
    final void updateNowPlaying()
    {
        if (audioService != null && isPlayingPlaylist())
        {
            if (audioService.hasCurrentTrack())
            {
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1)
                {
                    setTimeText(TimeFormat.formatDuration(position));
                }
                else
                {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeCurrentView != null)
                {
                    // While playing, the position Runnable is scheduled one second later on the
                    // time view, which keeps the clock ticking.
                    timeCurrentView.postDelayed(positionUpdater, 1000L);
                }
            }
            else
            {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Publishes the current playlist through the manager's static holder and then asks the manager
     * to write it to the JSON file.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio131799.PlaylistManager.action.SAVE",
                null, this, Radio131799_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME",
                "Radio131799_playlist.json");
        Radio131799_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startTimeBlinking()
    {
        if (progressIndicator != null)
        {
            progressIndicator.startBlinking();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Handles the control buttons and the shuffle and repeat boxes. Play pushes this screen's
     * playlist to the service and starts the current index, or 0 without a playlist. Prev and next
     * go through the service only when it is playing this playlist; otherwise they just move this
     * playlist's selection and redraw the rows.
     */
    @Override
    public void onClick(View v)
    {
        if (v == null)
        {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.play)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService
                        .getClass());
                intent.putExtra(
                        "com.mivorio.dev254572.app515672.extra.TRACK_INDEX",
                        (playlist != null) ?
                        playlist.getCurrentIndex() : 0);
                intent.putExtra(
                        "com.mivorio.dev254572.app515672.extra.PLAYER_TYPE",
                        3);
                startService(intent);
                Analytics.trackEvent("Radio", "Play", "Radio131799");
            }
        }
        else if (viewId == R.id.pause)
        {
            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService
                        .getClass());
                startService(intent);
            }
        }
        else if (viewId == R.id.stop)
        {
            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService
                        .getClass());
                startService(intent);
            }
        }
        else if (viewId == R.id.prev)
        {
            if (isPlayingPlaylist())
            {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService
                        .getClass());
                startService(intent);
            }
            else if (playlist != null)
            {
                // Not playing this playlist; just move its selection back
                playlist.moveToPrevious();
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
        else if (viewId == R.id.next)
        {
            if (isPlayingPlaylist())
            {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService
                        .getClass());
                startService(intent);
            }
            else if (playlist != null)
            {
                // Not playing this playlist; just move its selection forward
                playlist.moveToNext(AdvanceMode.MANUAL);
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
        else if (viewId == R.id.indicator_shuffle_box)
        {
            // Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the box acts as a
            // two-state toggle.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
            {
                setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else
            {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (viewId == R.id.indicator_repeat_box)
        {
            // The repeat cycle reads the stored preference, not the playlist, and steps OFF to
            // ONE_TRACK to ALL_TRACKS to OFF; with nothing stored it starts from OFF.
            switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity",
                    MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name())))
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

    /**
     * The item id carries the row position set by onCreateContextMenu, and listOffset turns it
     * into a playlist index. Every known group reports handled, even when its feature flag is off,
     * so the event is not passed on; an id of -1 or an unknown group falls through to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled = false;
        int positionWithinViewer = item.getItemId();
        if (positionWithinViewer != -1)
        {
            int position = listOffset + positionWithinViewer;
            switch (item.getGroupId())
            {
                case CONTEXT_MENU_RINGTONE:
                    if (ringtoneEnabled)
                    {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_NOTIFICATION_SOUND:
                    if (notificationEnabled)
                    {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_ALARM_SOUND:
                    if (alarmEnabled)
                    {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_SHARE_LINK:
                    if (shareEnabled)
                    {
                        // The share intent is built only when the item exists; failures show a
                        // toast and leave intent null so nothing is started.
                        Intent intent = null;
                        if (playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null)
                            {
                                // Got track item. Build title.
                                String title = formatTrackLabel(audioItem);

                                // If still empty, use the activity title
                                if (title.length() == 0)
                                {
                                    title = getString(R.string.listening_to,
                                            ThemeHelper.getThemeName(this, themeId));
                                }

                                // Create intent
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, title);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_TRACK_INFO:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            // Get track info via progress dialog
                            // onPrepareDialog reads the pending item for the progress dialog, and
                            // that is where the fetch starts.
                            pendingTrackInfoItem = audioItem;
                            showDialog(TRACK_INFO_PROGRESS_DIALOG);
                        }
                    }
                    handled = true;
                    break;
                // Download and play differs from plain download only in the autoplay argument;
                // without a bound cache service the same request goes out as an intent to
                // AudioCacheService.
                case CONTEXT_MENU_DOWNLOAD_PLAY:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getTrackType().isLiveStream())
                        {
                            // A bound cache service is called directly; otherwise a DOWNLOAD
                            // intent is sent.
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            }
                            else
                            {
                                Intent intent = new Intent(
                                        "com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev254572.app515672.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra(
                                        "com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEvent("Radio", "Play", "Radio131799");
                        }
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_DOWNLOAD:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getTrackType().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            }
                            else
                            {
                                Intent intent = new Intent(
                                        "com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev254572.app515672.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra(
                                        "com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_CANCEL:
                    if (playlist != null)
                    {
                        if (audioCacheService != null)
                        {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null)
                            {
                                audioCacheService.cancelDownload(audioItem.getUri());
                            }
                        }
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_PLAY:
                    playTrackAt(position);
                    Analytics.trackEvent("Radio", "Play", "Radio131799");
                    handled = true;
                    break;
                case CONTEXT_MENU_PLAY_LIVE:
                    playTrackAt(position);
                    Analytics.trackEvent("Radio", "Play", "Radio131799");
                    handled = true;
                    break;
                // Pause and stop act only when the service is playing this playlist and the chosen
                // row is its current track.
                case CONTEXT_MENU_PAUSE:
                    if (audioService != null)
                    {
                        if (playlist != null)
                        {
                            if (playlist.matches(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(position))
                            {
                                audioService.updatePlaylist();
                                audioService.setAutoPlay(false);
                                Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                        audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_STOP:
                    if (audioService != null)
                    {
                        if (playlist != null)
                        {
                            if (playlist.matches(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(position))
                            {
                                audioService.updatePlaylist();
                                audioService.setAutoPlay(false);
                                Intent intent = new Intent(audioService.getStopAction(), null, this,
                                        audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                // For the current track the player is reset before the item is moved to order 0 in
                // the cache service; other tracks are only reordered, and only when the cache
                // service is bound.
                case CONTEXT_MENU_PLAY_NEXT:
                    if (audioService != null)
                    {
                        if (playlist != null)
                        {
                            boolean isCurrentTrack = playlist.matches(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(position);
                            boolean listChanged = false;
                            if (isCurrentTrack)
                            {
                                audioService.updatePlaylist();
                                audioService.setAutoPlay(false);
                                audioService.resetPlayer();
                                if (audioCacheService != null)
                                {
                                    audioCacheService.setOrder(playlist.getItemUri(position), 0);
                                }
                                listChanged = true;
                            }
                            else if (audioCacheService != null)
                            {
                                audioCacheService.setOrder(playlist.getItemUri(position), 0);
                                listChanged = true;
                            }

                            if (listChanged)
                            {
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null)
                                {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    handled = true;
                    break;
                // Deletes the item's cached copy through the bound cache service, or by a DELETE
                // intent when it is not bound.
                case CONTEXT_MENU_REMOVE:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.delete(audioItem.getUri());
                            }
                            else
                            {
                                Intent intent = new Intent(
                                        "com.mivorio.dev254572.app515672.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev254572.app515672.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                default:
                    break;
            }
        }

        return handled || super.onContextItemSelected(item);
    }

    /**
     * Builds the screen, wires the control buttons, restores saved state, and then either starts a
     * playlist load or builds the static playlist. When the manager is already loading, no second
     * request is made and the playlist arrives later by broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null)
        {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the id from the controls layout on the inflated view, so later
            // findViewById calls for the track title and buttons still work.
            musicControlsStub.setInflatedId(ViewStub.NO_ID);
            View musicControlsView = musicControlsStub.inflate();
            if (musicControlsView == null)
            {
                musicControlsStub.setVisibility(View.GONE);
            }
            else
            {
                TextView trackTitleViewTemp = (TextView) musicControlsView.findViewById(R.id.track_title);
                if (trackTitleViewTemp != null)
                {
                    try
                    {
                        // If the colour string cannot be parsed, the title keeps the layout's
                        // colour.
                        trackTitleViewTemp.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e)
                    {
                    }
                }
            }
        }

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null)
        {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

        Analytics.init(this);

        if (themeId == -1)
        {
            themeId = ThemeHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ThemeHelper.setupActionBar(actionBar, false, upNavigation
                    .shouldUseHomeAsUp(this, "gallery"));
            ThemeHelper.applyTheme(this, actionBar,
                    themeId);
        }

        final ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio131799_background_image);
        }

        View darkener = findViewById(R.id.background_frosting);
        if (darkener != null)
        {
            // ARGB colour with alpha 0x7f, a roughly half-opaque grey laid over the background
            // image.
            darkener.setBackgroundColor(0x7f333333);
        }

        boolean showingTrackInfoTemp = false;
        if (savedInstanceState != null)
        {
            // Get values from savedInstanceState, if present
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            // The bundle keys read here must match those written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null)
            {
                showingTrackInfoTemp = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        playlistReloadPending = false;
        if (!Radio131799_PlaylistManager.isLoading(this))
        {
            // Playlist manager not loading, so check if the playlist is
            // expandable and then load it.
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio131799_track_types,
                    R.array.Radio131799_track_files);
            if (playlistExpandable)
            {
                // The playlist is expandable, so load the saved playlist
                needRefreshAction = true;

                // 86400000 ms is 24 hours; when the info dialog was showing or a fetch was in
                // flight, 0 is passed instead.
                long maxAge = (!showingTrackInfo && !showingTrackInfoTemp) ? 86400000L : 0L;
                loadPlaylistWithMaxAge(maxAge);
            }
            else
            {
                // Static playlist built from resources
                playlist = new PlaylistExpander(this)
                        .setPath("Radio131799/radio_playlist_515672_254572_131799")
                        .setTracks(this, R.array.Radio131799_track_files,
                                R.array.Radio131799_track_titles,
                                R.array.Radio131799_track_descriptions,
                                R.array.Radio131799_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

                // Time to add the playlist to the list
                updateListAdapter(listView);
            }
        }
        else
        {
            // Manager is already loading the playlist
            if (savedInstanceState == null)
            {
                // No saved state. Check if our static playlist is expandable
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio131799_track_types,
                        R.array.Radio131799_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion already running gets its spinner back after recreation.
            if (Radio131799_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Show banner ad
        AdManager.showBannerAd(this, (LinearLayout) findViewById(R.id.contentLayout));

        ThemeApplier.apply(this);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Get the current rotation
        Display defaultDisplay = wm.getDefaultDisplay();
        if (defaultDisplay != null)
        {
            lastRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Builds the long-press menu for a valid row. The item id is set to the row position without
     * listOffset so onContextItemSelected adds the offset exactly once. An invalid index or
     * missing playlist leaves the menu empty.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;

        // If playlist is not loaded, show nothing
        if (playlist != null && playlist.isValidIndex(position))
        {
            // Get track title
            AudioItem item = playlist.getItem(position);
            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());

                // The track info entry is added only when the row has an item.
                menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0,
                        R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry needs both the flag and telephony on the device.
            if (ringtoneEnabled)
            {
                if (hasTelephony())
                {
                    menu.add(CONTEXT_MENU_RINGTONE, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled)
            {
                menu.add(CONTEXT_MENU_NOTIFICATION_SOUND, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled)
            {
                menu.add(CONTEXT_MENU_ALARM_SOUND, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled)
            {
                menu.add(CONTEXT_MENU_SHARE_LINK, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Managed dialogs are created once per id and cached by the Activity, so content that changes
     * per showing is filled in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            case 0:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case TRACK_INFO_DIALOG:
                {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the
                    // dialog's views.
                    trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this)
                            .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                            .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                            .setOnCancelListener(new Radio131799TrackInfoCancelListener(this));

                    dialog = builder.create();
                }
                break;
            case TRACK_INFO_PROGRESS_DIALOG:
                {
                    ProgressDialog progress = new ProgressDialog(this);
                    dialog = progress;
                    progress.setMessage(getString(R.string.getting_track_info));
                    progress.setIndeterminate(true);
                    progress.setOnCancelListener(new ProgressCancelListener(this));
                }
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Inflates the options menu, wires or removes the share item, adds the common theme menu, and
     * keeps or removes the refresh item by needRefreshAction.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuEnabled)
        {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null)
                {
                    provider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built from the state at menu creation time.
                    provider.setShareIntent(buildShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        ThemeHelper.inflateCommonMenu(inflater, menu);

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed is shown now.
            if (progressWhenReady)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info fetch and drops references to the service and the background image
     * drawables.
     */
    @Override
    protected void onDestroy()
    {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        AudioService _audioService = audioService;
        if (trackInfoLoadTask != null)
        {
            trackInfoLoadTask.cancel(true);
            trackInfoLoadTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * The row position is shifted by listOffset, and negative results are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        int correctedPosition = listOffset + position;
        if (correctedPosition >= 0)
        {
            playTrackAt(correctedPosition);
            Analytics.trackEvent("Radio", "Play", "Radio131799");
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Stop, refresh and share are always reported handled; the shuffle items apply their mode but
     * leave handled false, so the item is still offered to ThemeHelper.handleMenuItem and super.
     * Repeat items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
            case R.id.stop:
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService
                            .getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first so updateListAdapter can restore it after the
                // expanded list arrives.
                saveListPosition();
                expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio131799");
                Analytics.logEvent("Radio", "Refresh", null);
                handled = true;
                break;

            case R.id.share:
                Intent sendIntent = buildShareIntent();
                startActivity(sendIntent);
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null)
                {
                    AudioService _audioService = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        return handled
                || ThemeHelper.handleMenuItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position, which updateListAdapter reads back, and clears retainingConfig.
     */
    @Override
    protected void onPause()
    {
        AdManager.onActivityPaused(this);
        super.onPause();

        saveListPosition();
        retainingConfig = false;
    }

    /**
     * For the info dialog, fills each section from the stored trackInfo strings; for the progress
     * dialog, starts the fetch for pendingTrackInfoItem; for id 0, refreshes the about dialog's
     * notice.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG)
        {
            if (showingTrackInfo)
            {
                if (trackInfoView != null)
                {
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null)
                    {
                        // The title section stays visible and shows the track_has_no_title text
                        // when no title is stored.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        {
                            titleView.setText(trackInfoTitle);
                        }
                        else
                        {
                            titleView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Each of the artist, album, year, stream and description sections shows or
                    // hides its heading, separator line and text together, based on whether its
                    // string is non-empty.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                    {
                        if (artistHeader != null)
                        {
                            artistHeader.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null)
                        {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistView != null)
                        {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (artistHeader != null)
                        {
                            artistHeader.setVisibility(View.GONE);
                        }
                        if (artistLine != null)
                        {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistView != null)
                        {
                            artistView.setVisibility(View.GONE);
                        }
                    }

                    View albumHeader = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                    {
                        if (albumHeader != null)
                        {
                            albumHeader.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null)
                        {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumView != null)
                        {
                            albumView.setText(trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (albumHeader != null)
                        {
                            albumHeader.setVisibility(View.GONE);
                        }
                        if (albumLine != null)
                        {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumView != null)
                        {
                            albumView.setVisibility(View.GONE);
                        }
                    }

                    View yearHeader = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0)
                    {
                        if (yearHeader != null)
                        {
                            yearHeader.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null)
                        {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearView != null)
                        {
                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (yearHeader != null)
                        {
                            yearHeader.setVisibility(View.GONE);
                        }
                        if (yearLine != null)
                        {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearView != null)
                        {
                            yearView.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                    {
                        if (shoutcastHeader != null)
                        {
                            shoutcastHeader.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null)
                        {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastView != null)
                        {
                            shoutcastView.setText(trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (shoutcastHeader != null)
                        {
                            shoutcastHeader.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null)
                        {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastView != null)
                        {
                            shoutcastView.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                    {
                        if (descriptionHeader != null)
                        {
                            descriptionHeader.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null)
                        {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionView != null)
                        {
                            descriptionView.setText(trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                // The scroll restore is posted so it runs after layout, when the
                                // ScrollView knows its content height.
                                scrollView.post(new Radio131799ScrollRunnable(this, scrollView));
                            }
                        }
                    }
                    else
                    {
                        if (descriptionHeader != null)
                        {
                            descriptionHeader.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null)
                        {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionView != null)
                        {
                            descriptionView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        else if (id == TRACK_INFO_PROGRESS_DIALOG)
        {
            // Live streams get a network metadata fetch unless this URI equals lastBadHtml, in
            // which case empty metadata is shown at once; archived items read tags from a bundled
            // asset or from their URI.
            AudioItem audioItem = pendingTrackInfoItem;
            if (audioItem != null)
            {
                if (audioItem.getTrackType().isLiveStream())
                {
                    if (isDifferentFromLastHtml(audioItem.getUri()))
                    {
                        pendingTrackInfoItem = audioItem;

                        TrackInfoCallback callback = new TrackInfoCallback(this, audioItem);
                        MetadataFetchTask task = new MetadataFetchTask(callback);
                        trackInfoLoadTask = task;
                        String requestUrl = audioItem.getUri();
                        task.execute(requestUrl);
                    }
                    else
                    {
                        // Metadata for this stream could not be read last time
                        showTrackMetadata(audioItem, TrackMetadata.empty());
                    }
                }
                else
                {
                    // Archived. Get info from file
                    pendingTrackInfoItem = audioItem;
                    TrackInfoResultHandler resultHandler = new TrackInfoResultHandler(this,
                            audioItem);
                    if (audioItem.isAsset())
                    {
                        // Bundled asset: read metadata from the asset file
                        MetadataExtractTask task = new MetadataExtractTask(resultHandler);
                        trackInfoLoadTask = task;
                        try
                        {
                            AssetFileDescriptor afd = null;
                            String assetName = audioItem.getUri();
                            String assetDir = playlist != null ? playlist.getFolder() : null;
                            // An asset name is prefixed with the playlist folder when one is set;
                            // e.g. folder "music" and URI "a.mp3" open "music/a.mp3".
                            if (assetDir != null && !"".equals(assetDir))
                            {
                                assetName = assetDir + "/" + assetName;
                            }
                            afd = getAssets().openFd(assetName);

                            task.execute(afd);
                        }
                        catch (IOException e)
                        {
                            // On an open failure the task and item are cleared and an error
                            // Runnable is posted, so the progress dialog is not left waiting.
                            e.printStackTrace();
                            trackInfoLoadTask = null;
                            pendingTrackInfoItem = null;
                            if (uiHandler != null)
                            {
                                uiHandler.post(new TrackInfoErrorHandler(this, audioItem));
                            }
                        }
                    }
                    else
                    {
                        // Read metadata from the URI
                        FileMetadataTask task = new FileMetadataTask(resultHandler);
                        trackInfoLoadTask = task;
                        String dataSource = audioItem.getUri();
                        task.execute(dataSource);
                    }
                }
            }
            else
            {
                // A missing pending item posts a handler for that case and logs the error.
                if (uiHandler != null)
                {
                    uiHandler.post(new NullItemHandler(this));
                }
                Analytics.logEvent("Radio",
                        "Show Track Info",
                        "Error (AudioItem null)");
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

    /**
     * For an expandable playlist, the manager's stored status decides what happens on return:
     * EXPANDED starts a new expansion, SAVED reloads the file with a 24-hour max age, and other
     * statuses do nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable)
        {
            AdManager.isEnabled();
            PlaylistStatus status = Radio131799_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylistWithMaxAge(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, where it is applied to the ListView.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (savedListState != null)
        {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks that the instance is being kept across a configuration change; onPause clears the
        // mark.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the list scroll state and every value onCreate reads back; the pending item is
     * written only when non-null and the dialog scroll offset only when the dialog is showing and
     * its view exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        ListView list = getListView();
        savedListState = list.onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (pendingTrackInfoItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo)
        {
            // Get scroll position
            if (trackInfoView != null)
            {
                final View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null)
                {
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
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the player service unless already connected or binding, registers the three
     * broadcast receivers, and refreshes the now playing display.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        AdManager.onActivityStarted(this);

        ThemeHelper.applyActionBarTheme(getSupportActionBar(),
                this.themeId);

        playerMode = PodcastPreferences.getPlayerType(this);

        if (!serviceConnected && !serviceBinding)
        {
            // The flag is set before binding so another onStart before the connection completes
            // does not bind again.
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev254572.app515672.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE",
                    3);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Register audio service broadcast receiver
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Create receiver
            audioServiceReceiver = new Radio131799AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                AudioCacheService.registerLocalReceiver(this, audioServiceReceiver, filter);
            }
        }

        // Register ringtone service receiver
        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Create receiver
            ringtoneReceiver = new Radio131799SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                AudioCacheService.registerLocalReceiver(this, ringtoneReceiver, filter);
            }
        }

        // Register playlist manager receiver
        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev254572.app515672.Radio131799.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev254572.app515672.Radio131799.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev254572.app515672.Radio131799.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev254572.app515672.Radio131799.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev254572.app515672.Radio131799.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Create receiver
            playlistManagerReceiver = new Radio131799PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                AudioCacheService.registerLocalReceiver(this, playlistManagerReceiver, filter);
            }
        }

        // Refreshes the screen right away for a service that was already connected.
        updateNowPlaying();
        Analytics.startSession(this, "Radio");
    }

    /**
     * Saves an expandable playlist unless the manager is already saving, cancels trackInfoTask,
     * unbinds the player, unregisters the receivers, and drops cached views.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (playlistExpandable && !Radio131799_PlaylistManager.isSaving(this))
        {
            savePlaylist();
        }

        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        if (serviceConnected)
        {
            unbindService(playerConnection);
            serviceConnected = false;
            serviceBinding = false;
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

        // Views are dropped so the next onStart and updateNowPlaying look them up again.
        trackTitleView = null;
        seekBar = null;
        // Clears the spinner and any deferred spinner request before the screen is hidden.
        hideRefreshProgress();

        AdManager.onActivityStopped(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService _audioService = audioService;
    }

}
