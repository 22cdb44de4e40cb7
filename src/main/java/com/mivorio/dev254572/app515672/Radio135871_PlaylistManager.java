/*
 * Serves LOAD, EXPAND and SAVE requests for playlists sequentially on the IntentService worker
 * thread and reports results through broadcasts whose actions use the Radio135871 prefix. A load
 * reads a stored playlist within an age limit and installs it as the static current playlist. An
 * expand rebuilds the current playlist with tracks from four string-array resources and may then
 * save it, and a save writes the current playlist to a named file. Progress is kept as a
 * PlaylistStatus in a field and in this class's own SharedPreferences file, which the static
 * helpers read. CANCEL is intercepted in onStartCommand on the main thread while the worker may be
 * mid-task.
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

public class Radio135871_PlaylistManager extends IntentService {

    /**
     * Shared across service instances because it is static; LOAD and a successful EXPAND overwrite
     * it, while EXPAND and SAVE start from it.
     */
    private static Playlist currentPlaylist;

    /**
     * The worker thread creates these while onStartCommand and onDestroy cancel them on the main
     * thread, which is why they are volatile.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;

    /**
     * Only ever set to true, by CANCEL, so an instance that saw a cancel reports cancellation for
     * any LOAD or EXPAND it still handles.
     */
    private volatile boolean cancelled;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Radio135871_PlaylistManager() {
        super("Radio135871_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Produces a playlist only after a clean, uncancelled load of a file within the age limit;
     * each other outcome returns null with the status saying why. Example: limit 86,400,000 ms,
     * file written 2 hours (7,200,000 ms) before start gives FRESH and a read, while 30 hours
     * (108,000,000 ms) gives STALE and null. A cancel without failure leaves the status at LOADING
     * here.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeInMillisecs) {
        Playlist playlist = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
                final long start = System.currentTimeMillis();
                store.load(this, filename);
                if ((!store.isCancelled()) && (!store.isFailed())) {
                    long fileAgeInMillisecs = start - store.timestamp;
                    // Zero or a negative limit skips the age test; a file timestamped after start
                    // has negative age and is reported STALE.
                    if (maxAgeInMillisecs <= 0 || (fileAgeInMillisecs >= 0 && fileAgeInMillisecs <= maxAgeInMillisecs)) {
                        playlist = store.read(this);
                        // Failure is rechecked because read may fail; the playlist it returned
                        // goes back to the caller regardless.
                        setStatus(store.isFailed() ? PlaylistStatus.ERROR_LOADING : PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when no STATUS key exists; the value must be a PlaylistStatus constant name,
     * as setStatus always stores value.name().
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev254572.app515672.Radio135871.PlaylistManager",
            Context.MODE_PRIVATE);
        if ((prefs != null) && (prefs.contains("STATUS"))) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * On success it broadcasts PLAYLIST_SAVED and returns before the error tail. A missing
     * playlist, a null or empty filename, or an IOException all lead to ERROR_SAVING and an ERROR
     * broadcast, with the filename extra only when it is non-null.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(playlist);
            if (store == null) {
                return;
            }
            try {
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.mivorio.dev254572.app515672.Radio135871.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The synchronous commit means the new status is visible to readStatus from other components
     * as soon as this returns.
     */
    private void setStatus(final PlaylistStatus value) {
        status = value;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.Radio135871.PlaylistManager",
            Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", value.name());
                editor.commit();
            }
        }
    }

    /**
     * Uses whatever status was last set, so setStatus must come before this call; null filename or
     * id leaves that extra out.
     */
    private void broadcastError(final String filename, final String id) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev254572.app515672.Radio135871.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
        }
        if (id != null) {
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", id);
        }
        sendBroadcast(intent);
    }

    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A store in the middle of a save is not marked cancelled, so stopping the service does not
     * flag the write; a running or pending expander is always cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if ((store != null) && (store.isRunning() || store.isPending())) {
                store.state = TaskState.CANCELLED;
            }
        }
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handles one queued intent at a time on the worker thread; CANCEL and any other unmatched
     * action pass through without effect.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev254572.app515672.Radio135871.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
                final long maxAge = intent.getLongExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    86400000L);
                if ((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(filename, maxAge);
                // Cancellation is checked after loading, so it overrides whatever result
                // loadPlaylist produced.
                if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Receivers read the status extra to distinguish NOT_FOUND, STALE and
                // ERROR_LOADING.
                if (playlist == null) {
                    // Notify that the loading of the playlist failed
                    Intent inte = new Intent();
                    inte.setAction("com.mivorio.dev254572.app515672.Radio135871.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    inte.addCategory(Intent.CATEGORY_DEFAULT);
                    inte.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
                    inte.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(inte);
                    return;
                }
                // Notify that the playlist is ready
                if (playlist != null) {
                    Intent inte = new Intent();
                    inte.setAction("com.mivorio.dev254572.app515672.Radio135871.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    inte.addCategory(Intent.CATEGORY_DEFAULT);
                    // Installed before broadcasting, so receivers that query getCurrentPlaylist on
                    // this broadcast get the loaded playlist.
                    currentPlaylist = playlist;
                    inte.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(inte);
                }
            } else if ("com.mivorio.dev254572.app515672.Radio135871.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = playlist.getId();
                // Absent extras default to 0, which names no resource, so the getStringArray calls
                // throw Resources.NotFoundException and the result becomes ERROR_EXPANDING.
                final int filesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                // Check if must save playlist after expanding
                final String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
                boolean saveAfter = false;
                // Only an empty filename disables saving; a null one passes, and if
                // SAVE_AFTER_EXPANDING is true savePlaylist then ends in ERROR_SAVING.
                if (!"".equals(filename)) {
                    saveAfter = intent.getBooleanExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                }
                // Bails out before touching resources; playlistId keeps the playlist identifiable
                // in the error broadcast.
                if (cancelled) {
                    playlist = null;
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else if (playlist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // Seeds the expander with the current tracks, index, playlist mode and
                        // repeat mode, adds the four resource arrays through withTracks, and build
                        // yields the playlist kept below.
                        expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                        if (expander != null) {
                            try {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            playlist = expander.setTracks(playlist.getTracks())
                                .setCurrentIndex(playlist.getCurrentIndex()).setPlaylistMode(playlist.getPlaylistMode()).setRepeatMode(playlist.getRepeatMode())
                                .withTracks(files, titles, descriptions, trackTypes)
                                .build();
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }
                } else {
                    playlist = null;
                }
                // A cancelled expander takes precedence over a built playlist, giving
                // CANCELLED_EXPANDING and leaving currentPlaylist as it was.
                if ((expander != null) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // Notify that the playlist was updated
                    if (playlist != null) {
                        Intent inte = new Intent();
                        inte.setAction("com.mivorio.dev254572.app515672.Radio135871.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        inte.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        inte.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                        sendBroadcast(inte);
                    }
                    // If required, save playlist to disk
                    if (saveAfter) {
                        // Runs on the worker thread right after EXPANDED, so the status next
                        // becomes SAVING and then SAVED or ERROR_SAVING.
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if ("com.mivorio.dev254572.app515672.Radio135871.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            }
        }
    }

    /**
     * Called on the main thread for every incoming intent before super queues it, which lets
     * CANCEL reach work the worker thread is still doing; the CANCEL intent itself is queued
     * afterward like any other.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev254572.app515672.Radio135871.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
