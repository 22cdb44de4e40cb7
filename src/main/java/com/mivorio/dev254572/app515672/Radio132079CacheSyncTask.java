/*
 * Runs off the UI thread over the activity's playlist. Flagged cache entries are cleared unless
 * keep-all is on and the activity reports the URL cached. Queued downloadable non-local items are
 * downloaded when auto-download is on. Playing or streaming entries other than the current item
 * are stopped. The current item then takes PLAYING, STREAMING or PAUSED from the player, and
 * onPostExecute redraws the list only when something changed.
 */
package com.mivorio.dev254572.app515672;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache flags and states of the playlist items in line with the player; returns whether anything changed.
final class Radio132079CacheSyncTask extends AsyncTask
{
  /**
   * Must be set before execute, since every step reads the playlist and both services through it.
   */
  Radio132079 radio;

  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    if ((this.radio.playlist != null) && (this.radio.audioCacheService != null))
    {
      boolean keepCache = Settings.isKeepAllEnabled();
      boolean preload = Settings.isAutoDownloadEnabled();
      if (this.radio.audioService != null)
      {
        // When the service holds another playlist, an empty item stands in for the current one,
        // and every later current-item test is also gated on samePlaylist.
        boolean samePlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
        AudioItem currentItem = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.radio.playlist.size();
        changed = false;
        // Cancellation is checked before each item, so a cancelled task stops partway and returns
        // whether anything changed so far.
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem audioItem = this.radio.playlist.getItem(i);
          if (audioItem != null)
          {
            String url = audioItem.getUri();
            boolean isCurrent = audioItem.isSameAs(currentItem);
            if (this.radio.audioCacheService.isCached(url))
            {
              CacheItem cacheItem = this.radio.audioCacheService.getItem(url);
              // The flag is kept only if keep-all is on and the activity also reports the URL
              // cached. For example, with keep-all off, every flagged entry is cleared.
              if ((cacheItem.isFlagged()) && (!(keepCache && this.radio.isCached(url))))
              {
                this.radio.audioCacheService.setFlag(url, false);
                changed = true;
              }
              CacheState state = cacheItem.getState();
              // A queued entry with auto-download on skips the stop check below. Starting its
              // download does not set changed.
              if ((preload) && (state == CacheState.QUEUED))
              {
                if ((audioItem.isDownloadable()) && (!audioItem.getTrackType().isLocal()))
                  this.radio.audioCacheService.download(audioItem.getUri(), false, false);
              }
              else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent)))
              {
                this.radio.audioCacheService.setState(url, CacheState.STOPPED);
                changed = true;
              }
            }
            // The current item's state is set even when it is not cached; a player that is neither
            // playing nor paused leaves it untouched.
            if ((samePlaylist) && (isCurrent))
            {
              if (this.radio.audioService.isPlaying())
              {
                if (this.radio.audioService.isStreaming())
                {
                  this.radio.audioCacheService.setState(url, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.radio.audioCacheService.setState(url, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.radio.audioService.isPaused())
              {
                this.radio.audioCacheService.setState(url, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // Without an audio service no item is current, so only the flag rule is applied.
        int count = this.radio.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem audioItem = this.radio.playlist.getItem(i);
          if (audioItem != null)
          {
            String url = audioItem.getUri();
            if ((this.radio.audioCacheService.isCached(url)) && (this.radio.audioCacheService.getItem(url).isFlagged()) && (!(keepCache && this.radio.isCached(url))))
            {
              this.radio.audioCacheService.setFlag(url, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      changed = false;
    }
    return Boolean.valueOf(changed);
  }

  protected final void onCancelled()
  {
  }

  protected final void onPostExecute(Object result)
  {
    // The list is redrawn only for a run that was not cancelled and returned true.
    if ((!isCancelled()) && (((Boolean)result).booleanValue()))
    {
      BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
