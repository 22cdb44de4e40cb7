/*
 * Runs one pass over radio.playlist in doInBackground and reports whether any cache entry changed,
 * so onPostExecute refreshes the list adapter only when needed. When radio.audioService is null it
 * only clears flags. Otherwise it also starts queued downloads, stops entries the player no longer
 * uses and copies the player's playing, streaming or paused state onto the current item. Both
 * loops check isCancelled on every step, and the radio field must be set before the task runs.
 */
package com.mivorio.dev254572.app515672;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Syncs the cache flags and play states of the playlist's items with the player.
final class CacheStateTask extends AsyncTask {
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // Without a playlist or cache service there is nothing to sync, so the result is false.
        if(this.radio.playlist == null || this.radio.audioCacheService == null) {
            changed = false;
        } else {
            boolean persistCache = Settings.isKeepAllEnabled();
            boolean autoDownload = Settings.isAutoDownloadEnabled();
            int size;
            if(this.radio.audioService == null) {
                size = this.radio.playlist.size();
                changed = false;

                for(int i = 0; i < size && !this.isCancelled(); ++i) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if(item != null) {
                        String id = item.getUri();
                        // A flag is cleared unless keep-all is on and the radio still reports the
                        // item cached. For example, with keep-all off every flagged entry is
                        // unflagged.
                        if(this.radio.audioCacheService.isCached(id) && this.radio.audioCacheService.getItem(id).isFlagged() && (!persistCache || !Radio135870.isCached(this.radio, id))) {
                            this.radio.audioCacheService.setFlag(id, false);
                            changed = true;
                        }
                    }
                }
            } else {
                boolean isCurrentPlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
                // For a playlist other than the player's, the empty item is used. Every use of
                // inCurrentBlock is paired with isCurrentPlaylist, so no entry is treated as
                // current.
                AudioItem currentItem = isCurrentPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();

                size = this.radio.playlist.size();
                changed = false;

                for(int i = 0; i < size && !this.isCancelled(); ++i) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if(item != null) {
                        String id = item.getUri();
                        boolean inCurrentBlock = item.isSameAs(currentItem);
                        if(this.radio.audioCacheService.isCached(id)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(id);
                            if(cacheItem.isFlagged() && (!persistCache || !Radio135870.isCached(this.radio, id))) {
                                this.radio.audioCacheService.setFlag(id, false);
                                changed = true;
                            }

                            CacheState cacheState = cacheItem.getState();
                            // A QUEUED entry downloads only when auto-download is on, the item is
                            // downloadable and the track is not local. With auto-download off it
                            // falls to the else-if, which matches only PLAYING and STREAMING.
                            if(autoDownload && cacheState == CacheState.QUEUED) {
                                if(item.isDownloadable() && !item.getTrackType().isLocal()) {
                                    this.radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isCurrentPlaylist || !inCurrentBlock)) {
                                this.radio.audioCacheService.setState(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // This runs even when the item has no cache entry. It sets changed on
                        // every pass while the player plays or is paused, so the adapter is
                        // refreshed each time; when neither holds, the state is left alone.
                        if(isCurrentPlaylist && inCurrentBlock) {
                            if(this.radio.audioService.isPlaying()) {
                                if(this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setState(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.radio.audioCacheService.setState(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if(this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setState(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        return Boolean.valueOf(changed);
    }

    protected final void onPostExecute(Object result) {
        // A cancelled task skips the refresh even if the pass changed entries.
        if(!this.isCancelled() && ((Boolean)result).booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    protected final void onCancelled() {
    }

    /**
     * doInBackground dereferences this without a null check, so it must be assigned before
     * execute.
     */
    Radio135870 radio;
}
