/*
 * Handles playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker
 * thread, picks the work from the intent's action, and reports each outcome as a broadcast. A LOAD
 * reads a stored playlist through PlaylistStore and, if it is fresh, publishes it in the static
 * currentPlaylist. An EXPAND takes that playlist, adds tracks from string-array resources through
 * PlaylistExpander, publishes the result again, and can save it. A SAVE writes currentPlaylist
 * out. Outcomes are recorded through setStatus, which also stores the status in SharedPreferences
 * so the static getStatus helpers work from any context; a CANCEL is caught on the main thread in
 * onStartCommand and reaches the running task through shared volatile fields.
 */
package com.mivorio.dev254572.app515672;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService hands intents to onHandleIntent one after another on a single worker thread, so
 * load, expand and save never overlap within one instance; only onStartCommand and onDestroy run
 * beside them on the main thread, which is why the shared fields are volatile.
 */
public class Radio135872_PlaylistManager extends IntentService {


    // The current playlist
    private static Playlist currentPlaylist;
    /**
     * Static, so activities can read the playlist without binding to the service; it outlives each
     * service instance and is replaced after every successful load or expansion.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    /**
     * EXPAND and SAVE both read this field instead of taking a playlist in the intent, so callers
     * can set it here before sending either request.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    // The playlist store / loader
    private volatile PlaylistStore playlistStore;

    // The playlist expander
    private volatile PlaylistExpander playlistExpander;

    // Current status
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Name of the private preferences file that holds the last status under
     * PLAYLIST_MANAGER_STATUS_KEY; getStatus reads it back even when no service instance exists.
     */
    private static final String PLAYLIST_MANAGER_PREFS_KEY =
            "com.mivorio.dev254572.app515672.Radio135872.PlaylistManager";
    private static final String PLAYLIST_MANAGER_STATUS_KEY =
            "STATUS";

    // Current loading request was cancelled
    private volatile boolean cancelled;

    /**
     * IntentService uses this name for the worker thread it creates.
     */
    public Radio135872_PlaylistManager() {
        super("Radio135872_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // Cancel any tasks that are still pending or running

        // (unless currently saving)
        if(status!=PlaylistStatus.SAVING && playlistStore != null &&
           (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
        }

        // (unless finished expanding)
        if (playlistExpander != null &&
                (playlistExpander.isPending() || playlistExpander.isRunning())) {
            // The expander is stopped through its own cancel(), while the store is stopped by
            // writing its state field; onStartCommand stops both the same way for CANCEL.
            playlistExpander.cancel();
        }


        super.onDestroy();
    }

    // Cancel requests are handled here, before queued intents reach onHandleIntent
    @SuppressWarnings("UnusedReturnValue")
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A CANCEL takes effect here at once, while onHandleIntent may still be busy on the worker
        // thread, by setting the volatile flag and the state of whatever tasks the fields hold.
        if(intent!=null && "com.mivorio.dev254572.app515672.Radio135872.PlaylistManager.action.CANCEL".equals(
           intent.getAction())) {
            // Nothing in this class clears the flag, so any LOAD or EXPAND this same instance
            // handles afterwards takes its cancelled path.
            cancelled = true;
            if(playlistStore != null) {
                playlistStore.state = TaskState.CANCELLED;
            }
            if (playlistExpander!=null) {
                playlistExpander.cancel();
            }
            // Once the service stops, onDestroy runs and cancels whatever the task fields still
            // hold.
            stopSelf();
       }
        // The CANCEL intent is still passed on and queued; the CANCEL branch in onHandleIntent
        // does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev254572.app515672.Radio135872.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is set first so isLoadingOrExpanding reports true for the whole read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
                // Without the extra the limit is 86,400,000 ms, which is 24 hours; a value of 0 or
                // less turns off the age check in loadPlaylist.
                final long maxAgeMillisecs = intent.getLongExtra( "com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty filename skips loading and ends in ERROR_LOADING; when the
                // filename is null, broadcastError leaves that extra out.
                if ( filename != null && ! "".equals(filename)) {
                    final Playlist savedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked after loadPlaylist returns, so a CANCEL during the
                    // read overrides the status loadPlaylist set, and any playlist it returned is
                    // dropped.
                    if (!cancelled &&
                            (playlistStore == null || !playlistStore.isCancelled()) &&
                            (playlistExpander == null || !playlistExpander.isCancelled())
                            ) {
                        if (savedPlaylist!=null) {
                            notifySuccessfullyLoaded(filename, savedPlaylist);
                        }
                        else {
                            // A null result covers STALE, NOT_FOUND and ERROR_LOADING from
                            // loadPlaylist, and the status extra tells receivers which one it was.
                            notifyLoadFailed(filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev254572.app515672.Radio135872.PlaylistManager.action.EXPAND".equals(action)) {
                String expandedPlaylistId = null;
                boolean saveAfterExpanding = false;
                Playlist expandedPlaylist = null;
                setStatus(PlaylistStatus.EXPANDING);
                // The static field is copied once, so the whole expansion works on one playlist
                // even if setCurrentPlaylist runs meanwhile.
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    // The ID is taken before any step that can fail, so the error and cancel
                    // broadcasts can still name the playlist.
                    expandedPlaylistId = playlist.getId();
                    // Resource IDs default to 0 when absent. getStringArray with ID 0 throws
                    // Resources.NotFoundException, which ends in ERROR_EXPANDING.
                    final int filesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
                    // A null filename passes the empty-string test, so with SAVE_AFTER_EXPANDING
                    // true the save still runs, and savePlaylist then reports ERROR_SAVING.
                    saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A CANCEL that arrived before this point ends the request before any expander
                    // is created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    }
                    else if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The expander is stored in the field before the resources are read,
                            // so a CANCEL or onDestroy in between can reach it.
                            playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            String[] files = null, titles = null, descriptions = null, trackTypes = null;
                            if (playlistExpander != null) {
                                try {
                                // The four arrays are read in order; if any ID is not found,
                                // build() is skipped and expandedPlaylist stays null.
                                files = resources.getStringArray(filesResId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                trackTypes = resources.getStringArray(trackTypesResId);
                                expandedPlaylist = playlistExpander
                                        .setDescription(playlist.getDescription())
                                        .setAuthor(playlist.getAuthor())
                                        .setImageUrl(playlist.getImageUrl())
                                        .setUrl(playlist.getUrl())
                                        .withTracks(
                                                files,
                                                titles,
                                                descriptions,
                                                trackTypes
                                        )
                                        .build();
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Cancellation is checked before success, so an expander cancelled after
                    // build() returned still ends in CANCELLED_EXPANDING, and the built playlist
                    // is not published.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandedPlaylistId);
                    }
                    else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The playlist is published before any save, so receivers get it even if
                        // the save fails; the stored status then moves on to SAVING and then to
                        // SAVED or ERROR_SAVING.
                        notifySuccessfullyExpanded(expandedPlaylist, expandedPlaylist.getId());
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        // Reached when a resource array was not found or build() returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, expandedPlaylistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev254572.app515672.Radio135872.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes whatever currentPlaylist holds; a null playlist or a missing
                // filename ends in ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev254572.app515672.Radio135872.PlaylistManager.action.CANCEL".equals(action)) {
            }
        }
    }

    /**
     * Returns the stored playlist only when the load succeeds and the data is fresh, and otherwise
     * returns null with the reason left in status. Example with the 24-hour default: a load
     * starting at 100,000,000 ms for data stamped 20,000,000 ms gives an age of 80,000,000, which
     * is within 86,400,000, so the playlist is read and the status becomes FRESH.
     */
    @SuppressWarnings("ThrowablePrintedToSystemOut")
    private Playlist loadPlaylist (
            final String filename,
            final long maxAgeMilliSecs
    ) {
        Playlist playlist = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // The clock is read before load(), so time spent loading does not count toward the
                // age.
                final long loadStartTimestampMilliSecs = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if(!(playlistStore.isCancelled() || playlistStore.isFailed())) {
                    final long age = (loadStartTimestampMilliSecs - playlistStore.timestamp);
                    // A negative age means the stored timestamp is later than the start time, and
                    // this is also treated as STALE; in either case the playlist is not read and
                    // null is returned.
                    if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        final Playlist playlist1 = playlistStore.read(this);
                        playlist = playlist1;
                        // read() can itself mark the store failed, so the status is chosen only
                        // after it returns.
                        setStatus(playlistStore.isFailed() ? PlaylistStatus.ERROR_LOADING : PlaylistStatus.FRESH);
                    }
                }
                else if (playlistStore.isFailed()) {
                    // A store that was cancelled but did not fail leaves the status at LOADING;
                    // the caller's cancel check then sets CANCELLED_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (final FileNotFoundException e) {
                // FileNotFoundException is caught ahead of its parent IOException, so a missing
                // file gets its own NOT_FOUND status.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Sends PLAYLIST_NOT_LOADED with the status loadPlaylist left behind; currentPlaylist is left
     * unchanged.
     */
    private void notifyLoadFailed(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev254572.app515672.Radio135872.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * The field is set before the broadcast is sent, so receivers calling getCurrentPlaylist
     * already see the newly loaded playlist.
     */
    private void notifySuccessfullyLoaded(final String filename, final Playlist savedPlaylist) {
        if (savedPlaylist != null) {
            final Intent intent = new Intent();
            intent.setAction("com.mivorio.dev254572.app515672.Radio135872.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Store for use by other activities through our getCurrentPlaylist() method
            currentPlaylist = savedPlaylist;
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(intent);
        }
    }

    /**
     * The ID goes out as the PLAYLIST_ID extra, and receivers reach the playlist itself through
     * getCurrentPlaylist.
     */
    private void notifySuccessfullyExpanded(final Playlist expandedPlaylist, final String expandedPlaylistId) {
        if (expandedPlaylist != null) {
            final Intent intent = new Intent();
            intent.setAction("com.mivorio.dev254572.app515672.Radio135872.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Store for use by other activities through our getCurrentPlaylist() method
            currentPlaylist = expandedPlaylist;
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylistId);
            sendBroadcast(intent);
        }
    }

    /**
     * Reads the stored status so any component can query it without a running service; UNKNOWN is
     * returned when nothing has been stored yet, and a stored name that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS_KEY, MODE_PRIVATE);
        if(prefs!=null && prefs.contains(PLAYLIST_MANAGER_STATUS_KEY)) {
            status = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_MANAGER_STATUS_KEY, status.name()));
        }
        return status;
    }

    /**
     * The field is replaced with a store for this playlist so onDestroy can see it; because the
     * status stays SAVING during save(), onDestroy leaves that store running.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist==null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, filename);
                // SAVED is set before the broadcast, so receivers that call getStatus already see
                // it.
                setStatus(PlaylistStatus.SAVED);
                final Intent intent = new Intent();
                intent.setAction("com.mivorio.dev254572.app515672.Radio135872.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * The volatile field feeds the STATUS extra of broadcasts, and the stored copy feeds the
     * static getStatus helpers; commit() writes synchronously, so the status is stored before the
     * next broadcast goes out.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        status = newStatus;
        final SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS_KEY, MODE_PRIVATE);
        if(prefs!=null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if(editor!=null) {
                editor.putString(PLAYLIST_MANAGER_STATUS_KEY, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra is read when the broadcast is sent, so callers set the status first; a null
     * filename or playlistId leaves that extra out.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev254572.app515672.Radio135872.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
        if (filename!=null) {
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId!=null) {
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * These helpers use the stored status, so they report the last status written even when no
     * instance is running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

}
