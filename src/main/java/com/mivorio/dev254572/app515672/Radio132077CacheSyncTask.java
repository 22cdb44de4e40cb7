package com.mivorio.dev254572.app515672;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache flags and playback states in line with the playlist and the audio service. The
 * result is true when any entry changed.
 */
final class Radio132077CacheSyncTask extends AsyncTask {
    /**
     * Dereferenced without a null check on the worker thread, so it must be set before the task is
     * executed.
     */
    Radio132077 radio;

    /**
     * Each loop also ends on cancellation. Entries past that point keep their old flags and
     * states, and the result covers only the changes made so far.
     */
    @Override
    protected final Object doInBackground(Object[] params) {

        int size;
        AudioItem playlistItem;
        AudioItem currentItem;
        String playlistKey;
        boolean samePlaylist;
        boolean currentMatch;
        boolean hasItem;
        // Starts false so that a missing playlist or service, or an empty playlist, reports no
        // change.
        boolean dirty = false;
        CacheItem cacheItem;
        CacheState cacheState;
        // With no playlist or no cache service the task does nothing and returns false.
        if (radio.playlist != null && radio.cacheService != null) {
            // save the download flags
            boolean keepAll = Settings.isKeepAllEnabled();
            // Both settings are read once, so every entry in one pass is judged by the same values
            // even if a setting changes mid-pass.
            boolean autoDownload = Settings.isAutoDownloadEnabled();
            // if there's an audio service
            if (radio.audioService != null) {
                // check if playing from the same playlist
                samePlaylist
                        = radio.playlist.matches(radio.audioService.getPlaylist());
                // get the current item if playing from the same playlist
                // or set a default empty item
                if (samePlaylist) {
                    // This item decides which entry may keep a playing or streaming state. The
                    // empty item from a different playlist matches nothing, so every such state is
                    // stopped.
                    currentItem = radio.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                // The size is read once. Items added during the pass are not visited, and a null
                // slot is skipped.
                size = radio.playlist.size();
                // for each of the playlist items
                for (int i = 0; i < size && !isCancelled(); ++i) {
                    // get the item at the index
                    playlistItem = radio.playlist.getItem(i);
                    // if there is an item at that index
                    if (playlistItem != null) {
                        // get the key
                        playlistKey = playlistItem.getUri();

                        // determine if the current item is a match
                        currentMatch = playlistItem.isSameAs(currentItem);

                        // if it is cached (or downloading/download queued)
                        if (radio.cacheService.isCached(playlistKey)) {
                            // get the item
                            cacheItem = radio.cacheService.getItem(playlistKey);
                            // A flag survives only when keepAll is on and the key is still
                            // referenced. In every other case it is cleared.
                            if (cacheItem.isFlagged()) {
                                // check if the keepAll setting is set and the item is referenced
                                hasItem = keepAll && radio.isCached(playlistKey);
                                // if it doesn't have reference
                                if (!hasItem) {
                                    // clear the flag
                                    radio.cacheService.setFlag(playlistKey, false);
                                    dirty = true;
                                }
                            }
                            // get the state
                            cacheState = cacheItem.getState();
                            // check if it is queued for download
                            if (autoDownload && cacheState == CacheState.QUEUED) {
                                // check if the item has info
                                // and that it is not a local file
                                if (playlistItem.isDownloadable() && !playlistItem.getTrackType().isLocal()) {
                                    // queue it
                                    radio.cacheService.download(playlistItem.getUri(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING
                                    || cacheState == CacheState.STREAMING) {
                                // stop it unless it is the current item of the same playlist
                                if (!samePlaylist || !currentMatch) {
                                    radio.cacheService.setState(playlistKey, CacheState.STOPPED);
                                    dirty = true;
                                }
                            }
                        }
                        // check if this is the current playing item
                        if (samePlaylist && currentMatch) {
                            // check if the service is playing
                            if (radio.audioService.isPlaying()) {
                                // check if it is trying to buffer
                                if (radio.audioService.isStreaming()) {
                                    // The current entry is written and dirty is set on every pass
                                    // even when its state already matches, so a playing or paused
                                    // current item always leads to a list refresh.
                                    radio.cacheService.setState(playlistKey, CacheState.STREAMING);
                                    dirty = true;
                                } else {
                                    radio.cacheService.setState(playlistKey, CacheState.PLAYING);
                                    dirty = true;
                                }
                                // else, if it is paused
                            } else if (radio.audioService.isPaused()) {
                                // A service that is neither playing nor paused leaves the current
                                // entry's state as it is.
                                radio.cacheService.setState(playlistKey, CacheState.PAUSED);
                                dirty = true;
                            }
                        }
                    }
                }
                // else, no audio service
            } else {
                // With no audio service, only the flags are synced and playback states are left
                // alone.
                size = radio.playlist.size();
                // for each of the playlist items
                for (int i = 0; i < size && !isCancelled(); ++i) {
                    // get the item at the index
                    playlistItem = radio.playlist.getItem(i);
                    // if there is an item at that index
                    if (playlistItem != null) {
                        // get the key
                        playlistKey = playlistItem.getUri();
                        // if it is cached (or downloading/download queued)
                        if (radio.cacheService.isCached(playlistKey)) {
                            // get the item
                            cacheItem = radio.cacheService.getItem(playlistKey);
                            // Same flag rule as with an audio service: the flag is kept only when
                            // keepAll is on and the key is still referenced.
                            if (cacheItem.isFlagged()) {
                                // check if the keepAll setting is set and the item is referenced
                                hasItem = keepAll && radio.isCached(playlistKey);
                                // if it doesn't have reference
                                if (!hasItem) {
                                    // clear the flag
                                    radio.cacheService.setFlag(playlistKey, false);
                                    dirty = true;
                                }
                            }
                        }
                    }
                }
            }

        }
        // The Boolean is unboxed in onPostExecute.
        return Boolean.valueOf(dirty);
    }

    /**
     * Nothing is rolled back here. Flags and states already written through the cache service
     * before cancellation stay.
     */
    @Override
    protected final void onCancelled() {
    }

    /**
     * Runs on the UI thread, which is why the adapter is notified here and not in doInBackground.
     */
    @Override
    protected final void onPostExecute(Object result) {
        // A cancelled task never refreshes the list.
        if (!isCancelled()) {
            // if the synchronization dirtied the data set
            final Boolean isDirty = (Boolean) result;
            // doInBackground always returns a non-null Boolean, so unboxing here cannot fail on
            // null.
            if (isDirty) {
                // get the array adapter
                final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                // The list may have no adapter yet, in which case only the cache data was changed.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
