/*
 * Loads a playlist file, expands the current playlist from string-array resources, and saves it
 * again, handling each request in turn on an IntentService worker thread. The current playlist
 * lives in a static field shared with callers through getPlaylist and setPlaylist. Every step
 * records a PlaylistStatus in memory and in a private SharedPreferences entry, which the static
 * getStatus helpers read from any context. Results go out as broadcasts, each sent after its
 * status is written. EXPAND depends on a playlist already set by LOAD or setPlaylist and may end
 * with a save. CANCEL is handled in onStartCommand on the main thread by flagging the service,
 * cancelling the active store or expander and stopping the service.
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

public class Radio135420_PlaylistManager extends IntentService {
	
	/**
	 * One copy for all instances and callers. It is replaced only after a successful load or
	 * expansion, and before the matching broadcast, so receivers calling getPlaylist get the new
	 * one.
	 */
	private static Playlist sPlaylist;
	
	/**
	 * Volatile because the worker thread writes it while onStartCommand and onDestroy read it on
	 * the main thread; it is the store from the latest load or save.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander playlistExpander;
	private volatile PlaylistStatus status;
	/**
	 * Once a CANCEL sets it, nothing resets it, so every LOAD or EXPAND this instance handles
	 * afterwards reports cancellation.
	 */
	private volatile boolean cancelled;
	
	public Radio135420_PlaylistManager() {
		super("Radio135420_PlaylistManager");
		// Only the field starts at UNKNOWN; the persisted status from an earlier run is not
		// touched.
		status = PlaylistStatus.UNKNOWN;
	}
	
	static Playlist getPlaylist() {
		return sPlaylist;
	}
	
	/**
	 * Works from the persisted value, so no running instance is needed, and gives UNKNOWN when
	 * nothing is stored. valueOf requires the stored string to be a constant name, which is what
	 * setStatus writes.
	 */
	static PlaylistStatus getStatus(ContextWrapper wrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = wrapper.getSharedPreferences("com.mivorio.dev254572.app515672.Radio135420.PlaylistManager", Context.MODE_PRIVATE);
		
		if (prefs != null && prefs.contains("STATUS")) {
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return result;
	}
	
	/**
	 * Sets the source playlist for a later EXPAND or SAVE.
	 */
	static void setPlaylist(Playlist playlist) {
		sPlaylist = playlist;
	}
	
	static boolean isExpanding(ContextWrapper wrapper) {
		return getStatus(wrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = getStatus(wrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = getStatus(wrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Hands back what read produced only after a load that neither failed nor was cancelled, of a
	 * file within maxAge. Stale, missing or unreadable files give null with STALE, NOT_FOUND or
	 * ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;
		
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// Taken before load, so the time load takes is not counted in the file's age.
				long thisLoad = System.currentTimeMillis();
				playlistStore.load(Radio135420_PlaylistManager.this, filename);
				// A cancelled load leaves the status at LOADING and returns null; a failed one sets ERROR_LOADING.
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					long fileAge = thisLoad - playlistStore.timestamp;
					// maxAge of zero or below skips the age test. With the 86400000 ms default, a
					// file 2 hours old has fileAge 7200000 and is read, one 30 hours old has
					// 108000000 and is STALE, and a future timestamp gives a negative age and is
					// STALE too.
					if (maxAge <= 0 || (fileAge >= 0 && fileAge <= maxAge)) {
						result = playlistStore.read(Radio135420_PlaylistManager.this);
						// read may mark the store failed, so the status is decided only after it.
						setStatus(playlistStore.isFailed() ? PlaylistStatus.ERROR_LOADING : PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}
	
	/**
	 * commit writes synchronously, so the stored status is current before any broadcast that
	 * follows. Broadcasts carrying a STATUS extra use this field, which is why every caller sets
	 * the status first.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.Radio135420.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Null arguments simply omit their extras; STATUS comes from the current field.
	 */
	private void sendErrorBroadcast(String filename, String groupId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev254572.app515672.Radio135420.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", this.status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
		}
		if (groupId != null) {
			broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", groupId);
		}
		sendBroadcast(broadcastIntent);
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Called on the worker thread for one queued intent at a time, so LOAD, EXPAND and SAVE never
	 * run together in this service.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();				
			if ("com.mivorio.dev254572.app515672.Radio135420.PlaylistManager.action.LOAD".equals(action)) {
				// Written first, so isLoadingOrExpanding is true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
				// default maximum age is one day
				long maxAge = intent.getLongExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				// Without a usable filename nothing is loaded, and the request ends as
				// ERROR_LOADING with an ERROR broadcast.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Tested ahead of the playlist, so a cancel during loading gives
					// CANCELLED_LOADING even when a playlist was returned.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);						
					} else  if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev254572.app515672.Radio135420.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							sPlaylist = playlist;
							broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}						
					} else {
						// Covers a null result without a cancel; receivers learn the reason, such
						// as STALE or NOT_FOUND, from the STATUS extra.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev254572.app515672.Radio135420.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", this.status.name());
						broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}					
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				}					
			}
			else if ("com.mivorio.dev254572.app515672.Radio135420.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;				
				// Copied to a local so a concurrent setPlaylist cannot swap the source during
				// expansion.
				Playlist currentPlaylist = sPlaylist;
				if (currentPlaylist != null) {
					String groupId = currentPlaylist.getId();
					
					// An absent extra yields resource ID 0, which names no resource.
					// getStringArray then throws NotFoundException, playlist remains null and
					// ERROR_EXPANDING follows.
					int fileArrayRes = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", 0);
					int titleArrayRes = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descArrayRes = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypeArrayRes = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
					// "".equals(null) is false, so a null filename with SAVE_AFTER_EXPANDING true
					// still calls savePlaylist, which then ends as ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					
					// A cancel seen here ends the request before an expander exists.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, currentPlaylist.getId());
						return;
					} else if (currentPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							playlistExpander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
							if (playlistExpander != null) {
								try {
								String[] files = res.getStringArray(fileArrayRes);
								String[] titles = res.getStringArray(titleArrayRes);
								String[] descriptions = res.getStringArray(descArrayRes);
								String[] trackTypes = res.getStringArray(trackTypeArrayRes);

								playlist = playlistExpander.setDescription(currentPlaylist.getDescription()).setImageUrl(currentPlaylist.getImageUrl()).setCategory(currentPlaylist.getCategory()).setUrl(currentPlaylist.getUrl()).withTracks(files, titles, descriptions, trackTypes).build();
								} catch (Resources.NotFoundException e) {
									e.printStackTrace();
								}
								
							}
						}
					}
					
					// A cancelled expander takes priority over any playlist it built and gives
					// CANCELLED_EXPANDING.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, groupId);						
					} else if (playlist != null) {
						// EXPANDED is stored before the broadcast. A following save moves the
						// status on to SAVING and then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev254572.app515672.Radio135420.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							sPlaylist = playlist;
							broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, groupId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				}
			}
			else if ("com.mivorio.dev254572.app515672.Radio135420.PlaylistManager.action.SAVE".equals(action)) {
				// Makes isSavingOrExpanding true immediately. savePlaylist repeats it, and a
				// missing playlist or filename gives ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				savePlaylist(sPlaylist, intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.mivorio.dev254572.app515672.Radio135420.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev254572.app515672.Radio135420.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					// Marks the store cancelled directly; after load returns, onHandleIntent sees
					// isCancelled and sends CANCELLED_LOADING.
					playlistStore.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// stopSelf without a start ID stops the service despite queued intents, and
				// onDestroy then cancels any pending or running work.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// A store is not cancelled while the status is SAVING, so a save in progress is left to
		// finish. A pending or running load or expansion is cancelled.
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = TaskState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}		
	
	/**
	 * A null playlist or a null or empty filename falls straight to ERROR_SAVING. Otherwise a new
	 * store holding the playlist replaces playlistStore, so CANCEL and onDestroy act on this save.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore == null) {
				return;
			}
			try {
				playlistStore.save(Radio135420_PlaylistManager.this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.mivorio.dev254572.app515672.Radio135420.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcastIntent);
				// Returning here keeps the error status and broadcast below for rejected input and
				// IOException only.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(filename, null);
	}
}
