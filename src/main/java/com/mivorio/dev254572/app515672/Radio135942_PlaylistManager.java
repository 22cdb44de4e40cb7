/*
 * Handles playlist LOAD, EXPAND and SAVE intents in sequence on the IntentService worker thread
 * and answers each with a broadcast that carries the filename or playlist ID. A LOAD reads a
 * stored playlist through PlaylistStore, checks its age, and on success places it in the static
 * currentPlaylist. An EXPAND builds a fuller playlist from that one with PlaylistExpander and
 * string-array resources, publishes it, and may save it. A SAVE writes currentPlaylist out. Each
 * outcome is recorded through setStatus in a volatile field and in private preferences read by the
 * static helpers, and a CANCEL is handled on the main thread in onStartCommand through shared
 * volatile fields.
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
 * Intents are processed one by one on a single worker thread, so the three request kinds never
 * overlap within one instance; onStartCommand and onDestroy run on the main thread meanwhile,
 * hence the volatile fields.
 */
public class Radio135942_PlaylistManager extends IntentService {


    // The current playlist
    private static Playlist currentPlaylist;
    /**
     * The playlist is kept in a static field, so it is shared by every caller and stays after the
     * service stops; successful loads and expansions replace it.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    /**
     * EXPAND and SAVE act on this field rather than on a playlist in the intent, so callers can
     * seed it here first.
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
     * Preferences file holding the persisted status under PLAYLIST_MANAGER_STATUS_KEY; getStatus
     * reads it with only a context.
     */
    private static final String PLAYLIST_MANAGER_PREFS_KEY =
            "com.mivorio.dev254572.app515672.Radio135942.PlaylistManager";
    private static final String PLAYLIST_MANAGER_STATUS_KEY =
            "STATUS";

    // Current loading request was cancelled
    private volatile boolean cancelled;

    /**
     * IntentService uses this name for its worker thread.
     */
    public Radio135942_PlaylistManager() {
        super("Radio135942_PlaylistManager");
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
            // The store's state is written directly, while the expander below is stopped with its
            // own cancel(); CANCEL in onStartCommand uses the same two means.
            playlistStore.state = TaskState.CANCELLED;
        }

        // (unless finished expanding)
        if (playlistExpander != null &&
                (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }


        super.onDestroy();
    }

    /**
     * Returns a playlist only when the load neither failed nor was cancelled and the data is
     * within the age limit; otherwise returns null with the reason in status. Example: with a
     * limit of 86,400,000 ms, a start at 200,000,000 ms and a stored timestamp of 100,000,000 ms
     * give an age of 100,000,000, which is over the limit, so the status is STALE and nothing is
     * read.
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
                // The clock is read before load(), so the time load() takes is not counted in the
                // age.
                final long loadStartTimestampMilliSecs = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if(!(playlistStore.isCancelled() || playlistStore.isFailed())) {
                    final long age = (loadStartTimestampMilliSecs - playlistStore.timestamp);
                    // A limit of 0 or less skips this check; a negative age, meaning a timestamp
                    // later than the start time, counts as STALE.
                    if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        final Playlist playlist1 = playlistStore.read(this);
                        playlist = playlist1;
                        // read() may mark the store failed, so the status is decided only after it
                        // returns.
                        setStatus(playlistStore.isFailed() ? PlaylistStatus.ERROR_LOADING : PlaylistStatus.FRESH);
                    }
                }
                else if (playlistStore.isFailed()) {
                    // A store that was cancelled without failing keeps the status at LOADING;
                    // onHandleIntent then switches it to CANCELLED_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (final FileNotFoundException e) {
                // This catch comes before the IOException catch, so a missing file is reported as
                // NOT_FOUND rather than ERROR_LOADING.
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
     * Reads the stored status; UNKNOWN is returned when no status was ever written, and a stored
     * string that names no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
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
     * Replacing playlistStore lets onDestroy see the store that is saving; while the status is
     * SAVING, onDestroy does not cancel it.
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
                // SAVED is stored before the broadcast, so receivers checking getStatus see the
                // final result.
                setStatus(PlaylistStatus.SAVED);
                final Intent intent = new Intent();
                intent.setAction("com.mivorio.dev254572.app515672.Radio135942.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * The field feeds broadcast STATUS extras, and the preference copy feeds the static helpers;
     * commit() finishes the write before returning, so each status is stored before the broadcast
     * that follows it.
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
     * The status extra is read when the broadcast is built, so setStatus has to come first; a null
     * filename or playlistId leaves that extra out.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev254572.app515672.Radio135942.PlaylistManager.broadcast.ERROR");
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
     * The static helpers read the stored status, so they also answer when no instance is running
     * and report the last status written.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    // Cancel requests are handled here, before queued intents reach onHandleIntent
    @SuppressWarnings("UnusedReturnValue")
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // This runs at once on the main thread, even while onHandleIntent is busy with an earlier
        // intent on the worker thread.
        if(intent!=null && "com.mivorio.dev254572.app515672.Radio135942.PlaylistManager.action.CANCEL".equals(
           intent.getAction())) {
            // This class never clears the flag, so any later LOAD or EXPAND handled by the same
            // instance ends on its cancelled path.
            cancelled = true;
            if(playlistStore != null) {
                playlistStore.state = TaskState.CANCELLED;
            }
            if (playlistExpander!=null) {
                playlistExpander.cancel();
            }
            // After the service stops, onDestroy cancels whatever the task fields still reference.
            stopSelf();
       }
        // The CANCEL intent is still queued by the superclass; its branch in onHandleIntent is
        // empty.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev254572.app515672.Radio135942.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored first, so isLoadingOrExpanding is true for the whole read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
                // The default of 86,400,000 ms is 24 hours; a value of 0 or less disables the age
                // check.
                final long maxAgeMillisecs = intent.getLongExtra( "com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty filename gives ERROR_LOADING without any read, and
                // broadcastError omits a null filename.
                if ( filename != null && ! "".equals(filename)) {
                    final Playlist savedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
                    // The cancel check comes after loadPlaylist, so a CANCEL during the read
                    // replaces whatever status it set, and its playlist is discarded.
                    if (!cancelled &&
                            (playlistStore == null || !playlistStore.isCancelled()) &&
                            (playlistExpander == null || !playlistExpander.isCancelled())
                            ) {
                        if (savedPlaylist!=null) {
                            if (savedPlaylist != null) {
                                //Broadcast Of Playlist Loading Done.
                                final Intent intent1 = new Intent();
                                intent1.setAction("com.mivorio.dev254572.app515672.Radio135942.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intent1.addCategory(Intent.CATEGORY_DEFAULT);
                                // Store for use by other activities through our getCurrentPlaylist() method
                                currentPlaylist = savedPlaylist;
                                intent1.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(intent1);
                            }
                        }
                        else {
                            //Broadcast that no playlist was loaded.
                            final Intent intent2 = new Intent();
                            // A null result means STALE, NOT_FOUND or ERROR_LOADING, and the
                            // STATUS extra carries which one.
                            intent2.setAction("com.mivorio.dev254572.app515672.Radio135942.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            intent2.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
                            intent2.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(intent2);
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
            } else if ("com.mivorio.dev254572.app515672.Radio135942.PlaylistManager.action.EXPAND".equals(action)) {
                String expandedPlaylistId = null;
                boolean saveAfterExpanding = false;
                Playlist expandedPlaylist = null;
                setStatus(PlaylistStatus.EXPANDING);
                // The static field is read once into a local, so a setCurrentPlaylist call during
                // the expansion does not change the playlist being expanded.
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    // The ID is kept from the start, so error and cancel broadcasts can name the
                    // playlist even when expansion fails.
                    expandedPlaylistId = playlist.getId();
                    // A missing ID gives 0, and getStringArray then throws
                    // Resources.NotFoundException, which ends in ERROR_EXPANDING.
                    final int filesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
                    // A null filename is not equal to the empty string, so the flag can still be
                    // true; the later save then ends in ERROR_SAVING.
                    saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A CANCEL received earlier ends the request before the expander is created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    }
                    else if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The expander goes into the field before the resource reads, so a
                            // CANCEL or onDestroy arriving meanwhile can cancel it.
                            playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            String[] files = null, titles = null, descriptions = null, trackTypes = null;
                            if (playlistExpander != null) {
                                try {
                                // The arrays are fetched in this order; the first ID not found
                                // skips the rest and build(), and expandedPlaylist stays null.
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
                    // Cancellation is checked ahead of success, so a cancelled expander ends in
                    // CANCELLED_EXPANDING even if build() returned a playlist.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandedPlaylistId);
                    }
                    else if (expandedPlaylist != null) {
                        // EXPANDED is stored and broadcast before any save, so receivers get the
                        // playlist even if saving fails; the status then moves on through SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            final Intent intent3 = new Intent();
                            intent3.setAction("com.mivorio.dev254572.app515672.Radio135942.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent3.addCategory(Intent.CATEGORY_DEFAULT);
                            // Store for use by other activities through our getCurrentPlaylist() method
                            currentPlaylist = expandedPlaylist;
                            intent3.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(intent3);
                        }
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
            } else if ("com.mivorio.dev254572.app515672.Radio135942.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE uses whatever currentPlaylist holds; savePlaylist turns a null playlist or
                // a missing filename into ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev254572.app515672.Radio135942.PlaylistManager.action.CANCEL".equals(action)) {
            }
        }
    }
}
