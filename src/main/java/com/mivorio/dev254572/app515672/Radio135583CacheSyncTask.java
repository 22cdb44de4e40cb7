/*
 * Runs on a background thread to align the cache service's per-item flags and states with the
 * Radio135583 playlist, then refreshes the list if needed. doInBackground visits every playlist
 * item. It unflags entries that keep-all caching no longer covers, starts queued downloads and
 * sets the current item's cache state from the player. It returns whether any flag or state was
 * written. If that is true and the task was not cancelled, onPostExecute notifies the list
 * adapter. Because radio is read without a null check, it has to be assigned before the task is
 * executed.
 */
package com.mivorio.dev254572.app515672;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio135583CacheSyncTask extends AsyncTask {
    Radio135583 radio;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        boolean shouldUpdate = false;
        // A missing playlist or an unbound cache service ends the run with no change reported.
        if (this.radio.playlist == null || this.radio.audioCacheService == null) {
            if (this.radio.playlist != null) {
                AudioCacheService service = this.radio.audioCacheService;
            }
            shouldUpdate = false;
        } else {
            boolean allowCaching = Settings.isKeepAllEnabled();
            boolean allowDownloads = Settings.isAutoDownloadEnabled();
            if (this.radio.audioService != null) {
                // When the audio service is on a different playlist, inList is false and
                // currentItem is AudioItem.empty().
                boolean inList = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
                AudioItem currentItem = inList ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.radio.playlist.size();
                shouldUpdate = false;
                // The loop stops as soon as the task is cancelled, and it returns the shouldUpdate
                // value reached so far.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem listItem = this.radio.playlist.getItem(i);
                    if (listItem != null) {
                        String itemKey = listItem.getUri();
                        boolean isCurrentItem = listItem.isSameAs(currentItem);
                        if (this.radio.audioCacheService.isCached(itemKey)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(itemKey);
                            // The flag stays only when keep-all is enabled and the activity
                            // reports the uri as cached; for example, with keep-all enabled but
                            // the uri not cached, the flag is cleared.
                            if (cacheItem.isFlagged() && !(allowCaching && this.radio.isCached(itemKey))) {
                                this.radio.audioCacheService.setFlag(itemKey, false);
                                shouldUpdate = true;
                            }
                            CacheState itemState = cacheItem.getState();
                            // Only downloadable, non-local items are downloaded, and queuing a
                            // download leaves shouldUpdate as it is.
                            if (allowDownloads && itemState == CacheState.QUEUED) {
                                if (listItem.isDownloadable() && !listItem.getTrackType().isLocal()) {
                                    this.radio.audioCacheService.download(listItem.getUri(), false, false);
                                }
                            } else if ((itemState == CacheState.PLAYING || itemState == CacheState.STREAMING) && (!inList || !isCurrentItem)) {
                                // Any entry still marked PLAYING or STREAMING that is not the
                                // player's current item goes back to STOPPED.
                                this.radio.audioCacheService.setState(itemKey, CacheState.STOPPED);
                                shouldUpdate = true;
                            }
                        }
                        // This comes after the cache checks, so the current item's play state
                        // replaces a STOPPED set above and is written even for uncached items;
                        // when the player is neither playing nor paused nothing is written.
                        if (inList && isCurrentItem) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setState(itemKey, CacheState.STREAMING);
                                    shouldUpdate = true;
                                } else {
                                    this.radio.audioCacheService.setState(itemKey, CacheState.PLAYING);
                                    shouldUpdate = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setState(itemKey, CacheState.PAUSED);
                                shouldUpdate = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service bound, only stale flags are cleared and play states stay
                // as they are.
                int count2 = this.radio.playlist.size();
                shouldUpdate = false;
                for (int i2 = 0; i2 < count2 && !isCancelled(); i2++) {
                    AudioItem listItem2 = this.radio.playlist.getItem(i2);
                    if (listItem2 != null) {
                        String itemKey2 = listItem2.getUri();
                        if (this.radio.audioCacheService.isCached(itemKey2) && this.radio.audioCacheService.getItem(itemKey2).isFlagged() && !(allowCaching && this.radio.isCached(itemKey2))) {
                            this.radio.audioCacheService.setFlag(itemKey2, false);
                            shouldUpdate = true;
                        }
                    }
                }
            }
        }
        return Boolean.valueOf(shouldUpdate);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean update = (Boolean) obj;
        // The adapter is notified on the UI thread, and only when the background pass changed
        // something and the task was not cancelled.
        if (!isCancelled() && update) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
