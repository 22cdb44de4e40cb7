/*
 * Queues playlist load, expand and save requests and handles them one at a time on a worker
 * thread. Each result is broadcast, and a status is kept in private preferences where any
 * component can poll it. A CANCEL intent is intercepted in onStartCommand before queuing, and it
 * flags the work and cancels the active store or expander. LOAD accepts a stored playlist only
 * while it is younger than a maximum age; EXPAND turns the current playlist plus four string-array
 * resources into a fuller one and can save it; SAVE stores the current playlist. Successful loads
 * and expansions overwrite the static current playlist that every instance and the static
 * accessors share.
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

public class Radio132080_PlaylistManager extends IntentService {

	public Radio132080_PlaylistManager() {
		// The superclass uses this name for the worker thread behind onHandleIntent.
		super("Radio132080_PlaylistManager");
	}

	/**
	 * Gives the static playlist set by the last successful load or expansion or by
	 * setCurrentPlaylist; it is null before any of these.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null unless the file loads, passes the age check and reads cleanly. The status
	 * explains each null: NOT_FOUND, STALE or ERROR_LOADING. A limit of zero or below disables the
	 * age check.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		cache = new PlaylistStore();
		if (cache != null) {
			try {
				// The time is taken before loading starts, so the age measured does not include
				// the time load spends.
				long now = System.currentTimeMillis();
				cache.load(this, filename);
				if (!cache.isCancelled() && !cache.isFailed()) {
					// Worked case with the 24-hour default: a copy stamped 30 hours ago gives an
					// age of 108,000,000 ms, which exceeds 86,400,000, so the status is STALE and
					// read is skipped. A negative age from a future stamp is also stale.
					long age = now - cache.timestamp;
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
						setStatus(PlaylistStatus.STALE);
					else {
						playlist = cache.read(this);
						// read may mark the store failed, so the flag is tested again before
						// choosing FRESH or ERROR_LOADING.
						setStatus(cache.isFailed() ? PlaylistStatus.ERROR_LOADING : PlaylistStatus.FRESH);
					}
				} else if (cache.isFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			} catch (FileNotFoundException e) {
				// The FileNotFoundException catch has to precede the IOException catch, and it
				// gives a missing file its own NOT_FOUND status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Polls the status that setStatus last committed to this class's preferences file, or returns
	 * UNKNOWN if none exists. A stored name that is not a PlaylistStatus constant makes valueOf
	 * throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev254572.app515672.Radio132080.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}

	/**
	 * Sets the shared playlist that subsequent EXPAND and SAVE requests use.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A successful save broadcasts PLAYLIST_SAVED and returns at once. A null playlist, a null or
	 * empty filename, or an IOException each fall through to ERROR_SAVING and an ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			Intent bcastIntent;
			setStatus(PlaylistStatus.SAVING);
			cache = new PlaylistStore(playlist);
			if (cache == null) return;
			try {
				cache.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				bcastIntent = new Intent();
				bcastIntent.setAction(Radio132080_PlaylistManager.PLAYLIST_SAVED);
				bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				bcastIntent.putExtra(Radio132080_PlaylistManager.EXTRA_FILENAME, filename);
				Radio132080_PlaylistManager.this.sendBroadcast(bcastIntent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The commit is synchronous, so a readStatus call made after this returns sees the new value.
	 * The broadcasts take the status from this field, so each caller sets it first.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.Radio132080.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The current status name is always included; the filename and id extras appear only when they
	 * are non-null.
	 */
	private void broadcastError(String filename, String id) {
		Intent bcastIntent;
		
		bcastIntent = new Intent();
		bcastIntent.setAction(Radio132080_PlaylistManager.ERROR);
		bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		bcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			bcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (id != null)
			bcastIntent.putExtra(EXTRA_PLAYLIST_ID, id);
		Radio132080_PlaylistManager.this.sendBroadcast(bcastIntent);
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING is treated as both loading and saving, so this check and isSaving both return true
	 * during an expansion.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
     * Called by the system when the service is first created.  Do not call this method directly.
     */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
     *  Called by the system to notify a Service that it is no longer used and is being removed.  The
     * service should clean up any resources it holds (threads, registered
     * receivers, etc) at this point.  Upon return, there will be no more calls
     * in to this Service object and it is effectively dead.  Do not call this method directly.
     */
	@Override
	public void onDestroy() {
        // An active store is cancelled unless the status is SAVING, so a save under way is not
        // interrupted; an active expander is always cancelled.
        if (status != PlaylistStatus.SAVING && cache != null && (cache.isPending() || cache.isRunning()))
            cache.state = TaskState.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
		super.onDestroy();
	}

	/**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     *
     * @param intent The value passed to {@link
     *               Context#startService(android.content.Intent)}.
     *               This may be null if the service is being restarted after
     *               its process has gone away; see
     *               {@link android.app.Service#onStartCommand}
     *               for details.
     */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Set only by an EXPAND request that asks to save its result.
		boolean saveAfter = false;
		
		if (intent != null) {
			final String action = intent.getAction();
			if (LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// If the caller gives no limit, 86,400,000 ms, or one day, is used.
				long extraMaxCacheAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist loadedPlaylist = loadPlaylist(filename, extraMaxCacheAge);
					// The cancel test runs first, so even a successfully read playlist is dropped
					// if a cancel arrived, and the request ends as CANCELLED_LOADING.
					if (cancelled || cache != null && cache.isCancelled() ||
							expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (loadedPlaylist != null) {
						if (loadedPlaylist != null) {
							final Intent bcastIntent = new Intent();
							bcastIntent.setAction(Radio132080_PlaylistManager.PLAYLIST_LOADED);
							bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is updated before the broadcast, so receivers
							// that call getCurrentPlaylist get the new one.
							currentPlaylist = loadedPlaylist;
							bcastIntent.putExtra(EXTRA_FILENAME, filename);
							Radio132080_PlaylistManager.this.sendBroadcast(bcastIntent);
						}
					} else {
						final Intent bcastIntent = new Intent();
						bcastIntent.setAction(Radio132080_PlaylistManager.PLAYLIST_NOT_LOADED);
						bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// This status was set by loadPlaylist as NOT_FOUND, STALE or
						// ERROR_LOADING, or it is still LOADING if that method set none.
						bcastIntent.putExtra(EXTRA_STATUS, status.name());
						bcastIntent.putExtra(EXTRA_FILENAME, filename);
						Radio132080_PlaylistManager.this.sendBroadcast(bcastIntent);
					}
				}
			} else if (EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// The request works on a snapshot of the shared playlist; with none, the ERROR
				// broadcast carries no id.
				final Playlist initialPlaylist = currentPlaylist;
				Playlist expandedPlaylist = null;
				if (initialPlaylist != null) {
					String initPlaylistId = initialPlaylist.getId();
					// Absent resource ids become 0, which makes getStringArray throw
					// Resources.NotFoundException. The catch below then leaves the result null, so
					// the request reports ERROR_EXPANDING.
					int resIdFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int resIdTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int resIdDescrs = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int resIdTracks = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					// The empty-string test lets a null filename through; a save requested with
					// that null filename ends in ERROR_SAVING.
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					if (!"".equals(filename))
						saveAfter = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// An earlier cancel ends the request here, before any resources are loaded.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, initialPlaylist.getId());
						return;
					} else if (initialPlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(initialPlaylist.getId(), initialPlaylist.getName());
							if (expander != null) {
								try {
								String[] files = resources.getStringArray(resIdFiles);
								String[] titles = resources.getStringArray(resIdTitles);
								String[] descriptions = resources.getStringArray(resIdDescrs);
								String[] trackTypes = resources.getStringArray(resIdTracks);
								// The id and name come from the constructor, and the other fields
								// are copied from the initial playlist before tracks are added
								// from the four arrays.
								expandedPlaylist = expander.
										setDescription(initialPlaylist.getDescription()).
										setUrl(initialPlaylist.getUrl()).
										setImageUrl(initialPlaylist.getImageUrl()).
										setOptions(initialPlaylist.getOptions()).
										withTracks(files, titles, descriptions, trackTypes).
										build();
								} catch (Resources.NotFoundException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// If the expander was cancelled while building, any playlist it produced is
					// ignored.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, initPlaylistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							final Intent bcastIntent = new Intent();
							bcastIntent.setAction(Radio132080_PlaylistManager.PLAYLIST_EXPANDED);
							bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist changes before PLAYLIST_EXPANDED is sent, and
							// the optional save follows only after that broadcast.
							currentPlaylist = expandedPlaylist;
							bcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							Radio132080_PlaylistManager.this.sendBroadcast(bcastIntent);
						}
						if (saveAfter)
							savePlaylist(expandedPlaylist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, initPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (SAVE.equals(action)) {
				// Saves the shared playlist as it stands; if it is null, the result is
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (CANCEL.equals(action)) {
			}
		}
	}

	/**
	 * Handles a CANCEL request as soon as it arrives, before it is queued: flags the
	 * service as cancelled, cancels any running load or expansion and stops the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// IntentService calls this on the main thread before queuing, so a cancel takes effect
		// while the worker thread is still busy with an earlier request.
		if (intent != null && CANCEL.equals(intent.getAction())) {
			// No code in this class resets the flag, so later LOAD and EXPAND requests on this
			// instance are reported as cancelled.
			cancelled = true;
			if (cache != null)
				cache.state = TaskState.CANCELLED;
			if (expander != null)
				expander.cancel();
			// The CANCEL intent is queued through super as well, and onHandleIntent ignores it.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * These names carry this class's identifier, while the extra keys below are the same strings
	 * in both managers.
	 */
	private static final String LOAD = "com.mivorio.dev254572.app515672.Radio132080.PlaylistManager.action.LOAD";
	private static final String EXPAND = "com.mivorio.dev254572.app515672.Radio132080.PlaylistManager.action.EXPAND";
	private static final String SAVE = "com.mivorio.dev254572.app515672.Radio132080.PlaylistManager.action.SAVE";
	private static final String CANCEL = "com.mivorio.dev254572.app515672.Radio132080.PlaylistManager.action.CANCEL";

	public static final String ERROR = "com.mivorio.dev254572.app515672.Radio132080.PlaylistManager.broadcast.ERROR";
	public static final String PLAYLIST_LOADED = "com.mivorio.dev254572.app515672.Radio132080.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED = "com.mivorio.dev254572.app515672.Radio132080.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_EXPANDED = "com.mivorio.dev254572.app515672.Radio132080.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String PLAYLIST_SAVED = "com.mivorio.dev254572.app515672.Radio132080.PlaylistManager.broadcast.PLAYLIST_SAVED";

	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILENAME = "com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_STATUS = "com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * The playlist is static, so it is one value shared by every instance, and it outlives the
	 * service object.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * These fields are volatile because they are written on the worker thread and read or changed
	 * on the main thread by onStartCommand and onDestroy.
	 */
	private volatile PlaylistExpander expander = null;
	private volatile PlaylistStore cache = null;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled = false;
}
