package com.mivorio.dev254572.app515672;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings playlist cache flags and states in line with the player, off the UI thread; the result is
 * a Boolean telling whether any cache entry changed.
 */
final class CacheStatusTask extends AsyncTask<Object, Void, Object> {
	Radio135417 radio;

	@Override
	protected final Object doInBackground(final Object... params) {

		boolean dataChanged = false;

		// If no playlist or cache service nothing we can do.
		if (radio.playlist == null || radio.audioCacheService == null) {
			// With no playlist or no cache service nothing is checked, and false is returned.
			return Boolean.valueOf(dataChanged);
		}

		// Check our flags...
		final boolean keepAll = Settings.isKeepAllEnabled();
		final boolean autoDownload = Settings.isAutoDownloadEnabled();

		// Start looping...
		if (radio.audioService != null) {

			// Determine if we're playing from the same playlist.
			final boolean samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());

			// Get the current item once.
			final AudioItem currentItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();

			// Check cache item states.
			final int size = radio.playlist.size();
			for (int index = 0; index < size; index++) {

				// Bug out if no longer active...
				if (isCancelled()) {
					break;
				}

				// Get the item.
				final AudioItem item = radio.playlist.getItem(index);
				// Null playlist entries are skipped and do not stop the scan.
				if (item == null) {
					continue;
				}

				// Get the URL.
				final String url = item.getUri();
				final boolean currentAudioItem = item.isSameAs(currentItem);

				// If cached, deal with cache states.
				if (radio.audioCacheService.isCached(url)) {

					// Get the cache item.
					final CacheItem cacheItem = radio.audioCacheService.getItem(url);
					if (cacheItem.isFlagged()) {

						// A flag is kept only when keep-all is on and the URL is still in the
						// playlist; otherwise it is cleared.
						if (!keepAll || !radio.isCached(url)) {
							radio.audioCacheService.setFlag(url, false);
							dataChanged = true;
						}
					}

					// Now check its state...
					// Queued items are downloaded if auto download is on.
					final CacheState state = cacheItem.getState();
					// Queued items download only when auto download is on, they are cacheable, and
					// their download is not yet complete.
					if ((autoDownload && state == CacheState.QUEUED)) {
						if (item.isDownloadable() && !item.getTrackType().isLocal()) {
							radio.audioCacheService.download(item.getUri(), false, false);
						}
					}

					// Marked playing or streaming but not the current item of
					// the service's playlist.
					else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)) {
						// A PLAYING or STREAMING state left on an item the service is not playing
						// is reset to STOPPED.
						if (!samePlaylist || !currentAudioItem) {
							radio.audioCacheService.setState(url, CacheState.STOPPED);
							dataChanged = true;
						}
					}
				}

				// If this is the current item, update the cache state.
				if (samePlaylist && currentAudioItem) {
					if (radio.audioService.isPlaying()) {
						if (radio.audioService.isStreaming()) {
							radio.audioCacheService.setState(url, CacheState.STREAMING);
							dataChanged = true;
						} else {
							radio.audioCacheService.setState(url, CacheState.PLAYING);
							dataChanged = true;
						}
					} else if (radio.audioService.isPaused()) {
						radio.audioCacheService.setState(url, CacheState.PAUSED);
						dataChanged = true;
					}
				}
			}

		}

		// Without the audio service only the flags are cleared.
		else {

			// Check cache item states.
			final int size = radio.playlist.size();
			for (int index = 0; index < size; index++) {

				// Bug out if no longer active...
				if (isCancelled()) {
					break;
				}

				// Get the item.
				final AudioItem item = radio.playlist.getItem(index);
				if (item == null) {
					continue;
				}

				// Get the URL.
				final String url = item.getUri();

				// If cached, deal with cache states.
				if (radio.audioCacheService.isCached(url)) {

					// Clear the flag of a flagged cache item if required.
					final CacheItem cacheItem = radio.audioCacheService.getItem(url);
					if (cacheItem.isFlagged()) {

						if (!keepAll || !radio.isCached(url)) {
							radio.audioCacheService.setFlag(url, false);
							dataChanged = true;
						}
					}
				}
			}
		}
		return Boolean.valueOf(dataChanged);
	}

	@Override
	protected final void onPostExecute(final Object result) {
		final Boolean dataChanged = (Boolean) result;
		// The list refreshes only when something changed and the task was not cancelled.
		if (!isCancelled() && dataChanged) {
			final BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final void onCancelled() {
	}
}
