package com.mivorio.dev254572.app515672;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache states of the playlist's items in line with the audio service
 * and invalidates stale cache entries, off the UI thread.
 */
final class Radio132520CacheSyncTask extends AsyncTask<Void, Object, Boolean> {
	/**
	 * No constructor sets radio, so it must be assigned before execute or doInBackground throws.
	 */
	Radio132520 radio;

	@Override
	protected Boolean doInBackground(Void... params) {
		// Set to true only when a cache flag or state was actually written; the adapter is
		// refreshed only in that case.
		boolean changed = false;

		if (radio.playlist != null && radio.cacheService != null) {
			// Both settings are read once, so a change made during a run counts from the next run.
			boolean keepAll = Settings.isKeepAllEnabled();
			boolean autoDownload = Settings.isAutoDownloadEnabled();
			
			if (radio.audioService != null) {
				Playlist check = radio.audioService.getPlaylist();
				boolean match = radio.playlist.matches(check);
				
				AudioItem current;
				// When the service plays a different playlist, an empty item stands in as current,
				// so no entry here matches it.
				if (match) {
					current = radio.audioService.getCurrentItem();
				} else {
					current = AudioItem.empty();
				}
				// The size is read once, and the loop stops at the next item once the task is
				// cancelled.
				for (int i = 0, n = radio.playlist.size(); i < n && !isCancelled(); ++i) {
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						String url = item.getUri();
						
						// isSame is always tested together with match, so its value against the
						// empty item never decides anything on its own.
						boolean isSame = item.isSameAs(current);
						
						if (radio.cacheService.isCached(url)) {
							CacheItem cacheItem = radio.cacheService.getItem(url);
							
							// A stale entry is invalidated unless new html is found for it with keep-all on
							if (cacheItem.isFlagged()) {
								// isNewHtml may touch the network, so it is tried only with
								// keep-all on; otherwise a stale entry is always unflagged.
								if (keepAll && Radio132520.isNewHtmlFor(radio, url)) {
									// changed must be false since we haven't made any changes
								} else {
									radio.cacheService.setFlag(url, false);
									changed = true;
								}
							}
							
							CacheState state = cacheItem.getState();
							// Queued items are downloaded only with auto download on, and only when they are
							// remote and their source is not local.
							if (autoDownload && (state == CacheState.QUEUED)) {
								if (item.isDownloadable()) {
									if (!item.getTrackType().isLocal()) {
										radio.cacheService.download(item.getUri(), false, false);
									}
								}
							} else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
								// A playing or streaming mark is kept only on the item the service
								// is actually playing; every other entry is reset to stopped.
								if (!match || !isSame) {
									radio.cacheService.setState(url, CacheState.STOPPED);
									changed = true;
								}
							}
						}
						
						// This state is independent of cache state
						if (match && isSame) {
							// If the player is neither playing nor paused, the current item keeps
							// whatever state it had.
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.cacheService.setState(url, CacheState.STREAMING);
									changed = true;
								} else {
									radio.cacheService.setState(url, CacheState.PLAYING);
									changed = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.cacheService.setState(url, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// With no audio service bound, only stale entries are handled; play states are
				// left untouched.
				for (int i = 0, n = radio.playlist.size(); i < n && !isCancelled(); ++i) {
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						String url = item.getUri();
						if (radio.cacheService.isCached(url)) {
							CacheItem cacheItem = radio.cacheService.getItem(url);
							
							if (cacheItem.isFlagged()) {
								if (keepAll && Radio132520.isNewHtmlFor(radio, url)) {
									// changed must be false since we haven't made any changes
								} else {
									radio.cacheService.setFlag(url, false);
									changed = true;
								}
							}
						}
					}
				}
			}
		}
		
		return Boolean.valueOf(changed);
	}
	
	@Override
	protected void onCancelled() {
	}
	
	/**
	 * changed is never null, since doInBackground always returns a boxed value.
	 */
	@Override
	protected void onPostExecute(Boolean changed) {
		// A cancelled run never refreshes the list, even if it had already changed something.
		if (!isCancelled() && changed) {
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

}
