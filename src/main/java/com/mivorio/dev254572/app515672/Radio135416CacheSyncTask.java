/*
 * Reconciles the audio cache service's per-item flags and states with the activity's playlist on a
 * worker thread. It reads the activity's playlist and service fields and two settings, and writes
 * flag and state changes into the cache service. doInBackground returns a Boolean telling whether
 * anything was written. onPostExecute uses that Boolean to refresh the list adapter. Without an
 * audio service, only the flag pass runs.
 */
package com.mivorio.dev254572.app515672;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that synchronizes cache state with the current playlist.
 * Updates cache states to match the audio service's playback state
 * (playing, streaming, paused, stopped).
 */
final class Radio135416CacheSyncTask extends AsyncTask {
    
    /**
     * Must be assigned before execute, because doInBackground dereferences it without a check.
     */
    Radio135416 radio;
    
    // Run cache sync on a background thread
    @Override
    protected final Object doInBackground(Object[] params) {
        // Starts false and becomes true only when a flag or state is written.
        boolean shouldRefresh;
        if (radio.playlist != null && radio.audioCacheService != null) {
            // Both settings are read once per run and applied to every item.
            boolean keepAll = Settings.isKeepAllEnabled();
            boolean autoDownload = Settings.isAutoDownloadEnabled();
            
            if (radio.audioService != null) {
                Playlist servicePlaylist = radio.audioService.getPlaylist();
                boolean sameAsService = radio.playlist.matches(servicePlaylist);
                
                AudioItem currentServiceItem;
                // When the playlists differ, matchesCurrent has no effect below, because the stop
                // test and the state-setting test both depend on sameAsService.
                if (sameAsService) {
                    currentServiceItem = radio.audioService.getCurrentItem();
                } else {
                    currentServiceItem = AudioItem.empty();
                }
                
                int count = radio.playlist.size();
                shouldRefresh = false;
                
                for (int i = 0; i < count; i++) {
                    // Cancellation is checked before each item. On cancel, AsyncTask calls
                    // onCancelled instead of onPostExecute, so the partial result is discarded.
                    if (isCancelled()) {
                        break;
                    }
                    
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean matchesCurrent = item.isSameAs(currentServiceItem);
                        
                        if (radio.audioCacheService.isCached(key)) {
                            CacheItem cached = radio.audioCacheService.getItem(key);
                            
                            if (cached.isFlagged()) {
                                // The flag is cleared when keepAll is off or the file is not
                                // cached on disk. Example: keepAll on and the file present keeps
                                // the flag.
                                if (!keepAll || !radio.isFileCached(key)
) {
                                    radio.audioCacheService.setFlag(key, false);
                                    shouldRefresh = true;
                                }
                            }
                            
                            CacheState state = cached.getState();
                            
                            // A QUEUED item with autoDownload on is downloaded only if it is
                            // downloadable and not a local track. No state is written here, so
                            // shouldRefresh is unchanged.
                            if (autoDownload && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getTrackType().isLocal()) {
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // A PLAYING or STREAMING entry that is not the service's current
                                // item is reset to STOPPED.
                                if (!sameAsService || !matchesCurrent) {
                                    radio.audioCacheService.setState(key, CacheState.STOPPED);
                                    shouldRefresh = true;
                                }
                            }
                        }
                        
                        // This runs whether or not the key was cached. While the service plays or
                        // pauses, the current item's state is written and shouldRefresh set every
                        // run. Example: if item 2 is current and playing unstreamed, it stays
                        // PLAYING and the adapter refreshes.
                        if (sameAsService && matchesCurrent) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setState(key, CacheState.STREAMING);
                                    shouldRefresh = true;
                                } else {
                                    radio.audioCacheService.setState(key, CacheState.PLAYING);
                                    shouldRefresh = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setState(key, CacheState.PAUSED);
                                shouldRefresh = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service, states are left untouched and only flags are reconciled.
                int count = radio.playlist.size();
                shouldRefresh = false;
                
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (radio.audioCacheService.isCached(key)) {
                            CacheItem cached = radio.audioCacheService.getItem(key);
                            if (cached.isFlagged()) {
                                if (!keepAll || !radio.isFileCached(key)
) {
                                    radio.audioCacheService.setFlag(key, false);
                                    shouldRefresh = true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // A missing playlist or cache service does nothing and reports no refresh.
            if (radio.playlist != null) {
                AudioCacheService svc = radio.audioCacheService;
            }
            shouldRefresh = false;
        }
        return Boolean.valueOf(shouldRefresh);
    }
    
    // Clean up after cancellation
    @Override
    protected final void onCancelled() {
        //  No cleanup needed
    }
    
    // Update UI on completion
    @Override
    protected final void onPostExecute(Object result) {
        Boolean shouldRefresh = (Boolean) result;
        // The Boolean is unboxed here, and the refresh is skipped if the task was cancelled in the
        // meantime.
        if (!isCancelled() && shouldRefresh) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
