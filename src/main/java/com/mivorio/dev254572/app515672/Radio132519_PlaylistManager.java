/*
 * Handles background playlist load, expand and save jobs, announcing each result by broadcast and
 * persisting a status name in a private SharedPreferences file that the static is… helpers read. A
 * successful LOAD places the PlaylistStore result in the static currentPlaylist, and EXPAND and
 * SAVE read that same field, so a playlist must be loaded or set with setCurrentPlaylist
 * beforehand. CANCEL is acted on in onStartCommand, marking the flag and the live PlaylistStore or
 * PlaylistExpander as cancelled so that the checks in onHandleIntent report a cancelled outcome.
 */
package com.mivorio.dev254572.app515672;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio132519_PlaylistManager extends IntentService {

	/**
	 * Static, so it is shared with callers of the static accessors and survives the service
	 * stopping after its queue empties.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile since onStartCommand and onDestroy use these fields on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStore loader;
	private volatile PlaylistExpander expander;
	
	private volatile boolean cancelled = false;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	public Radio132519_PlaylistManager() {
		super("Radio132519_PlaylistManager");
	}
	
	/**
	 * Gives back a playlist only when the load neither fails nor is cancelled and the file is
	 * young enough; otherwise null, with the reason in status. For example, maxAgeMilliseconds
	 * 1000 and loader.timestamp 1500 ms before now give fileAge 1500, so STALE. A limit of zero or
	 * less skips the age check, and a negative age is also treated as stale.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist playlist = null;
		loader = new PlaylistStore();
		if(loader != null) {
			try {
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				// No status is set here, so a cancelled or failed load keeps LOADING from
				// onHandleIntent, and a failed load reaches receivers as PLAYLIST_NOT_LOADED
				// carrying LOADING.
				if(loader.isCancelled() || loader.isFailed()) {
					/* null, returned by loader.getPlaylist(),
					 * will be passed back to the app...
					 */
				}
				else {
					final long fileAge = now - loader.timestamp;
					if(maxAgeMilliseconds > 0L &&
					   (fileAge < 0L || fileAge > maxAgeMilliseconds)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						// read may mark the loader failed, so the status is decided after it
						// returns.
						playlist = loader.read(this);
						setStatus(loader.isFailed() ? PlaylistStatus.ERROR_LOADING : PlaylistStatus.FRESH);
					}
				}
			}
			catch(FileNotFoundException fnfEx) {
				// A missing file is reported as NOT_FOUND, apart from ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioEx) {
				ioEx.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Reads back what setStatus stored, letting any component with a ContextWrapper check progress
	 * without binding; UNKNOWN until something is stored. valueOf throws on text that is not a
	 * PlaylistStatus name.
	 */
	static PlaylistStatus readSavedStatus(ContextWrapper contextWrapper) {
		PlaylistStatus rval = PlaylistStatus.UNKNOWN;
		final SharedPreferences preferences =
				contextWrapper.getSharedPreferences("com.mivorio.dev254572.app515672.Radio132519.PlaylistManager", MODE_PRIVATE); 
		if(preferences != null && preferences.contains("STATUS")) {
			rval = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return rval;
	}

	static void setCurrentPlaylist(final Playlist value) {
		currentPlaylist = value;
	}
	
	/**
	 * Saves the playlist and broadcasts PLAYLIST_SAVED, returning early on success. A null
	 * playlist, a null or empty filename, or an IOException from save end in ERROR_SAVING plus an
	 * error broadcast. The loader field is replaced by the new PlaylistStore, so CANCEL and
	 * onDestroy act on this save.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
	
		if(playlist != null && filename != null && !"".equals(filename)) {

			setStatus(PlaylistStatus.SAVING);

			loader = new PlaylistStore(playlist);
			if(loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					final Intent intent = new Intent();
					intent.setAction("com.mivorio.dev254572.app515672.Radio132519.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
					return;
				}
				catch(IOException ioEx) {
					ioEx.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Sets the in-memory status the broadcasts use and persists its name with commit, a
	 * synchronous write, so readSavedStatus sees it before the next broadcast.
	 */
	private void setStatus(final PlaylistStatus value) {
		status = value;
		final SharedPreferences preferences =
		this.getSharedPreferences("com.mivorio.dev254572.app515672.Radio132519.PlaylistManager", MODE_PRIVATE);
		if(preferences != null) { 
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putString("STATUS", value.name());
				editor.commit(); 
			}
		}
	}
	
	/**
	 * The ERROR broadcast carries the current status name, so setStatus must come first; filename
	 * and playlistID go in only when non-null.
	 */
	private void broadcastError(final String filename, final String playlistID) {
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev254572.app515672.Radio132519.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) {
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
		}
		if(playlistID != null) {
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}
		sendBroadcast(intent);
	}
	
	static boolean isExpanding(final ContextWrapper contextWrapper) { 
		return readSavedStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Treats EXPANDING as loading, as isSaving does for saving, so both report true during an
	 * expansion.
	 */
	static boolean isLoading(final ContextWrapper contextWrapper) {
		final PlaylistStatus value = readSavedStatus(contextWrapper); 
		return value == PlaylistStatus.LOADING
		|| value == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(final ContextWrapper contextWrapper) {
		final PlaylistStatus value = readSavedStatus(contextWrapper);
		return value == PlaylistStatus.SAVING 
		|| value == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Called on the IntentService worker thread for one intent at a time in arrival order, so a
	 * LOAD queued before an EXPAND has set currentPlaylist by the time EXPAND runs.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
			if("com.mivorio.dev254572.app515672.Radio132519.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				Playlist playlist;
				final String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
				// The default limit is used when the extra is missing; zero or less disables the
				// staleness check.
				final long maxAge = intent.getLongExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if(filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAge);
					// Cancellation wins over the result, so a CANCEL arriving after the file was
					// read still gives CANCELLED_LOADING and the playlist is not kept.
					if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if(playlist == null) {
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev254572.app515672.Radio132519.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
					else if(playlist != null) { 
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev254572.app515672.Radio132519.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Only a successful load replaces the shared playlist; failures keep the
						// earlier one.
						currentPlaylist = playlist;
						broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}					
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if("com.mivorio.dev254572.app515672.Radio132519.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Expands whatever the last LOAD, EXPAND or setCurrentPlaylist stored; with
				// nothing stored the job reports ERROR_EXPANDING.
				final Playlist unexpandedPlaylist = Radio132519_PlaylistManager.currentPlaylist; 
				if(unexpandedPlaylist != null) {
					final String unexpandedPlaylistID = unexpandedPlaylist.getId();
					// An absent ID extra is 0, which getStringArray rejects with
					// Resources.NotFoundException; the catch leaves playlist null, ending in
					// ERROR_EXPANDING.
					final int filesResID = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResID = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int desctiptionsResID = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResID = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME"); 
					// A null filename is not equal to the empty string, so the boolean extra alone
					// sets save, and savePlaylist then reports ERROR_SAVING for the null name.
					final boolean save = !"".equals(filename)
					&& intent.getBooleanExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// A CANCEL that came in earlier ends the job before any resource is read.
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.getId());
						return;
					}
					else if(unexpandedPlaylist != null) { 
						final Resources resources = getResources();
						if(resources != null) {
							expander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getName());
							if(expander != null) {
								try {
								final String[] tracks = resources.getStringArray(filesResID);
								final String[] titles = resources.getStringArray(titlesResID);
								final String[] descriptions = resources.getStringArray(desctiptionsResID);
								final String[] trackTypes = resources.getStringArray(trackTypesResID);
								playlist = expander.setDescription(unexpandedPlaylist.getDescription())
								.setPlaylistMode(unexpandedPlaylist.getPlaylistMode())
								.setRepeatMode(unexpandedPlaylist.getRepeatMode())
								.setTracks(unexpandedPlaylist.getTracks())
								.withTracks(tracks, titles, descriptions, trackTypes)
								.build();
								} catch (Resources.NotFoundException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// The expander's own flag, set from onStartCommand or onDestroy during build,
					// overrides any playlist build still returned.
					if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylistID);
					}
					else if(playlist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, unexpandedPlaylistID);
					}
					else if(playlist != null) {
						// EXPANDED is persisted and broadcast before a save, which then moves the
						// status on to SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						if(playlist != null) { 
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev254572.app515672.Radio132519.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						if(save) {
							savePlaylist(playlist, filename);
						}
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if("com.mivorio.dev254572.app515672.Radio132519.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves the shared playlist; a null one makes savePlaylist report ERROR_SAVING.
				final Playlist playlist = Radio132519_PlaylistManager.currentPlaylist; 
				final String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			}
			else if("com.mivorio.dev254572.app515672.Radio132519.PlaylistManager.action.CANCEL".equals(action)) {
				// see also: onStartCommand() below !!
			}
		}
	}
	
	/**
	 * While status is SAVING the loader is not marked cancelled; otherwise a pending or running
	 * loader is cancelled, and a pending or running expander is cancelled regardless of status.
	 */
	@Override
	public void onDestroy() {
		if(status != PlaylistStatus.SAVING) {
			if(loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = TaskState.CANCELLED;
			}
		}
		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the main thread ahead of the queue, so CANCEL reaches a job still running on the
	 * worker instead of waiting behind it. After setting the flag, cancelling both tasks and
	 * calling stopSelf, it still hands the intent to super, which queues it for onHandleIntent,
	 * where CANCEL does nothing.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if(intent != null && "com.mivorio.dev254572.app515672.Radio132519.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if(loader != null) {
				loader.state = TaskState.CANCELLED;
			}
			if(expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
