package com.mivorio.dev254572.app515672;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Syncs cache flags and states with the playlist and the audio service, and returns whether
 * anything changed so the list can be refreshed.
 */
final class CacheRefreshTask extends AsyncTask {
    Radio132078 radio;

    @Override
    protected final Object doInBackground(Object[] params) {

        int size;
        AudioItem playlistItem;
        AudioItem currentItem;
        String playlistKey;
        boolean samePlaylist;
        boolean currentMatch;
        boolean hasItem;
        boolean dirty = false;
        CacheItem cacheItem;
        CacheState cacheState;
        // Needs both a playlist and the cache service. Otherwise it returns false.
        if (radio.playlist != null && radio.audioCacheService != null) {
            // save the download flags
            boolean keepAll = Settings.isKeepAllEnabled();
            boolean autoDownload = Settings.isAutoDownloadEnabled();
            // if there's an audio service
            if (radio.audioService != null) {
                // check if playing from the same playlist
                samePlaylist
                        = radio.playlist.matches(radio.audioService.getPlaylist());
                // get the current item if playing from the same playlist
                // or set a default empty item
                if (samePlaylist) {
                    // An empty item for another playlist matches no entry, so all playing or
                    // streaming states get stopped.
                    currentItem = radio.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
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
                        if (radio.audioCacheService.isCached(playlistKey)) {
                            // get the item
                            cacheItem = radio.audioCacheService.getItem(playlistKey);
                            // Flags are kept only when keepAll is enabled and the key is still
                            // referenced.
                            if (cacheItem.isFlagged()) {
                                // check if the keepAll setting is set and the item is referenced
                                hasItem = keepAll && Radio132078.isCachedFile(radio, playlistKey);
                                // if it doesn't have reference
                                if (!hasItem) {
                                    // clear the flag
                                    radio.audioCacheService.setFlag(playlistKey, false);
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
                                    radio.audioCacheService.download(playlistItem.getUri(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING
                                    || cacheState == CacheState.STREAMING) {
                                // stop it unless it is the current item of the same playlist
                                if (!samePlaylist || !currentMatch) {
                                    radio.audioCacheService.setState(playlistKey, CacheState.STOPPED);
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
                                    radio.audioCacheService.setState(playlistKey, CacheState.STREAMING);
                                    dirty = true;
                                } else {
                                    radio.audioCacheService.setState(playlistKey, CacheState.PLAYING);
                                    dirty = true;
                                }
                                // else, if it is paused
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setState(playlistKey, CacheState.PAUSED);
                                dirty = true;
                            }
                        }
                    }
                }
                // else, no audio service
            } else {
                // Without an audio service only the flags are cleaned, and states are left
                // untouched.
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
                        if (radio.audioCacheService.isCached(playlistKey)) {
                            // get the item
                            cacheItem = radio.audioCacheService.getItem(playlistKey);
                            if (cacheItem.isFlagged()) {
                                // check if the keepAll setting is set and the item is referenced
                                hasItem = keepAll && Radio132078.isCachedFile(radio, playlistKey);
                                // if it doesn't have reference
                                if (!hasItem) {
                                    // clear the flag
                                    radio.audioCacheService.setFlag(playlistKey, false);
                                    dirty = true;
                                }
                            }
                        }
                    }
                }
            }

        }
        return Boolean.valueOf(dirty);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Results of a cancelled task are discarded, and the adapter is refreshed only when
        // something changed.
        if (!isCancelled()) {
            // if the synchronization dirtied the data set
            final Boolean isDirty = (Boolean) result;
            if (isDirty) {
                // get the array adapter
                final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
