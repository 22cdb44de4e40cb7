package com.mivorio.dev254572.app515672;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves one playlist per intent on its single worker thread;
 * every step writes its status to shared preferences and reports the outcome as a broadcast.
 */
public class Radio133945_PlaylistManager extends IntentService
{
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	/**
	 * Static, so the playlist survives between intents and service instances; the expand and save
	 * actions read it rather than taking a playlist from the intent.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Returns the playlist that was last loaded or expanded.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	public Radio133945_PlaylistManager()
	{
		super("Radio133945_PlaylistManager");
	}

	/**
	 * Load the playlist from file.
	 *
	 * <p>The method is executed in a background thread inside the IntentService.</p>
	 *
	 * <p>If dateLimitMs is positive, it is the maximum age, in milliseconds, that the file
	 * holding the playlist is allowed to be before it returns null.</p>
	 *
	 * @param filename The filename of the playlist.
	 * @param dateLimitMs The maximum age, in milliseconds, of the file.
	 * @return The playlist, or null if something went wrong.
	 */
	private Playlist loadPlaylist(String filename, long dateLimitMs)
	{
		store = new PlaylistStore();
		Playlist playlist = null;

		if (store != null)
		{
			try
			{
				long now = System.currentTimeMillis();

				store.load(this, filename);

				if (!store.isCancelled() && !store.isFailed())
				{
					// Age is measured from the time taken before loading, so a slow load does not
					// push the file past the limit.
					long ageMs = now - store.timestamp;

					// A zero or negative limit turns the age check off. A negative age means the
					// stored timestamp lies in the future, which also counts as stale. Example:
					// with the default limit of 86400000 ms, a file written 90000000 ms ago is
					// stale.
					if (dateLimitMs > 0 && (ageMs < 0 || ageMs > dateLimitMs))
						updateStatus(PlaylistStatus.STALE);
					else
					{
						playlist = store.read(this);
						updateStatus(store.isFailed() ? PlaylistStatus.ERROR_LOADING : PlaylistStatus.FRESH);
					}
				}
				else if (store.isFailed())
					updateStatus(PlaylistStatus.ERROR_LOADING);
			}
			catch (FileNotFoundException e)
			{
				// A missing file yields NOT_FOUND and returns null; the caller then broadcasts
				// PLAYLIST_NOT_LOADED with this status.
				updateStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Reads the status of this playlist manager from the shared preferences.
	 *
	 * @param contextWrapper Interface to global information about an application
	 *                       environment; allows access to application-specific
	 *                       resources and classes, as well as up-calls for
	 *                       application-level operations such as launching activities,
	 *                       broadcasting and receiving intents, etc.
	 * @return The status of this playlist manager.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences =
				contextWrapper.getSharedPreferences("com.mivorio.dev254572.app515672.Radio133945.PlaylistManager", MODE_PRIVATE);

		if (preferences != null)
		{
			String name = "STATUS";

			// valueOf throws if the stored name matches no constant of PlaylistStatus.
			if (preferences.contains(name))
				status = PlaylistStatus.valueOf(preferences.getString(name, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	/**
	 * Sets the current playlist.
	 *
	 * @param playlist The playlist to set.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Save the playlist to file.
	 *
	 * <p>The method is executed in a background thread inside the IntentService.</p>
	 *
	 * @param playlist The playlist to store.
	 * @param filename The filename of the playlist.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			updateStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);

			if (store == null)
				return;

			try
			{
				store.save(this, filename);

				updateStatus(PlaylistStatus.SAVED);
				Intent messageIntent = new Intent();
				messageIntent.setAction("com.mivorio.dev254572.app515672.Radio133945.PlaylistManager.broadcast.PLAYLIST_SAVED");
				messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
				messageIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(messageIntent);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
		else
		{
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Updates the status and stores it in the shared preferences.
	 *
	 * @param newStatus The status of PlaylistManager.
	 */
	private void updateStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev254572.app515672.Radio133945.PlaylistManager",
				MODE_PRIVATE);

		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null)
			{
				editor.putString("STATUS", newStatus.name());
				// commit writes synchronously, so readStatus called from another component sees
				// the new status as soon as this returns.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcast an error when encountered from the PlaylistManager.
	 *
	 * @param filename The filename to add to the intent.
	 * @param playlistId The playlistId to add to the intent.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent messageIntent = new Intent();
		messageIntent.setAction("com.mivorio.dev254572.app515672.Radio133945.PlaylistManager.broadcast.ERROR");
		messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Takes the status set just before the call, so the receiver can tell a cancel from a
		// load, expand or save error.
		messageIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			messageIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			messageIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(messageIntent);
	}

	/**
	 * Tells if the stored status is expanding.
	 *
	 * @param contextWrapper Interface to global information about an application
	 *                       environment; allows access to application-specific
	 *                       resources and classes, as well as up-calls for
	 *                       application-level operations such as launching activities,
	 *                       broadcasting and receiving intents, etc.
	 * @return If expanding of a playlist is in progress.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Tells if the stored status is loading or expanding.
	 *
	 * @param contextWrapper Interface to global information about an application
	 *                       environment; allows access to application-specific
	 *                       resources and classes, as well as up-calls for
	 *                       application-level operations such as launching activities,
	 *                       broadcasting and receiving intents, etc.
	 * @return If loading or expanding of a playlist is in progress.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);

		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Tells if the stored status is saving or expanding.
	 *
	 * @param contextWrapper Interface to global information about an application
	 *                       environment; allows access to application-specific
	 *                       resources and classes, as well as up-calls for
	 *                       application-level operations such as launching activities,
	 *                       broadcasting and receiving intents, etc.
	 * @return If saving or expanding of a playlist is in progress.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);

		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// A running save is left to finish, so a half-written file is not abandoned by cancelling
		// its store.
		if (status != PlaylistStatus.SAVING && store != null)
		{
			if (store.isPending() || store.isRunning())
				store.state = TaskState.CANCELLED;
		}

		if (expander != null)
			if (expander.isPending() || expander.isRunning())
				expander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.mivorio.dev254572.app515672.Radio133945.PlaylistManager.action.LOAD".equals(action))
			{
				updateStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
				final long dateLimitMs = intent.getLongExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);

				if (filename != null && !"".equals(filename))
				{
					Playlist playlist = loadPlaylist(filename, dateLimitMs);

					// Cancellation is checked after loading. A cancel that arrives mid-load
					// reports CANCELLED_LOADING even when a playlist was read.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							Intent messageIntent = new Intent();
							messageIntent.setAction("com.mivorio.dev254572.app515672.Radio133945.PlaylistManager.broadcast.PLAYLIST_LOADED");
							messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The loaded playlist is published as the current one only on success;
							// a stale, missing or failed load keeps the old one.
							currentPlaylist = playlist;
							messageIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(messageIntent);
						}
					}
					else
					{
						Intent messageIntent = new Intent();
						messageIntent.setAction("com.mivorio.dev254572.app515672.Radio133945.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
						messageIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
						messageIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(messageIntent);
					}
				}
				else
				{
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev254572.app515672.Radio133945.PlaylistManager.action.EXPAND".equals(action))
			{
				updateStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;

				if (playlist != null)
				{
					String playlistId = playlist.getId();

					final int filesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
					boolean save = false;

					// A missing filename is null here, so save can still be true; savePlaylist
					// then rejects it with ERROR_SAVING.
					if (!"".equals(filename))
						save = intent.getBooleanExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					if (cancelled)
					{
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						playlist = null;
						broadcastError((String) null, playlistId);
						return;
					}
					else if (playlist != null)
					{
						Resources resources = getResources();

						if (resources != null)
						{
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());

							if (expander != null)
							{
								try {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								// The expanded playlist carries over the tracks, flags, options
								// and timestamp of the current one, plus the tracks from the four
								// string-array resources.
								playlist =
								expander.setTracks(playlist.getTracks()).setSettings(playlist.getSettings()).setOptions(playlist.getOptions()).setTimestamp(playlist.getTimestamp()).withTracks(
										files, titles, descriptions, trackTypes).build();
								} catch (Resources.NotFoundException e) {
									e.printStackTrace();
									playlist = null;
								}
							}
							else
								playlist = null;
						}
						else
							playlist = null;
					}

					// A cancel landing during build is caught here; a cancel seen before expansion
					// has already broadcast an error and set playlist to null, so it falls through
					// to the ERROR_EXPANDING branch and broadcasts a second time.
					if (expander != null && expander.isCancelled())
					{
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String) null, playlistId);
					}
					else if (playlist != null)
					{
						updateStatus(PlaylistStatus.EXPANDED);
						if (playlist != null)
						{
							Intent messageIntent = new Intent();
							messageIntent.setAction("com.mivorio.dev254572.app515672.Radio133945.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							messageIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(messageIntent);
						}

						// Saving runs only after the EXPANDED broadcast, so listeners see the
						// expanded playlist before SAVING is stored.
						if (save)
							savePlaylist(playlist, filename);
					}
					else
					{
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError((String) null, playlistId);
					}
				}
				else
				{
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError((String) null, (String) null);
				}
			}
			else if ("com.mivorio.dev254572.app515672.Radio133945.PlaylistManager.action.SAVE".equals(action))
			{
				updateStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.mivorio.dev254572.app515672.Radio133945.PlaylistManager.action.CANCEL".equals(action))
			{
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Runs on the main thread before the intent is queued, so a cancel can interrupt work
		// already running on the worker thread. The CANCEL intent still goes to onHandleIntent,
		// which ignores it.
		if (intent != null && "com.mivorio.dev254572.app515672.Radio133945.PlaylistManager.action.CANCEL".equals(intent.getAction()))
		{
			// The flag is never cleared, so any later intent this instance handles also sees the
			// cancel.
			cancelled = true;
			if (store != null)
				store.state = TaskState.CANCELLED;
			if (expander != null)
				expander.cancel();
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
