/*
 * Runs playlist jobs one at a time on the IntentService worker thread: a LOAD intent reads a
 * playlist file through PlaylistStore and checks its age, an EXPAND intent adds tracks from
 * string-array resources through PlaylistExpander, and a SAVE intent writes the current playlist
 * back out. Each outcome is sent as a broadcast carrying the filename or playlist id. The static
 * currentPlaylist carries a loaded playlist into later EXPAND and SAVE jobs and out to other
 * components. Every status change is also written to private SharedPreferences under this
 * service's own name, so the static helpers can report progress from any context, while CANCEL is
 * acted on in onStartCommand on the main thread.
 */
package com.mivorio.dev254572.app515672;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio132078_PlaylistManager extends IntentService {
	
	/**
	 * Set on the worker thread and read in onDestroy on the main thread, hence volatile; the error
	 * and not-loaded broadcasts copy its name, so setStatus must run before they are built.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	/**
	 * Shared by every job and by callers through the static accessors; only a successful LOAD or
	 * EXPAND replaces it.
	 */
	private static Playlist currentPlaylist = null;
	
	
	public Radio132078_PlaylistManager() {
		super("Radio132078_PlaylistManager");
	}


	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}


	/**
	 * Reads the value setStatus persisted, so any component can ask without a reference to the
	 * service; UNKNOWN when nothing is stored. A stored name matching no PlaylistStatus constant
	 * makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev254572.app515672.Radio132078.PlaylistManager", Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}


	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev254572.app515672.Radio132078.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
				// default maximum age is one day
				long maxAge = intent.getLongExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				Playlist playlist = null;
				
				if ((filename != null) && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAge);
				
					Intent broadcast = null;
					// Cancellation takes precedence: a playlist read before the CANCEL arrived is
					// discarded and currentPlaylist keeps its previous value.
					if (cancelled || ((store != null) && store.isCancelled()) || ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								broadcast = new Intent();
								broadcast.setAction("com.mivorio.dev254572.app515672.Radio132078.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								Radio132078_PlaylistManager.currentPlaylist = playlist;
								broadcast.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcast);
							}
						} else {
							// With no cancel, a null playlist carries the status loadPlaylist
							// left, for example STALE, NOT_FOUND or ERROR_LOADING.
							broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev254572.app515672.Radio132078.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
							broadcast.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			} else if ("com.mivorio.dev254572.app515672.Radio132078.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = Radio132078_PlaylistManager.currentPlaylist;
				if (playlist != null) {
					Playlist eplaylist = null;
					String expansionId = playlist.getId();
					// Any missing resource-id extra becomes 0, and getStringArray(0) throws
					// Resources.NotFoundException; it is caught below and the job ends as
					// ERROR_EXPANDING.
					int filesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
					// A null filename still passes this test; savePlaylist then rejects it and
					// reports ERROR_SAVING.
					boolean saveToFile = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					if (cancelled) {
						eplaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							// Kept in the field before build runs so a CANCEL handled in
							// onStartCommand can reach it during the build.
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander != null) {
								try {
								String[] filenames = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								eplaylist = expander.setTracks(playlist.getTracks()).setSettings(playlist.getSettings()).setOptions(playlist.getOptions()).setExtras(playlist.getExtras()).withTracks(filenames, titles, descriptions, trackTypes).build();
								} catch (Resources.NotFoundException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// A cancel during the build is reported even when build returned a playlist.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, expansionId);
					} else if (eplaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (eplaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev254572.app515672.Radio132078.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before sending so receivers calling getCurrentPlaylist see
							// the expanded playlist.
							Radio132078_PlaylistManager.currentPlaylist = eplaylist;
							broadcast.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", eplaylist.getId());
							sendBroadcast(broadcast);
						}
						if (saveToFile) {
							savePlaylist(eplaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, expansionId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev254572.app515672.Radio132078.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
				savePlaylist(Radio132078_PlaylistManager.currentPlaylist, filename);
				
			} else if ("com.mivorio.dev254572.app515672.Radio132078.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// IntentService handles queued intents one at a time, so a CANCEL processed in
		// onHandleIntent would run only after the job it targets; here it acts at once on the main
		// thread. The intent still goes to super and is ignored later.
		if ((intent != null) && "com.mivorio.dev254572.app515672.Radio132078.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (store != null) {
				store.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public void onDestroy() {
		// While status is SAVING the store is not marked cancelled, so destroying the service
		// leaves a save under way alone.
		if ((status != PlaylistStatus.SAVING) && (store != null) && (store.isRunning() || store.isPending())) {
			store.state = TaskState.CANCELLED;
		}
		if ((expander != null) && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}


	/**
	 * Returns the playlist only if the file loads, is within maxAgeMillis and reads without
	 * failure; otherwise null, with the reason in status (a cancelled store leaves it at LOADING).
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		store = new PlaylistStore();
		if (store != null) {
			try {
				long checkTime = System.currentTimeMillis();
				store.load(this, filename);
				if (!store.isCancelled() && !store.isFailed()) {
					// a playlist older than maxAgeMillis, or dated in the future, is stale
					long age = checkTime - store.timestamp;
					// With the default 86400000 ms: a file stamped 90000000 ms before checkTime
					// has age 90000000, above the limit, so it is STALE and not read; a timestamp
					// after checkTime yields a negative age, also STALE. A maxAgeMillis of 0 or
					// less turns the check off.
					if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = store.read(this);
						// read may fail after a clean load, so the failed flag is checked a second
						// time.
						setStatus(store.isFailed() ? PlaylistStatus.ERROR_LOADING : PlaylistStatus.FRESH);
					}
				} else if (!store.isCancelled()) {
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
	 * Writes through a new PlaylistStore and broadcasts the filename on success; a null playlist,
	 * a null or empty filename, or an IOException all reach ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (store == null) {
				return;
			}
			try {
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcast = new Intent();
				broadcast.setAction("com.mivorio.dev254572.app515672.Radio132078.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcast);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}


	/**
	 * commit writes synchronously, so getStatus in another component sees the new value once this
	 * returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.Radio132078.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}


	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev254572.app515672.Radio132078.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcast.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcast.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcast);
	}


	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}


	/**
	 * These helpers read the persisted status, so they report the last job even after the service
	 * has stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}


	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	
}
