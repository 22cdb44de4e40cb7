/*
 * Serves LOAD, EXPAND and SAVE requests in sequence on an IntentService worker thread. Loading
 * checks the saved file's age before reading it, and expanding combines the current playlist with
 * four string-array resources named by id extras. Saving writes out the current playlist. The
 * static currentPlaylist carries the result of one request to the next, so a load (or
 * setCurrentPlaylist) has to happen before an expand or save can succeed. Every step stores its
 * PlaylistStatus in a field and in a private preferences file read by the static helpers, outcomes
 * are broadcast, and CANCEL is acted on in onStartCommand.
 */
package com.mivorio.dev254572.app515672;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio135585_PlaylistManager extends IntentService {
	
	/**
	 * Written on the worker thread and cancelled from the main thread, hence volatile; it survives
	 * after EXPAND completes.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Refers to the last store created, for reading in loadPlaylist or for writing in
	 * savePlaylist; cancel paths set its state field.
	 */
	private volatile PlaylistStore loader;
	/**
	 * Only onStartCommand sets this, and nothing resets it, so after one CANCEL every following
	 * LOAD or EXPAND on this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Last status set, kept alongside the persisted copy; it feeds the STATUS extra of error and
	 * NOT_LOADED broadcasts and the SAVING test in onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * The string becomes the IntentService worker thread's name.
	 */
	public Radio135585_PlaylistManager() {
        super("Radio135585_PlaylistManager");
    }
	
	/**
	 * Gives back a playlist only when the file loads and passes the age test, else null with the
	 * cause in status. The age is the clock read before load() minus the store's saved timestamp.
	 * For example, 200,000,000 minus 120,000,000 is 80,000,000 ms, under the 86,400,000 ms
	 * default, so the file is read and marked FRESH. If maxAge is 0 or negative the age is
	 * ignored, and a negative age, from a future timestamp, is STALE.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		Playlist playlist = null;
		
		loader = new PlaylistStore();
		
		if (loader != null) {
			try {
				
				long currentTime = System.currentTimeMillis();
				
				loader.load(this, fileName);
				
				// When the store is cancelled or failed, neither branch runs and status keeps its
				// earlier value.
				if (!loader.isCancelled() && !loader.isFailed()) {
					long savedAge = currentTime - loader.timestamp;
					
					if (maxAge > 0 && (savedAge < 0 || savedAge > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.read(this);
						// The failed flag is read again after read(), so a failure during reading
						// becomes ERROR_LOADING instead of FRESH.
						setStatus(loader.isFailed() ? PlaylistStatus.ERROR_LOADING : PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException fnfex) {
				// This catch precedes the IOException one so a missing file is told apart from
				// other read errors.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
			
		return playlist;
	} 
	
	/**
	 * Lets any component with a context read the persisted status. UNKNOWN comes back when the key
	 * is absent. Otherwise the stored string goes to PlaylistStatus.valueOf, which throws
	 * IllegalArgumentException if it matches no constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences("com.mivorio.dev254572.app515672.Radio135585.PlaylistManager", MODE_PRIVATE);
		if (sp == null || !sp.contains("STATUS")) {
			return status;
		}
		status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Success broadcasts PLAYLIST_SAVED and returns before the error path. Invalid arguments or an
	 * IOException lead to ERROR_SAVING and an ERROR broadcast with the file name. SAVING is set
	 * here too since EXPAND reaches this without the SAVE branch.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			
			// Storing the writer in loader exposes it to onDestroy, which leaves it running while
			// status is SAVING.
			loader = new PlaylistStore(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				Intent bc = new Intent();
				bc.setAction("com.mivorio.dev254572.app515672.Radio135585.PlaylistManager.broadcast.PLAYLIST_SAVED");
				bc.addCategory(Intent.CATEGORY_DEFAULT);
				bc.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", fileName);
				sendBroadcast(bc);
				return;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		
		broadcastError(fileName, null);
	}
	
	/**
	 * Persisting with commit(), which is synchronous, means getStatus sees the change as soon as
	 * this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		// keep the status in preferences so that it can be read through getStatus(ContextWrapper)
		
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev254572.app515672.Radio135585.PlaylistManager", MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor spe = sp.edit();
			if (spe != null) {
				spe.putString("STATUS", status.name());
				spe.commit();
			}
		}
	}
	
	/**
	 * The current status goes into the STATUS extra, which is why callers set the failure status
	 * beforehand; null file names and ids are left out.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent bc = new Intent();
		bc.setAction("com.mivorio.dev254572.app515672.Radio135585.PlaylistManager.broadcast.ERROR");
		bc.addCategory(Intent.CATEGORY_DEFAULT);
		bc.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) {
			bc.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", fileName);
		}
		if (playlistId != null) {
			bc.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(bc);
	}
	
	/**
	 * Based on the persisted status, not the instance field, so these work without the service
	 * object.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus ps = getStatus(context);
		return (ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus ps = getStatus(context);
		return (ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * The expander is cancelled whenever it is pending or running, while the loader is spared
	 * during a save.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			// do not cancel pending loader operation while saving
			if (loader != null && (loader.isRunning() || loader.isPending())) {
				loader.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}
	
	/**
	 * The worker handles one intent at a time, so requests never overlap here; null intents and
	 * unknown actions are ignored.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if ("com.mivorio.dev254572.app515672.Radio135585.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				final String fileName = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
				// If the extra is absent, the maximum age is 86,400,000 ms, one day.
				final long maxAge = intent.getLongExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(fileName, null);
				} else {
					Playlist playlist = loadPlaylist(fileName, maxAge);
					
					// A cancelled load also yields null, so cancellation is tested first to report
					// CANCELLED_LOADING rather than PLAYLIST_NOT_LOADED.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						// respond to cancel request
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(fileName, null);
					} else if (playlist == null) {
						// broadcast that no playlist was loaded
						
						Intent bc = new Intent();
						bc.setAction("com.mivorio.dev254572.app515672.Radio135585.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						bc.addCategory(Intent.CATEGORY_DEFAULT);
						// Status here is STALE, NOT_FOUND or ERROR_LOADING,
						// so receivers can tell why nothing was loaded.
						bc.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
						bc.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", fileName);
						sendBroadcast(bc);
					} else {
						// broadcast loaded result
						
						if (playlist != null) {
						
							Intent bc = new Intent();
							bc.setAction("com.mivorio.dev254572.app515672.Radio135585.PlaylistManager.broadcast.PLAYLIST_LOADED");
							bc.addCategory(Intent.CATEGORY_DEFAULT);
							// The current playlist is updated before sending, so receivers that
							// query it get the loaded one.
							setCurrentPlaylist(playlist);
							bc.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(bc);
						}
					}
				
				}
			} else if ("com.mivorio.dev254572.app515672.Radio135585.PlaylistManager.action.EXPAND".equals(action)) {
				// EXPAND works on whatever currentPlaylist holds when this request runs.
				setStatus(PlaylistStatus.EXPANDING);
				
				final Playlist rawPlaylist = getCurrentPlaylist();
				
				if (rawPlaylist != null) {
				
					// Captured early so each error broadcast below carries the source id.
					final String rawId = rawPlaylist.getId();
					// Absent id extras become 0, which names no resource, so getStringArray throws
					// Resources.NotFoundException; the catch leaves expandedPlaylist null and the
					// request ends as ERROR_EXPANDING.
					final int filesId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String fileName = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
					// A null FILENAME is not equal to "", so saveIt may be true without a name,
					// and savePlaylist then ends in ERROR_SAVING.
					final boolean saveIt = (!"".equals(fileName) && intent.getBooleanExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					
					Playlist expandedPlaylist = null;
					
					// A cancel received before this request began stops it here, before the
					// resources are touched.
					if (cancelled) {
						// respond to cancel request
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, rawPlaylist.getId());
						return;
						
					} else if (rawPlaylist != null) {
						final Resources res = getResources();
						
						if (res != null) {
							expander = new PlaylistExpander(rawPlaylist.getId(), rawPlaylist.getName());
						
							if (expander != null) {
								try {
								String[] files = res.getStringArray(filesId);
								String[] titles = res.getStringArray(titlesId);
								String[] descriptions = res.getStringArray(descriptionsId);
								String[] trackTypes = res.getStringArray(trackTypesId);
								
								expandedPlaylist = expander
														.setDescription(rawPlaylist.getDescription())
														.setAuthor(rawPlaylist.getAuthor())
														.setImageUrl(rawPlaylist.getImageUrl())
														.setCategory(rawPlaylist.getCategory())
														.withTracks(files, titles, descriptions, trackTypes)
														.build();
								} catch (Resources.NotFoundException e) {
									e.printStackTrace();
								}
							}
						}
					}
					
					// A cancel during build() is checked ahead of the null test so it is reported
					// as cancelled, not as an error.
					if (expander != null && expander.isCancelled()) {
						// respond to cancel request
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, rawId);
					} else if (expandedPlaylist == null) {
						// respond to error
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						
						broadcastError(null, rawId);
						
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						
						if (expandedPlaylist != null) {
							// broadcast created result
							Intent bc = new Intent();
							bc.setAction("com.mivorio.dev254572.app515672.Radio135585.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							bc.addCategory(Intent.CATEGORY_DEFAULT);
							// From here on the expanded playlist is current, so SAVE writes the
							// expanded version.
							setCurrentPlaylist(expandedPlaylist);
							bc.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(bc);
						}
						
						// The optional save runs after the EXPANDED broadcast, so status then
						// moves to SAVING and on to SAVED or ERROR_SAVING.
						if (saveIt) {
							savePlaylist(expandedPlaylist, fileName);
						}
					}
				} else {
					// Nothing is loaded to expand, so the error broadcast has no file name or id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev254572.app515672.Radio135585.PlaylistManager.action.SAVE".equals(action)) {
				
				setStatus(PlaylistStatus.SAVING);
				
				final Playlist playlist = getCurrentPlaylist();
				final String fileName = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
				
				savePlaylist(playlist, fileName);	
				
			} else if ("com.mivorio.dev254572.app515672.Radio135585.PlaylistManager.action.CANCEL".equals(action)) {
				
				// cancellation is handled in onStartCommand
					
			}
		}
	}



	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// As each intent arrives, this runs on the main thread before super queues it, so a CANCEL
		// can reach work already running on the worker. Setting the volatile fields is what the
		// worker observes, and stopSelf() ends the service, leading to onDestroy. The CANCEL
		// intent is still queued, and its onHandleIntent branch is empty.
		if (intent != null && "com.mivorio.dev254572.app515672.Radio135585.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			
			if (loader != null) {
				loader.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
