/*
 * Runs in the background to bring the cache service's per-track records in line with the
 * activity's playlist and the playback service, then refreshes the list on the UI thread if
 * anything changed. doInBackground walks the playlist, clearing flags, starting downloads and
 * rewriting PLAYING, STREAMING, PAUSED or STOPPED states, and returns a Boolean saying whether any
 * write happened. onPostExecute uses that Boolean to decide whether to call notifyDataSetChanged.
 * All the data it works on is read from the activity's playlist, audioService and
 * audioCacheService fields.
 */
package com.mivorio.dev254572.app515672;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio131799CacheSyncTask extends AsyncTask<Object, Object, Object> {
    /**
     * Must be assigned before execute(), because doInBackground dereferences it without a null
     * check.
     */
    Radio131799 activity;
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean updateStatus;
        updateStatus=false;
        // Without both a playlist and a cache service the task does nothing and returns false, so
        // no refresh follows.
        if (activity.playlist!=null && activity.audioCacheService!=null) {
            boolean keepPlayed=Settings.isKeepAllEnabled();
            boolean prefetch=Settings.isAutoDownloadEnabled();
            if (activity.audioService!=null) {
                // The current item is taken from the service only when both playlists match.
                // Otherwise a placeholder from AudioItem.empty() stands in, and the current-item
                // branch at the end of the loop is skipped anyway because it requires
                // samePlaylist.
                boolean samePlaylist=activity.playlist.matches(activity.audioService.getPlaylist());
                AudioItem current;
                if (samePlaylist) {
                    current=activity.audioService.getCurrentItem();
                } else {
                    current=AudioItem.empty();
                }
                int count=activity.playlist.size();
                // isCancelled() is checked on each pass, so a cancel stops the walk early; null
                // entries are skipped.
                for (int i=0; i<count && !isCancelled(); i++) {
                    AudioItem item=activity.playlist.getItem(i);
                    if (item==null)
                        continue;
                    String id=item.getUri();
                    boolean isCurrent=item.isSameAs(current);
                    if (activity.audioCacheService.isCached(id)) {
                        CacheItem cacheItem=activity.audioCacheService.getItem(id);
                        // A flagged entry keeps its flag only when the keep-all setting is on and
                        // activity.isCached(id) is true; in every other case the flag is cleared.
                        if (cacheItem.isFlagged()) {
                            if (!keepPlayed || !activity.isCached(id)) {
                                activity.audioCacheService.setFlag(id, false);
                                updateStatus=true;
                            }
                        }
                        // The state is read once here, so the checks below see the state from
                        // before this pass's own writes.
                        CacheState state=cacheItem.getState();
                        // With auto-download on, a QUEUED entry starts downloading only if the
                        // item is downloadable and its track type is not local.
                        if (prefetch) {
                            if (state==CacheState.QUEUED) {
                                if (item.isDownloadable()) {
                                    TrackType source=item.getTrackType();
                                    if (!source.isLocal())
                                        activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            }
                        }
                        // A stale PLAYING or STREAMING mark on any item other than the service's
                        // current one is reset to STOPPED. Example: in three items with item 1
                        // streaming in the service, cached items 0 and 2 still marked PLAYING
                        // become STOPPED, and item 1 becomes STREAMING below.
                        if (state==CacheState.PLAYING || state==CacheState.STREAMING) {
                            if (!samePlaylist || !isCurrent) {
                                activity.audioCacheService.setState(id, CacheState.STOPPED);
                                updateStatus=true;
                            }
                        }
                    }
                    // Runs whether or not the item is cached, and writes the current item's state
                    // from the service: STREAMING or PLAYING while playing, PAUSED while paused,
                    // untouched otherwise.
                    if (samePlaylist && isCurrent) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setState(id, CacheState.STREAMING);
                                updateStatus=true;
                            } else {
                                activity.audioCacheService.setState(id, CacheState.PLAYING);
                                updateStatus=true;
                            }
                            continue;
                        }
                        if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setState(id, CacheState.PAUSED);
                            updateStatus=true;
                            continue;
                        }
                    }
                }
            } else {
                // Without a playback service only the flag clearing applies; states and downloads
                // are left alone.
                int count=activity.playlist.size();
                for (int i=0; i<count && !isCancelled(); i++) {
                    AudioItem item=activity.playlist.getItem(i);
                    if (item==null)
                        continue;
                    String id=item.getUri();
                    if (activity.audioCacheService.isCached(id)) {
                        CacheItem cacheItem=activity.audioCacheService.getItem(id);
                        if (cacheItem.isFlagged()) {
                            if (!keepPlayed || !activity.isCached(id)) {
                                activity.audioCacheService.setFlag(id, false);
                                updateStatus=true;
                            }
                        }
                    }
                }
            }
        }
        return Boolean.valueOf(updateStatus);
    }

    @Override
    protected final void onCancelled() {
    }


    @Override
    protected final void onPostExecute(Object result) {
        Boolean updateStatus=(Boolean)result;
        // The list is only redrawn when a write happened, so a pass that changed nothing causes no
        // notifyDataSetChanged.
        if (!isCancelled()  && updateStatus) {
            BaseAdapter adapter=(BaseAdapter)activity.getListAdapter();
            if (adapter!=null)
                adapter.notifyDataSetChanged();
        }
    }
}
