/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * selecting the work by the action of each incoming Intent. Progress is tracked as a
 * PlaylistStatus kept in a field and persisted under "STATUS" in a private SharedPreferences file,
 * which lets the static readStatus and is... helpers answer for other components. A static field
 * holds the current playlist: LOAD and EXPAND replace it on success, while EXPAND and SAVE read
 * it, and getCurrentPlaylist and setCurrentPlaylist expose it. Results go out as broadcasts with
 * filename, playlist id or status extras. CANCEL is intercepted in onStartCommand on the main
 * thread, where it flags the running store and expander.
 */
package com.mivorio.dev254572.app515672;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio135416_PlaylistManager extends IntentService
{
	/**
	 * Static, so it survives this service instance and is visible to every caller in the process;
	 * it changes only on a successful LOAD or EXPAND or through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Mirrors the last setStatus call; broadcastError and the PLAYLIST_NOT_LOADED broadcast copy
	 * it, so callers must set the status before sending them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Volatile because the worker thread writes these in onHandleIntent while onStartCommand and
	 * onDestroy read them on the main thread.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent and not reset anywhere in this class; LOAD tests it after loading and
	 * EXPAND tests it before building.
	 */
	private volatile boolean cancelled;
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	public Radio135416_PlaylistManager()
	{
		super("Radio135416_PlaylistManager");
	}
	
	/**
	 * Gives back the stored playlist only if the load did not fail or get cancelled and the
	 * timestamp is within maxAgeMillis; otherwise null, with the reason left in status, or LOADING
	 * unchanged if it was cancelled without failing.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist pl = null;
		
		store = new PlaylistStore(); //use non-static field so that this thread can potentially be cancelled while it is executing
		
		if (store != null)
		{
			try
			{
				// Taken before load, so loading time does not add to the measured age.
				long now = System.currentTimeMillis();
				store.load(this, filename);

				if (store.isCancelled() || store.isFailed())
				{
					//the store was cancelled or an error was encountered
					if (store.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				}
				else
				{
					long age = (now - store.timestamp);

					// Example: maxAgeMillis 86400000 and a timestamp 100000000 ms old gives an age
					// above the limit, so STALE and null; a future timestamp makes age negative
					// and is also STALE; maxAgeMillis of 0 or less disables the check.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// read may still mark the store failed, so the status is decided
						// afterwards; pl is returned as read even when the status becomes
						// ERROR_LOADING.
						pl = store.read(this);
						setStatus(store.isFailed() ? PlaylistStatus.ERROR_LOADING : PlaylistStatus.FRESH);
					}
				} 
			}
			catch (FileNotFoundException ex)
			{
				// FileNotFoundException is handled ahead of IOException, its superclass, so a
				// missing file gives NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return pl;
	} 
	
	/**
	 * UNKNOWN when no status has been stored; valueOf throws IllegalArgumentException for a stored
	 * string that names no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = ctx.getSharedPreferences("com.mivorio.dev254572.app515672.Radio135416.PlaylistManager", MODE_PRIVATE);
		
		if (prefs != null && prefs.contains("STATUS"))
		{
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	static void setCurrentPlaylist(Playlist pl)
	{
		currentPlaylist = pl;
	}

	/**
	 * Only a save that returns without IOException broadcasts PLAYLIST_SAVED; a null playlist, a
	 * null or empty filename, or an IOException each lead to ERROR_SAVING and an ERROR broadcast.
	 */
	private void savePlaylist(Playlist pl, String filename)
	{
		boolean errorSaving = true;
		
		if (pl != null && filename != null && !"".equals(filename))
		{		
			// With the status at SAVING, onDestroy does not flag this store as cancelled.
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(pl);
			
			if (store != null)
			{
				try
				{
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev254572.app515672.Radio135416.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
					
					errorSaving = false;
				}
				catch (IOException ex) 
				{
					ex.printStackTrace();
				}
			}
		}
		
		if (errorSaving)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * commit is synchronous, so readStatus called after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.Radio135416.PlaylistManager", MODE_PRIVATE);
		
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Filename and playlist id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev254572.app515672.Radio135416.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
		
		if (filename != null)
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
		
		if (playlistId != null)
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		
		sendBroadcast(intent);
	}
	
	/**
	 * Based only on the persisted status, so these keep reporting a busy state until a later
	 * setStatus call replaces it.
	 */
	static boolean isExpanding(ContextWrapper ctx)
	{
		return (readStatus(ctx) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus s = readStatus(ctx);
		return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus s = readStatus(ctx);
		return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onDestroy()
	 */
	@Override
	public void onDestroy()
	{
		if (status != PlaylistStatus.SAVING) //a save in progress is not cancelled
		{
			if (store != null && (store.isPending() || store.isRunning()))
			{
				store.state = TaskState.CANCELLED; //flag as cancelled
			}
		}
		
		// The expander is cancelled whenever it is pending or running, regardless of status.
		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// With no intent there is no action to dispatch on.
		if (intent == null) return;
		
		String action = intent.getAction();

		if ("com.mivorio.dev254572.app515672.Radio135416.PlaylistManager.action.LOAD".equals(action))
		{
			setStatus(PlaylistStatus.LOADING);
			
			String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
			// The limit defaults to one day (86400000 ms) when the extra is absent; 0 or a
			// negative value turns the age check off.
			long maxAgeMillis = intent.getLongExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L); //one day
			
			//load the given playlist
			
			Playlist pl = null;
			
			if (filename != null && !"".equals(filename))
			{
				// Cancellation is checked before success: a CANCEL flag or a cancelled store means
				// currentPlaylist is not replaced even if a playlist was read.
				pl = loadPlaylist(filename, maxAgeMillis);

				//if the loaded playlist cannot be found, leads to an error or the store is cancelled during execution, pl is null
				
				if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))
				{
					//loading was cancelled
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else if (pl != null)
				{
					//load succeeded; remember the loaded playlist

					if (pl != null)
					{
						Intent intent2 = new Intent();

						intent2.setAction("com.mivorio.dev254572.app515672.Radio135416.PlaylistManager.broadcast.PLAYLIST_LOADED");
						intent2.addCategory(Intent.CATEGORY_DEFAULT);
						
						// Assigned before the broadcast so PLAYLIST_LOADED receivers can read it
						// through getCurrentPlaylist.
						currentPlaylist = pl;
						
						intent2.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);

						sendBroadcast(intent2);
					}
				}
				else
				{
					Intent intent2 = new Intent();
					
					intent2.setAction("com.mivorio.dev254572.app515672.Radio135416.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					intent2.addCategory(Intent.CATEGORY_DEFAULT);
					// STATUS holds the reason set in loadPlaylist, for example STALE, NOT_FOUND or
					// ERROR_LOADING.
					intent2.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
					intent2.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);

					sendBroadcast(intent2);
				}
			}
			else
			{
				// A null or empty filename is rejected without touching the store.
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
		}
		else if ("com.mivorio.dev254572.app515672.Radio135416.PlaylistManager.action.EXPAND".equals(action))
		{
			//expand the current in-memory playlist

			setStatus(PlaylistStatus.EXPANDING);
			// Only the in-memory playlist is expanded; if nothing has been loaded or set, the
			// request fails at once with ERROR_EXPANDING.
			Playlist pl = currentPlaylist;

			if (pl == null)
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			Playlist expandedPl = null;

			int filesResId = 0;
			int titlesResId = 0;
			int descsResId = 0;
			int trackTypesResId = 0;
			String filenameAfterExpanding = null;
			boolean saveAfterExpanding = false;

			// Saved so error broadcasts identify the playlist that was being expanded; success
			// reports the expanded playlist's id instead.
			String originalPlaylistId = pl.getId();

			// An absent extra yields id 0; a Resources.NotFoundException from getStringArray is
			// caught below, leaving expandedPl null so the request ends in ERROR_EXPANDING.
			filesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", 0);
			titlesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", 0);
			descsResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			trackTypesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

			filenameAfterExpanding = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");

			// The save flag is read unless the filename extra is the empty string; the save itself
			// runs only after a successful expansion.
			if (!"".equals(filenameAfterExpanding))
			saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
			
			// Tested before building, so an earlier CANCEL stops the request before any resources
			// are read.
			if (cancelled)
			{
				//a cancel request was received before expanding
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, pl.getId());
				return;
			}
			else if (pl != null)
			{
				Resources res = getResources();

				if (res != null)
				{
					// Stored in the field before building so a cancel from onStartCommand or
					// onDestroy can reach it mid-build.
					expander = new PlaylistExpander(pl.getId(), pl.getName());
						
					if (expander != null)
					{
						try {
						String[] fileNames = res.getStringArray(filesResId);
						String[] titles = res.getStringArray(titlesResId);
						String[] descs = res.getStringArray(descsResId);
						String[] trackTypes = res.getStringArray(trackTypesResId);

						// Loads the current playlist's tracks and metadata into the expander,
						// appends tracks from the four resource arrays and builds a new playlist.
						expandedPl = expander.setTracks(pl.getTracks()).setDescription(pl.getDescription()).setCategory(pl.getCategory()).setImageUrl(pl.getImageUrl()).withTracks(fileNames, titles, descs, trackTypes).build();
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}         
			
			// Cancellation takes precedence over a built result, so output from a cancelled
			// expander is dropped.
			if (expander != null && expander.isCancelled())
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, originalPlaylistId);
			}
			else if (expandedPl != null)
			{
				setStatus(PlaylistStatus.EXPANDED);
				
				if (expandedPl != null)
				{
					Intent intent2 = new Intent();

					intent2.setAction("com.mivorio.dev254572.app515672.Radio135416.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					intent2.addCategory(Intent.CATEGORY_DEFAULT);
			
					// Replaced before the broadcast so PLAYLIST_EXPANDED receivers see the
					// expanded playlist through getCurrentPlaylist.
					currentPlaylist = expandedPl;
					
					intent2.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", expandedPl.getId());
			
					sendBroadcast(intent2);
				}

				if (saveAfterExpanding)
				{
					// Happens after the EXPANDED broadcast; the status then moves to SAVING and
					// then SAVED or ERROR_SAVING.
					savePlaylist(expandedPl, filenameAfterExpanding);
				}
			}
			else
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, originalPlaylistId);
			}
		}
		else if ("com.mivorio.dev254572.app515672.Radio135416.PlaylistManager.action.SAVE".equals(action))
		{
			setStatus(PlaylistStatus.SAVING);
			// Saves the playlist currentPlaylist holds right now; a null playlist makes
			// savePlaylist report ERROR_SAVING.
			savePlaylist(Radio135416_PlaylistManager.currentPlaylist, intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME"));
		}
		else if ("com.mivorio.dev254572.app515672.Radio135416.PlaylistManager.action.CANCEL".equals(action))
		{
			//cancellation is handled in onStartCommand
		}
    }

	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Called on the main thread before the intent is queued, which lets CANCEL act while an
		// earlier request is still running in onHandleIntent.
		String action = (intent != null) ? intent.getAction() : null;

		if ("com.mivorio.dev254572.app515672.Radio135416.PlaylistManager.action.CANCEL".equals(action))
		{
			cancelled = true;
			
			if (store != null)
			{
				// After loadPlaylist returns, the LOAD branch sees this through
				// store.isCancelled() and reports CANCELLED_LOADING.
				store.state = TaskState.CANCELLED;
			}
			
			if (expander != null)
			{
				expander.cancel();
			}
			
			// The CANCEL intent is still handed to the superclass below and reaches
			// onHandleIntent, which ignores it.
			stopSelf();
		}
		
		// The superclass queues the intent for the worker thread, which passes each intent to
		// onHandleIntent in turn.
		return super.onStartCommand(intent, flags, startId);
	}
}
