/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker
 * thread, choosing the work by intent action in onHandleIntent. Every step records a
 * PlaylistStatus in a field and in private SharedPreferences, and the static readStatus helpers
 * let other components poll it. Results go out as broadcasts carrying the filename, status or
 * playlist ID. The loaded or expanded playlist lives in a static field that EXPAND and SAVE read
 * later, so a load or setCurrentPlaylist has to come first. CANCEL is intercepted in
 * onStartCommand on the main thread, which sets a flag and cancels the live store or expander that
 * the queued work then checks.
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

import static com.mivorio.dev254572.app515672.PlaylistStatus.CANCELLED_EXPANDING;
import static com.mivorio.dev254572.app515672.PlaylistStatus.CANCELLED_LOADING;
import static com.mivorio.dev254572.app515672.PlaylistStatus.ERROR_EXPANDING;
import static com.mivorio.dev254572.app515672.PlaylistStatus.ERROR_LOADING;
import static com.mivorio.dev254572.app515672.PlaylistStatus.ERROR_SAVING;
import static com.mivorio.dev254572.app515672.PlaylistStatus.EXPANDED;
import static com.mivorio.dev254572.app515672.PlaylistStatus.EXPANDING;
import static com.mivorio.dev254572.app515672.PlaylistStatus.FRESH;
import static com.mivorio.dev254572.app515672.PlaylistStatus.LOADING;
import static com.mivorio.dev254572.app515672.PlaylistStatus.NOT_FOUND;
import static com.mivorio.dev254572.app515672.PlaylistStatus.SAVED;
import static com.mivorio.dev254572.app515672.PlaylistStatus.SAVING;
import static com.mivorio.dev254572.app515672.PlaylistStatus.STALE;
import static com.mivorio.dev254572.app515672.PlaylistStatus.UNKNOWN;
import static com.mivorio.dev254572.app515672.TaskState.CANCELLED;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio132076_PlaylistManager extends IntentService {

    /**
     * Shared by every instance and by callers of getCurrentPlaylist and setCurrentPlaylist; LOAD
     * and EXPAND replace it, EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread by
     * onHandleIntent, hence volatile; once set it stays set for this instance.
     */
    private volatile boolean cancelled;
    /**
     * Last status passed to setStatus; broadcastError and the not-loaded broadcast copy its name,
     * so it has to be set before they run.
     */
    private volatile PlaylistStatus status = UNKNOWN;
    /**
     * Replaced on each load and save and held in a field so onStartCommand and onDestroy can mark
     * the operation in flight as cancelled.
     */
    private volatile PlaylistStore storage;
    /**
     * Held in a field for the same reason as storage, so a cancel on the main thread can reach a
     * running expansion.
     */
    private volatile PlaylistExpander expander;

    public Radio132076_PlaylistManager() {
        super("Radio132076_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only if it is fresh enough; returns null on cancellation,
     * failure, staleness or a missing file, leaving the reason in status, except after
     * cancellation, where status stays as the caller set it.
     */
    private Playlist loadPlaylist(String filename,
                                                   long maxplaylistageinmillisecs) {

        Playlist playlist = null;

        this.storage = new PlaylistStore();

        if (storage != null) {
            try {
                // Taken before load so the age counts from when this request started, not from
                // after the read.
                long currentTimeInMilliSeconds = System.currentTimeMillis();

                storage.load(this, filename);

                // A cancelled load returns null without changing the status, so the caller's
                // cancellation check decides what gets reported; a failed load records ERROR_LOADING.
                if (storage.isCancelled()) return playlist;
                if (storage.isFailed()) {
                    setStatus(ERROR_LOADING);
                    return playlist;
                }

                // Age of the stored copy: the time above minus storage.timestamp as it stands
                // after load.
                long deltaCacheAgeInMilliSeconds
                        = currentTimeInMilliSeconds - storage.timestamp;

                // A max age of zero or less accepts any age; otherwise the age must lie in [0,
                // max]. With the default 86,400,000 ms and a copy saved an hour earlier, the age
                // is 3,600,000 and passes; a timestamp later than now gives a negative age and
                // counts as stale.
                boolean cached
                        = maxplaylistageinmillisecs <= 0 ||
                        (deltaCacheAgeInMilliSeconds >= 0 &&
                                deltaCacheAgeInMilliSeconds <= maxplaylistageinmillisecs);

                if (!cached) {
                    setStatus(STALE);
                    return playlist;
                }

                // read can fail by itself, so isFailed is checked again afterwards.
                playlist = storage.read(this);
                setStatus(storage.isFailed() ? ERROR_LOADING : FRESH);
            } catch (FileNotFoundException ex) {
                // Kept apart from other IO errors so receivers of PLAYLIST_NOT_LOADED can tell a
                // missing file from an unreadable one.
                setStatus(NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status setStatus persisted in the same preferences file, so any context in the app
     * can query it without the service; UNKNOWN when nothing has been stored. The stored string
     * must be an exact PlaylistStatus constant name for valueOf.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        SharedPreferences preferences = contextWrapper
                .getSharedPreferences("com.mivorio.dev254572.app515672.Radio132076.PlaylistManager", Context.MODE_PRIVATE);
        return preferences != null && preferences
                .contains("STATUS") ? PlaylistStatus.valueOf(preferences
                .getString("STATUS", UNKNOWN.name())) : UNKNOWN;
    }

    /**
     * Lets other components supply the playlist that EXPAND and SAVE operate on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Moves status to SAVING then SAVED and sends PLAYLIST_SAVED, or sets ERROR_SAVING with an
     * error broadcast when p is null, f is null or empty, or the write throws.
     */
    private void savePlaylist(Playlist p, String f) {
        if (p == null || f == null || "".equals(f)) {
            setStatus(ERROR_SAVING);
            broadcastError(f, null);
            return;
        }
        setStatus(SAVING);
        // The new store replaces the field so onDestroy can see it; the SAVING status set just
        // before keeps onDestroy from cancelling it.
        this.storage = new PlaylistStore(p);
        if (storage == null) return;
        try {
            storage.save(this, f);
            setStatus(SAVED);
            Intent savedIntent = new Intent();
            savedIntent.setAction("com.mivorio.dev254572.app515672.Radio132076" +
                    ".PlaylistManager.broadcast.PLAYLIST_SAVED");
            savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            savedIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", f);
            sendBroadcast(savedIntent);
        } catch (IOException ex) {
            ex.printStackTrace();
            setStatus(ERROR_SAVING);
            broadcastError(f, null);
        }
    }

    /**
     * Updates the field first, then commits the name synchronously, so readStatus elsewhere sees
     * it before the next step runs.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        SharedPreferences preferences =
                this
                        .getSharedPreferences("com.mivorio.dev254572.app515672.Radio132076.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences == null) return;
        SharedPreferences.Editor e = preferences.edit();

        if (e == null) return;
        e.putString("STATUS", s.name());
        e.commit();
    }

    /**
     * The STATUS extra is the status at call time; filename and playlist ID extras are added only
     * when non-null.
     */
    private void broadcastError(String file, String id) {
        Intent errorBroadcastIntent = new Intent();
        errorBroadcastIntent.setAction("com.mivorio.dev254572.app515672.Radio132076" +
                ".PlaylistManager.broadcast.ERROR");
        errorBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorBroadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS",
                status.name());
        if (file != null)
            errorBroadcastIntent.
                    putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", file);
        if (id != null)
            errorBroadcastIntent.
                    putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", id);
        sendBroadcast(errorBroadcastIntent);
    }

    /**
     * These read the persisted status, not the field, so they reflect the last value written by
     * any instance, even one that has stopped.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == LOADING || playlistStatus == EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == SAVING || playlistStatus == EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // On teardown a pending or running load is marked cancelled, but a store in SAVING is left
        // alone so a write in progress can finish.
        if (status != SAVING
                && storage != null &&
                ( storage.isPending() || storage.isRunning()))
            storage.state = CANCELLED;

        // A pending or running expansion is cancelled when the service is destroyed.
        if (expander != null &&
                (expander.isPending()
                || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Used only by EXPAND, to chain a save onto a successful expansion.
        boolean saveAfterExpanding = false;

        if (intent == null) return;

        final String action = intent.getAction();
        if ("com.mivorio.dev254572.app515672.Radio132076.PlaylistManager.action.LOAD".equals(action)) {
            // LOADING is persisted first so isLoadingOrExpanding reports true while the file is
            // read.
            setStatus(LOADING);

            final String fileName =
                    intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
            // Defaults to 24 × 60 × 60 × 1000 = 86,400,000 ms; 0 or less turns off the age check
            // in loadPlaylist.
            final long loadMaxAgeInMilliSeconds =
                    intent.getLongExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS",
                            24L * 60L * 60L * 1000L);

            if (fileName == null || "".equals(fileName)) {
                setStatus(ERROR_LOADING);
                broadcastError(fileName, null);
                return;
            }

            Playlist loaded = loadPlaylist(fileName,
                    loadMaxAgeInMilliSeconds);

            // loading was cancelled or interrupted

            if (cancelled ||
                    (storage != null && storage.isCancelled())
                || (expander != null && expander.isCancelled())) {
                // Checked before the result, so a cancel from any of the three sources overrides
                // the status loadPlaylist left.
                setStatus(CANCELLED_LOADING);
                broadcastError(fileName, null);
                return;
            }

            // Without a cancel, null means loadPlaylist left a reason in status, such as STALE,
            // NOT_FOUND or ERROR_LOADING, which the STATUS extra passes on.
            if (loaded == null) {
                Intent loadedBroadcastIntent = new Intent();
                loadedBroadcastIntent.setAction("com.mivorio.dev254572.app515672.Radio132076" +
                        ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                loadedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                loadedBroadcastIntent.
                        putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS",
                                status.name());
                loadedBroadcastIntent.
                        putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(loadedBroadcastIntent);
                return;
            }

            if (loaded != null) {
                Intent loadedBroadcastIntent = new Intent();
                loadedBroadcastIntent.setAction("com.mivorio.dev254572.app515672.Radio132076" +
                        ".PlaylistManager.broadcast.PLAYLIST_LOADED");
                loadedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Stored before the broadcast so a receiver calling getCurrentPlaylist already
                // gets the new list.
                currentPlaylist = loaded;
                loadedBroadcastIntent.
                        putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(loadedBroadcastIntent);
            }
        } else  if ("com.mivorio.dev254572.app515672.Radio132076.PlaylistManager.action.EXPAND".equals(action)) {
            setStatus(EXPANDING);
            // Local snapshot, so a later setCurrentPlaylist cannot change the playlist this
            // expansion reads.
            final Playlist playlist = currentPlaylist;

            if (playlist == null) {
                setStatus(ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            // Kept for the error broadcasts sent after expansion.
            final String listId = playlist.getId();

            // A missing resource ID extra defaults to 0, never a valid resource, so getStringArray
            // throws Resources.NotFoundException; that is caught below and ends in
            // ERROR_EXPANDING.
            final int filesResID =
                    intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", 0);
            final int titlesResID =
                    intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", 0);
            final int descriptionsResID =
                    intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            final int trackTypesResID =
                    intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            final String fileName =
                    intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
            // A null filename passes the empty check, so with the flag set savePlaylist still runs
            // and reports ERROR_SAVING. For example, no FILENAME and SAVE_AFTER_EXPANDING true
            // gives true; an empty filename gives false.
            saveAfterExpanding = !"".equals(fileName) &&
                    intent.getBooleanExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

            Playlist expanded = null;

            // A cancel that arrived before expansion began ends here, before any resources are
            // read.
            if (cancelled) {
                setStatus(CANCELLED_EXPANDING);
                broadcastError(null, playlist.getId());
                return;
            } else if (playlist != null) {
                Resources r = getResources();

                if (r != null) {
                    expander = new PlaylistExpander(playlist.getId(), playlist.getName());

                    if (expander != null) {
                        try {
                        String[] filePrefixes = r.getStringArray(filesResID);
                        String[] titles = r.getStringArray(titlesResID);
                        String[] descriptions = r.getStringArray(descriptionsResID);
                        String[] trackTypes = r.getStringArray(trackTypesResID);
                        // The builder is seeded with the current playlist's tracks, settings,
                        // options and extras, then given the four resource arrays before build
                        // returns the new playlist.
                        expanded = expander
                                .setTracks(playlist.getTracks())
                                .setSettings(playlist.getSettings())
                                .setOptions(playlist.getOptions())
                                .setExtras(playlist.getExtras())
                                .withTracks(filePrefixes,
                                        titles,
                                        descriptions,
                                        trackTypes)
                                .build();
                        } catch (Resources.NotFoundException e) {
                            // expanded stays null, which leads to ERROR_EXPANDING below.
                            e.printStackTrace();
                        }
                    }
                }
            }

            // expansion was cancelled or interrupted

            if (expander != null && expander.isCancelled()) {
                // Cancellation is checked before the result, so a cancel during build reports
                // CANCELLED_EXPANDING even if build returned a playlist.
                setStatus(CANCELLED_EXPANDING);
                broadcastError(null, listId);
            } else if (expanded != null) {
                setStatus(EXPANDED);
                if (expanded != null) {
                    Intent expandedBroadcastIntent = new Intent();
                    expandedBroadcastIntent.setAction("com.mivorio.dev254572.app515672.Radio132076" +
                            ".PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    expandedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaces the shared playlist before broadcasting, so receivers and a later
                    // SAVE see the expanded version.
                    currentPlaylist = expanded;
                    expandedBroadcastIntent.
                            putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID",
                                    expanded.getId());
                    sendBroadcast(expandedBroadcastIntent);
                }
                // Runs after the EXPANDED broadcast, so status then moves on to SAVING and to
                // SAVED or ERROR_SAVING.
                if (saveAfterExpanding) savePlaylist(expanded, fileName);
            } else {
                // Reached when no playlist was built, for example after a missing resource array.
                setStatus(ERROR_EXPANDING);
                broadcastError(null, listId);
            }
        } else if ("com.mivorio.dev254572.app515672.Radio132076.PlaylistManager.action.SAVE".equals(action)) {
            setStatus(SAVING);
            final String fileName =
                    intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
            // Saves whatever the shared playlist holds; savePlaylist reports ERROR_SAVING if it is
            // null or the filename is missing or empty.
            savePlaylist(currentPlaylist, fileName);
        } else if ("com.mivorio.dev254572.app515672.Radio132076.PlaylistManager.action.CANCEL".equals(action)) {
        }
    }

    /**
     * Runs on the main thread as each intent arrives and before it is queued, so CANCEL can reach
     * the operation currently running in onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.mivorio.dev254572.app515672.Radio132076.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                // Setting the state directly makes the store report cancelled, which the
                // isCancelled checks in loadPlaylist and onHandleIntent pick up.
                if (storage != null)
                    storage.state = CANCELLED;
                if (expander != null)
                    expander.cancel();
                // Stopping the service also triggers onDestroy, which repeats its own cancellation
                // checks.
                stopSelf();
            }
        }

        // CANCEL is still handed to super and queued, where its branch in onHandleIntent does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
