package com.mivorio.dev254572.app515672;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background service handling the playlist life cycle.
 * 
 * It supports following actions allowing to:
 * 
 * - load the playlist store from a file
 * - save the current playlist to a file
 * - expand the current playlist with the track data held in string array resources
 * - cancel any loading or expanding request
 * 
 * The outcome of every task (and errors occurred meanwhile) is broadcast.
 */

public class Radio132524_PlaylistManager extends IntentService {

    /**
     * Current playlist shared across the application
     */
    private static Playlist currentPlaylist;

    /**
     * Current playlist store managed by the service
     */
    private volatile PlaylistStore playlistFile;

    /**
     * Current playlist expander managed by the service
     */
    private volatile PlaylistExpander expander;
        

    /**
     * Flag indicating all current tasks under processing should be cancelled
     */
    private volatile boolean cancelled;
    
    /**
     * Current internal status
     */
    private volatile PlaylistStatus status;
    
    /**
     * Returns current playlist singleton.
     * @return current playlist singleton
     */
    static Playlist getCurrentPlaylist() {
    	// Returns whatever was last set by a successful load or expand, or by setCurrentPlaylist;
    	// null until one of those happens.
    	return currentPlaylist;
    }
    

    /**
     * The name is only the worker thread label; the initial status stays UNKNOWN in memory and is
     * not persisted until setStatus first runs.
     */
    public Radio132524_PlaylistManager() {
        super("Radio132524_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Loads playlist store from the specified file.
     * 
     * @param filename  file the playlist store is read from.
     * @param maxAgeMillisec  the max age this playlist store loaded can be considered as valid and not stale;
     *                        zero or less disables the check.
     * @return the playlist loaded from the store or null if stale, missing, cancelled or in case of error.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisec) {
        Playlist playlist = null;
        try {
            playlistFile = new PlaylistStore();
            if (playlistFile != null) {
                // The time is taken before loading, so the time spent reading the file does not
                // add to the playlist's age.
                long currentTime = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    long elapsed = currentTime - playlistFile.timestamp;
                    // A timestamp later than now gives a negative elapsed time and is treated as
                    // stale. With the default 86400000 ms (24 hours), a store saved 90000000 ms
                    // ago is stale.
                    if (maxAgeMillisec > 0 && (elapsed < 0 || elapsed > maxAgeMillisec)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The playlist is read only when fresh, so a stale, cancelled or failed
                        // load returns null.
                        playlist = playlistFile.read(this);
                        setStatus(playlistFile.isFailed() ? PlaylistStatus.ERROR_LOADING : PlaylistStatus.FRESH);
                    }
                } else if (playlistFile.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
        } catch (FileNotFoundException notFoundException) {
            // A missing file is reported separately from other read failures, and with no stack
            // trace.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioException) {
            ioException.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        } 
        return playlist;
    }
    
    /**
     * Reads and returns current playlist status.
     * @param context  context used to get persisted status
     * @return  current playlist status stored in shared preferences
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN is returned when no status has been persisted yet.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                "com.mivorio.dev254572.app515672.Radio132524.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf requires the stored name to match a PlaylistStatus constant exactly;
            // renaming a constant breaks statuses already persisted.
            result = PlaylistStatus.valueOf(statusName);
        }
        return result;
    }
   
    /**
     * Stores current playlist.
     * @param playlist current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
    	Radio132524_PlaylistManager.currentPlaylist = playlist;
    }
    
    /**
     * Saves specified playlist to file
     * 
     * @param playlist  the playlist to save
     * @param filename  name of the file the playlist is expected to be saved to. 
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null or empty playlist or filename falls through to the ERROR_SAVING broadcast below.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The new store replaces any loading store, so a later CANCEL or onDestroy acts on
            // this save.
            playlistFile =  new PlaylistStore(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                // SAVED is persisted before the broadcast, so receivers that call readStatus see
                // the final state.
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.mivorio.dev254572.app515672.Radio132524.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
                return;
            } catch (IOException ex) {
                ex.printStackTrace();               
            }
        }
        // Something went wrong if we are there
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * Stores current status to persistence shared preferences.
     */
    private void setStatus(PlaylistStatus status) {
        // Keeps the status in memory while the service is alive and persists it in shared
        // preferences so that other components can peek into it.
        this.status = status;
        // This must be the same preferences name that readStatus uses, or other components never
        // see the status.
        SharedPreferences prefs = this.getSharedPreferences(
                "com.mivorio.dev254572.app515672.Radio132524.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so the status is on disk before any broadcast that
                // follows.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts error.
     * @param filename filename used to load or save playlist store if impacted
     * @param playlistId playlist id that cannot be expanded if impacted
     */
    private void broadcastError(String filename, String playlistId) {
        Intent brodcastIntent = new Intent();
        brodcastIntent.setAction("com.mivorio.dev254572.app515672.Radio132524.PlaylistManager.broadcast.ERROR");
        brodcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The extra carries the last status set, so callers must call setStatus before this
        // method.
        brodcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            brodcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            brodcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(brodcastIntent);
    }
    
    /**
     * Returns true if playlist expanding in progress.
     * @param context application context
     * @return true if playlist expanding in progress
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return (currentStatus == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Returns true if playlist either loading or expanding in progress.
     * @param context application context value
     * @return true if playlist either loading or expanding in progress
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if playlist saving or expanding in progress.
     * @param context application context
     * @return true if playlist saving or expanding in progress
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return (currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store being saved is not marked cancelled, so destroying the service does not stop a
        // write.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // This variable holds the loaded playlist on LOAD and the source playlist on EXPAND.
        Playlist playlistToExpand = null;
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev254572.app515672.Radio132524.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
                // The default maximum age is 86400000 ms, which is 24 hours. Zero or a negative
                // value accepts any age.
                final long freshPeriod =  intent.getLongExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", 
                        86400000L);
                if (filename != null && !"".equals(filename)) {
                    playlistToExpand = loadPlaylist(filename, freshPeriod);
                    // The cancel flag comes from onStartCommand on another thread. Either it or
                    // the store's own state reports cancellation, even if a playlist was read.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlistToExpand != null) {
                        if (playlistToExpand != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev254572.app515672.Radio132524.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced only on a successful, non-cancelled
                            // load.
                            currentPlaylist = playlistToExpand;
                            broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev254572.app515672.Radio132524.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status tells receivers whether the file was STALE, NOT_FOUND, or
                        // ERROR_LOADING.
                        broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev254572.app515672.Radio132524.PlaylistManager.action.EXPAND".equals(action)) {    
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on the shared playlist, so a LOAD or setCurrentPlaylist must come
                // first.
                playlistToExpand =  currentPlaylist;
                if (playlistToExpand != null) {
                    String expandedPlaylistId = playlistToExpand.getId();
                    // Resource ids of the string arrays describing the tracks
                    final int filesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int typesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename =  intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
                    // An empty filename turns saving off. A null filename still reads the flag,
                    // and savePlaylist then reports ERROR_SAVING.
                    boolean savePlaylist = "".equals(filename) ? false : 
                        intent.getBooleanExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expandedPlaylist = null;
                    // A CANCEL that arrived before this intent was handled skips expanding
                    // entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                        return;
                    } else if (playlistToExpand != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The expander is stored in a field so that onStartCommand and
                            // onDestroy can cancel it while build runs.
                            expander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getName());
                            String[] files = null;
                            String[] titles = null;
                            String[] descriptions = null;
                            String[] trackTypes = null;
                            if (expander != null) {
                                try {
                                files = resources.getStringArray(filesResId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                trackTypes = resources.getStringArray(typesResId);
                                expandedPlaylist = expander.setTracks(playlistToExpand.getTracks())
                                                           .setPlaylistMode(playlistToExpand.getPlaylistMode())
                                                           .setSettings(playlistToExpand.getSettings())
                                                           .setExtras(playlistToExpand.getExtras())
                                                           .withTracks(files, titles, descriptions, trackTypes)
                                                           .build();
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }
                            }                            
                        }
                    }
                    
                    // Expander status needs to be considered in case user has cancelled expanding process.
                    if (expander != null && expander.isCancelled()) {
                        // The expander is checked first, so a cancel during build wins even when
                        // build returned a playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandedPlaylistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent brodcastIntent = new Intent();
                            brodcastIntent.setAction("com.mivorio.dev254572.app515672.Radio132524.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            brodcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast, so receivers
                            // of PLAYLIST_EXPANDED see the new one.
                            currentPlaylist = expandedPlaylist;
                            brodcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(brodcastIntent);
                        }
                        if (savePlaylist) {
                            // Saving runs after the EXPANDED broadcast, and its own status then
                            // replaces EXPANDED.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, expandedPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev254572.app515672.Radio132524.PlaylistManager.action.SAVE".equals(action)) {    
                // Setting SAVING here makes isSavingOrExpanding true before any validation runs.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.mivorio.dev254572.app515672.Radio132524.PlaylistManager.action.CANCEL".equals(action)) {
                // Nothing to do, only onStartCommand makes cancelling task effective
            }
        }
    }
    

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf makes onDestroy being notified and cancelling tasks as expected.
        if (intent != null && "com.mivorio.dev254572.app515672.Radio132524.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // This runs on the main thread, ahead of the queue, so the worker sees the flag and
            // states through volatile fields.
            cancelled = true;
            if (playlistFile != null) {
                playlistFile.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf leads to onDestroy; intents still queued behind the current one are
            // dropped.
            stopSelf();
        }
        // The CANCEL intent is still queued to onHandleIntent, which ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
    
}
