/*
 * Shows a radio playlist as a list and drives a separate AudioService by sending it play, pause,
 * stop, previous and next intents, with progress and now-playing text shown once the service is
 * bound. The playlist is either built at once from resource arrays or, when it is expandable,
 * loaded, expanded and saved by Radio135261_PlaylistManager, whose results come back as local
 * broadcasts. A long press opens a context menu for sharing, setting sounds and track info; track
 * info is fetched by metadata tasks and shown in managed dialogs. onCreate builds the playlist,
 * onStart binds and registers receivers, and onStop saves, unbinds and unregisters. Scroll, modes
 * and dialog texts persist through preferences and the instance bundle.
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
 * A radio player activity.
 */
public class Radio135261 extends SherlockListActivity
                           implements View.OnClickListener {
    
    private static boolean debugEnabled = true;
    
    /**
     * Static, so every instance of this activity shares it; onCreate asks it whether the action
     * bar home button should act as Up, passing the "gallery" key.
     */
    private static UpNavigation upNavigation = new UpNavigation();
    
    /**
     * Theme id, where -1 means not resolved yet; onCreate fills it from ThemeHelper only while it
     * still holds -1. The action bar theming in onStart and the theme-name fallback in share texts
     * both read it.
     */
    int themeColor = -1;
    
    /**
     * Starts as STREAM and is replaced from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    
    /**
     * Service object handed over through the playback connection; it is null until bound and is
     * set back to null in onDestroy, so every use in this class checks it first.
     */
    AudioService audioService;
    
    boolean audioReady;
    
    AudioCacheService audioCacheService;
    
    boolean ready = false;
    
    /**
     * Content view of the track info dialog, created in onCreateDialog and then read by
     * onPrepareDialog and onSaveInstanceState; stays null until that dialog is first built.
     */
    private View trackInfoView;

    /**
     * Item whose info is being fetched. It is saved under "GettingTrackInfo" so a recreated
     * activity can resume the request, and cleared by showItemInfo, by a failed asset open and by
     * onDestroy.
     */
    AudioItem trackInfoItem;

    private Radio135261CacheSyncTask trackInfoTask;
    
    /**
     * Metadata task now running for trackInfoItem, kept so onDestroy can cancel it; showItemInfo
     * nulls it once a result arrives.
     */
    TrackInfoTask infoTask;
    
    boolean showingTrackInfo;
    
    /**
     * Texts shown by the track info dialog: fillTrackInfo sets them, onPrepareDialog displays
     * them, and each has its own key in the instance bundle so they survive recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    
    /**
     * Vertical scroll of the info dialog, captured in onSaveInstanceState only while that dialog
     * shows; onCreate restores it with 0 as default.
     */
    int trackInfoScrollY;
    
    private boolean configChanging;

    private Toast toast = null;
    
    /**
     * Playlist behind the list. It is built in onCreate for fixed playlists and otherwise comes
     * from the playlist manager path, so it can be null for a while, which most handlers check.
     */
    Playlist playlist;
    
    AudioCacheStore playlistTask;
    
    /**
     * When true, the next refreshList that finds both the playlist and the service starts track 0
     * if the service is stopped or idle on another playlist; onCreate resets it to false.
     */
    boolean pendingSelectionSync;
    
    /**
     * isServiceBound guards unbindService in onStop; bindingPending keeps onStart from issuing a
     * second bindService while one is already in flight.
     */
    boolean isServiceBound = false;
    private boolean bindingPending = false;
    
    private ImageView backgroundImage;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    
    /**
     * playlistExpandable selects the manager-driven load path, and needRefreshAction decides
     * whether onCreateOptionsMenu keeps the refresh item. Both are written to and read from the
     * instance bundle.
     */
    private boolean playlistExpandable;
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    
    /**
     * Switches for the menus. With these starting values only the share entry of the context menu
     * is offered, and onCreateOptionsMenu removes the share action provider item.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;

    /**
     * Last text given to setTrackTitle, saved under "StatusText" so the title line can be put back
     * after recreation.
     */
    String statusText;
    private TextView trackTitleView;
    TextView currentTimeView;
    
    /**
     * List scroll state read by onRestoreInstanceState and applied once in onResume, then cleared
     * so it is not applied again.
     */
    private Parcelable listState;
    
    /**
     * Added to adapter positions to get playlist indexes in onListItemClick and in both context
     * menu methods; with a value of 0, row 4 maps to playlist index 4.
     */
    private int positionOffset;
    
    /**
     * Local broadcast receivers. Each is created and registered in onStart only while null, then
     * unregistered and nulled in onStop, so one start and stop pair registers each receiver once.
     */
    private Radio135261PlaylistManagerReceiver playlistManagerReceiver;
    
    private Radio135261AudioServiceReceiver audioServiceReceiver;
    
    private Radio135261SetRingtoneReceiver ringtoneReceiver;
    
    /**
     * Built with the no-argument constructor while the activity is constructed, so it posts to the
     * main thread's looper; it carries track info results and failure toasts to the UI thread.
     */
    private final Handler mainHandler = new Handler();
    
    /**
     * Display rotation recorded at the end of onCreate; holds -1 until then.
     */
    private int displayRotation = -1;
    
    /**
     * Connections handed to bindService. The audio one must stay the same instance, because
     * unbindService in onStop needs the object that was bound.
     */
    private ServiceConnection audioConnection = new Radio135261PlaybackConnection(this);
    
    private ServiceConnection cacheConnection = new Radio135261CacheConnection(this);
    
    /**
     * Blinks the current time view through the wrapped runnable; progressRunnable is the task that
     * updateNowPlaying posts one second ahead while playback runs.
     */
    ProgressIndicator progressIndicator = new ProgressIndicator(new Radio135261BlinkRunnable(this));
    
    Runnable progressRunnable = new Radio135261ProgressRunnable(this);
    
    /**
     * Sets the screen up in a fixed order: content view, inflated controls, button listeners,
     * theme and action bar, context menu, background, restored instance state, then the playlist.
     * The bundle must be read before the playlist branch, because the load age and the refresh
     * flags depend on what was saved.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        
        // Inflate the radio controls into the stub.
        final ViewStub musicControlsStub = (ViewStub) this.findViewById(R.id.music_controls);
        if (null != musicControlsStub) {
            
            // The controls layout replaces the stub in place; setting the inflated id to NO_ID
            // keeps whatever id the root of radio_controls declares instead of overriding it.
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            final View musicControlsView = musicControlsStub.inflate();
            
            if (null == musicControlsView) {
                // The inflate failed for some reason, hide the stub.
                musicControlsStub.setVisibility(View.GONE);
            }
            else {
                final TextView trackTitle = (TextView) musicControlsView.findViewById(R.id.track_title);
                if (null != trackTitle) {
                    try {
                        // A color string that ColorParser rejects throws IllegalArgumentException,
                        // and the catch leaves the layout's own text color in place.
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                        // Don't change the color.
                    }
                }
            }
        }
            
        // Each button is looked up only if not cached yet and gets this activity as its click
        // listener, so onClick dispatches by view id; a button missing from the layout is skipped.
        if (null == playButton) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (null != playButton) {
            playButton.setOnClickListener(this);
        }
        if (null == pauseButton) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (null != pauseButton) {
            pauseButton.setOnClickListener(this);
        }
        if (null == stopButton) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (null != stopButton) {
            stopButton.setOnClickListener(this);
        }
        
        Analytics.init(this);

        if (-1 == themeColor) {
            themeColor = ThemeHelper.getThemeId(this);
        }
        
        ActionBar bar = getSupportActionBar();
        if (null != bar) {
            ThemeHelper.setupActionBar(bar, false, upNavigation.shouldUseHomeAsUp(this, "gallery"));
            ThemeHelper.applyTheme(this, bar, themeColor);
        }
        
        final ListView listView = getListView();
        // Long presses on rows go to onCreateContextMenu, and the chosen entry to
        // onContextItemSelected.
        registerForContextMenu(listView);
        
        // Load the background image.
        backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        if (null != backgroundImage) {
            ImageLoader.loadImage(backgroundImage, this.getResources(), R.drawable.radio135261_background_image);
        }
        
        final View backgroundFrostingView = this.findViewById(R.id.background_frosting);
        if (null != backgroundFrostingView) {
            // ARGB value: alpha 0x7f, that is 127 of 255, over gray 0x333333, so the background
            // image shows through a roughly half-opaque dark layer.
            backgroundFrostingView.setBackgroundColor(0x7f333333);
        }
        
        boolean isShowingTrackInfo = false;
        
        if (savedInstanceState != null) {
            // The chained assignment stores the saved flag in both the field and the local; only
            // the local also turns true when a pending track info request was saved.
            isShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastUrl = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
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
            if (null != statusText) {
                setTrackTitle(statusText);
            }
            // Restored so a refresh spinner requested before the menu existed still appears once
            // onCreateOptionsMenu runs.
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        pendingSelectionSync = false;
        
        // Avoid creating a second playlist while the playlist manager is busy.
        if (!Radio135261_PlaylistManager.isLoadingOrExpanding(this)) {
            
            // Asks Playlist, from the track type and file arrays, whether the playlist is
            // expandable; if so the list is filled later from the manager's broadcasts, otherwise
            // it is built right here.
            this.playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Radio135261_track_types,
                    R.array.Radio135261_track_files);
            
            if (playlistExpandable) {
                // Create the refresh action.
                this.needRefreshAction = true;
                
                final boolean playlistIsCurrent = !showingTrackInfo && !isShowingTrackInfo;
                // Passes a maximum age in milliseconds: 86400000 is 24 × 60 × 60 × 1000, one day,
                // used when no track info is showing or pending; in the other case 0 is passed.
                loadPlaylist(playlistIsCurrent ? 86400000L : 0L);
            }
            else {
                // Build the playlist from the resource arrays.
                
                playlist = new PlaylistExpander(this)
                    .setPath("Radio135261/radio_playlist_515672_254572_135261")
                    .setTracks(this,
                            R.array.Radio135261_track_files,
                            R.array.Radio135261_track_titles,
                            R.array.Radio135261_track_descriptions,
                            R.array.Radio135261_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
                
                // A fixed playlist is built synchronously, so the adapter can be attached at once.
                refreshList(listView);
            }
        }
        else {
            // Do not create a new playlist while the playlist manager is busy.
            
            if (null == savedInstanceState) {
                
                // Only on a fresh start; after recreation the flags restored from the bundle are
                // kept and not recomputed.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Radio135261_track_types,
                        R.array.Radio135261_track_files);
                
            }
            
            // While the manager is still expanding, the spinner is requested; showRefreshProgress
            // defers it through progressWhenReady if the menu does not exist yet.
            if (Radio135261_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        // Set volume control to stream music so the volume buttons will
        // adjust the music playback volume when the activity is active.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        AdManager.showBannerAd(this, (LinearLayout) this.findViewById(R.id.contentLayout));
        
        ThemeApplier.apply(this);
        
        // getRotation reports one of the Surface ROTATION constants.
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (null != display) {
            displayRotation = display.getRotation();
        }
    }


    /**
     * Asks Radio135261_PlaylistManager to load the saved JSON playlist, passing the file name and
     * a maximum age in milliseconds. The outcome arrives later as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast to the receiver that onStart registers.
     */
    private void loadPlaylist(long maxAge) {
        final Intent intent = new Intent(
                "com.mivorio.dev254572.app515672.Radio135261.PlaylistManager.action.LOAD",
                null,
                this,
                Radio135261_PlaylistManager.class);
        
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio135261_playlist.json");
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        
        this.startService(intent);
    }
    

    /**
     * Starts a rebuild of the playlist from the resource arrays inside the manager service. An
     * empty playlist carrying the path and the current modes goes to the manager first; the intent
     * then carries only resource ids, the file name and a flag asking for a save once expansion
     * finishes.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent(
                "com.mivorio.dev254572.app515672.Radio135261.PlaylistManager.action.EXPAND",
                null,
                this.getApplicationContext(),
                Radio135261_PlaylistManager.class);
        
        final Playlist dummyPlaylist = new PlaylistExpander(this)
            .setPath("Radio135261/radio_playlist_515672_254572_135261")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();
        
        if (null != dummyPlaylist) {
            
            // The playlist object itself does not travel in the intent; it is handed over through
            // this static setter before the service is started.
            Radio135261_PlaylistManager.setCurrentPlaylist(dummyPlaylist);
    
            intent.putExtra(
                    "com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio135261_track_files);
            
            intent.putExtra(
                    "com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio135261_track_titles);
            
            intent.putExtra(
                    "com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio135261_track_descriptions);
            
            intent.putExtra(
                    "com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio135261_track_types);
            
            intent.putExtra(
                    "com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME",
                    "Radio135261_playlist.json");
            
            intent.putExtra(
                    "com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            
            startService(intent);
    
            // The spinner stays until hideRefreshProgress, which onStop calls.
            showRefreshProgress();
        }
        else {
            // When the builder returns null no expansion starts: a toast explains and the list is
            // redrawn from the current playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            
            refreshList(getListView());
        }
    }
    
    
    /**
     * Hands the current playlist to the manager through the same static setter and asks it to
     * write Radio135261_playlist.json; onStop calls this only for expandable playlists while the
     * manager is not already busy.
     */
    final void savePlaylist() {
        final Intent intent = new Intent(
                "com.mivorio.dev254572.app515672.Radio135261.PlaylistManager.action.SAVE",
                null,
                this,
                Radio135261_PlaylistManager.class);
        
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio135261_playlist.json");
        
        Radio135261_PlaylistManager.setCurrentPlaylist(playlist);
        
        this.startService(intent);
    }

    
    /**
     * Attaches a PlaylistAdapter on the first call and afterwards swaps the playlist into the
     * existing adapter. Then it restores the saved scroll position and, if a selection sync is
     * pending, may start the first track.
     */
    void refreshList(final ListView listView) {
        if (null != listView) {
            if (null == this.getListAdapter()) {
                final PlaylistAdapter adapter = new PlaylistAdapter(
                        this,
                        playlist,
                        R.layout.audio_list_row_radio135261);
                
                setListAdapter(adapter);
            }
            else {
                final PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if (null != adapter) {
                    adapter.setPlaylist(playlist);
                }
            }
            
            final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (null != preferences) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                
                // listIndex and listTop come from savePreferences, the first visible row and its
                // pixel offset; both default to 0, so a first run scrolls to the top.
                getListView().setSelectionFromTop(index, top);
            }
            
            if (pendingSelectionSync) {
                if (null != playlist && null != audioService) {
                    
                    final boolean serviceUsingOurPlaylist = playlist.matches(audioService.getPlaylist());
                    
                    // Example: service stopped, track 0 plays; service idle on another playlist,
                    // track 0 plays; idle on this playlist or still playing, nothing starts.
                    if (audioService.isStopped() ||
                        (audioService.isIdle() && !serviceUsingOurPlaylist)) {
                        
                        playTrack(0);
                    }
                    
                    // Cleared only when both objects existed; otherwise the request stays pending
                    // for a later refresh.
                    pendingSelectionSync = false;
                }
            }
        }
    }
    
    
    /**
     * Builds the "listening to" text for one item. With no title the URI becomes the message; with
     * a title, any of artist, album and year are added in brackets, comma-separated. Example:
     * title "Night", artist "Kay", no album, year "1999" gives "Night (Kay, 1999)". A null item
     * gives the format with an empty argument.
     */
    private String describeItem(final AudioItem audioItem) {
        String message = "";
        
        if (audioItem != null) {
            final String title = audioItem.getTitle();
            if (null == title || title.length() <= 0) {
                final String uri = audioItem.getUri();
                if (null != uri && uri.length() > 0) {
                    message = audioItem.getUri();
                }
            }
            else {
                message = title;
                
                final String artist = audioItem.getArtist();
                final String album = audioItem.getAlbum();
                final String year = audioItem.getYear();
                
                final boolean haveArtist = null != artist && artist.length() > 0;
                final boolean haveAlbum = null != album && album.length() > 0;
                final boolean haveYear = null != year && year.length() > 0;
                
                if (haveArtist || haveAlbum || haveYear) {
                    message += " (";
                    
                    if (haveArtist) {
                        message += artist;
                        
                        if (haveAlbum) {
                            message += ", " + album;
                        }
                        
                        if (haveYear) {
                            message += ", " + year;
                        }
                    }
                    else if (haveAlbum) {
                        message += album;
                        
                        if (haveYear) {
                            message += ", " + year;
                        }
                    }
                    else if (haveYear) {
                        message += year;
                    }
                    
                    message += ")";
                }
                
                // Only the titled branch appends the URI for a link item; an untitled item already
                // uses its URI as the whole message.
                if (audioItem.isLink()) {
                    if (message.length() > 0) {
                        message += " ";
                    }
                    message += audioItem.getUri();
                }
            }
        }
        
        return getString(R.string.listening_to, message);
    }
    
    
    /**
     * Checks in order: external storage mounted, playlist present, index valid, item not a live
     * stream, and for ringtones a phone-capable device. Only when all pass is SetRingtoneService
     * started with the item, folder and type; each failed check shows its own toast.
     * ringtoneReceiver listens for that service's RINGTONE_SET and ERROR actions.
     */
    @SuppressWarnings("deprecation")
    private void setAsRingtone(int selectedListIndex, int ringtoneType){
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            
            if (null != playlist) {
                AudioItem audioItem = null;
                // isValidIndex guards getItem here, so an index out of range ends in the
                // could-not-get-item toast.
                if (playlist.isValidIndex(selectedListIndex)) {
                    audioItem = playlist.getItem(selectedListIndex);
                }
                
                if (null != audioItem) {
                    // If it's a live stream, we won't set the ringtone.
                    if (audioItem.getTrackType().isLiveStream()) {
                        // Make a message to display in a toast.
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG)
                             .show();
                    }
                    // We don't allow setting a ringtone on devices without telephony.
                    else if (!isCellularDevice() && (RingtoneManager.TYPE_RINGTONE == ringtoneType)) {

                        // Make a message to display in a toast.
                        Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG)
                             .show();
                        
                    }
                    else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
                else {
                    // Make a message to display in a toast.
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                // Make a message to display in a toast.
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            // Make a message to display in a toast.
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG)
                 .show();
        }
    }
    
    
    /**
     * The menu item id carries the adapter position set in onCreateContextMenu, and the group id
     * picks the action; positionOffset turns the position into a playlist index. An id of -1 or an
     * unknown group goes to the superclass. Each known group reports handled, even when its switch
     * is off or a needed object is null.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        
        int listIndex = item.getItemId();
        if (listIndex != -1) {
            
            listIndex += positionOffset;
            
            switch(item.getGroupId()) {
            case MENU_GROUP_RINGTONE:
                if (ringtoneEnabled) {
                    setAsRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
                }
                handled = true;
                break;
            case MENU_GROUP_NOTIFICATION_SOUND:
                if (notificationSoundEnabled) {
                    setAsRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                handled = true;
                break;
            case MENU_GROUP_ALARM_SOUND:
                if (alarmSoundEnabled) {
                    setAsRingtone(listIndex, RingtoneManager.TYPE_ALARM);
                }
                handled = true;
                break;
            case MENU_GROUP_SHARE:
                if (shareEnabled) {
                    Intent intent = null;
                    
                    if (playlist != null) {
                        
                        // Make a message to display in the share intent.
                        AudioItem audioItem = playlist.getItem(listIndex);
                        if (null != audioItem) {
                            // The theme name stands in for the item text only when describeItem
                            // returns an empty string.
                            final String message = this.describeItem(audioItem);
                            
                            final String text =
                                message.length() == 0 ?
                                    getString(
                                         R.string.listening_to,
                                         ThemeHelper.getThemeName(this, themeColor)) :
                                    message;
                            
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        // Make a message to display in a toast.
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    
                    if (null != intent) {
                        this.startActivity(intent);
                    }
                }
                handled = true;
                break;
            case MENU_GROUP_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    
                    AudioItem audioItem = playlist.getItem(listIndex);
                    // Only downloadable items that are not live streams are cached; any other item
                    // is ignored without a message.
                    if (null != audioItem && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                        
                        // With the cache service bound the call goes straight to it; otherwise a
                        // DOWNLOAD intent with the URI and AUTOPLAY flag starts the service. The
                        // direct call passes true as its last argument here and false in the plain
                        // download case, in step with the AUTOPLAY extra used on the intent path.
                        if (this.audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, true);
                        }
                        else {
                            final Intent intent = new Intent(
                                    "com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);

                            intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
                            // Play when done.
                            intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
                            
                            startService(intent);
                        }
                        
                        Analytics.trackEvent("Radio", "Play", "Radio135261");
                    }
                }
                handled = true;
                break;
            case MENU_GROUP_DOWNLOAD:
                if (playlist != null) {
                    
                    final AudioItem audioItem = playlist.getItem(listIndex);
                    if (null != audioItem && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                        
                        if (this.audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, false);
                        }
                        else {
                            final Intent intent = new Intent(
                                    "com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
    
                            intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
    
                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;
            case MENU_GROUP_CANCEL_DOWNLOAD:
                // Cancelling needs the bound cache service; without it nothing is sent.
                if (playlist != null && null != this.audioCacheService) {
                    
                    final AudioItem audioItem = playlist.getItem(listIndex);
                    if (null != audioItem) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                handled = true;
                break;
            case MENU_GROUP_PLAY:
                // Play the selected track.
                playTrack(listIndex);
                Analytics.trackEvent("Radio", "Play", "Radio135261");
                handled = true;
                break;
            case MENU_GROUP_PLAY_FROM_START:
                // Play the selected track from the beginning.
                playTrack(listIndex);
                Analytics.trackEvent("Radio", "Play", "Radio135261");
                handled = true;
                break;
            case MENU_GROUP_PAUSE:
                // Pause the selected track.
                if (audioService != null &&
                    playlist != null &&
                    playlist.matches(audioService.getPlaylist()) &&
                    playlist.isCurrentIndex(listIndex)) {
                    
                    // Pause and stop act only when the service holds this playlist and the chosen
                    // row is its current index. The service's playlist is refreshed and auto-play
                    // turned off before the action intent goes to the service's own class.
                    audioService.updatePlaylist();
                    audioService.setAutoPlay(false);
                    final Intent intent = new Intent(
                            audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case MENU_GROUP_STOP:
                // Stop the selected track.
                if (audioService != null &&
                    playlist != null &&
                    playlist.matches(audioService.getPlaylist()) &&
                    playlist.isCurrentIndex(listIndex)) {
                    
                    audioService.updatePlaylist();
                    audioService.setAutoPlay(false);
                    final Intent intent = new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case MENU_GROUP_MOVE_TOP:
                // Move-to-top asks the cache service to give the item's URI order 0. If that row
                // is the current index of the playlist the service holds, the player is reset
                // first. The list redraws only when something changed; with no cache service and a
                // row that is not current, nothing happens.
                if (audioService != null && null != playlist) {
                    
                    boolean listChanged = false;
                    if (playlist.matches(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(listIndex)) {
                        
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        audioService.resetPlayer();
                        
                        if (null != audioCacheService) {
                            audioCacheService.setOrder(playlist.getItemUri(listIndex), 0);
                        }
                        
                        listChanged = true;
                    }
                    else if (null != audioCacheService) {
                        
                        audioCacheService.setOrder(playlist.getItemUri(listIndex), 0);
                        
                        listChanged = true;
                    }
                    
                    if (listChanged) {
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                handled = true;
                break;
            case MENU_GROUP_DELETE_RECORDING:
                if (playlist != null) {
                    
                    final AudioItem audioItem = playlist.getItem(listIndex);
                    if (null != audioItem) {
                        
                        // The cached recording is deleted by the bound service directly or, when
                        // unbound, through a DELETE intent carrying the URI.
                        if (null != audioCacheService) {
                            audioCacheService.delete(audioItem.getUri());
                        }
                        else {
                            final Intent intent =
                                new Intent(
                                        "com.mivorio.dev254572.app515672.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                            
                            intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
                            
                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;
            case MENU_GROUP_TRACK_INFO:
                // Show Track Info
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(listIndex);
                    if (audioItem != null) {
                        // Stored before showDialog, so onPrepareDialog for DIALOG_GET_TRACK_INFO
                        // knows which item to fetch.
                        trackInfoItem = audioItem;
                        showDialog(DIALOG_GET_TRACK_INFO);
                    }
                }
                handled = true;
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
            }
        }
        else {
            handled = super.onContextItemSelected(item);
        }
            
        return handled;
    }
    
    
    /**
     * Builds the menu for a long-pressed row. Each entry's item id is the raw adapter position and
     * its group id the action, which onContextItemSelected decodes. The header is the item's
     * title; the track info entry is added only for a non-null item, and nothing is added when the
     * index falls outside the playlist.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        
        final int listIndex = info.position + positionOffset;

        if (null != playlist && playlist.isValidIndex(listIndex)) {
            final AudioItem audioItem = playlist.getItem(listIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            // Do not show setting ring tone on devices without telephony.
            if (ringtoneEnabled && isCellularDevice()) {
                menu.add(MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(MENU_GROUP_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(MENU_GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            
            if (shareEnabled) {
                menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    
    /**
     * Group ids shared by onCreateContextMenu and onContextItemSelected; they serve only as switch
     * keys and must stay distinct.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
    private static final int MENU_GROUP_ALARM_SOUND = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_GROUP_DOWNLOAD = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_PLAY_FROM_START = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_MOVE_TOP = 18;
    private static final int MENU_GROUP_DELETE_RECORDING = 19;
    
    /**
     * Ids for the managed showDialog dialogs: onCreateDialog builds each dialog once, and
     * onPrepareDialog updates it before every showing.
     */
    private static final int DIALOG_GET_TRACK_INFO = 3;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_ABOUT = 0;
    
    
    /**
     * Builds each managed dialog once per id; the info dialog's OK button and cancel go to
     * Radio135261DismissOnClick and Radio135261DismissOnCancel.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DIALOG_ABOUT:
            return AboutDialogs.createAboutDialog(this);
        case DIALOG_TRACK_INFO:
            
            // Kept in a field because onPrepareDialog fills it later and onSaveInstanceState reads
            // its scroll position.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            
            final AlertDialog trackInfoDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new Radio135261DismissOnClick(this))
                .setOnCancelListener(new Radio135261DismissOnCancel(this))
                .create();
            return trackInfoDialog;
            
        case DIALOG_GET_TRACK_INFO:
            // Indeterminate spinner shown while a metadata task runs; cancelling it goes to
            // Radio135261CancelLoadOnCancel.
            final ProgressDialog gettingTrackInfoDialog = new ProgressDialog(this);
            gettingTrackInfoDialog.setMessage(getString(R.string.getting_track_info));
            gettingTrackInfoDialog.setIndeterminate(true);
            gettingTrackInfoDialog.setOnCancelListener(new Radio135261CancelLoadOnCancel(this));
            return gettingTrackInfoDialog;
        default:
            return super.onCreateDialog(id);
        }
    }

    
    /*
     * Returns false if there is currently no playlist or if the playlist is not being used by the Audio Service.
     */
    final boolean isPlayingPlaylist() {
        return null != audioService && null != playlist && playlist.matches(audioService.getPlaylist());
    }
    
    
    /**
     * Toggles play and pause: pause shows only when isPlaying is true and the service holds this
     * playlist, and play shows in every other case. Buttons are looked up lazily and skipped when
     * absent.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        
        // Show the pause button only while this playlist is playing.
        final boolean shouldHideControls = isPlaying && isPlayingPlaylist();
        
        if (null == playButton) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (null != playButton) {
            if (shouldHideControls) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (null == pauseButton) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (null != pauseButton) {
            if (shouldHideControls) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    
    /**
     * Applies the mode both to the activity's playlist and to the service's playlist, which may be
     * a different object, then stores the mode name under PLAYLIST_MODE in the AudioActivity
     * preferences. commit writes synchronously. A null or empty message shows no toast.
     */
    private void setPlaylistMode(final PlaylistMode playlistMode, final String toastMessage) {
        
        if (null != playlist) {
            playlist.setPlaylistMode(playlistMode);
        }
        
        if (null != audioService) {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (null != servicePlaylist) {
                servicePlaylist.setPlaylistMode(playlistMode);
            }
        }
        
        final SharedPreferences preferences = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
        
        if (null != preferences) {
            final SharedPreferences.Editor editor = preferences.edit();
            
            if (null != editor) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        
        if (null != toastMessage && toastMessage.length() > 0) {
            this.showToast(toastMessage);
        }
    }
    
    
    /**
     * Same pattern as setPlaylistMode, but the service takes the mode directly. The stored
     * REPEAT_MODE name is what the repeat indicator reads to pick the next mode, so it must remain
     * a valid RepeatMode name.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String toastMessage) {
        
        if (null != audioService) {
            audioService.setRepeatMode(repeatMode);
        }
        
        if (null != playlist) {
            playlist.setRepeatMode(repeatMode);
        }
        
        final SharedPreferences preferences = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
        
        if (null != preferences) {
            final SharedPreferences.Editor editor = preferences.edit();
            
            if (null != editor) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        
        if (null != toastMessage && toastMessage.length() > 0) {
            this.showToast(toastMessage);
        }
    }
    
    
    /**
     * True only for a non-null URL that differs from lastUrl, so with lastUrl null any non-null
     * URL is new; onPrepareDialog uses it to decide whether stream metadata is fetched.
     */
    boolean isNewUrl(final String possiblyNewUrl) {
        return null != possiblyNewUrl && ! possiblyNewUrl.equals(lastUrl);
    }
    
    
    /**
     * Returns true if the cache service holds a file for the given URI.
     */
    boolean isCachedFile(final String uri) {
        // Short-circuits on a missing service or a null or empty URI before asking the service for
        // the local path and checking whether that file exists.
        return null != audioCacheService
                && null != uri
                && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }
    
    
    /**
     * Fills the managed dialogs just before they show. In the info dialog each field has a
     * heading, a divider line and a text, all shown when the text is non-empty and hidden
     * otherwise. The fetching dialog picks a metadata task by item kind, and About refreshes its
     * analytics notice.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id == DIALOG_TRACK_INFO) {
            // Update the dialog info contents if we are showing info.
            if (showingTrackInfo && null != trackInfoView) {
                
                final TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (null != titleTextView) {
                    // An empty title still shows a placeholder instead of hiding the row, unlike
                    // the fields below.
                    if (null != trackInfoTitle && trackInfoTitle.length() > 0) {
                        titleTextView.setText(trackInfoTitle);
                    }
                    else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                final View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (null != trackInfoArtist && trackInfoArtist.length() > 0) {
                    if (null != artistHeadingView) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (null != artistLineView) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (null != artistTextView) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (null != artistHeadingView) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (null != artistLineView) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (null != artistTextView) {
                        artistTextView.setVisibility(View.GONE);
                    }
               }
                
                final View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                final View albumLineView = trackInfoView.findViewById(R.id.album_line);
                final TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (null != trackInfoAlbum && trackInfoAlbum.length() > 0) {
                    if (null != albumHeadingView) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (null != albumLineView) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (null != albumTextView) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (null != albumHeadingView) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (null != albumLineView) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (null != albumTextView) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }
                
                final View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                final View yearLineView = trackInfoView.findViewById(R.id.year_line);
                final TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (null != trackInfoYear && trackInfoYear.length() > 0) {
                    if (null != yearHeadingView) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (null != yearLineView) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (null != yearTextView) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (null != yearHeadingView) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (null != yearLineView) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (null != yearTextView) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }
                
                final View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (null != trackInfoShoutcast && trackInfoShoutcast.length() > 0) {
                    if (null != shoutcastHeadingView) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (null != shoutcastLineView) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (null != shoutcastTextView) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (null != shoutcastHeadingView) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (null != shoutcastLineView) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (null != shoutcastTextView) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }
                
                final View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (null != trackInfoDescription && trackInfoDescription.length() > 0) {
                    if (null != descriptionHeadingView) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (null != descriptionLineView) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (null != descriptionTextView) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (null != scrollView) {
                            // Posting defers the scroll to a later pass on the UI thread, after
                            // the new text has been set.
                            scrollView.post(new Radio135261ScrollRunnable(this, scrollView));
                        }
                    }
                }
                else {
                    if (null != descriptionHeadingView) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (null != descriptionLineView) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (null != descriptionTextView) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_GET_TRACK_INFO) {
            
            if (trackInfoItem != null) {
                final AudioItem audioItem = trackInfoItem;
                
                if (audioItem.getTrackType().isLiveStream()) {
                    
                    // For live streams a URL other than lastUrl starts MetadataFetchTask; the same
                    // URL skips the fetch and shows the item at once with empty metadata.
                    if (isNewUrl(audioItem.getUri())) {
                        
                        trackInfoItem = audioItem;
                        final Radio135261PlayerListener listener = new Radio135261PlayerListener(this, audioItem);

                        final MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
                        infoTask = fetchTask;
                        fetchTask.execute(new String[] { audioItem.getUri() });
                    }
                    else {
                        // TrackMetadata.empty() is the value fillTrackInfo treats as having no
                        // metadata.
                        showItemInfo(audioItem, TrackMetadata.empty());
                    }

                }
                else {
                    
                    trackInfoItem = audioItem;

                    final Radio135261MetadataListener listener = new Radio135261MetadataListener(this, audioItem);

                    // Assets are opened through AssetManager, prefixed with the playlist folder
                    // when one is set: folder "radio" and URI "a.mp3" open "radio/a.mp3". If
                    // openFd throws IOException, the task and item are cleared and a failure toast
                    // is posted.
                    if (audioItem.isAsset()) {
                        final MetadataExtractTask extractTask = new MetadataExtractTask(listener);
                        infoTask = extractTask;
                        
                        try {
                            String fileName = audioItem.getUri();
                            final String audioFolder = null != playlist ? playlist.getFolder() : null;
                            if (null != audioFolder && !"".equals(audioFolder)) {
                                fileName = audioFolder + "/" + fileName;
                            }
                            final AssetFileDescriptor afd = this.getAssets().openFd(fileName);
                            
                            extractTask.execute(new AssetFileDescriptor[] { afd });
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            // Show a toast fail message.
                            if (null != mainHandler) {
                                mainHandler.post(
                                        new Radio135261TrackInfoFailure(
                                                this,
                                                audioItem));
                            }
                        }
                    }
                    else {
                        // Any other item goes to FileMetadataTask with its URI as the only
                        // argument.
                        final FileMetadataTask urlTask = new FileMetadataTask(listener);
                        infoTask = urlTask;
                        
                        urlTask.execute(new String[] { audioItem.getUri() });
                    }
                }
            }
            else {
                // Show a toast fail message.
                if (null != mainHandler) {
                    // With no item to describe, a failure toast is posted and the error is logged.
                    mainHandler.post(new Radio135261ToastFailure(this));
                }
                Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == DIALOG_ABOUT) {
            AboutDialogs.updateAnalyticsNotice(dialog);
        }
    }
    
    
    /**
     * statusText is stored for onSaveInstanceState even when the title view is not found.
     */
    final void setTrackTitle(final String trackName) {
        statusText = trackName;
        
        if (null == trackTitleView) {
            trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        
        if (null != trackTitleView) {
            trackTitleView.setText(trackName);
        }
    }
    

    /**
     * Sets the current index, then asks the service to play it if the adapter has an item there
     * and the service is bound. The service gets this playlist and auto-play off before the PLAY
     * intent with TRACK_INDEX. When not yet bound, the same intent is used to bind, and
     * bindingPending blocks a second bind from onStart.
     */
    void playTrack(int index) {
        
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        
        // The item is read from the adapter, so the index must be valid for the list now shown.
        final AudioItem track = (AudioItem) getListAdapter().getItem(index);
        if (track != null && null != audioService) {
            
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoPlay(false);
            
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", index);
            startService(intent);
            
            // Clearing the view makes updateNowPlaying() refresh the title.
            trackTitleView = null;
            
            if (!isServiceBound) {
                // Bind so that playback progress can be shown.
                bindingPending = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
            else {
                updateNowPlaying();
            }
        }
    }
    

    /**
     * Negative indexes are ignored, so a row that maps below 0 starts nothing.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final int selectedIndex = position + positionOffset;
        
        if (selectedIndex >= 0) {
            playTrack(selectedIndex);
            Analytics.trackEvent("Radio", "Play", "Radio135261");
        }
        
        super.onListItemClick(l, v, position, id);
    }
    
    
    /**
     * One Toast is reused with its text replaced, so quick successive messages update the same
     * toast.
     */
    private void showToast(String message) {
        if (null != message && message.length() > 0) {
            if (null == toast) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (null != toast) {
                toast.setText(message);
                toast.show();
            }
        }
    }
    
    
    /**
     * Stores the first visible row and its top offset in pixels, 0 if no child is laid out, so
     * refreshList can scroll back. It also stores the playlist's player state name and current
     * index. It runs from onPause and before a refresh.
     */
    private void savePreferences() {
        final ListView listView = getListView();
        final int listIndex = listView.getFirstVisiblePosition();
        final View visibleItem = listView.getChildAt(0);
        final int listTop = (visibleItem == null ? 0 : visibleItem.getTop());
        
        final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        
        if (null != preferences) {
            final SharedPreferences.Editor editor = preferences.edit();

            if (null != editor) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                
                if (null != playlist) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                
                editor.commit();
            }
        }
    }
    
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // Read here and applied in onResume, which the lifecycle runs after this method.
        listState = savedInstanceState.getParcelable("listState");
    }
    
    
    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // The list state is captured fresh here and also kept in the field.
        listState = getListView().onSaveInstanceState();
        
        outState.putParcelable("listState", listState);
        
        // Written only while a request is pending; onCreate treats its presence as track info
        // showing.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        
        // Keys here must match those read in onCreate; a mismatched key silently restores null or
        // false.
        outState.putString("LastBad7Html", lastUrl);
        
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        
        // Save the scroll position only while the track info is showing.
        if (showingTrackInfo && null != trackInfoView) {
            // The scroll is read from the live view only while the dialog shows; otherwise the key
            // is not written and onCreate falls back to 0.
            final View trackInfoScrollView =
                    trackInfoView.findViewById(R.id.scrollview);
            if (null != trackInfoScrollView) {
                trackInfoScrollY = trackInfoScrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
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

    
    @Override
    protected void onRestart() {
        super.onRestart();
        
        // On return to the activity an expandable playlist follows the manager's last status:
        // EXPANDED runs the expansion again, SAVED reloads with a one-day age (86400000 ms), and
        // any other status does nothing.
        if (playlistExpandable) {
    
            final PlaylistStatus status = Radio135261_PlaylistManager.readStatus(this);
            if (PlaylistStatus.EXPANDED == status) {
                expandPlaylist();
            }
            else if (PlaylistStatus.SAVED == status) {
                loadPlaylist(86400000L);
            }
        }
    }
    

    /**
     * Binds the audio service, registers the three receivers, then calls updateNowPlaying so a
     * track already playing shows at once. The binding intent carries the START action and 3 as
     * PLAYER_TYPE, the same value onClick sends with play.
     */
    @Override
    protected void onStart() {
        super.onStart();
        
        AdManager.onActivityStarted(this);
        
        ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeColor);
        
        playerType = PodcastPreferences.getPlayerType(this);
        
        // The binding result arrives later through audioConnection; bindingPending keeps this
        // method and playTrack from binding again meanwhile.
        if (!isServiceBound && !bindingPending) {
            bindingPending = true;
            final Intent intent = new Intent(
                    "com.mivorio.dev254572.app515672.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        
        if (null == audioServiceReceiver) {
            final IntentFilter audioServiceIntentFilter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
            audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            audioServiceReceiver = new Radio135261AudioServiceReceiver(this);
            if (null != audioServiceReceiver) {
                AudioCacheService.registerLocalReceiver(this, audioServiceReceiver, audioServiceIntentFilter);
            }
        }
        
        if (null == ringtoneReceiver) {
            final IntentFilter ringtoneServiceIntentFilter =
                new IntentFilter("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
            ringtoneServiceIntentFilter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
            ringtoneServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            ringtoneReceiver = new Radio135261SetRingtoneReceiver(this);
            if (null != ringtoneReceiver) {
                AudioCacheService.registerLocalReceiver(this, ringtoneReceiver, ringtoneServiceIntentFilter);
            }
        }
        
        if (null == playlistManagerReceiver) {
            final IntentFilter audioServiceIntentFilter =
                    new IntentFilter("com.mivorio.dev254572.app515672.Radio135261.PlaylistManager.broadcast.PLAYLIST_LOADED");
            audioServiceIntentFilter.addAction("com.mivorio.dev254572.app515672.Radio135261.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            audioServiceIntentFilter.addAction("com.mivorio.dev254572.app515672.Radio135261.PlaylistManager.broadcast.PLAYLIST_SAVED");
            audioServiceIntentFilter.addAction("com.mivorio.dev254572.app515672.Radio135261.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            audioServiceIntentFilter.addAction("com.mivorio.dev254572.app515672.Radio135261.PlaylistManager.broadcast.ERROR");
            audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            playlistManagerReceiver = new Radio135261PlaylistManagerReceiver(this);
            if (null != playlistManagerReceiver) {
                AudioCacheService.registerLocalReceiver(this, playlistManagerReceiver, audioServiceIntentFilter);
            }
        }
        
        // This will detect if the service is already playing and
        // change the view accordingly.
        updateNowPlaying();
        
        Analytics.startSession(this, "Radio");
    }
    
    
    /**
     * Removes the spinner from the refresh item and drops any deferred request; onStop calls it so
     * the next menu starts without one.
     */
    final void hideRefreshProgress() {
        if (null != refreshMenuItem) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }
    
    
    /**
     * Set when showRefreshProgress runs before onCreateOptionsMenu has found the refresh item;
     * that method reads it and shows the spinner late.
     */
    private boolean progressWhenReady;
    
    private void showRefreshProgress() {
        if (null != refreshMenuItem) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else {
            progressWhenReady = true;
        }
    }
    
    
    /**
     * Updates the screen with information from the Audio Service.
     */
    final void updateNowPlaying() {
        
        // Does nothing unless the service is bound and holds this playlist. The title is set only
        // while trackTitleView is null, which playTrack and onStop arrange, so a fresh title
        // replaces the old one. A position of -1 shows 0:00; while playing, progressRunnable is
        // posted for one second later.
        if (null != audioService && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                
                if (null == trackTitleView) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                
                final int position = audioService.getPosition();
                
                if (-1 != position) {
                    setTimeText(TimeFormat.formatDuration(position));
                }
                else {
                    setTimeText("0:00");
                }
                
                if (audioService.isPlaying() && null != currentTimeView) {
                    currentTimeView.postDelayed(progressRunnable, 1000L);
                }
            }
            else {
                setTimeText("0:00");
            }
            
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }
    
    
    /**
     * Looks the time view up once and caches it; without a time_current view the text is skipped.
     */
    void setTimeText(final String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }
    
    
    /**
     * Resets the seek bar and the time display.
     */
    void resetSeekBar() {
        // Unlike the time view, seekBar is cleared in onStop, so it is looked up again after a
        // restart.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }
    
    
    /**
     * Stops the time blinking and shows the time view.
     */
    void stopTimeBlink() {
        if (null != progressIndicator && null != currentTimeView) {
            progressIndicator.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    
    /**
     * Starts the time blinking.
     */
    void startTimeBlink() {
        if (null != progressIndicator) {
            progressIndicator.startBlinking();
        }
    }
    
    
    /**
     * Maps a RingtoneManager type to a display string for toasts. Only TYPE_RINGTONE,
     * TYPE_NOTIFICATION and TYPE_ALARM are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String typeName = "";
        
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

    
    /**
     * Prefers the playlist, then the service, and is SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaylistMode()   {
        PlaylistMode mode = null;
        
        if (null == mode) {
            if (playlist != null) {
                // A null mode from the playlist is returned as is; the service is asked only when
                // there is no playlist.
                mode = playlist.getPlaylistMode();
            }
            else if (null != audioService) {
                mode = audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        
        return mode;
    }
    
    
    /**
     * Treats the device as a phone unless TelephonyManager reports PHONE_TYPE_NONE; when that
     * service is unavailable, telephony is assumed.
     */
    private boolean isCellularDevice() {
        boolean isCellular = true;
        
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            isCellular = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        
        return isCellular;
    }
    

    /**
     * Inflates the options menu, then trims it: the share item keeps a provider only when
     * shareProviderEnabled is set, and the refresh item stays only when needRefreshAction is set.
     * Keeping the refresh item reference is what lets showRefreshProgress attach the spinner
     * later.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        
        final MenuInflater inflater = getSupportMenuInflater();
        
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        
        if (shareProviderEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider oProvider = (ShareActionProvider) item.getActionProvider();
                if (oProvider != null) {
                    oProvider.setShareHistoryFileName("share_history.xml");
                    oProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        ThemeHelper.inflateCommonMenu(inflater, menu);
        
        if (needRefreshAction) {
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
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    
    /**
     * Called with a metadata result: clears the pending task and item, then posts
     * Radio135261TrackInfoValid through the main-thread handler, so the dialog work runs on the UI
     * thread.
     */
    void showItemInfo(final AudioItem audioItem, final TrackMetadata trackMetadata) {
        
        infoTask = null;
        trackInfoItem = null;
        
        if (null != mainHandler) {
            mainHandler.post(new Radio135261TrackInfoValid(
                    this, audioItem, trackMetadata));
        }
    }
    
    
    /**
     * Fills the track info texts from the item and, for streams, from its metadata.
     */
    void fillTrackInfo(final AudioItem audioItem, final TrackMetadata trackMetadata) {
        // Identity comparison: only the object returned by TrackMetadata.empty() counts as no
        // metadata. With metadata, a non-empty song title is placed two line separators below the
        // item title.
        if (null != trackMetadata && trackMetadata != TrackMetadata.empty()) {
            final String lineSeparator = System.getProperty("line.separator");
            
            if (trackMetadata.getSongTitle().length() > 0) {
                trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + trackMetadata.getSongTitle();
            }
            else {
                trackInfoTitle = audioItem.getTitle();
            }
            
            // Five lines in order: online or offline by a nonzero status, current and unique
            // listeners, peak, maximum, and bitrate, each through its string resource.
            trackInfoShoutcast = new StringBuilder()
                .append(trackMetadata.getStatus() != 0
                        ? getString(R.string.metadata_status_online)
                        : getString(R.string.metadata_status_offline))
                .append(lineSeparator)
                .append(getString(R.string.metadata_current_listeners,
                        Integer.valueOf(trackMetadata.getCurrentListeners()),
                        Integer.valueOf(trackMetadata.getUniqueListeners())))
                .append(lineSeparator)
                .append(getString(R.string.metadata_peak_listeners,
                        Integer.valueOf(trackMetadata.getPeakListeners())))
                .append(lineSeparator)
                .append(getString(R.string.metadata_max_listeners,
                        Integer.valueOf(trackMetadata.getMaxListeners())))
                .append(lineSeparator)
                .append(getString(R.string.metadata_bitrate,
                        Integer.valueOf(trackMetadata.getBitrate())))
                .toString();
        }
        else {
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }
        
        // Artist, album and year are always emptied, so onPrepareDialog hides those rows; the
        // description comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }
    
    
    /**
     * Hands the loaded playlist to the Audio Service, keeping the current track where possible.
     */
    void syncServicePlaylist(final Playlist loadedPlaylist) {
        // Hands a newly loaded playlist to the service. If the service holds a different playlist
        // object that matches the loaded one, the current index carries over: kept while it points
        // at the service's current item, otherwise found by item, then by URI. If the service
        // holds an unmatched playlist, the method returns without changes. The loaded list also
        // takes the service's player state.
        if (null != audioService && null != loadedPlaylist) {
            final Playlist oldPlaylist = audioService.getPlaylist();
            
            if (null != oldPlaylist) {
                if (!oldPlaylist.isSameInstance((Object) playlist)) {
                    if (!oldPlaylist.matches(loadedPlaylist)) {
                        return;
                    }
                    
                    int currentIndex = oldPlaylist.getCurrentIndex();
                    
                    // Example: old index 2, but the service now plays an item found at index 5 in
                    // the loaded list, so indexOf gives 5. If neither lookup finds it, -1 fails
                    // isValidIndex and the loaded list keeps its own index.
                    if (-1 == currentIndex ||
                        !AudioItem.isSame(oldPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        
                        final AudioItem serviceItem = audioService.getCurrentItem();
                        if (null != serviceItem) {
                            // Check whether the new loaded version is playing at a different position.
                            currentIndex = loadedPlaylist.indexOf(serviceItem);
                            
                            if (-1 == currentIndex) {
                                currentIndex = loadedPlaylist.indexOf(serviceItem.getUri());
                            }
                        }
                        else {
                            currentIndex = -1;
                        }
                    }
                    
                    if (loadedPlaylist.isValidIndex(currentIndex)) {
                        loadedPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                
                loadedPlaylist.setPlayerState(audioService.getState());
            }
            
            audioService.setPlaylist(loadedPlaylist);
            audioService.updatePlaylist();
        }
    }
    
    
    /**
     * Declared volatile, so reads on any thread see its latest write; isNewUrl compares against it
     * and it is saved under "LastBad7Html".
     */
    volatile String lastUrl;

    
    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Returns true when handled here. The shuffle items set the mode but leave success false,
        // so ThemeHelper.handleMenuItem and then the superclass still see them; repeat items count
        // as handled only when a playlist exists.
        boolean success = false;
        
        switch (item.getItemId()) {
        case R.id.stop:
            // Stop the selected track.
            if (audioService != null) {
                final Intent intent = new Intent(
                        audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass());
                startService(intent);
            }
            success = true;
            break;
            
        case R.id.refresh:
            // Saves the scroll position before the expansion replaces the list, so refreshList can
            // restore it.
            savePreferences();
            expandPlaylist();
            Analytics.trackEvent("Radio", "Refresh", "Radio135261");
            Analytics.logEvent("Radio", "Refresh", null);
            success = true;
            break;
            
        case R.id.share:
            startActivity(buildShareIntent());
            success = true;
            break;

        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            success = false;
            break;
            
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            success = false;
            break;
            
        case R.id.repeat_mode_off:
            if (playlist != null) {
                success = true;
                setRepeatMode(RepeatMode.OFF, null);
            }
            break;
            
        case R.id.repeat_mode_single:
            if (playlist != null) {
                success = true;
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            }
            break;
            
        case R.id.repeat_mode_all:
            if (playlist != null) {
                success = true;
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            }
            break;
            
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            success = true;
            break;
            
        default:
            break;
        }
            
        return success || ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Applied once and then cleared, so a later resume without new saved state does not jump
        // back.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }        
        
        AdManager.onActivityResumed(this);
    }
    
    
    @SuppressWarnings("deprecation")
    @Override
    public Object onRetainNonConfigurationInstance() {
        // The flag set here is cleared again in onPause.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        
        super.onPause();
        
        // Runs on every pause, so scroll position and current track are stored both on rotation
        // and on leaving the app.
        savePreferences();
        
        configChanging = false;
    }
    
    
    @Override
    protected void onStop() {
        super.onStop();
        
        // The playlist is written only when it came from the manager and the manager is not
        // already saving or expanding.
        if (playlistExpandable && !Radio135261_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        if (null != trackInfoTask) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Unbinding uses the same connection object as binding; both flags reset so the next
        // onStart binds again.
        if (isServiceBound) {
            unbindService(audioConnection);
            isServiceBound = false;
            bindingPending = false;
        }
        
        if (null != audioServiceReceiver) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        
        if (null != ringtoneReceiver) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        
        if (null != playlistManagerReceiver) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        
        // Cached views are dropped so lookups after a restart find current ones; nulling
        // trackTitleView also makes updateNowPlaying set the title again.
        trackTitleView = null;
        seekBar = null;
        
        hideRefreshProgress();
        
        AdManager.onActivityStopped(this);
        
        Analytics.endSession(this);
    }
    
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        
        super.onDestroy();
        
        // Cancels any metadata task still running and drops the pending item and the service
        // reference.
        if (null != infoTask) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;
        
        audioService = null;
        
        // Recycle the background image resources.
        if (null != backgroundImage) {
            // Both the image and the background drawable are cleared so the view no longer
            // references the decoded image.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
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
     * Handles the inline control buttons by view id. Play, pause and stop need the bound service.
     * Previous and next use the service only while it holds this playlist; otherwise they just
     * move this playlist's current index and redraw the list. The shuffle and repeat indicators
     * cycle their modes with a toast.
     */
    @Override
    public void onClick(View view) {
        
        if (null != view) {
            final int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    final Intent intent = new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    // Plays the playlist's current index, or 0 when there is no playlist.
                    intent.putExtra(
                            "com.mivorio.dev254572.app515672.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(
                            "com.mivorio.dev254572.app515672.extra.PLAYER_TYPE",
                            3);
                    startService(intent);
                    
                    Analytics.trackEvent("Radio", "Play", "Radio135261");
                }
            }
            else if (viewId == R.id.pause) {
                if (audioService != null) {
                    final Intent intent = new Intent(
                            audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.stop) {
                if (audioService != null) {
                    final Intent intent = new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.prev) {
                // Going to previous track only works for the current playlist.
                if (isPlayingPlaylist()) {
                    final Intent intent = new Intent(
                            audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
                else if (null != playlist) {
                    playlist.moveToPrevious();
                    
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    // Make a message to display in a toast.
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.next) {
                // Skipping to next track only works for the current playlist.
                if (isPlayingPlaylist()) {
                    final Intent intent = new Intent(
                            audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
                else if (null != playlist) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    // Make a message to display in a toast.
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(
                            PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(
                            PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (viewId == R.id.indicator_repeat_box) {
                // Starts from the saved repeat mode, or OFF when none is saved.
                RepeatMode repeatMode = RepeatMode.valueOf(
                        getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE)
                            .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                // Cycle: OFF to ONE_TRACK to ALL_TRACKS and back to OFF. valueOf throws
                // IllegalArgumentException if the stored text is not a RepeatMode name.
                switch (repeatMode) {
                case OFF:
                    repeatMode = RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    repeatMode = RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    repeatMode = RepeatMode.OFF;
                    setRepeatMode(repeatMode,
                            getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }
    
    
    /**
     * Prefers the service's now-playing text unless it equals the no_track string, plus the URI
     * for a link item; otherwise it describes the playlist's current item. If the text is still
     * empty, the theme name fills the listening_to format. Returns a plain-text ACTION_SEND
     * intent.
     */
    private Intent buildShareIntent() {
        String message = "";
        
        if (null != audioService && audioService.hasCurrentTrack()) {
            final String titleDisplay = audioService.getNowPlayingText();
            if (null != titleDisplay &&
                    titleDisplay.length() > 0 &&
                    !titleDisplay.equals(getString(R.string.no_track))) {
                
                message = getString(R.string.listening_to, titleDisplay);
            }
            
            final AudioItem audioItem = audioService.getCurrentItem();
            if (null != audioItem && audioItem.isLink()) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += audioItem.getUri();
            }
        }
        else if (null != playlist && playlist.getCurrentIndex() != -1) {
            final AudioItem audioItem = playlist.getCurrentItem();
            message = describeItem(audioItem);
        }
        
        final String text =
            message.length() == 0 ?
                getString(
                     R.string.listening_to,
                     ThemeHelper.getThemeName(this, themeColor)) :
                message;
        
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);

        return intent;
    }
    
    
    @Override
    protected void onUserLeaveHint()
    {
        // Nothing to do when the user leaves.
    }
}
