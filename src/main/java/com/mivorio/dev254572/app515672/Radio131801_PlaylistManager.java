/*
 * Handles queued LOAD, EXPAND and SAVE requests for a single in-memory playlist on the
 * IntentService worker thread, answering each with a broadcast under its own Radio131801 action
 * names. LOAD reads a named file through PlaylistStore, refuses it when it is older than a maximum
 * age, and on success makes it the static current playlist. EXPAND rebuilds the current playlist
 * through PlaylistExpander from four string-array resources and may save it afterwards, while SAVE
 * writes the current playlist through PlaylistStore. Each step records a PlaylistStatus in the
 * status field and in private shared preferences, which the static readStatus helpers expose to
 * other components. A CANCEL request is caught on the main thread in onStartCommand, which marks
 * the active store or expander cancelled, and the handlers test these flags after their long
 * steps.
 */
package com.mivorio.dev254572.app515672;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * This service is by definition, single-threaded
 */
public class Radio131801_PlaylistManager extends IntentService {

    private volatile PlaylistStore                      fileStore;      // For long-running write operation and long-running read operation
    /**
     * Volatile like fileStore, since onStartCommand and onDestroy read and cancel the expander on
     * the main thread while the worker thread builds with it.
     */
    private volatile PlaylistExpander                   expander;
    /**
     * Last value passed to setStatus; broadcastError and the NOT_LOADED broadcast send its name,
     * and onDestroy checks it to leave a running save alone.
     */
    private volatile PlaylistStatus                     status          = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent and never cleared in this instance, so LOAD and EXPAND intents
     * already queued behind the cancel also end as cancelled.
     */
    private volatile boolean                            cancelled;

    // The one current playlist in memory
    private static Playlist                             currentPlaylist;
    /**
     * Static, so the playlist survives each service instance while the process lives, and other
     * classes in the package can read or replace it.
     */
    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    static void setCurrentPlaylist(Playlist playlist) {
        Radio131801_PlaylistManager.currentPlaylist = playlist;
    }




    public Radio131801_PlaylistManager() {
        // The name given to super labels the worker thread on which IntentService runs
        // onHandleIntent.
        super("Radio131801_PlaylistManager");
    }




    @Override
    public void onCreate() {
        super.onCreate();
    }




    @Override
    public void onDestroy() {
        // Don't close the file store, just set its state to CANCELLED
        // If service is terminated but we are in the middle of saving, do NOT cancel
        //   rather than leave a half-written file
        if ((status != PlaylistStatus.SAVING)
        && (fileStore != null) && (fileStore.isRunning() || fileStore.isPending())) {
            // Only a store still running or pending is marked; a finished store keeps its state.
            fileStore.state = TaskState.CANCELLED;
        }
        // If expander running, cancel it immediately
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }




    /**
     * Runs on the main thread before the intent is queued, so a CANCEL acts while an earlier
     * intent is still being handled; the intent still goes to super, and onHandleIntent later
     * receives it and does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) && "com.mivorio.dev254572.app515672.Radio131801.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            // Cancel any work that we might have started
            if (fileStore != null) {
                fileStore.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Self-stop now
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }




    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // LOAD: on success the file becomes the current playlist, otherwise a NOT_LOADED or
            // ERROR broadcast reports the reason.
            if ("com.mivorio.dev254572.app515672.Radio131801.PlaylistManager.action.LOAD".equals(action)) {
                // Load the playlist requested from the private file store
                // Broadcast the load/not-load or error
                setStatus(PlaylistStatus.LOADING);
                String fname = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
                // Default maximum age is 24 hours
                long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
                // An absent or empty name fails before any file access; when the name is null the
                // error broadcast lacks FILENAME, because broadcastError skips null values.
                if ((fname == null) || ("".equals(fname))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fname, null);
                } else {
                    // loadPlaylist returns null for a failed, missing, stale or cancelled load and
                    // leaves the reason in status.
                    Playlist tempPlaylist = loadPlaylist(fname, maxAgeMillisecs);
                    // Cancellation is tested before the result, so a playlist read just before a
                    // cancel is discarded and the current playlist is kept; the expander test
                    // covers a cancel that reached an earlier EXPAND in this instance.
                    if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fname, null);
                    } else {
                        if (tempPlaylist != null) {
                            // Loading was a success
                            if ((tempPlaylist != null)) {
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction("com.mivorio.dev254572.app515672.Radio131801.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Remember this as our current playlist -- advertise its FILENAME not ID
                                setCurrentPlaylist(tempPlaylist);
                                // The broadcast names the file, not the playlist id, so receivers
                                // fetch the playlist itself through getCurrentPlaylist.
                                loadedIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", fname);
                                sendBroadcast(loadedIntent);
                            }
                        } else {
                            // The playlist remains unset
                            // Notify loading issues
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction("com.mivorio.dev254572.app515672.Radio131801.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // STATUS tells receivers why nothing loaded, for example STALE,
                            // NOT_FOUND or ERROR_LOADING as set inside loadPlaylist.
                            notLoadedIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
                            notLoadedIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", fname);
                            sendBroadcast(notLoadedIntent);
                        }
                    } // cancelled
                } // fname

            } else if ("com.mivorio.dev254572.app515672.Radio131801.PlaylistManager.action.EXPAND".equals(action)) {
                // Expand the current playlist
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on whatever the last LOAD or EXPAND left as the current playlist;
                // with none it goes straight to the ERROR_EXPANDING broadcast.
                Playlist procPlaylist = getCurrentPlaylist();
                // Kept apart so failure broadcasts can still name the playlist after procPlaylist
                // is cleared.
                String originalId = null;
                if (procPlaylist != null) {
                    originalId = procPlaylist.getId();
                    // Missing resource ids default to 0, not a valid resource id, so
                    // getStringArray below throws Resources.NotFoundException and the expansion
                    // ends as ERROR_EXPANDING.
                    int filesResourcesId        = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResourcesId       = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descResourcesId         = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResourcesId   = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String saveFileName         = intent.getStringExtra(("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME"));
                    // A null name passes this test because "".equals(null) is false; savePlaylist
                    // then rejects it with ERROR_SAVING, while an empty name skips the save
                    // altogether.
                    boolean saveAfterLoad       = (!"".equals(saveFileName))
                            && intent.getBooleanExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A cancel already received returns here before any expander exists, so
                    // neither an EXPANDED broadcast nor a save follows.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // Broadcast expanding error
                        broadcastError(null, procPlaylist.getId());
                        procPlaylist = null;
                        return;
                    } else if (procPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // A new expander replaces any earlier one, so a later cancel reaches
                            // only this expansion; it starts from the current playlist's id and
                            // name.
                            expander = new PlaylistExpander(procPlaylist.getId(), procPlaylist.getName());
                            if (expander != null) {
                                try {
                                // read the custom resources
                                String[] files          = resources.getStringArray(filesResourcesId);
                                String[] titles         = resources.getStringArray(titlesResourcesId);
                                String[] descriptions   = resources.getStringArray(descResourcesId);
                                String[] trackTypes     = resources.getStringArray(trackTypesResourcesId);
                                // The builder takes the current playlist's tracks, settings,
                                // current index and timestamp, then the four resource arrays, and
                                // build yields the playlist that replaces procPlaylist.
                                procPlaylist = expander.setTracks(procPlaylist.getTracks())
                                        .setSettings(procPlaylist.getSettings())
                                        .setCurrentIndex(procPlaylist.getCurrentIndex())
                                        .setTimestamp(procPlaylist.getTimestamp())
                                        .withTracks(files, titles, descriptions, trackTypes)
                                        .build();
                                } catch (Resources.NotFoundException e) {
                                    // A missing array leaves procPlaylist null, which the status
                                    // check below turns into ERROR_EXPANDING.
                                    e.printStackTrace();
                                    procPlaylist = null;
                                }
                            } else {
                                procPlaylist = null;
                            }
                        } else {
                            procPlaylist = null;
                        }
                    }
                    //
                    // Expand complete, check status
                    //
                    if (expander != null && expander.isCancelled()) {
                        // The expander's cancel flag is tested first, so a cancel during build
                        // wins even when build returned a playlist, and the current playlist is
                        // left unchanged.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // Broadcast expanding error
                        broadcastError(null, originalId);
                    } else if ((procPlaylist != null)) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Advertise
                        if ((procPlaylist != null)) {
                            // The current playlist is replaced and EXPANDED is broadcast before
                            // any save, so receivers get the new playlist even if the save then
                            // fails with ERROR_SAVING.
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.mivorio.dev254572.app515672.Radio131801.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Remember this as our current playlist
                            setCurrentPlaylist(procPlaylist);
                            // The id comes from the expanded playlist, not from originalId.
                            expandedIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", procPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }
                        // Save, assuming the caller wants to save
                        if (saveAfterLoad) {
                            // Our playlist save method broadcasts its own error messages
                            savePlaylist(procPlaylist, saveFileName);
                        }
                    } else {
                        // Expand error
                        // Broadcast expanding error
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalId);
                    }
                } else {
                    // No current playlist
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // With no current playlist the error carries neither a file name nor a
                    // playlist id.
                    broadcastError(null, null);
                }

            } else if ("com.mivorio.dev254572.app515672.Radio131801.PlaylistManager.action.SAVE".equals(action)) {
                // Save the current playlist in the private file store
                // Broadcast the save or error
                setStatus(PlaylistStatus.SAVING);
                // SAVING is set before the call, so an onDestroy during the write leaves the store
                // running; with no current playlist or no name, savePlaylist broadcasts
                // ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev254572.app515672.Radio131801.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancel pending load/save/expand
                // This is handled by onStartCommand
            }

        }
    }




    /**
     * Loads the named file through a new PlaylistStore and reads the playlist only if its age is
     * within maxAgeMillisecs, returning null otherwise with the reason in status. Age is cutoff
     * minus the stored timestamp: with the default of 86,400,000 ms, a file written 90,000,000 ms
     * before cutoff is 3,600,000 ms too old and ends STALE, whereas one written 1,000 ms before
     * cutoff ends FRESH.
     */
    private Playlist loadPlaylist(String playlistFileName, long maxAgeMillisecs) {
        Playlist result = null;
        long cutoff;
        // Assigned to the field before loading so a CANCEL arriving mid-load can mark this store.
        fileStore = new PlaylistStore();
        if (fileStore != null) {
            try {
                // Taken before load, so time spent loading is not counted in the file's age.
                cutoff = System.currentTimeMillis();
                fileStore.load(this, playlistFileName);
                // If service is being cancelled, the file store will be CANCELLED now
                if (fileStore.isCancelled() || fileStore.isFailed()) {
                    // Nothing loaded
                    if (fileStore.isFailed()) {
                        // A cancelled store sets no status here; status stays LOADING until
                        // onHandleIntent replaces it with CANCELLED_LOADING.
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // A timestamp later than cutoff gives a negative age, which the test below
                    // rejects unless maxAgeMillisecs is zero or negative.
                    long fileAge = (cutoff - fileStore.timestamp);
                    // A non-positive maximum age accepts any file
                    if ((maxAgeMillisecs <= 0) || ((fileAge >= 0) && (fileAge <= maxAgeMillisecs))) {
                        // File is good
                        result = fileStore.read(this);
                        // read can also mark the store failed, in which case status becomes
                        // ERROR_LOADING; otherwise it becomes FRESH.
                        setStatus(fileStore.isFailed() ? PlaylistStatus.ERROR_LOADING : PlaylistStatus.FRESH);
                    } else {
                        // This leads to a NOT LOADED broadcast
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is caught ahead of IOException, which it extends, so a
                // missing file is reported as NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }




    /**
     * Writes the playlist under the given name through a new PlaylistStore, broadcasting
     * PLAYLIST_SAVED on success, or an ERROR broadcast with ERROR_SAVING when the playlist or name
     * is missing or the write throws.
     */
    private void savePlaylist(Playlist playlist, String playlistFileName) {
        // Make sure we have a playlist
        if ((playlist == null) || (playlistFileName == null) || ("".equals(playlistFileName))) {
            setStatus((PlaylistStatus.ERROR_SAVING));
            broadcastError(playlistFileName, null);
        } else {
            // Set again here because the EXPAND path calls this while status is EXPANDED; SAVING
            // stops onDestroy from cancelling the write.
            setStatus(PlaylistStatus.SAVING);
            // Held in the field so a CANCEL can mark it while the write runs.
            fileStore = new PlaylistStore(playlist);
            if (fileStore != null) {
                try {
                    fileStore.save(this, playlistFileName);
                    // SAVED is recorded only after save returns without an exception.
                    setStatus(PlaylistStatus.SAVED);
                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.mivorio.dev254572.app515672.Radio131801.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", playlistFileName);
                    sendBroadcast(savedIntent);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    // Broadcast error
                    broadcastError(playlistFileName, null);
                }
            }
        }
    }




    /*
     * Remembers the status and persists it in the shared preferences
     */
    private void setStatus(PlaylistStatus stat) {
        // The field is set first so broadcastError sees the new status; commit writes
        // synchronously on the worker thread, so readStatus elsewhere sees the value once this
        // returns.
        status = stat;
        // The preferences name is per class, so each manager keeps its own stored status apart.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.Radio131801.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", stat.name());
                editor.commit();
            }
        }
    }




    /**
     * Playlist Manager Status is persistently remembered between invocations because
     *   it can represent a LOADING condition or an EXPANDING condition.
     *   This is in addition to all the other conditions.
     * @param ctx Any Context will do
     * @return the stored status, or UNKNOWN if none is stored
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences("com.mivorio.dev254572.app515672.Radio131801.PlaylistManager",MODE_PRIVATE);
        if ((prefs != null) && prefs.contains("STATUS")) {
            // valueOf turns the stored name back into the enum; the default argument matters only
            // if the key is removed between contains and getString.
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }




    /**
     * True only while EXPANDING is the stored status.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }




    static boolean isLoading(ContextWrapper ctx) {
        // If our prefs are unset, this stuff is FALSE
        PlaylistStatus stat = readStatus(ctx);
        // EXPANDING counts as loading too, so both operations read as in progress; any other
        // status, UNKNOWN included, gives false.
        return stat == PlaylistStatus.LOADING || stat == PlaylistStatus.EXPANDING;
    }




    static boolean isBusy(ContextWrapper ctx) {
        // If our prefs are unset, this stuff is FALSE
        PlaylistStatus stat = readStatus(ctx);
        // LOADING is not counted here, so a load in progress is not busy by this test.
        return stat == PlaylistStatus.SAVING || stat == PlaylistStatus.EXPANDING;
    }




    /**
     * STATUS is taken from the status field, so callers set their status first; FILENAME and
     * PLAYLIST_ID are added only when not null.
     */
    private void broadcastError(String fileName, String playlistID) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.mivorio.dev254572.app515672.Radio131801.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            errorIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistID != null) {
            errorIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        sendBroadcast(errorIntent);
    }


} // Radio131801_PlaylistManager
