/*
 * Runs playlist work on the IntentService worker thread. LOAD reads a stored playlist through
 * PlaylistStore and refuses one older than a given age, EXPAND rebuilds the shared current
 * playlist from four string-array resources through PlaylistExpander and can save the result, and
 * SAVE writes the current playlist to a file. Every step stores a PlaylistStatus in a field and in
 * private shared preferences, where the static queries read it, and announces its outcome by
 * broadcast. The playlist sits in a static field shared by all instances. A CANCEL intent is
 * handled on arrival in onStartCommand by flagging the objects the worker thread checks.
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
 * Background service that loads, expands and saves the playlist. Its status is persisted in the
 * shared preferences and reported through broadcasts.
 */
public class Radio135583_PlaylistManager extends IntentService
{
	/**
	 * Shared by all instances; filled by a successful load or expansion or by setPlaylist, and
	 * read by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because the main thread, in onStartCommand and onDestroy, cancels the object the
	 * worker thread last stored here.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;

	/**
	 * Copy of the last status written by setStatus, used by onDestroy and broadcastError; the
	 * static queries use the persisted value instead.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only set, never cleared, in this class, so after a CANCEL each later LOAD or EXPAND handled
	 * by this instance reports cancellation.
	 */
	private volatile boolean cancelled;

	static Playlist getPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Yields the playlist only when the load succeeded within the age limit, and null otherwise,
	 * with the status set to STALE, NOT_FOUND or ERROR_LOADING, or left unchanged when the store
	 * was cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist result = null;

		this.store = new PlaylistStore();
		if (this.store != null)
		{
			try
			{
				// Captured before loading, so the age counts from the start of the load.
				long currentTime = System.currentTimeMillis();
				this.store.load(this, filename);

				// User could have cancelled the load operation !
				if (!this.store.isCancelled() && !this.store.isFailed())
				{
					long age = currentTime - this.store.timestamp;

					// Block playlists that are too old, so the caller can try and refresh it
					// from a remote source
					if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge)))
					{
						// Reading can also fail, so FRESH is set only when the store reports no
						// failure afterwards.
						result = this.store.read(this);
						setStatus(this.store.isFailed() ? PlaylistStatus.ERROR_LOADING : PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (!this.store.isCancelled())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException fnfe)
			{
				// Kept apart from ERROR_LOADING so receivers can distinguish a missing file from
				// an unreadable one.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	/**
	 * Yields UNKNOWN when nothing was stored yet; valueOf throws IllegalArgumentException if the
	 * stored name matches no constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper app)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs =
		    app.getSharedPreferences("com.mivorio.dev254572.app515672.Radio135583.PlaylistManager",
				android.content.Context.MODE_PRIVATE);
		if (prefs != null)
		{
			String key = "STATUS";
			if (prefs.contains(key))
			{
				String name = prefs.getString(key, PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(name);
			}
		}

		return result;
	}

	static void setPlaylist(Playlist playlist)
	{
		Radio135583_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * On success this sends PLAYLIST_SAVED with the filename. A null playlist, a null or empty
	 * filename, or an IOException leaves save_failed set, giving ERROR_SAVING and an ERROR
	 * broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		boolean save_failed = true;
		if (playlist != null)
		{
			if ((filename != null) && !"".equals(filename))
			{
				setStatus(PlaylistStatus.SAVING);

				// Kept in the field so onDestroy finds it, and onDestroy lets it run on while the
				// status is SAVING.
				this.store = new PlaylistStore(playlist);
				if (this.store != null)
				{
					try
					{
						this.store.save(this, filename);

						// This is NOT executed if an exception is thrown
						save_failed = false;
						setStatus(PlaylistStatus.SAVED);

						// Broadcast a message to indicate the playlist is saved
						Intent broadcastIntent = new Intent();
						broadcastIntent
						    .setAction("com.mivorio.dev254572.app515672.Radio135583.PlaylistManager.broadcast.PLAYLIST_SAVED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent
						    .putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME",
							    filename);
						sendBroadcast(broadcastIntent);
					}
					catch (IOException ioe)
					{
						ioe.printStackTrace();
					}
				}
			}
		}

		// Reached with save_failed still set when the input was invalid or saving threw
		if (save_failed)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Sets the field and then commits the name synchronously to the preferences file that
	 * getStatus reads.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		SharedPreferences prefs =
		    this.getSharedPreferences("com.mivorio.dev254572.app515672.Radio135583.PlaylistManager",
				android.content.Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor prefs_e = prefs.edit();
			if (prefs_e != null)
			{
				prefs_e.putString("STATUS", status.name());
				prefs_e.commit();
			}
		}
	}

	/**
	 * Takes the STATUS extra from the field, so the failure status must be set before calling;
	 * null filename or id extras are left out.
	 */
	private void broadcastError(String filename, String playlist_id)
	{
		// Broadcast an error message carrying the current status
		Intent broadcastIntent = new Intent();
		broadcastIntent
		    .setAction("com.mivorio.dev254572.app515672.Radio135583.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS",
		    this.status.name());
		if (filename != null)
		{
			broadcastIntent.putExtra(
			    "com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlist_id != null)
		{
			broadcastIntent.putExtra(
			    "com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", playlist_id);
		}
		sendBroadcast(broadcastIntent);
	}

	static boolean isExpanding(ContextWrapper app)
	{
		// Check the status persisted in the preferences rather than the one of this instance
		return (getStatus(app) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper app)
	{
		// Check the status persisted in the preferences rather than the one of this instance
		PlaylistStatus status = getStatus(app);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper app)
	{
		// Check the status persisted in the preferences rather than the one of this instance
		PlaylistStatus status = getStatus(app);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	public Radio135583_PlaylistManager()
	{
		// The parameter is used as the name of the worker thread
		super("Radio135583_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * Leaves a store alone while the status is SAVING so a save is never cut short, and otherwise
	 * cancels a pending or running load through its state field; a pending or running expansion is
	 * always cancelled.
	 */
	@Override
	public void onDestroy()
	{
		// Don't allow saving to be interrupted
		if (this.status != PlaylistStatus.SAVING)
		{
			if ((this.store != null) && (this.store.isPending() || this.store.isRunning()))
			{
				this.store.state = TaskState.CANCELLED;
			}
		}
		if ((this.expander != null) && (this.expander.isPending() || this.expander.isRunning()))
		{
			this.expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Handles one queued intent at a time on the worker thread, selected by its action string.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.mivorio.dev254572.app515672.Radio135583.PlaylistManager.action.LOAD".equals(action))
			{
				// Set first, so isLoadingOrExpanding is true for the whole load, including a
				// rejected filename.
				setStatus(PlaylistStatus.LOADING);

				final String filename =
				    intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
				// 86400000 ms, 24 hours, applies when no max-age extra is present.
				final long maxAge =
				    intent.getLongExtra(
				        "com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS",
				        86400000L);
				if ((filename != null) && !"".equals(filename))
				{
					Playlist playlist = loadPlaylist(filename, maxAge);

					// User could have cancelled the load operation !
					if (this.cancelled || (this.store != null) && this.store.isCancelled() ||
					    (this.expander != null) && this.expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							// Broadcast a message to indicate the playlist is loaded
							Intent broadcastIntent = new Intent();
							broadcastIntent
							    .setAction("com.mivorio.dev254572.app515672.Radio135583.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before sending, so a receiver calling getPlaylist sees the
							// loaded playlist.
							Radio135583_PlaylistManager.currentPlaylist = playlist;
							broadcastIntent
							    .putExtra(
							        "com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME",
							        filename);
							sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						// Broadcast a message to indicate the playlist is not loaded
						Intent broadcastIntent = new Intent();
						broadcastIntent
						    .setAction("com.mivorio.dev254572.app515672.Radio135583.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Reports the reason left by loadPlaylist, such as STALE or NOT_FOUND.
						broadcastIntent
						    .putExtra(
						        "com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS",
						        this.status.name());
						broadcastIntent
						    .putExtra(
						        "com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME",
						        filename);
						sendBroadcast(broadcastIntent);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev254572.app515672.Radio135583.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				// Expanding needs a playlist from an earlier LOAD or setPlaylist; without one the
				// result is ERROR_EXPANDING with no filename or id extra.
				final Playlist playlist = Radio135583_PlaylistManager.currentPlaylist;
				if (playlist != null)
				{
					// Holds the playlist id, used by the error broadcasts.
					final String playlistName = playlist.getId();
					// Missing extras give id 0. Any id that names no string array throws
					// NotFoundException, which is caught, leaving result null so the action ends
					// in ERROR_EXPANDING.
					final int filesResId =
					    intent.getIntExtra(
					        "com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID",
					        0);
					final int titlesResId =
					    intent.getIntExtra(
					        "com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID",
					        0);
					final int descriptionsResId =
					    intent.getIntExtra(
					        "com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					        0);
					final int trackTypesResId =
					    intent.getIntExtra(
					        "com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					        0);
					final String filename =
					    intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
					
					// A null filename is not equal to the empty string, so the save can still run
					// and then ends in ERROR_SAVING.
					boolean saveit =
					    (!"".equals(filename) &&
					        intent.getBooleanExtra(
					            "com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					            false));

					Playlist result = null;

					// User could have cancelled the expand operation before this thread starts
					if (this.cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						// Returning here ends the intent with the cancellation as its only report.
						return;
					}
					else if (playlist != null)
					{
						Resources resources = getResources();
						if (resources != null)
						{
							// Stored before build so a CANCEL during the build reaches it via
							// onStartCommand.
							this.expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (this.expander != null)
							{
								try {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								result = this.expander
								    .setTitle(playlist.getTitle())
								    .setAuthor(playlist.getAuthor())
								    .setDescription(playlist.getDescription())
								    .setImageUrl(playlist.getImageUrl())
								    .withTracks(files, titles, descriptions, trackTypes)
								    .build();
								} catch (Resources.NotFoundException e) {
									e.printStackTrace();
								}
							}
						}
					}

					// Tested before the result, so nothing from a cancelled expander becomes the
					// shared playlist.
					if ((this.expander != null) && this.expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistName);
					}
					else if (result != null)
					{
						setStatus(PlaylistStatus.EXPANDED);

						if (result != null)
						{
							// Broadcast a message to indicate the playlist is expanded
							Intent broadcastIntent = new Intent();
							broadcastIntent
							    .setAction("com.mivorio.dev254572.app515672.Radio135583.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast, so receivers and later SAVE intents get
							// the expanded playlist.
							Radio135583_PlaylistManager.currentPlaylist = result;
							broadcastIntent
							    .putExtra(
							        "com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID",
							        result.getId());
							sendBroadcast(broadcastIntent);
						}

						// Runs after PLAYLIST_EXPANDED is sent, so the save outcome always arrives
						// second.
						if (saveit)
						{
							savePlaylist(result, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistName);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev254572.app515672.Radio135583.PlaylistManager.action.SAVE".equals(action))
			{
				// Marks the status SAVING as soon as the intent is handled; savePlaylist then
				// settles it as SAVED or ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				savePlaylist(Radio135583_PlaylistManager.currentPlaylist,
				    intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.mivorio.dev254572.app515672.Radio135583.PlaylistManager.action.CANCEL".equals(action))
			{
				// Do nothing here but see onStartCommand()
			}
		}
	}

	/**
	 * Called on the main thread when each intent arrives, before queuing, so CANCEL can reach work
	 * already running instead of waiting its turn.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.mivorio.dev254572.app515672.Radio135583.PlaylistManager.action.CANCEL".equals(action))
			{
				this.cancelled = true;
				if (this.store != null)
				{
					// The store has no cancel call here, so its state is set directly.
					this.store.state = TaskState.CANCELLED;
				}
				if (this.expander != null)
				{
					this.expander.cancel();
				}
				stopSelf();
			}
		}

		// CANCEL is still queued and later reaches the empty branch in onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}
