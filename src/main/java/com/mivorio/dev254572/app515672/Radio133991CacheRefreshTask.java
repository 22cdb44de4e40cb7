/*
 * Background pass that brings the cache flags and states of the shown playlist's items into line
 * with settings and the playback service, then refreshes the list if anything changed. The radio
 * field must be assigned before execute, since doInBackground reads it first. Without an audio
 * service only stale flags are cleared.
 */
package com.mivorio.dev254572.app515672;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio133991CacheRefreshTask extends AsyncTask<Void, Void, Boolean> {
	Radio133991 radio;

	protected Boolean doInBackground(Void... params) {
		boolean changed = false;
		if (radio.playlist != null && radio.audioCacheService != null) {
			boolean keepAll = Settings.isKeepAllEnabled();
			boolean autoDownload = Settings.isAutoDownloadEnabled();

			if (radio.audioService != null) {
				// The current item only counts when the service is playing this same playlist.
				boolean isPlaylistShowing = radio.playlist.matches(radio.audioService.getPlaylist());
				AudioItem currentItem = isPlaylistShowing ? radio.audioService.getCurrentItem() : AudioItem.empty();

				int itemCount = radio.playlist.size();
				// Cancellation is checked on every item, so a cancelled pass stops part way
				// through.
				for (int i = 0; i < itemCount && !isCancelled(); ++i) {
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						String url = item.getUri();
						boolean isCurrentItem = item.isSameAs(currentItem);
						if (radio.audioCacheService.isCached(url)) {
							CacheItem cacheItem = radio.audioCacheService.getItem(url);
							// A flag is kept only when keep-all is on and the file is cached;
							// otherwise it is cleared.
							if (cacheItem.isFlagged() && !(keepAll && radio.isCachedFile(url))) {
								radio.audioCacheService.setFlag(url, false);
								changed = true;
							}

							CacheState state = cacheItem.getState();
							if (autoDownload && state == CacheState.QUEUED) {
								// Queued items are started only with auto-download on, and only
								// for downloadable, non-local tracks.
								if (item.isDownloadable() && !item.getTrackType().isLocal()) {
									radio.audioCacheService.download(item.getUri(), false, false);									
								}
							} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
								// A playing or streaming mark left on any other item is reset to
								// stopped.
								if (!isPlaylistShowing || !isCurrentItem) {
									radio.audioCacheService.setState(url, CacheState.STOPPED);
									changed = true;
								}
							}
						}

						// The current item's state is then set from the service, overriding the
						// reset above.
						if (isPlaylistShowing && isCurrentItem) {
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.setState(url, CacheState.STREAMING);
									changed = true;
								} else {
									radio.audioCacheService.setState(url, CacheState.PLAYING);
									changed = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.audioCacheService.setState(url, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				int itemCount = radio.playlist.size();
				for (int i = 0; i < itemCount && !isCancelled(); ++i) {
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						String url = item.getUri();
						if (radio.audioCacheService.isCached(url)) {
							CacheItem cacheItem = radio.audioCacheService.getItem(url);
							if (cacheItem.isFlagged() && !(keepAll && radio.isCachedFile(url))) {
								radio.audioCacheService.setFlag(url, false);
								changed = true;
							}
						}
					}
				}
			}
		}
		return Boolean.valueOf(changed);
	}

	protected void onCancelled() {
	}

	protected void onPostExecute(Boolean performedCleanup) {
		// Runs on the UI thread; the list is redrawn only for an uncancelled pass that changed
		// something.
		if (!isCancelled() && performedCleanup.booleanValue()) {
			// Cache states changed. Refresh the playlist view.
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
