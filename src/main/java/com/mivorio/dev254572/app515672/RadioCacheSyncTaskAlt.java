package com.mivorio.dev254572.app515672;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * The same sync as Radio135871CacheSyncTask, for Radio135872; p is true when the player holds this
 * screen's playlist.
 */
final class RadioCacheSyncTaskAlt extends AsyncTask
{	Radio135872 radio;

	/**
	 * Background work: clears cached files that are not to be kept and brings the cache
	 * states of the playlist items in line with the player.
	 */
	@Override
	protected final Object doInBackground(Object[] params)
	{	// Nothing to do without a playlist and a cache service.
		if(this.radio.playlist == null || this.radio.audioCacheService == null)
		{	return Boolean.valueOf(false);
		}
		boolean keepSelected = Settings.isKeepAllEnabled();
		boolean autoDownload = Settings.isAutoDownloadEnabled();
		boolean cacheStateChanged = false;
		if(this.radio.audioService != null)
		{	boolean p = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
			// With a different player playlist, the empty item means no entry matches the current
			// item.
			AudioItem currentItem = p ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
			final int addedCount = this.radio.playlist.size();
			// The loop ends on cancel, so cacheStateChanged may cover only part of the playlist.
			for(int i = 0; i < addedCount && !this.isCancelled(); i++)
			{	AudioItem addedItem = this.radio.playlist.getItem(i);
				if(addedItem == null)
				{	continue;
				}
				String addedHash = addedItem.getUri();
				boolean isCurrentItem = addedItem.isSameAs(currentItem);
				if(this.radio.audioCacheService.isCached(addedHash))
				{	CacheItem cacheItem = this.radio.audioCacheService.getItem(addedHash);
					// Delete cached files unless the item is selected and selected items are kept.
					if(cacheItem.isFlagged() && !(keepSelected && this.radio.isCached(addedHash)))
					{	this.radio.audioCacheService.setFlag(addedHash, false);
						cacheStateChanged = true;
					}
					CacheState state = cacheItem.getState();
					// Clearing queued items does not set cacheStateChanged, so that alone does not
					// redraw the list.
					if(autoDownload && state == CacheState.QUEUED)
					{	if(addedItem.isDownloadable() && addedItem.getTrackType().isLocal() == false)
						{	this.radio.audioCacheService.download(addedItem.getUri(), false, false);
						}
					}
					else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && !(p && isCurrentItem))
					{	// The item is no longer the current player item but still marked as playing/streaming.
						// Entries no longer current are reset to STOPPED.
						this.radio.audioCacheService.setState(addedHash, CacheState.STOPPED);
						cacheStateChanged = true;
					}
				}

				// If this item is both the current player item and in the player's playlist,
				// its play state can be determined.
				if(p && isCurrentItem)
				{	if(this.radio.audioService.isPlaying())
					{	if(this.radio.audioService.isStreaming())
						{	this.radio.audioCacheService.setState(addedHash, CacheState.STREAMING);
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
			// Without a player, only cached flags are cleared.
			final int addedCount = this.radio.playlist.size();
			for(int i = 0; i < addedCount && !this.isCancelled(); i++)
			{	AudioItem addedItem = this.radio.playlist.getItem(i);
				if(addedItem == null)
				{	continue;
				}
				String addedHash = addedItem.getUri();
				if(this.radio.audioCacheService.isCached(addedHash) && this.radio.audioCacheService.getItem(addedHash).isFlagged())
				{	if(!(keepSelected && this.radio.isCached(addedHash)))
					{	this.radio.audioCacheService.setFlag(addedHash, false);
						cacheStateChanged = true;
					}
				}
			}
		}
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
		// A cancelled task leaves the adapter alone.
		if(this.isCancelled())
		{	return;
		}
		if(!cacheStateChanged.booleanValue())
		{	return;
		}
		BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
		if(adapter != null)
		{	adapter.notifyDataSetChanged();
		}
	}
}
