package com.mivorio.dev254572.app515672;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Runs the cache sync off the UI thread; the result is a Boolean that is true only when at least
 * one cache flag or state was changed, so the list is redrawn only then.
 */
final class Radio135871CacheSyncTask extends AsyncTask
{	Radio135871 radio;

	/**
	 * Background work: clears cached files that are not to be kept and brings the cache
	 * states of the playlist items in line with the player.
	 */
	@Override
	protected final Object doInBackground(Object[] params)
	{	// Nothing to do without a playlist and a cache service.
		// A null playlist or cache service gives false, so onPostExecute leaves the list alone.
		if(this.radio.playlist == null || this.radio.audioCacheService == null)
		{	return Boolean.valueOf(false);
		}
		// Settings are read once, so a change made during the loop takes effect on the next run.
		boolean keepSelected = Settings.isKeepAllEnabled();
		boolean autoDownload = Settings.isAutoDownloadEnabled();
		boolean cacheStateChanged = false;
		if(this.radio.audioService != null)
		{	boolean playlistsAreSame = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
			// When the player holds a different playlist, the empty item makes sameAs fail for
			// every entry, so no entry is marked as playing.
			AudioItem currentItem = playlistsAreSame ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
			final int addedCount = this.radio.playlist.size();
			// The size is read once and the loop stops early on cancel; the result then reflects
			// only the entries visited so far.
			for(int i = 0; i < addedCount && !this.isCancelled(); i++)
			{	AudioItem addedItem = this.radio.playlist.getItem(i);
				// Null entries are skipped, so the rest of the playlist is still synced.
				if(addedItem == null)
				{	continue;
				}
				// The URI is the cache key for every lookup, flag and state change of this item.
				String addedHash = addedItem.getUri();
				boolean isCurrentItem = addedItem.isSameAs(currentItem);
				// Items without a cache entry are skipped here, but can still get a play state set
				// below.
				if(this.radio.audioCacheService.isCached(addedHash))
				{	CacheItem cacheItem = this.radio.audioCacheService.getItem(addedHash);
					// Delete cached files unless the item is selected and selected items are kept.
					if(cacheItem.isFlagged() && !(keepSelected && Radio135871.isCached(this.radio, addedHash)))
					{	this.radio.audioCacheService.setFlag(addedHash, false);
						cacheStateChanged = true;
					}
					// The state is read from the entry fetched before setCached, so this check
					// uses that entry, not one fetched again.
					CacheState state = cacheItem.getState();
					// Queued downloads are dropped only for remote downloadable items; this branch
					// never sets cacheStateChanged.
					if(autoDownload && state == CacheState.QUEUED)
					{	if(addedItem.isDownloadable() && addedItem.getTrackType().isLocal() == false)
						{	this.radio.audioCacheService.download(addedItem.getUri(), false, false);
						}
					}
					else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && !(playlistsAreSame && isCurrentItem))
					{	// The item is no longer the current player item but still marked as playing/streaming.
						// Playing or streaming entries that are not the current item go back to
						// STOPPED, so only one entry shows as active.
						this.radio.audioCacheService.setState(addedHash, CacheState.STOPPED);
						cacheStateChanged = true;
					}
				}

				// If this item is both the current player item and in the player's playlist,
				// its play state can be determined.
				if (playlistsAreSame && isCurrentItem)
				{	if(this.radio.audioService.isPlaying())
					{	if(this.radio.audioService.isStreaming())
						{	this.radio.audioCacheService.setState(addedHash, CacheState.STREAMING);
							// The flag is set even when the state was already the same, so the
							// list is redrawn on every run while the current item plays or pauses.
							cacheStateChanged = true;
						}
						else
						{	this.radio.audioCacheService.setState(addedHash, CacheState.PLAYING);
							cacheStateChanged = true;
						}
					}
					else if(this.radio.audioService.isPaused())
					{	this.radio.audioCacheService.setState(addedHash, CacheState.PAUSED);
						cacheStateChanged = true;
					}
				}
			}
		}
		else
		{	// No audio service: only delete cached files that are not to be kept.
			// Without a player, play states cannot be checked, so only the cached flags are
			// cleared.
			final int addedCount = this.radio.playlist.size();
			for(int i = 0; i < addedCount && !this.isCancelled(); i++)
			{	AudioItem addedItem = this.radio.playlist.getItem(i);
				if(addedItem == null)
				{	continue;
				}
				String addedHash = addedItem.getUri();
				// Same keep rule as in the branch above: the flag stays only when keepSelected is
				// on and Radio135871.isCached passes for the item.
				if(this.radio.audioCacheService.isCached(addedHash) && this.radio.audioCacheService.getItem(addedHash).isFlagged())
				{	if(!(keepSelected && Radio135871.isCached(this.radio, addedHash)))
					{	this.radio.audioCacheService.setFlag(addedHash, false);
						cacheStateChanged = true;
					}
				}
			}
		}
		// This method never returns null, so the unboxing in onPostExecute cannot throw.
		return Boolean.valueOf(cacheStateChanged);
	}

	/** Cancellation hook: nothing special to do here. */
	@Override
	protected final void onCancelled()
	{
	}

	/** Refreshes the list on the UI thread when a cache state changed. */
	@Override
	protected final void onPostExecute(Object param)
	{	Boolean cacheStateChanged = (Boolean)param;
		// A cancelled task must not touch the list, even if it changed cache states.
		if(this.isCancelled())
		{	return;
		}
		if(!cacheStateChanged.booleanValue())
		{	return;
		}
		// The cast assumes the list adapter is a BaseAdapter. A missing adapter is skipped.
		BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
		if(adapter != null)
		{	adapter.notifyDataSetChanged();
		}
	}
}
