/*
 * Handles playlist load, expand and save requests one at a time on an IntentService worker thread
 * and announces each outcome as a broadcast. Its actions, broadcasts and preferences file carry
 * the Radio135418 prefix, while the extra keys have none, so callers build the same extras for
 * either. onStartCommand runs on the main thread and can cancel the active store or expander
 * through volatile fields while onHandleIntent works. LOAD and EXPAND replace the static
 * currentPlaylist that EXPAND and SAVE read, and setStatus persists every status so the static
 * readStatus checks work without the service instance.
 */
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
 * Service to handle actions with playlists in background.
 */
public class Radio135418_PlaylistManager extends IntentService
{
    /** The playlist currently in memory. */
    private static Playlist currentPlaylist;

    /** Current status. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /** Object to manage saving and loading playlists. */
    private volatile PlaylistStore store;

    /** Object to manage expansion of unexpanded (incomplete) playlists. */
    private volatile PlaylistExpander expander;

    /** Whether operation is cancelled or not. */
    private volatile boolean cancelled;

    /**
     * Creates the service.
     */
    public Radio135418_PlaylistManager()
    {
        // The superclass uses this name for the worker thread that calls onHandleIntent.
        super("Radio135418_PlaylistManager");
    }

    /**
     * Gets current playlist.
     *
     * @return playlist.
     */
    static Playlist getCurrentPlaylist()
    {
        // The field is static, so the playlist survives this service instance for as long as the
        // process lives; it stays null until a LOAD, an EXPAND or setCurrentPlaylist fills it.
        return currentPlaylist;
    }

    /**
     * Attempts to load a playlist from a file in private files area.
     *
     * @param filename the name of the file to load from.
     * @param maxAgeMs if > 0 specifies the maximum age of the file (in ms) before considering it stale.
     * @return loaded playlist.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMs)
    {
        Playlist playlist = null;
        // Each call gets its own store, held in the field so that onStartCommand and onDestroy can
        // flag this load cancelled from the main thread.
        store = new PlaylistStore();
        if (store != null)
        {
            try
            {
                // Sampled before loading, so the age check measures from when loading began.
                long currentTimeMs = System.currentTimeMillis();
                // FileNotFoundException from here becomes NOT_FOUND and any other IOException
                // becomes ERROR_LOADING; a normal return provides store.timestamp for the age
                // check.
                store.load(this, filename);
                // A cancelled load skips the age check and returns null with status still LOADING;
                // a load that failed without throwing sets ERROR_LOADING.
                if (!store.isCancelled() && !store.isFailed())
                {
                    long ageInMs = currentTimeMs - store.timestamp;
                    // Only a positive maxAgeMs enables the check. With the default 86,400,000 ms,
                    // a file stamped 100,000,000 ms ago is too old and becomes STALE, and a future
                    // timestamp gives a negative age that also counts as STALE.
                    if (maxAgeMs > 0 && (ageInMs < 0 || ageInMs > maxAgeMs))
                    {
                        // The stale file is not read, so the method returns null and the caller
                        // reports PLAYLIST_NOT_LOADED with STATUS STALE.
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        playlist = store.read(this);
                        // The failed flag is checked again because read can fail after a good
                        // load, so the status reflects both steps.
                        setStatus(store.isFailed() ? PlaylistStatus.ERROR_LOADING : PlaylistStatus.FRESH);
                    }
                }
                else if (store.isFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // Null alone does not say why; onHandleIntent checks the cancel flags and the status to
        // decide what to broadcast.
        return playlist;
    }

    /**
     * Gets the current value of status.
     *
     * @param contextWrapper context wrapper
     * @return status (PlaylistStatus.UNKNOWN if not known).
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        // Static so that any component holding a ContextWrapper can ask for progress without
        // binding; it must use the same preferences file that setStatus writes.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences globalPrefs = contextWrapper.getSharedPreferences("com.mivorio.dev254572.app515672.Radio135418.PlaylistManager", Context.MODE_PRIVATE);
        if (globalPrefs != null)
        {
            if (globalPrefs.contains("STATUS"))
            {
                String statusName = globalPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                // A stored name that matches no PlaylistStatus constant makes valueOf throw
                // IllegalArgumentException rather than return UNKNOWN.
                result = PlaylistStatus.valueOf(statusName);
            }
        }

        return result;
    }

    /**
     * Sets current playlist.
     *
     * @param playlist the new current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        // Lets a caller provide the playlist without a LOAD, for instance before an EXPAND or
        // SAVE; it writes the static field that onHandleIntent reads.
        currentPlaylist = playlist;
    }

    /** Attempts to save the given playlist to a file. */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // With no playlist loaded, or a null or empty filename, nothing is written and the method
        // ends in ERROR_SAVING with an ERROR broadcast.
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so onStartCommand can reach it; onDestroy skips it because status
            // is SAVING.
            store = new PlaylistStore(playlist);
            if (store == null)
            {
                return;
            }
            try
            {
                store.save(this, filename);
                // SAVED is stored before PLAYLIST_SAVED goes out, so readStatus in a receiver
                // already returns it.
                setStatus(PlaylistStatus.SAVED);

                // Broadcast success.
                Intent intent = new Intent();
                intent.setAction("com.mivorio.dev254572.app515672.Radio135418.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);

                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // Fall through to set error status and broadcast error...
            }
        }

        // Set error status and broadcast error...
        setStatus(PlaylistStatus.ERROR_SAVING);
        // A null filename is left out of the ERROR broadcast, since broadcastError adds only
        // non-null values.
        broadcastError(filename, null);
    }

    /**
     * Updates current status.
     *
     * @param newStatus new value for status.
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        // The field feeds the STATUS extra of later broadcasts; the preferences entry serves
        // readStatus and the static checks.
        status = newStatus;

        SharedPreferences globalPrefs = getSharedPreferences("com.mivorio.dev254572.app515672.Radio135418.PlaylistManager", Context.MODE_PRIVATE);
        if (globalPrefs != null)
        {
            SharedPreferences.Editor prefsEditor = globalPrefs.edit();
            if (prefsEditor != null)
            {
                prefsEditor.putString("STATUS", newStatus.name());
                // commit is synchronous, so the new status is stored before the broadcast that
                // usually follows on the worker thread.
                prefsEditor.commit();
            }
        }
    }

    /**
     * Broadcasts an error message.
     *
     * @param playlistFilename only specify if problem is with a non-current playlist.
     * @param playlistId       specify the ID of the playlist that is the target of this operation.
     */
    private void broadcastError(String playlistFilename, String playlistId)
    {
        // STATUS comes from the field at this point, so callers must set status first; one ERROR
        // action serves loads, expansions and saves, told apart by STATUS.
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev254572.app515672.Radio135418.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
        if (playlistFilename != null)
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", playlistFilename);
        if (playlistId != null)
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    /**
     * Checks whether PlaylistManager is expanding or not.
     *
     * @return true if PlaylistManager is expanding.
     */
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        // These checks read the persisted status, so they still give the last value written after
        // the service has stopped.
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks whether PlaylistManager is loading or expanding or not.
     *
     * @return true if PlaylistManager is loading or expanding.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks whether PlaylistManager is saving or expanding or not.
     *
     * @return true if PlaylistManager is saving or expanding.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        // SAVING is written by the SAVE action and inside savePlaylist, so a save chained after
        // EXPAND also counts here.
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // A store is not flagged cancelled while status is SAVING, so only a pending or running
        // load is stopped; any active expander is cancelled regardless.
        if (status != PlaylistStatus.SAVING)
        {
            if (store != null)
            {
                if (store.isPending() || store.isRunning())
                    store.state = TaskState.CANCELLED;
            }
        }

        if (expander != null)
        {
            if (expander.isPending() || expander.isRunning())
                expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // A null intent does nothing and leaves the status unchanged.
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev254572.app515672.Radio135418.PlaylistManager.action.LOAD".equals(action))
            {
                // LOADING is set before the filename is checked, so isLoadingOrExpanding is true
                // from the start of the request.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
                // The default is 24 * 3600 * 1000 = 86,400,000 ms, one day, computed in int and
                // widened to long.
                long maxAge = intent.getLongExtra(
                        "com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 3600 * 1000);
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // If cancelled, broadcast a cancelled status, otherwise broadcast the result.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))
                    {
                        // Cancellation takes priority, so a playlist that loaded in full is
                        // discarded and CANCELLED_LOADING is broadcast instead.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
                        // Broadcast success.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev254572.app515672.Radio135418.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Only a successful load becomes current; a failed or cancelled load keeps
                        // the previous playlist.
                        if (playlist != null)
                            currentPlaylist = playlist;
                        broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                    else
                    {
                        // Broadcast failure.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev254572.app515672.Radio135418.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // STATUS carries the reason left by loadPlaylist, such as STALE, NOT_FOUND
                        // or ERROR_LOADING.
                        broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if ("com.mivorio.dev254572.app515672.Radio135418.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local, so the whole request uses one playlist even if
                // setCurrentPlaylist swaps the static field from another thread.
                Playlist current = currentPlaylist;
                if (current != null)
                {
                    String currentPlaylistId = current.getId();
                    // A missing extra gives resource ID 0; getStringArray then throws
                    // Resources.NotFoundException, caught below, and the request ends in
                    // ERROR_EXPANDING.
                    int filesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");

                    // Expand the playlist. Save if requested.
                    boolean saveAfter = (!"".equals(filename)
                            && intent.getBooleanExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    Playlist playlist = null; // This will be the expanded playlist.
                    // A cancel already received stops the request here with CANCELLED_EXPANDING,
                    // before any expansion or save.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.getId());
                        return;
                    }
                    else
                    {
                        if (current != null)
                        {
                            Resources appResources = this.getResources();
                            if (appResources != null)
                            {
                                // Held in the field so that CANCEL in onStartCommand, or
                                // onDestroy, can cancel this expansion.
                                expander = new PlaylistExpander(current.getId(), current.getName());
                                if (expander != null)
                                {
                                    try {
                                    // If any of the four arrays cannot be found, the build is
                                    // skipped and playlist stays null.
                                    String[] fileUrls = appResources.getStringArray(filesResId);
                                    String[] titles = appResources.getStringArray(titlesResId);
                                    String[] descriptions = appResources.getStringArray(descriptionsResId);
                                    String[] trackTypes = appResources.getStringArray(trackTypesResId);

                                    // The built playlist takes its id and name from the expander's
                                    // constructor, copies the other details from the current
                                    // playlist and adds tracks made from the four arrays.
                                    playlist = expander.setDescription(current.getDescription())
                                            .setAuthor(current.getAuthor())
                                            .setUrl(current.getUrl())
                                            .setImageUrl(current.getImageUrl())
                                            .withTracks(fileUrls, titles, descriptions, trackTypes)
                                            .build();
                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    // Checking for cancellation before the result means a build that completed but
                    // was cancelled neither becomes current nor is saved.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                    else if (playlist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Broadcast success.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev254572.app515672.Radio135418.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist is made current before the broadcast, so receivers
                        // calling getCurrentPlaylist see it.
                        if (playlist != null)
                            currentPlaylist = playlist;
                        broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                        sendBroadcast(broadcastIntent);

                        if (saveAfter)
                        {
                            // Runs only after the success broadcast; savePlaylist then moves
                            // status through SAVING to SAVED or ERROR_SAVING, replacing EXPANDED.
                            savePlaylist(playlist, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // No current playlist means no id, so the ERROR broadcast has only the status.
                    broadcastError(null, null);
                }
            }
            else if ("com.mivorio.dev254572.app515672.Radio135418.PlaylistManager.action.SAVE".equals(action))
            {
                // Written here as well as in savePlaylist, so SAVING is recorded even when
                // savePlaylist rejects its input at once.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
                // Saves the playlist current at this moment, as left by the last LOAD, EXPAND or
                // setCurrentPlaylist.
                savePlaylist(currentPlaylist, filename);
            }
            else if ("com.mivorio.dev254572.app515672.Radio135418.PlaylistManager.action.CANCEL".equals(action))
            {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Called on the main thread before the intent is queued, so a cancel reaches the running
        // request instead of waiting behind it.
        if (intent != null && "com.mivorio.dev254572.app515672.Radio135418.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            // The worker reads these flags at its next check in onHandleIntent.
            cancelled = true;
            if (store != null)
                store.state = TaskState.CANCELLED;
            if (expander != null)
                expander.cancel();
            // stopSelf with no start id asks the system to stop the service, and the resulting
            // onDestroy cancels pending or running tasks again.
            stopSelf();
        }
        // The CANCEL intent still gets queued, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
