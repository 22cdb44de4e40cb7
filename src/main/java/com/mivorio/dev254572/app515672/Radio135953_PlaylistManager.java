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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio135953_PlaylistManager extends IntentService {

    /**
     * Set on the main thread by onStartCommand and read on the handler thread by onHandleIntent,
     * so volatile makes the write visible there. Nothing in this class resets it, so once true it
     * stays true for this service instance.
     */
    private volatile boolean cancelled;
    private volatile PlaylistExpander playlistExpander;
    private volatile PlaylistStore playlistStore;

    /**
     * Static so the playlist outlives the service instance, which stops once its queue is empty.
     * LOAD and EXPAND replace it, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the value setStatus persists. broadcastError and the not-loaded broadcast
     * send this value as their status extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Radio135953_PlaylistManager() {
        super("Radio135953_PlaylistManager");
    }

    /**
     * Get the current playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Load a saved playlist file.
     * @param playlistFileName used to load the saved playlist
     * @param maxAgeMillis the maximum age (in milliseconds) before the playlist is
     *                     considered stale
     * @return the playlist, or null if not loaded
     */
    private Playlist loadPlaylist(final String playlistFileName, final long maxAgeMillis) {
        // Stays null on every path except a fresh, non-cancelled, non-failed load.
        Playlist outPlaylist = null;

        // Create a playlist store object to load the playlist.
        playlistStore = new PlaylistStore();

        if (playlistStore != null) {
            try {
                // The time is taken before loading, so the load's own duration does not count
                // toward the playlist's age.
                final long now = System.currentTimeMillis();

                // Load the playlist.
                playlistStore.load(this, playlistFileName);

                // A cancelled store that throws nothing leaves the status unchanged and
                // the result null.
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    // Never return a cancelled or errored playlist.

                    // Check to see if the stored playlist is older than is allowed.
                    final long age = now - playlistStore.timestamp;
                    // With the default of 86400000 ms (24 hours), a timestamp 3 hours old gives an
                    // age of 10800000 and is fresh. A timestamp in the future gives a negative age
                    // and is stale. A max age of 0 or below accepts any age.
                    if (maxAgeMillis <= 0 || ((age >= 0) && (age <= maxAgeMillis))) {
                        // if the max age feature was disabled, or
                        // if the age is positive and less than the maximum
                        // then use what we loaded.
                        outPlaylist = playlistStore.read(this);
                        setStatus(playlistStore.isFailed() ? PlaylistStatus.ERROR_LOADING : PlaylistStatus.FRESH);
                    } else {
                        // else the age is negative and or greater than the maximum
                        // so generate a new playlist.
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (final FileNotFoundException e) {
                // A missing file gets its own status, so receivers can tell a playlist that was
                // never saved from one that could not be read.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // return the playlist if any
        return outPlaylist;
    }

    /**
     * Loads the current playlist status and returns it.
     * @param contextWrapper used to get access to a file with the latest status saved in it
     * @return the status of the playlist
     */
    static PlaylistStatus loadStatus(ContextWrapper contextWrapper) {
        // UNKNOWN is returned when no status has been persisted yet.
        PlaylistStatus outStatus = PlaylistStatus.UNKNOWN;
        // The preferences name must match the one in setStatus. It contains the Radio135953 id, so
        // each manager keeps its own status.
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.mivorio.dev254572.app515672.Radio135953.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains("STATUS")) {
                final String statusString = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                // The stored string must be a PlaylistStatus constant name; setStatus only ever
                // writes name().
                outStatus = PlaylistStatus.valueOf(statusString);
            }
        }
        return outStatus;
    }

    /**
     * Set the current playlist.
     * @param playlist the new current playlist
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Save a playlist to a playlist file.
     * @param playlist to be saved
     * @param playlistFileName of the file
     */
    private void savePlaylist(final Playlist playlist, final String playlistFileName) {
        boolean saved = false;
        // A null playlist or a null or empty file name skips the save, leaves saved false, and
        // ends in ERROR_SAVING plus an error broadcast.
        if ((playlist != null) && (playlistFileName != null) && (!"".equals(playlistFileName))) {
            setStatus(PlaylistStatus.SAVING);

            // Create a playlist store object to save the playlist.
            playlistStore = new PlaylistStore(playlist);

            if (playlistStore == null) {
                return;
            }
            try {
                // Save the playlist.
                playlistStore.save(this, playlistFileName);
                saved = true;
                // SAVED is persisted before the broadcast, so receivers that call loadStatus see
                // SAVED.
                setStatus(PlaylistStatus.SAVED);

                // Broadcast playlist saved successfully.
                final Intent intent = new Intent();
                intent.setAction("com.mivorio.dev254572.app515672.Radio135953.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", playlistFileName);
                sendBroadcast(intent);
            } catch (final IOException e) {
                saved = false;
                e.printStackTrace();
            }
        }
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFileName, null);
        }
    }

    /**
     * commit() writes synchronously, so the static status checks called from other components see
     * the new value as soon as this returns.
     */
    private void setStatus(final PlaylistStatus outStatus) {
        status = outStatus;
        final SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev254572.app515672.Radio135953.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", outStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra is whatever was set last, so callers set the error status first. The file
     * name and id extras are left out when null.
     */
    private void broadcastError(final String playlistFileName, final String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev254572.app515672.Radio135953.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
        if (playlistFileName != null) broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", playlistFileName);
        if (playlistId != null) broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Reads the persisted status rather than the field, so it can be called from any context
     * without a service instance.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus loadedStatus = loadStatus(contextWrapper);
        return (loadedStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus loadedStatus = loadStatus(contextWrapper);
        return (loadedStatus == PlaylistStatus.LOADING) || (loadedStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus loadedStatus = loadStatus(contextWrapper);
        return (loadedStatus == PlaylistStatus.SAVING) || (loadedStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The store is not cancelled while the status is SAVING, so a save in progress is allowed
        // to finish.
        if ((status != PlaylistStatus.SAVING) && (playlistStore != null) && (playlistStore.isRunning() || playlistStore.isPending())) {
            // Cancel the playlist store if possible, except during saving.
            playlistStore.state = TaskState.CANCELLED;
        }

        if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            // Cancel the playlist expander if possible.
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev254572.app515672.Radio135953.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted first, so isLoadingOrExpanding reports true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);
                // Load a saved playlist file.

                // Get the parameters.
                final String playlistFileName = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
                // If the extra is absent, the max age defaults to 86400000 ms (24 hours).
                final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // Validate the filename.
                if ((playlistFileName == null) || ("".equals(playlistFileName))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    // Broadcast really bad error.
                    broadcastError(playlistFileName, null);
                } else {
                    // Actually load the playlist.
                    final Playlist playlist = loadPlaylist(playlistFileName, maxAgeMillis);

                    // Set the current playlist with the loaded playlist.
                    if (cancelled || ((playlistStore != null) && playlistStore.isCancelled()) || ((playlistExpander != null) && playlistExpander.isCancelled())) {
                        // Cancelled.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        // Broadcast the error.
                        broadcastError(playlistFileName, null);
                    } else if (playlist != null) {
                        // Report that the playlist was loaded successfully.
                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev254572.app515672.Radio135953.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced only on a non-cancelled successful
                            // load, and before the broadcast, so receivers can read it through
                            // getCurrentPlaylist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", playlistFileName);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // The playlist was not loaded.
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev254572.app515672.Radio135953.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status tells receivers why nothing was loaded, for example STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", playlistFileName);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if ("com.mivorio.dev254572.app515672.Radio135953.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expand the current playlist.

                // Get the parameters.
                final Playlist skeletonPlaylist = currentPlaylist;
                // EXPAND needs a current playlist from an earlier LOAD or setCurrentPlaylist.
                // Without one, it reports ERROR_EXPANDING with no file name or id.
                if (skeletonPlaylist != null) {
                    final String currentPlaylistId = skeletonPlaylist.getId();
                    // Each resource id defaults to 0 when its extra is missing. All four must name
                    // string-array resources.
                    final int filesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String playlistFileName = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
                    // Saving needs the flag and a non-empty file name. A null file name passes
                    // this check, but savePlaylist rejects it with ERROR_SAVING.
                    final boolean savePlaylist = intent.getBooleanExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) && !("".equals(playlistFileName));

                    // Validate the parameters.
                    Playlist playlist = null;
                    if (cancelled) {
                        // Cancelled by the user.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        // Broadcast the cancellation.
                        broadcastError(null, skeletonPlaylist.getId());
                        return;
                    } else if (skeletonPlaylist != null) {
                        final Resources resources = this.getResources();
                        if (resources != null) {
                            // Create a playlistExpander.
                            playlistExpander = new PlaylistExpander(skeletonPlaylist.getId(), skeletonPlaylist.getName());
                            if (playlistExpander != null) {
                                try {
                                // Get entry strings from resource id's.
                                final String[] loadedFiles = resources.getStringArray(filesResId);
                                final String[] loadedTitles = resources.getStringArray(titlesResId);
                                final String[] loadedDescriptions = resources.getStringArray(descriptionsResId);
                                final String[] loadedTrackTypes = resources.getStringArray(trackTypesResId);

                                // Expand the skeleton playlist.
                                playlist = playlistExpander.setUrl(skeletonPlaylist.getUrl()).setTitle(skeletonPlaylist.getTitle()).setDescription(skeletonPlaylist.getDescription()).setCategory(skeletonPlaylist.getCategory()).withTracks(loadedFiles, loadedTitles, loadedDescriptions, loadedTrackTypes).build();
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Cancellation of the expander takes precedence over a built result, so a
                    // playlist built during a cancel is discarded and the current playlist is
                    // kept.
                    if ((playlistExpander != null) && (playlistExpander.isCancelled())) {
                        // Expanding the playlist was cancelled.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        // Broadcast the cancellation.
                        broadcastError(null, currentPlaylistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Report playlist was expanded.
                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev254572.app515672.Radio135953.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the skeleton before the broadcast, so
                            // receivers read the expanded one.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // The save runs after the EXPANDED broadcast, so the status moves from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (savePlaylist) {
                            savePlaylist(playlist, playlistFileName);
                        }
                    } else {
                        // The playlist was not expanded successfully.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        // Broadcast the error.
                        broadcastError(null, currentPlaylistId);
                    }
                } else {
                    // There is no playlist to expand.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    // Broadcast the error.
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev254572.app515672.Radio135953.PlaylistManager.action.SAVE".equals(action)) {
                // Set before savePlaylist, whose rejection path then overwrites it with
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                // Save the current playlist.

                // Get the parameters.
                final String playlistFileName = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");

                savePlaylist(currentPlaylist, playlistFileName);
            } else if ("com.mivorio.dev254572.app515672.Radio135953.PlaylistManager.action.CANCEL".equals(action)) {
                // Nothing to do here: a cancel intent is handled
                // immediately in onStartCommand(), which sets the
                // cancellation flag.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // CANCEL is handled here on the main thread because onHandleIntent only runs after
            // earlier queued intents finish.
            if ("com.mivorio.dev254572.app515672.Radio135953.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued, so it later reaches the empty CANCEL
        // branch in onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
