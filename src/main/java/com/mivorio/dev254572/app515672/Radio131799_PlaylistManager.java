/*
 * Runs playlist work in a background IntentService. A LOAD intent reads a stored playlist and
 * checks its age, an EXPAND intent builds a full playlist from the current one plus four
 * string-array resources, and a SAVE intent writes the current playlist to a file. Each step
 * records its status both in a field and in private SharedPreferences, so the static isLoading,
 * isSaving and isExpanding helpers can check progress from any context. Results go out as
 * broadcasts with the default category, and a successful load or expand replaces the static
 * current playlist. A CANCEL intent is acted on in onStartCommand as soon as it arrives, rather
 * than waiting behind queued work.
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

public class Radio131799_PlaylistManager extends IntentService {
	/**
	 * Shared by the whole process and every service instance: LOAD and EXPAND replace it on
	 * success, and EXPAND and SAVE read it as their input.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Set only by a CANCEL intent and never cleared, so after that every later LOAD or EXPAND
	 * handled by this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread, and all of them reach these fields to cancel the task in
	 * progress.
	 */
	private volatile PlaylistStore playlistFile;
	private volatile PlaylistExpander expander;
	/**
	 * Holds the value last written by setStatus; broadcasts read this field, while other
	 * components read the stored copy through readStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Radio131799_PlaylistManager() {
		super("Radio131799_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the stored playlist only when loading did not fail and the file is young enough;
	 * otherwise it returns null and leaves the reason in status. Example: with the default limit
	 * of 86400000 ms, a file stamped 90000000 ms ago gives STALE and null.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		
		playlistFile = new PlaylistStore();
		
		if(playlistFile != null) {
			try {
				// Taken before loading, so the time spent loading does not add to the age.
				long now = System.currentTimeMillis();
				
				playlistFile.load(this, filename);
				
				// A cancelled load sets no status here, so the status stays LOADING and
				// the caller detects cancellation separately.
				if(!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					// A negative age, from a timestamp in the future, counts as stale unless the
					// maximum age is non-positive.
					long age = now - playlistFile.timestamp;
				
					// A non-positive maximum age means the stored playlist never goes stale
					if(maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
						playlist = playlistFile.read(this);
						setStatus(playlistFile.isFailed() ? PlaylistStatus.ERROR_LOADING : PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if(!playlistFile.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				
			} catch(FileNotFoundException e) {
				// FileNotFoundException is caught before its superclass IOException, so a missing
				// file gets NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	/**
	 * Reads the value that setStatus stores, so it works without a reference to the service, and
	 * gives UNKNOWN when nothing is stored yet. valueOf throws IllegalArgumentException if the
	 * stored name matches no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev254572.app515672.Radio131799.PlaylistManager", Context.MODE_PRIVATE);
		
		if(prefs != null && prefs.contains("STATUS")) {
			String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving, so both checks are true during
	 * an expand.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// Work is cancelled only when the service is not saving, which leaves a save in progress
		// to finish; a load or expand that is running or pending is marked cancelled.
		if(status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
			playlistFile.state = TaskState.CANCELLED;
		}
		if(expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
			
			if("com.mivorio.dev254572.app515672.Radio131799.PlaylistManager.action.LOAD".equals(action)) {
				// Marked before the filename is checked, so isLoading is true for the whole time
				// the file is read.
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
				// Defaults to one day in milliseconds when the extra is absent.
				long maxAgeMillis =  intent.getLongExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					
					// Cancellation is checked before the result, so a playlist read before a
					// CANCEL arrived is dropped and reported through the ERROR broadcast.
					if(cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if(playlist != null) {
						if(playlist != null) {
							Intent broadcastIntent = new Intent();
							
							broadcastIntent.setAction("com.mivorio.dev254572.app515672.Radio131799.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// The static playlist is replaced before the broadcast goes out, so
							// receivers that call getCurrentPlaylist get the new one.
							currentPlaylist = playlist;
							
							broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						Intent broadcastIntent = new Intent();
						
						broadcastIntent.setAction("com.mivorio.dev254572.app515672.Radio131799.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// Carries FRESH is impossible here; the status is STALE, NOT_FOUND or
						// ERROR_LOADING, or still LOADING after a cancelled load.
						broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				}
					
			} else if("com.mivorio.dev254572.app515672.Radio131799.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
	
				// Copied once into a local, so a setCurrentPlaylist call during the expand does
				// not change the template being used. The template gives the id, name and tags,
				// and the resources give the track data.
				final Playlist tpl = currentPlaylist;
				
				if(tpl != null) {
					Playlist playlist = null;
					
					final String templateId = tpl.getId();
					
					// A missing resource id stays 0, and getStringArray(0) throws
					// Resources.NotFoundException, which ends in ERROR_EXPANDING.
					final int filesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					final String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
					// A null filename still passes this check, and savePlaylist then reports
					// ERROR_SAVING for it; an empty filename turns saving off.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, tpl.getId());
						return;
					} else {
						Resources res = getResources();
						
						if(res != null) {
							// Storing the new expander in the field lets onStartCommand and
							// onDestroy cancel this expand.
							expander = new PlaylistExpander(tpl.getId(), tpl.getName());
							
							if(expander != null) {
								try {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
						
								// Title, author, album and image URL come from the template, and
								// the tracks are added before build runs.
								playlist = expander
									.setTitle(tpl.getTitle())
									.setAuthor(tpl.getAuthor())
									.setAlbum(tpl.getAlbum())
									.setImageUrl(tpl.getImageUrl())
									.withTracks(files, titles, descriptions, trackTypes)
									.build();
								} catch (Resources.NotFoundException e) {
									e.printStackTrace();
								}
							}
						}
					}
					
					// Cancellation takes precedence over a built playlist, as in LOAD.
					if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, templateId);
					} else if(playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						if(playlist != null) {
							Intent broadcastIntent = new Intent();
							
							broadcastIntent.setAction("com.mivorio.dev254572.app515672.Radio131799.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							currentPlaylist = playlist;
							
							broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						
						// Runs after the EXPANDED broadcast, so the status then moves on to SAVING
						// and ends as SAVED or ERROR_SAVING.
						if(saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, templateId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if("com.mivorio.dev254572.app515672.Radio131799.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
				// Saves whatever playlist is current when the intent is handled; if that is null,
				// savePlaylist reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
				
			} else if("com.mivorio.dev254572.app515672.Radio131799.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			final String action = intent.getAction();
			
			if("com.mivorio.dev254572.app515672.Radio131799.PlaylistManager.action.CANCEL".equals(action)) {
				// Runs on the main thread when the intent arrives, so it can flag the task that
				// onHandleIntent is still working on.
				cancelled = true;
				
				if(playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}
				if(expander != null) {
					expander.cancel();
				}
				
				// Stopping the service leads to onDestroy, which applies the same cancellation to
				// any task that is not saving.
				stopSelf();
			}
		}
		
		// The CANCEL intent is still passed to super and queued like every other action, and
		// onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Invalid input gives ERROR_SAVING before playlistFile is touched. Otherwise a new store wraps
	 * the playlist and writes it, which gives SAVED and a PLAYLIST_SAVED broadcast, or
	 * ERROR_SAVING if an IOException is thrown.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		// Replacing playlistFile lets onDestroy see this save, and because the status is SAVING,
		// onDestroy leaves it running.
		playlistFile = new PlaylistStore(playlist);
		
		if(playlistFile == null) {
			return;
		}
		
		try {
			playlistFile.save(this, filename);
			
			setStatus(PlaylistStatus.SAVED);
			
			Intent broadcastIntent = new Intent();
			
			broadcastIntent.setAction("com.mivorio.dev254572.app515672.Radio131799.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(broadcastIntent);
			
		} catch(IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Updates the field and the stored preference together. commit writes synchronously, so the
	 * value is stored before the next step runs.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.Radio131799.PlaylistManager", Context.MODE_PRIVATE);
		
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if(editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends the ERROR broadcast with the current status as its reason, so callers set the failure
	 * status first. Filename and playlist id are added only when they are not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();

		broadcastIntent.setAction("com.mivorio.dev254572.app515672.Radio131799.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
		
		if(filename != null) {
			broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
		}
		if(playlistId != null) {
			broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		
		sendBroadcast(broadcastIntent);
	}
}
