/*
 * Syncs the cache entries of a Radio135864 playlist with the playback service and the keep-all and
 * auto-download settings. The walk runs in doInBackground, and onPostExecute refreshes the list
 * adapter only if an entry changed. Cancelling stops the walk before the next item. With no audio
 * service, only flags are cleared. Otherwise queued items may be downloaded, stale playing states
 * become STOPPED, and the current item gets its live state.
 */
package com.mivorio.dev254572.app515672;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheSyncTask extends AsyncTask {
    /**
     * Assigned by callers before execute, as no constructor sets it; a null value throws as soon
     * as doInBackground reads it.
     */
    Radio135864 radio;

    @Override
    final protected Object doInBackground(Object[] params) {
        // Flag and state writes set this, while download calls do not, so downloads alone never
        // cause a list refresh.
        boolean changed = false;

        if (radio.playlist != null && radio.cacheService != null) {
            // When keep-all is on, a flagged item for which radio.isCachedLocally is true keeps
            // its flag.
            boolean protectCurrentTrack = Settings.isKeepAllEnabled();
            // When auto-download is on, QUEUED items are handed to download.
            boolean audioPreloading = Settings.isAutoDownloadEnabled();

            if (radio.audioService != null) {
                // Only a playing playlist that matches this radio's playlist lets any item count
                // as the current one.
                boolean playlistIsPlaying = radio.playlist.matches(radio.audioService.getPlaylist());
                // If this playlist is not playing, the empty item is used; every check on
                // isPlayingItem also needs playlistIsPlaying, which is then false.
                AudioItem playingItem = playlistIsPlaying ? radio.audioService.getCurrentItem() : AudioItem.empty();

                int numItems = radio.playlist.size();
                for (int i = 0; i < numItems; i++) {
                    // A cancel takes effect before the next item; earlier writes to the cache
                    // service remain.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem audioItem = radio.playlist.getItem(i);
                    if (audioItem != null) {
                        // The URI keys every cache service call for this item.
                        String key = audioItem.getUri();

                        boolean isPlayingItem = audioItem.isSameAs(playingItem);

                        if (radio.cacheService.isCached(key)) {
                            CacheItem item = radio.cacheService.getItem(key);
                            if (item.isFlagged()) {
                                // Example: if keep-all is on and isCachedLocally(key) is true, the
                                // flag stays; if keep-all is off, the flag is cleared and changed
                                // becomes true.
                                if (!(protectCurrentTrack && radio.isCachedLocally(key))) {
                                    radio.cacheService.setFlag(key, false);
                                    changed = true;
                                }
                            }
                            // The state comes from the item fetched above, which is read before
                            // any state is set for this key in this pass.
                            CacheState state = item.getState();
                            if (audioPreloading && state == CacheState.QUEUED) {
                                // Local tracks and tracks that are not downloadable are skipped.
                                if (audioItem.isDownloadable() && !audioItem.getTrackType().isLocal()) {
                                    radio.cacheService.download(audioItem.getUri(), false, false);
                                }
                            }
                            else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // Any PLAYING or STREAMING entry other than the current item of
                                // the playing playlist is reset to STOPPED.
                                if (!(playlistIsPlaying && isPlayingItem)) {
                                    radio.cacheService.setState(key, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // This runs even for uncached keys. The current item gets STREAMING or
                        // PLAYING while playing, PAUSED while paused, and no change otherwise.
                        if (playlistIsPlaying && isPlayingItem) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.cacheService.setState(key, CacheState.STREAMING);
                                    changed = true;
                                }
                                else {
                                    radio.cacheService.setState(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (radio.audioService.isPaused()) {
                                // We're paused
                                radio.cacheService.setState(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                // With no audio service, only unprotected flags are cleared; states and downloads
                // are left alone.
                int numItems = radio.playlist.size();

                for (int i = 0; i < numItems; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem audioItem = radio.playlist.getItem(i);
                    if (audioItem != null) {
                        String key = audioItem.getUri();
                        if (radio.cacheService.isCached(key)) {
                            CacheItem item = radio.cacheService.getItem(key);
                            if (item.isFlagged()) {
                                if (!(protectCurrentTrack && radio.isCachedLocally(key))) {
                                    radio.cacheService.setFlag(key, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        else if (radio.playlist != null) {
            if (radio.cacheService != null) {
                // We have a playlist but no cache service.
            }
        }

        // Boxed into the Object result that onPostExecute casts back to Boolean.
        return Boolean.valueOf(changed);
    }

    @Override
    final protected void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;

        // A cancelled task never refreshes the list.
        if (!isCancelled() && changed) {
            // Refresh the list so it shows the new cache states.
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            // There is nothing to refresh until an adapter is set.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * No UI work is needed on cancel; entries already written keep their new values.
     */
    @Override
    final protected void onCancelled() {
    }
}
