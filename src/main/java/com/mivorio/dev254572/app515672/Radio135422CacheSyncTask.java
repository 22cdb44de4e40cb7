/*
 * Background task that brings the cache service's per-track flags and states in line with the
 * activity's playlist and audio service. doInBackground walks the playlist, clearing flags,
 * starting auto-downloads and setting PLAYING, STREAMING, PAUSED or STOPPED states, and returns
 * whether it changed anything. onPostExecute redraws the list when that result is true. It reads
 * the activity's playlist, cacheService and audioService fields at the time it runs.
 */
package com.mivorio.dev254572.app515672;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio135422CacheSyncTask extends AsyncTask
{

    /**
     * The constructor does not set this field, so the caller must assign it before execute; both
     * doInBackground and onPostExecute dereference it.
     */
    Radio135422 radio;

    Radio135422CacheSyncTask()
    {
    }

    protected Object doInBackground(Object aobj[])
    {
        boolean flag = false;
        // Without a playlist or a bound cache service nothing is checked, and the result is false.
        if (radio.playlist != null && radio.cacheService != null)
        {
            boolean keepAll = Settings.isKeepAllEnabled();
            boolean autoDownload = Settings.isAutoDownloadEnabled();
            if (radio.audioService != null)
            {
                // The service's current item is used only when the service holds this same
                // playlist. Otherwise AudioItem.empty() is used, and with flag3 false no row is
                // treated as the current one.
                boolean flag3 = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem audioitem;
                int i;
                if (flag3)
                    audioitem = radio.audioService.getCurrentItem();
                else
                    audioitem = AudioItem.empty();
                i = radio.playlist.size();
                flag = false;
                int k = 0;
                // Cancellation is checked before each item, so a cancelled run stops early with
                // the changes made so far.
                while (k < i && !isCancelled())
                {
                    AudioItem item = radio.playlist.getItem(k);
                    if (item != null)
                    {
                    	String s1 = item.getUri();
                        boolean flag4 = item.isSameAs(audioitem);
                        if (radio.cacheService.isCached(s1))
                        {
                            CacheItem cacheitem = radio.cacheService.getItem(s1);
                            // A flag is cleared when keep-all is off, or when keep-all is on but
                            // the activity's isCached check fails for this URI. For example,
                            // keep-all on with isCached true keeps the flag.
                            if (cacheitem.isFlagged() && (!keepAll || !radio.isCached(s1)))
                            {
                            	radio.cacheService.setFlag(s1, false);
                                flag = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // Queued entries are downloaded only with auto-download on, and only
                            // for downloadable, non-local tracks; starting a download does not set
                            // the changed result.
                            if (autoDownload && cachestate == CacheState.QUEUED)
                            {
                                if (item.isDownloadable() && !item.getTrackType().isLocal())
                                	radio.cacheService.download(item.getUri(), false, false);
                            } else
                            if (cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING)
                                if (!flag3 || !flag4)
                                {
                                	// A cached entry still marked PLAYING or STREAMING is reset to
                                	// STOPPED unless it is the service's current item in this
                                	// playlist.
                                	radio.cacheService.setState(s1, CacheState.STOPPED);
                                    flag = true;
                                }
                        }
                        // The current item's state is set from the service whether or not its URI
                        // was found cached. A service that is neither playing nor paused leaves
                        // the state unchanged.
                        if (flag3 && flag4)
                        {
                            if (radio.audioService.isPlaying())
                            {
                                if (radio.audioService.isStreaming())
                                {
                                	radio.cacheService.setState(s1, CacheState.STREAMING);
                                    flag = true;
                                } else
                                {
                                	radio.cacheService.setState(s1, CacheState.PLAYING);
                                    flag = true;
                                }
                            } else
                            if (radio.audioService.isPaused())
                            {
                            	radio.cacheService.setState(s1, CacheState.PAUSED);
                                flag = true;
                            }
                        }
                    }
                    k++;
                }
            } else
            {
                // With no audio service bound, only flags are cleared, using the same keep-all
                // rule as above.
                int j = radio.playlist.size();
                flag = false;
                int l = 0;
                while (l < j && !isCancelled()) 
                {
                    AudioItem audioitem2 = radio.playlist.getItem(l);
                    if (audioitem2 != null)
                    {
                    	String s = audioitem2.getUri();
                        if (radio.cacheService.isCached(s) && radio.cacheService.getItem(s).isFlagged() && (!keepAll || !radio.isCached(s)))
                        {
                        	radio.cacheService.setFlag(s, false);
                            flag = true;
                        }
                    }
                    l++;
                }
            }
        } else
        {
            if (radio.playlist != null)
            {
                AudioCacheService audiocacheservice = radio.cacheService;
            }
            flag = false;
        }
        return Boolean.valueOf(flag);
    }

    protected void onCancelled()
    {
    }

    protected void onPostExecute(Object obj)
    {
        Boolean changed = (Boolean)obj;
        // A cancelled task or an unchanged cache skips the redraw; obj is a Boolean because
        // doInBackground returns one on every path.
        if (!isCancelled() && changed.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
