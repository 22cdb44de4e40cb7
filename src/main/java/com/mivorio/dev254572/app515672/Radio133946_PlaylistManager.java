/*
 * Runs playlist load, expand and save requests on the IntentService worker thread and reports each
 * outcome as a broadcast. onStartCommand sees every intent first, on the main thread. A CANCEL
 * there sets the cancelled flag and cancels the active PlaylistStore or PlaylistExpander while a
 * job may still be running, and onHandleIntent later ignores that intent. Each step records a
 * PlaylistStatus in the status field and in private SharedPreferences, which the static readStatus
 * and is...Expanding helpers read from any ContextWrapper. The working playlist is kept in the
 * static currentPlaylist: EXPAND and SAVE read it, and LOAD and EXPAND replace it just before
 * their success broadcast.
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

public class Radio133946_PlaylistManager extends IntentService {

    /**
     * Shared by every instance and reachable through the static accessors; LOAD and EXPAND assign
     * it before sending their success broadcast.
     */
    private static Playlist currentPlaylist;
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread, and each side reads what the other writes.
     */
    private volatile PlaylistStatus status;
    /**
     * Holds whichever store was created last, by a load or by a save; a CANCEL and onDestroy both
     * act on this reference.
     */
    private volatile PlaylistStore storage;
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL in onStartCommand and never cleared here, so every later LOAD or EXPAND
     * handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled;

    private static final String STATUS = "STATUS";
    /**
     * Private preferences file for the status: setStatus writes it and readStatus reads it, so
     * other components see the worker's progress.
     */
    private static final String PREFS = "com.mivorio.dev254572.app515672.Radio133946.PlaylistManager";

    public Radio133946_PlaylistManager() {
        super("Radio133946_PlaylistManager");
        // Only the in-memory copy starts as UNKNOWN; the persisted status keeps whatever was last
        // written until setStatus runs again.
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
     * Returns null when the load is cancelled, fails, is stale or the file is missing; the status
     * written by then tells the caller which case it was. A cancelled load leaves the status at
     * LOADING and a failed one at ERROR_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis){
        Playlist playlist = null;

        storage = new PlaylistStore();
        if (storage != null){
            try {
                // Taken before load, so the age is measured from the start of the call and the
                // time spent loading is not added to it.
                long now = System.currentTimeMillis();

                storage.load(this, fileName);
                // onStartCommand or onDestroy may set storage.state to CANCELLED from the main
                // thread while load runs; that is caught here.
                if (storage.isCancelled() || storage.isFailed()){
                    if (storage.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                    return null;    // cancelled or failed
                }

                // With the default limit of 86,400,000 ms, a file stamped 90,000,000 ms before now
                // has age 90,000,000 and is STALE, and one stamped 5,000 ms ahead has age -5,000
                // and is STALE too; a maxAgeMillis of 0 or less skips the test.
                long age = now - storage.timestamp;
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {     // too old, or dated in the future
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }

                // read is reached only after the age test passes; a failure flagged during read
                // still gives ERROR_LOADING.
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
     * Static, so any ContextWrapper can poll the state. It returns UNKNOWN until something has
     * been stored. A stored string that matches no PlaylistStatus constant makes valueOf throw
     * IllegalArgumentException.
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
     * Called by SAVE and by EXPAND with save-after. A null playlist or a null or empty name ends
     * as ERROR_SAVING with an error broadcast, and no store is made. On success the status goes
     * SAVING then SAVED, and PLAYLIST_SAVED carries the file name.
     */
    private void savePlaylist(Playlist playlist, String fileName){
        if (playlist == null || fileName == null || "".equals(fileName)){
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Replacing the storage field means a later CANCEL or onDestroy acts on this save store.
        storage = new PlaylistStore(playlist);
        if (storage != null) {
            try {
                storage.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);

                Intent intent = new Intent();
                intent.setAction(Radio133946_PlaylistManager.PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(Radio133946_PlaylistManager.EXTRA_FILENAME, fileName);
                sendBroadcast(intent);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    /**
     * The field is updated first, then committed synchronously, so the persisted value already
     * matches by the time the broadcast that follows a setStatus call goes out.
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
     * Every caller sets the status just before calling this, so EXTRA_STATUS tells receivers which
     * case occurred, for example ERROR_SAVING or CANCELLED_LOADING. The file name and playlist id
     * are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId){
        Intent intent = new Intent();
        intent.setAction(Radio133946_PlaylistManager.BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Radio133946_PlaylistManager.EXTRA_STATUS, status.name());
        if (fileName != null){
            intent.putExtra(Radio133946_PlaylistManager.EXTRA_FILENAME, fileName);
        }
        if (playlistId != null){
            intent.putExtra(Radio133946_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * These helpers read only the persisted status, so they reflect any instance's work, including
     * a status left behind if the process ended mid-job.
     */
    static boolean isExpanding(ContextWrapper ctx){
        return (Radio133946_PlaylistManager.readStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx){
        PlaylistStatus status = Radio133946_PlaylistManager.readStatus(ctx);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx){
        PlaylistStatus status = Radio133946_PlaylistManager.readStatus(ctx);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onDestroy(){
        // While the status is SAVING the store is left untouched, so only store work other than a
        // save is marked cancelled when the service is destroyed.
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())){
            storage.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())){
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Builds the action and broadcast names and equals PREFS; the extra keys below use a separate
     * prefix that lacks the Radio133946 part.
     */
    private static final String PREFIX = "com.mivorio.dev254572.app515672.Radio133946.PlaylistManager";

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
                // Without EXTRA_MAX_AGE the limit is one day, 86,400,000 ms; sending 0 or a
                // negative value turns the age test off.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, TimeUnit.DAYS.toMillis(1));
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                playlist = loadPlaylist(fileName, maxAge);

                // Tested after the load returns, so a CANCEL that arrives during the load wins
                // even over a playlist that loaded fine; a cancelled expander left from an earlier
                // EXPAND on this instance also counts.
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
                        // Assigned before sendBroadcast, so a receiver calling getCurrentPlaylist
                        // finds the new playlist.
                        currentPlaylist = playlist;
                        loadedIntent.putExtra(EXTRA_FILENAME, fileName);
                        sendBroadcast(loadedIntent);
                    }
                } else {
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries whatever status loadPlaylist left, such as STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
                    sendBroadcast(notLoadedIntent);
                }
            } else if (EXPAND.equals(action)) {
                // EXPAND works on currentPlaylist, so it needs an earlier LOAD or
                // setCurrentPlaylist; without one it ends at ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = currentPlaylist;
                if (playlist == null){
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // Kept apart because playlist may become null below, and the error broadcasts
                // still name the playlist.
                String playlistId = playlist.getId();
                // A missing id extra gives 0, which names no resource, so getStringArray throws
                // NotFoundException and the request ends as ERROR_EXPANDING.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId  = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // An empty name turns saving off but a null one does not; with the flag set and no
                // name, savePlaylist reports ERROR_SAVING after a successful expansion.
                final boolean saveAfter = "".equals(fileName) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);


                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.getId());
                    playlist = null;
                    return;
                } else if (playlist != null && playlist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // Stored in the field before building, so onStartCommand or onDestroy can
                        // cancel it from the main thread.
                        expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                        if (expander != null) {
                            try {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] types = res.getStringArray(trackTypesResId);
                            // The builder starts from the current playlist's id, name,
                            // description, image URL, URL and tracks, then receives the four
                            // resource arrays; its build result replaces the local playlist.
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

                // Cancellation is tested before the result, so a build cancelled partway reports
                // CANCELLED_EXPANDING even if build returned a playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    if (playlist != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                        sendBroadcast(expandedIntent);
                    }

                    // Runs after the EXPANDED broadcast, so receivers get EXPANDED first and then
                    // PLAYLIST_SAVED or an error, while the status moves on through SAVING.
                    if (saveAfter){
                        savePlaylist(playlist, fileName);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if (SAVE.equals(action)){
                // Set before savePlaylist checks its arguments, which may turn it straight into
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
     * Runs on the main thread for each intent before it is queued, which is how a CANCEL reaches a
     * job that onHandleIntent is still running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        if (intent != null){
            final String action = intent.getAction();
            if (CANCEL.equals(action)){
                // The store is marked CANCELLED whatever it is doing, including a save; only
                // onDestroy spares a store while the status is SAVING.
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

        // The CANCEL intent is still handed to the superclass and queued like any other, reaching
        // the empty CANCEL branch.
        return super.onStartCommand(intent, flags, startId);
    }
}
