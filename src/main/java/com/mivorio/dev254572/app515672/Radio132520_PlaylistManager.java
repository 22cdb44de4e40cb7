/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each request records its progress as a PlaylistStatus, both in a field and in a private
 * SharedPreferences file, so other components can poll it through the static helpers. Results and
 * failures go out as broadcasts. Playlists move between requests through the static
 * currentPlaylist: LOAD or setCurrentPlaylist must fill it before EXPAND or SAVE can act. A CANCEL
 * intent is handled in onStartCommand on the main thread, so it can reach the store or expander of
 * a request that is already running.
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

public class Radio132520_PlaylistManager extends IntentService {

	/**
	 * Written by the worker thread and read in onDestroy on the main thread, hence volatile;
	 * setStatus keeps it equal to the persisted value.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by CANCEL and never cleared in this class, so every LOAD and EXPAND handled afterwards
	 * by this instance ends as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Replaced by each load or save so that onStartCommand and onDestroy can mark the task in
	 * flight as cancelled.
	 */
	private volatile PlaylistStore storage;
	private volatile PlaylistExpander expander;
	/**
	 * Static, so the playlist outlives this service instance; LOAD and EXPAND replace it, and
	 * EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;

	public Radio132520_PlaylistManager() {
		super("Radio132520_PlaylistManager");
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet; a stored name that matches no
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev254572.app515672.Radio132520.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * commit() writes synchronously, so a readStatus call made after this returns will already see
	 * newStatus.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.Radio132520.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefEditor = prefs.edit();
			if (prefEditor != null) {
				prefEditor.putString("STATUS", newStatus.name());
				prefEditor.commit();
			}
		}
	}

	/**
	 * The STATUS extra is read from the field at send time, so callers set the failure status
	 * first.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev254572.app515672.Radio132520.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistID != null) {
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}
		this.sendBroadcast(intent);
	}

	/**
	 * Returns a playlist only when the store loads without failing or being cancelled and the data
	 * is young enough; in every other case it returns null, and the status records why.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist _playlist = null;

		storage = new PlaylistStore();
		if (storage != null) {
			try {
				// The clock is sampled before load, so the time spent loading does not count
				// toward the age.
				long currentTime = System.currentTimeMillis();
				storage.load(this, filename);
				if ((storage.isCancelled()) || (storage.isFailed())) {
					// Cancelled or failed to read; nothing is returned
					if (storage.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					long age = currentTime - storage.timestamp;
					// A maxAge of zero or less turns off the age check. With the default
					// 86,400,000 and data 90,000,000 ms old, the result is STALE and null. A
					// timestamp in the future gives a negative age, which is also STALE.
					if (maxAge <= 0L || (age >= 0L && age <= maxAge)) {
						_playlist = storage.read(this);
						setStatus(storage.isFailed() ? PlaylistStatus.ERROR_LOADING : PlaylistStatus. FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException fnfexc) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return _playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null or empty filename, or an IOException all fall through to
		// ERROR_SAVING plus an error broadcast; the return after a successful save is what skips
		// them.
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStore(playlist);
			if (storage != null) {
				try {
					storage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);

					// Broadcast a successful save
					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev254572.app515672.Radio132520.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
					this.sendBroadcast(intent);

					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}


	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// A store being saved is left running so that the file write is not cut short; the
		// expander is cancelled regardless.
		if (status != PlaylistStatus.SAVING) { // Do not cancel while saving
			if (storage != null) {
				if (storage.isPending() || storage.isRunning()) {
					storage.state = TaskState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev254572.app515672.Radio132520.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
				// The default maximum age is 86,400,000 ms; see loadPlaylist for how a value of
				// zero or less is treated.
				long maxAge = intent.getLongExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist _playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked only after loading ends; any one of the three cancel
					// signals discards the result and overrides the status from loadPlaylist.
					if (!cancelled && ((storage == null) || (!storage.isCancelled())) && ((expander == null) || (!expander.isCancelled()))) {
						// We were not cancelled
						if (_playlist != null) {
							// We loaded a playlist
							if (_playlist != null) {
								// Broadcast the loaded playlist to any clients that are connected
								Intent localIntent = new Intent();
								localIntent.setAction("com.mivorio.dev254572.app515672.Radio132520.PlaylistManager.broadcast.PLAYLIST_LOADED");
								localIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = _playlist;
								localIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
								this.sendBroadcast(localIntent);
							}
						} else {
							// We didn't load a playlist
							Intent localIntent = new Intent();
							localIntent.setAction("com.mivorio.dev254572.app515672.Radio132520.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here is the one loadPlaylist left behind: NOT_FOUND,
							// STALE or ERROR_LOADING.
							localIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
							localIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
							this.sendBroadcast(localIntent);
						}
					} else {
						// We were cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			} else if ("com.mivorio.dev254572.app515672.Radio132520.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist _playlist = null;
				// The id is taken before any work begins so that error broadcasts can still name
				// the playlist that failed.
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String type = playlist.getId();

					// Each array id defaults to 0 when the extra is missing; getStringArray then
					// throws Resources.NotFoundException, which is caught, leaving _playlist null
					// and producing ERROR_EXPANDING.
					int fileResID = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", 0);
					int titleResID = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionResID = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypeResID = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
					// Saving requires both the flag and a non-empty filename; it runs only after
					// the expanded playlist has been published.
					boolean saveFile = (!"".equals(filename)) && (intent.getBooleanExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
						return;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander != null) {
								try {
								String[] files = res.getStringArray(fileResID);
								String[] titles = res.getStringArray(titleResID);
								String[] descriptions = res.getStringArray(descriptionResID);
								String[] tracktypes = res.getStringArray(trackTypeResID);

								_playlist = expander.setTitle(playlist.getTitle()).
										setDescription(playlist.getDescription()).
										setCategory(playlist.getCategory()).
										setImageUrl(playlist.getImageUrl()).
										withTracks(files, titles, descriptions, tracktypes).
										build();
								} catch (Resources.NotFoundException e) {
									e.printStackTrace();
								}
							}
						}
					}

					// A cancelled expander takes priority even when build() returned a playlist,
					// so a cancelled result is never published.
					if ((expander != null) && (expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, type);
					} else if (_playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// We expanded a playlist
						if (_playlist != null) {
							// Broadcast the expanded playlist to any clients that are connected
							Intent localIntent = new Intent();
							localIntent.setAction("com.mivorio.dev254572.app515672.Radio132520.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = _playlist;
							localIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", _playlist.getId());
							this.sendBroadcast(localIntent);
						}
						if (saveFile) {
							// Moves the status on from EXPANDED to SAVING, then to SAVED or
							// ERROR_SAVING, and sends its own broadcast.
							savePlaylist(_playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, type);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev254572.app515672.Radio132520.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				// A null currentPlaylist or a missing filename makes savePlaylist report
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev254572.app515672.Radio132520.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a CANCEL takes effect even while
		// the worker is busy with an earlier request.
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev254572.app515672.Radio132520.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (storage != null) {
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service leads to onDestroy, which cancels any pending or running
				// store and expander.
				stopSelf(); // We'll be leaving now
			}
		}

        // The CANCEL intent is still queued and later reaches onHandleIntent, where it is ignored.
        return super.onStartCommand(intent, flags, startId);
	}

}
