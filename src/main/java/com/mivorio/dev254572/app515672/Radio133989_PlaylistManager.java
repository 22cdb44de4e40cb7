/*
 * Handles playlist load, expand and save requests on the IntentService worker thread and announces
 * every result with a broadcast. Each intent passes through onStartCommand on the main thread
 * first. A CANCEL there raises the cancelled flag, cancels whichever PlaylistStore or
 * PlaylistExpander is active and stops the service, and onHandleIntent does nothing more with it.
 * Progress is written as a PlaylistStatus both to the status field and to private
 * SharedPreferences, where the static readStatus helpers find it. The static currentPlaylist is
 * the shared working copy: EXPAND and SAVE read it, and LOAD and EXPAND overwrite it right before
 * reporting success.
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
import java.util.concurrent.TimeUnit;

public class Radio133989_PlaylistManager extends IntentService {

    /**
     * One copy for all instances and for callers of the static accessors; it is assigned before
     * the LOADED and EXPANDED broadcasts.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the main thread (onStartCommand, onDestroy) and the worker thread
     * (onHandleIntent) both touch these fields.
     */
    private volatile PlaylistStatus status;
    /**
     * The most recently created store, from either a load or a save; cancellation acts on this
     * reference.
     */
    private volatile PlaylistStore storage;
    private volatile PlaylistExpander expander;
    /**
     * Only a CANCEL sets it and nothing resets it, so each LOAD or EXPAND this instance handles
     * afterwards is reported as cancelled.
     */
    private volatile boolean cancelled;

    private static final String STATUS = "STATUS";
    /**
     * Preferences file for the persisted status, shared by setStatus and readStatus so other
     * components can follow the worker.
     */
    private static final String PREFS = "com.mivorio.dev254572.app515672.Radio133989.PlaylistManager";

    public Radio133989_PlaylistManager() {
        super("Radio133989_PlaylistManager");
        // The persisted status is not reset here; it keeps the last written value until the next
        // setStatus.
        status = PlaylistStatus.UNKNOWN;
    }

    static Playlist getCurrentPlaylist(){
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Returns null on cancel, failure, staleness or a missing file. A cancelled load leaves the
     * status at LOADING; a failed load sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis){
        Playlist playlist = null;

        storage = new PlaylistStore();
        if (storage != null){
            try {
                // Read before load runs, so the load's own duration does not count toward the
                // file's age.
                long now = System.currentTimeMillis();

                storage.load(this, fileName);
                // The main thread can mark the store CANCELLED through onStartCommand or onDestroy
                // while load is running; this test catches it.
                if (storage.isCancelled() || storage.isFailed()){
                    if (!storage.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;    // cancelled or failed
                }

                // For example, with the one-day default of 86,400,000 ms, a timestamp 100,000,000
                // ms old is STALE, and so is a timestamp 2,000 ms in the future (age -2,000); a
                // limit of 0 or below disables the test.
                long age = now - storage.timestamp;
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {     // too old, or dated in the future
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }

                // Only reached after the age test; a failure recorded by read still yields
                // ERROR_LOADING.
                playlist = storage.read(this);
                setStatus(storage.isFailed() ? PlaylistStatus.ERROR_LOADING : PlaylistStatus.FRESH);
            }
            catch (FileNotFoundException fnfe){
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioex){
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Gives UNKNOWN when no status is stored yet; a stored value that is not a PlaylistStatus name
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx){
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (sp != null){
            if (sp.contains(STATUS)){
                status = PlaylistStatus.valueOf(sp.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    static void setCurrentPlaylist(Playlist playlist){
        currentPlaylist = playlist;
    }

    /**
     * Shared by SAVE and by EXPAND with save-after. A null playlist or a null or empty name ends
     * as ERROR_SAVING with an error broadcast, and no store is made. Otherwise the status goes
     * SAVING, then SAVED with a PLAYLIST_SAVED broadcast, or ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String fileName){
        if (playlist == null || fileName == null || "".equals(fileName)){
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Overwrites the storage field, so a later CANCEL or onDestroy targets this save store.
        storage = new PlaylistStore(playlist);
        if (storage != null) {
            try {
                storage.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);

                Intent intent = new Intent();
                intent.setAction(Radio133989_PlaylistManager.PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(Radio133989_PlaylistManager.EXTRA_FILENAME, fileName);
                sendBroadcast(intent);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    /**
     * The field is written first, then the preference is committed synchronously, so any broadcast
     * sent after this call sees the persisted value already updated.
     */
    private void setStatus(PlaylistStatus status){
        this.status = status;

        SharedPreferences sp = this.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (sp != null){
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null){
                editor.putString(STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Each caller sets the status right before this, so EXTRA_STATUS identifies the failure, such
     * as ERROR_EXPANDING or CANCELLED_LOADING; the name and id extras are included only when
     * non-null.
     */
    private void broadcastError(String fileName, String playlistId){
        Intent intent = new Intent();
        intent.setAction(Radio133989_PlaylistManager.BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Radio133989_PlaylistManager.EXTRA_STATUS, status.name());
        if (fileName != null){
            intent.putExtra(Radio133989_PlaylistManager.EXTRA_FILENAME, fileName);
        }
        if (playlistId != null){
            intent.putExtra(Radio133989_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Based only on the persisted status, so these helpers report work by any instance, and also a
     * status left over if the process ended mid-job.
     */
    static boolean isExpanding(ContextWrapper ctx){
        return (Radio133989_PlaylistManager.readStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx){
        PlaylistStatus status = Radio133989_PlaylistManager.readStatus(ctx);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx){
        PlaylistStatus status = Radio133989_PlaylistManager.readStatus(ctx);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onDestroy(){
        // A store is not cancelled while the status is SAVING, so a save in progress is left
        // alone; other running or pending store work is marked cancelled.
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())){
            storage.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())){
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Source of the action and broadcast names and identical to PREFS; the extra keys use their
     * own prefix without the Radio133989 part.
     */
    private static final String PREFIX = "com.mivorio.dev254572.app515672.Radio133989.PlaylistManager";

    private static final String LOAD = PREFIX + ".action.LOAD";
    private static final String EXPAND = PREFIX + ".action.EXPAND";
    private static final String SAVE = PREFIX + ".action.SAVE";
    private static final String CANCEL = PREFIX + ".action.CANCEL";

    private static final String BROADCAST_PREFIX = PREFIX + ".broadcast";
    private static final String PLAYLIST_LOADED = BROADCAST_PREFIX + ".PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED = BROADCAST_PREFIX + ".PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + ".ERROR";

    private static final String EXTRA_PREFIX = "com.mivorio.dev254572.app515672.PlaylistManager.extra";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                Playlist playlist = null;
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // The default is one day, 86,400,000 ms; a value of 0 or less turns the age test
                // off.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, TimeUnit.DAYS.toMillis(1));
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                playlist = loadPlaylist(fileName, maxAge);

                // Checked only after loadPlaylist returns, so a CANCEL during the load overrides
                // even a good result; a cancelled expander from an earlier EXPAND on this instance
                // also triggers it.
                if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                if (playlist != null) {
                    if (playlist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Assigned before the broadcast so receivers calling getCurrentPlaylist
                        // get this playlist.
                        currentPlaylist = playlist;
                        loadedIntent.putExtra(EXTRA_FILENAME, fileName);
                        sendBroadcast(loadedIntent);
                    }
                } else {
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status is what loadPlaylist left, for example STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
                    sendBroadcast(notLoadedIntent);
                }
            } else if (EXPAND.equals(action)) {
                // Needs a playlist from an earlier LOAD or setCurrentPlaylist; with none it stops
                // at ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = currentPlaylist;
                if (playlist == null){
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // Saved separately because playlist can be nulled below, and error broadcasts
                // still report this id.
                String playlistId = playlist.getId();
                // An absent extra yields 0, which is not a resource id, so getStringArray throws
                // NotFoundException and the result is ERROR_EXPANDING.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId  = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Only an empty name disables saving; a null name with the flag set reaches
                // savePlaylist and yields ERROR_SAVING.
                final boolean saveAfter = "".equals(fileName) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);


                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.getId());
                    playlist = null;
                    return;
                } else if (playlist != null && playlist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // Assigned to the field before building so the main thread can cancel it
                        // mid-build.
                        expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                        if (expander != null) {
                            try {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] types = res.getStringArray(trackTypesResId);
                            // The current playlist's id, name, description, image URL, URL and
                            // tracks seed the builder before the four resource arrays are passed;
                            // build's result replaces the local playlist.
                            playlist = expander.setDescription(playlist.getDescription())
                                    .setImageUrl(playlist.getImageUrl())
                                    .setUrl(playlist.getUrl())
                                    .setTracks(playlist.getTracks())
                                    .withTracks(files, titles, descriptions, types)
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
                }

                // Cancellation takes precedence over a result, so a build cancelled partway is
                // reported as CANCELLED_EXPANDING.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    if (playlist != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before the broadcast, matching the LOAD path.
                        currentPlaylist = playlist;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                        sendBroadcast(expandedIntent);
                    }

                    // The save happens after the EXPANDED broadcast, so its PLAYLIST_SAVED or
                    // error broadcast arrives second.
                    if (saveAfter){
                        savePlaylist(playlist, fileName);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if (SAVE.equals(action)){
                // Written before savePlaylist validates its arguments, which may replace it with
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = currentPlaylist;
                String fileName = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, fileName);
            }
            else if (CANCEL.equals(action)){
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Called on the main thread for each intent before it is queued, so a CANCEL can act on a job
     * that onHandleIntent is running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        if (intent != null){
            final String action = intent.getAction();
            if (CANCEL.equals(action)){
                // Unlike onDestroy, this marks the store CANCELLED even during a save, then stops
                // the service.
                cancelled = true;
                if (storage != null){
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null){
                    expander.cancel();
                }
                stopSelf();
            }
        }

        // The CANCEL intent still goes to the superclass and is queued, ending in the empty CANCEL
        // branch.
        return super.onStartCommand(intent, flags, startId);
    }
}
