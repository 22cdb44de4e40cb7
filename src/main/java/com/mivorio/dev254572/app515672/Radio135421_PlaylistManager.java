/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one intent at a
 * time, and reports each outcome as an implicit broadcast. A load reads a stored playlist through
 * PlaylistStore, checks its age and caches it in the static currentPlaylist. An expand takes that
 * cached playlist, adds tracks from four string-array resources through PlaylistExpander and
 * replaces the cache. A save writes the cached playlist, so expand and save both need an earlier
 * load or a setCurrentPlaylist call. Each step records its PlaylistStatus in a field and in
 * private SharedPreferences, and a cancel intent is caught on the main thread to stop the store or
 * expander the worker is using.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class Radio135421_PlaylistManager extends IntentService {
	/**
	 * Action and broadcast strings include the Radio135421 segment, while the EXTRA_ keys below
	 * have no such segment.
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev254572.app515672.Radio135421.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev254572.app515672.Radio135421.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev254572.app515672.Radio135421.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev254572.app515672.Radio135421.PlaylistManager.action.CANCEL";

	/**
	 * Each broadcast is an implicit intent with CATEGORY_DEFAULT; NOT_LOADED and ERROR carry the
	 * status name in EXTRA_STATUS, and the success broadcasts carry only the filename or playlist
	 * id.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev254572.app515672.Radio135421.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev254572.app515672.Radio135421.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev254572.app515672.Radio135421.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev254572.app515672.Radio135421.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev254572.app515672.Radio135421.PlaylistManager.broadcast.ERROR";

	public static final String EXTRA_FILENAME = "com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = "com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Monitor variables
	 */
	private volatile PlaylistStore store;
	/**
	 * The store and expander fields hold the task the worker is running, so onStartCommand and
	 * onDestroy on the main thread can reach and cancel it; volatile makes the worker's assignment
	 * visible to them.
	 */
	private volatile PlaylistExpander expander;

	/**
	 * Indicates to the background thread that all processing should be halted
	 */
	private volatile boolean cancelled;

	/**
	 * Current status
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * The currently cached playlist
	 */
	private static Playlist currentPlaylist;

	public Radio135421_PlaylistManager() {
		super("Radio135421_PlaylistManager");
	}

	/**
	 * currentPlaylist is static, so a playlist loaded during one service run is still there for a
	 * later expand or save request, and other classes in the package can read or replace it here.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Reads the persisted status rather than the field, so it works from any context without a
	 * running service, and it gives UNKNOWN when nothing has been stored yet. The preference file
	 * name must match the one in setStatus. valueOf throws IllegalArgumentException if the stored
	 * string is not a PlaylistStatus constant name.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences pref = context.getSharedPreferences(
				"com.mivorio.dev254572.app515672.Radio135421.PlaylistManager", MODE_PRIVATE);
		if (pref != null && pref.contains("STATUS")) {
			result = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return result;
	}

	/**
	 * These see only the last persisted status; LOADING can remain after a load whose store ended
	 * cancelled or failed, because loadPlaylist sets no status in that case.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
    	// While the status is SAVING the store is left running, so destroying the service does not
    	// cut a write short; in any other status a pending or running store is marked CANCELLED,
    	// and a pending or running expander is cancelled whatever the status.
    	if (status != PlaylistStatus.SAVING) {
    		if (store != null && (store.isPending() || store.isRunning())) {
        		store.state = TaskState.CANCELLED;
    		}
    	}
    	
    	if (expander != null && (expander.isPending() || expander.isRunning())) {
    		expander.cancel();
    	}

    	super.onDestroy();
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Check for calls to cancel the action
		if (intent != null && Radio135421_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {
			// Set the cancelled flag
			cancelled = true;

			// This runs on the main thread when the intent arrives, ahead of the queue, so the
			// flag and the cancellation reach the work the worker is doing now; the store is
			// cancelled by setting its state field directly.
			if (store != null) {
	    		store.state = TaskState.CANCELLED;
			}

			if (expander != null) {
				expander.cancel();
			}

			// Then force the termination of the service
			stopSelf();
		}

		// The cancel intent is still passed on and queued, so it later reaches onHandleIntent,
		// where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		String action;
		if (intent != null) {
			action = intent.getAction();

			// Process the requested action
			if (ACTION_LOAD.equals(action)) {
				final String FILENAME;
				final long MAX_AGE;
				// LOADING is stored before the filename is checked, so even a rejected request is
				// briefly visible as LOADING.
				setStatus(PlaylistStatus.LOADING);

				FILENAME = intent.getStringExtra(EXTRA_FILENAME);
				// The default age is 24 * 3,600,000 = 86,400,000 ms, which is 24 hours; the int
				// product fits before it is widened to long.
				MAX_AGE = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600000);

				// A null or empty name skips loading and reports ERROR_LOADING; broadcastError
				// leaves out a null name but passes an empty one as it is.
				if (FILENAME != null && !"".equals(FILENAME)) {
					Playlist loaded = loadPlaylist(FILENAME, MAX_AGE);
					// Cancellation is checked only after loadPlaylist returns, so a cancel during
					// the load lets it finish but discards the result as CANCELLED_LOADING. The
					// expander test uses whatever expander an earlier expand left in the field, so
					// a cancelled one there also gives CANCELLED_LOADING.
					if (!cancelled && (store == null || !store.isCancelled()) &&
											(expander == null || !expander.isCancelled())) {
						if (loaded != null) {
							// Notify the listeners that the playlist has been loaded
							Intent playlistLoaded = new Intent();
							playlistLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
							playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							// The cache is replaced only on an uncancelled load that returned a
							// playlist; any other outcome keeps the previous playlist.
							currentPlaylist = loaded;
							playlistLoaded.putExtra(EXTRA_FILENAME, FILENAME);
							sendBroadcast(playlistLoaded);
						} else {
							// Notify listeners that the playlist was not loaded
							Intent playlistNotLoaded = new Intent();
							playlistNotLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							// This carries the status that loadPlaylist left behind: NOT_FOUND,
							// STALE or ERROR_LOADING. It stays LOADING if the store ended
							// cancelled.
							playlistNotLoaded.putExtra(EXTRA_STATUS, status.name());
							playlistNotLoaded.putExtra(EXTRA_FILENAME, FILENAME);
							sendBroadcast(playlistNotLoaded);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(FILENAME, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(FILENAME, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				final int FILES_RES_ID;
				final int TITLES_RES_ID;
				final int DESCRIPTIONS_RES_ID;
				final int TRACK_TYPES_RES_ID;
				final String FILENAME;
				final boolean SAVE_AFTER_EXPANDING;
				Resources resources;
                Playlist expanded = null;
				Playlist toBeExpanded;
				String sid;

				setStatus(PlaylistStatus.EXPANDING);

				// Expansion works on whatever the cache holds; with nothing cached it reports
				// ERROR_EXPANDING with only the status extra.
				toBeExpanded = currentPlaylist;
				if (toBeExpanded != null) {
					sid = toBeExpanded.getId();

					// A missing resource id defaults to 0, which getStringArray rejects with
					// Resources.NotFoundException; that is caught below, expanded stays null and
					// the result is ERROR_EXPANDING.
					FILES_RES_ID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					TITLES_RES_ID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					DESCRIPTIONS_RES_ID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					TRACK_TYPES_RES_ID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					FILENAME = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test because "".equals(null) is false, so with
					// the boolean extra true, savePlaylist gets null and reports ERROR_SAVING
					// after the expansion broadcast.
					SAVE_AFTER_EXPANDING = !"".equals(FILENAME) &&
									intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel seen before the expander exists ends the request here without
					// building anything.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, toBeExpanded.getId());
						return;
					} else if (toBeExpanded != null) {
						resources = getResources();
						if (resources != null) {
							// The expander goes into the field before build runs, so a cancel from
							// onStartCommand can reach it during the build.
							expander = new PlaylistExpander(toBeExpanded.getId(), toBeExpanded.getName());
							if (expander != null) {
								try {
								String[] files = resources.getStringArray(FILES_RES_ID);
								String[] titles = resources.getStringArray(TITLES_RES_ID);
								String[] descriptions = resources.getStringArray(DESCRIPTIONS_RES_ID);
								String[] trackTypes = resources.getStringArray(TRACK_TYPES_RES_ID);
								// The builder starts from the cached playlist's description, image
								// URL, options and existing tracks, then adds the tracks from the
								// four resource arrays.
								expanded = expander.
										setDescription(toBeExpanded.getDescription()).
										setImageUrl(toBeExpanded.getImageUrl()).
										setOptions(toBeExpanded.getOptions()).
										setTracks(toBeExpanded.getTracks()).
										withTracks(files, titles, descriptions, trackTypes).
										build();
								} catch (Resources.NotFoundException e) {
									e.printStackTrace();
								}
							}
						}
					}

					// Cancellation is checked first, so a cancelled expander discards even a built
					// playlist; the id in sid was taken before expanding, so it is available for
					// the error broadcast.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sid);
					} else if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);

			// Notify the listeners that the playlist has been expanded
						if (expanded != null) {
							Intent playlistExpanded = new Intent();
							playlistExpanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
							playlistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
							// The cache is replaced before the broadcast, so a receiver calling
							// getCurrentPlaylist sees the expanded playlist.
							currentPlaylist = expanded;
							playlistExpanded.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
							sendBroadcast(playlistExpanded);
						}

						// The save runs after the EXPANDED broadcast, so listeners get EXPANDED
						// first and then SAVED, or ERROR with ERROR_SAVING.
						if (SAVE_AFTER_EXPANDING) {
							savePlaylist(expanded, FILENAME);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, sid);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)){
				// SAVING is stored before validation; savePlaylist turns it into ERROR_SAVING when
				// there is no cached playlist or no filename.
				setStatus(PlaylistStatus.SAVING);
				final String FILENAME = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(currentPlaylist, FILENAME);
			} else if (ACTION_CANCEL.equals(action)){
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Returns whatever store.read gives once the store has loaded without being cancelled or
	 * failing and the file is fresh, and null otherwise. It leaves FRESH, STALE, NOT_FOUND or
	 * ERROR_LOADING as the status, or no change when the store ends cancelled or failed. The new
	 * store goes into the field before load so that a cancel can reach it.
	 */
	private Playlist loadPlaylist(String filename, long maxTimestampAge) {
		Playlist result = null;
		store = new PlaylistStore();
		if (store != null) {
			try {
				// The clock is read before the load, so the age is measured from when the request
				// began, not from when reading ended.
				long timeNow = System.currentTimeMillis();

				store.load(this, filename);

				if (!store.isCancelled() && !store.isFailed()) {
					// Test the age of the file. Ignore this check if the age is
					//   specified to be zero or a negative number
					long difference;
					boolean isFresh;
					if (maxTimestampAge > 0) {
						// Compute the difference
						difference = timeNow - store.timestamp;
						// With the default 86,400,000 ms, a timestamp 7,200,000 ms old is fresh
						// and one 90,000,000 ms old is STALE; a timestamp later than timeNow gives
						// a negative difference and also counts as STALE.
						isFresh = difference >= 0 && difference <= maxTimestampAge;
					} else {
						isFresh = true;
					}

					if (isFresh) {
						result = store.read(this);
						setStatus(store.isFailed() ? PlaylistStatus.ERROR_LOADING : PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to give NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	/**
	 * A null playlist, or a null or empty filename, reports ERROR_SAVING without replacing the
	 * store field.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (! (playlist != null && fileName != null && !"".equals(fileName))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		} else {
			setStatus(PlaylistStatus.SAVING);

			// The save store replaces the field, and onDestroy leaves this store alone while the
			// status is SAVING.
			store = new PlaylistStore(playlist);
			if (store != null) {
				try {
					store.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);

					Intent playlistSaved = new Intent();
					playlistSaved.setAction(BROADCAST_PLAYLIST_SAVED);
					playlistSaved.addCategory(Intent.CATEGORY_DEFAULT);
					playlistSaved.putExtra(EXTRA_FILENAME, fileName);
					sendBroadcast(playlistSaved);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(fileName, null);
				}
			}
		}
	}

	/**
	 * The field is set before the write because broadcastError reads it; commit writes
	 * synchronously on the calling thread, so a later getStatus sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences pref = getSharedPreferences(
				"com.mivorio.dev254572.app515672.Radio135421.PlaylistManager", MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null) {
				edit.putString("STATUS", status.name());
				edit.commit();
			}
		}
	}

	/**
	 * Callers must call setStatus first, since EXTRA_STATUS comes from the field; a null filename
	 * or id is left out of the intent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent error = new Intent();
		error.setAction(BROADCAST_ERROR);
		error.addCategory(Intent.CATEGORY_DEFAULT);
		error.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			error.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(error);
	}
}
