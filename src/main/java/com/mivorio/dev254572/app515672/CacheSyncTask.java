/*
 * Brings the cache entries for a Radio135585 playlist into line with the playback service and
 * settings, then refreshes the list if anything changed. doInBackground does the walk on a
 * background thread and returns a Boolean that onPostExecute reads on the UI thread. A cancel
 * between items stops the walk early. Without a bound audio service, only flags are cleared. With
 * one, queued items may be downloaded, and stale PLAYING or STREAMING states are reset while the
 * current item's state is set.
 */
package com.mivorio.dev254572.app515672;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
    /**
     * Not set by a constructor, so callers assign it before execute; doInBackground dereferences
     * it at once and a null value throws there.
     */
    Radio135585 radio;

    @Override
    final protected Object doInBackground(Object[] params) {
        // Only flag and state writes set this; a download call does not, so a run whose only
        // effect is a download never refreshes the list.
        boolean changed = false;

        if (radio.playlist != null && radio.audioCacheService != null) {
            // Read once per run. When it is on, a flagged item that radio.isCached reports as
            // cached keeps its flag.
            boolean protectCurrentTrack = Settings.isKeepAllEnabled();
            // When it is on, items whose cache state is QUEUED are passed to download.
            boolean audioPreloading = Settings.isAutoDownloadEnabled();

            if (radio.audioService != null) {
                // True only when the service's playlist matches this radio's playlist; the
                // current-item updates below need it.
                boolean playlistIsPlaying = radio.playlist.matches(radio.audioService.getPlaylist());
                // AudioItem.empty() is used when this playlist is not playing; isPlayingItem is
                // always checked together with playlistIsPlaying, which is then false.
                AudioItem playingItem = playlistIsPlaying ? radio.audioService.getCurrentItem() : AudioItem.empty();

                int numItems = radio.playlist.size();
                for (int i = 0; i < numItems; i++) {
                    // Checked before each item so that cancel stops the walk at the next item;
                    // writes already made to the cache service are kept.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem audioItem = radio.playlist.getItem(i);
                    if (audioItem != null) {
                        // The item's URI is the key for every cache service call on this item.
                        String key = audioItem.getUri();

                        boolean isPlayingItem = audioItem.isSameAs(playingItem);

                        if (radio.audioCacheService.isCached(key)) {
                            CacheItem item = radio.audioCacheService.getItem(key);
                            // Example: a flagged item with keep-all on and radio.isCached(key)
                            // true keeps its flag; if either of these is false, the flag is
                            // cleared and changed is set.
                            if (item.isFlagged()) {
                                if (!(protectCurrentTrack && radio.isCached(key))) {
                                    radio.audioCacheService.setFlag(key, false);
                                    changed = true;
                                }
                            }
                            // The state comes from the CacheItem fetched above, not from a fresh
                            // lookup.
                            CacheState state = item.getState();
                            if (audioPreloading && state == CacheState.QUEUED) {
                                // Only downloadable tracks whose type is not local are downloaded.
                                if (audioItem.isDownloadable() && !audioItem.getTrackType().isLocal()) {
                                    radio.audioCacheService.download(audioItem.getUri(), false, false);
                                }
                            }
                            else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // A PLAYING or STREAMING item that is not the current item of this
                                // playing playlist is marked STOPPED.
                                if (!(playlistIsPlaying && isPlayingItem)) {
                                    radio.audioCacheService.setState(key, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // This runs whether or not the key was cached. The current item becomes
                        // STREAMING or PLAYING while the service plays, PAUSED when it is paused,
                        // and is left alone otherwise.
                        if (playlistIsPlaying && isPlayingItem) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setState(key, CacheState.STREAMING);
                                    changed = true;
                                }
                                else {
                                    radio.audioCacheService.setState(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (radio.audioService.isPaused()) {
                                // We're paused
                                radio.audioCacheService.setState(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                // With no audio service, nothing can be playing, so this pass only clears flags
                // that keep-all does not protect.
                int numItems = radio.playlist.size();

                for (int i = 0; i < numItems; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem audioItem = radio.playlist.getItem(i);
                    if (audioItem != null) {
                        String key = audioItem.getUri();
                        if (radio.audioCacheService.isCached(key)) {
                            CacheItem item = radio.audioCacheService.getItem(key);
                            if (item.isFlagged()) {
                                if (!(protectCurrentTrack && radio.isCached(key))) {
                                    radio.audioCacheService.setFlag(key, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        else if (radio.playlist != null) {
            if (radio.audioCacheService != null) {
                // We have a playlist but no cache service.
            }
        }

        // Boxed to fit AsyncTask's Object result; onPostExecute unboxes it.
        return Boolean.valueOf(changed);
    }

    @Override
    final protected void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;

        // A cancelled run never refreshes the list, even if it changed entries before it stopped.
        if (!isCancelled() && changed) {
            // Refresh the list so it shows the new cache states.
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            // A screen with no adapter set yet has nothing to refresh.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Cancellation needs no UI work; entries already changed in the cache service stay changed.
     */
    @Override
    final protected void onCancelled() {
    }
}
