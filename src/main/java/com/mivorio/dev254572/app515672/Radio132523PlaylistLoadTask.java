/*
 * Runs one background pass for a Radio132523 screen. It checks each cached playlist item against
 * the keep-all and auto-download settings and against the audio service's current item. The
 * activity field has to be set before execute, because doInBackground reads it at once.
 */
package com.mivorio.dev254572.app515672;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles the cache flags and playback states of the playlist's items with the audio service
 * off the UI thread; the result tells onPostExecute whether the list needs redrawing.
 */
final class Radio132523PlaylistLoadTask extends AsyncTask<Object, Object, Object> {
    Radio132523 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean updateStatus = false;
        // Without a playlist or a bound cache service, the pass does nothing and returns false.
        if (activity.playlist != null && activity.audioCacheService != null) {
            boolean keep = Settings.isKeepAllEnabled();
            boolean prefetch = Settings.isAutoDownloadEnabled();
            // The service's current item only counts when it plays this same playlist.
            boolean samePlaylist = activity.audioService != null
                    && activity.playlist.matches(activity.audioService.getPlaylist());
            // When the service plays another playlist, items are compared with AudioItem.empty()
            // instead of the service's item.
            AudioItem current = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
            int count = activity.playlist.size();
            // isCancelled is checked before each item, so a cancelled task stops partway. count is
            // read once, so items added during the pass are not visited.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = activity.playlist.getItem(i);
                if (item == null)
                    continue;
                String id = item.getUri();
                boolean isCurrent = item.isSameAs(current);
                if (activity.audioCacheService.isCached(id)) {
                    CacheItem cacheItem = activity.audioCacheService.getItem(id);
                    // When keep-all is off, a flagged item is unflagged and a redraw is requested.
                    if (cacheItem.isFlagged() && !keep) {
                        activity.audioCacheService.setFlag(id, false);
                        updateStatus = true;
                    }
                    CacheState state = cacheItem.getState();
                    // A download starts only for queued, downloadable, non-local items, and
                    // starting one does not request a redraw.
                    if (prefetch && state == CacheState.QUEUED && item.isDownloadable()
                            && !item.getTrackType().isLocal()) {
                        activity.audioCacheService.download(id, false, false);
                    }
                    // Only the item the service is really on may stay PLAYING or STREAMING.
                    if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !isCurrent) {
                        activity.audioCacheService.setState(id, CacheState.STOPPED);
                        updateStatus = true;
                    }
                }
                // This runs even for uncached items. Playing sets STREAMING or PLAYING according
                // to isStreaming, paused sets PAUSED, and any other service state leaves the item
                // alone.
                if (samePlaylist && isCurrent) {
                    if (activity.audioService.isPlaying()) {
                        activity.audioCacheService.setState(id, activity.audioService.isStreaming()
                                ? CacheState.STREAMING : CacheState.PLAYING);
                        updateStatus = true;
                    } else if (activity.audioService.isPaused()) {
                        activity.audioCacheService.setState(id, CacheState.PAUSED);
                        updateStatus = true;
                    }
                }
            }
        }
        // Boxed so that onPostExecute can cast the Object result back to Boolean.
        return Boolean.valueOf(updateStatus);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A cancelled task skips the redraw even when states changed.
        if (!isCancelled() && ((Boolean) result).booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
