/*
 * Turns FileDownloader broadcasts, keyed by the FROM_URI extra, into state changes on
 * service.cache and into the service's own broadcasts. Every branch skips a null or empty URI and
 * any URI the cache holds no entry for, so the receiver never creates entries. DOWNLOADING is
 * tested by its own if, ahead of the else-if chain. Because the actions differ, at most one branch
 * runs per broadcast.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// FileDownloaderReceiver class
public class AudioCacheServiceFileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheServiceFileDownloaderReceiver(AudioCacheService _service) {
        super();
        service = _service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev254572.app515672.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String from = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.FROM_URI");
            if(null != from && from.length() > 0 && service.cache.isCached(from)) {
                // TO_PATH is passed on to the service's broadcast unchecked and may be null.
                String path = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.TO_PATH");
                service.cache.setState(from, CacheState.DOWNLOADING);
                service.broadcastDownloading(from, path);
            }
        }

        if("com.mivorio.dev254572.app515672.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String from = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.FROM_URI");
            if(null != from && from.length() > 0 && service.cache.isCached(from)) {
                String path = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.TO_PATH");
                // The flag is set before the state, so whatever reacts to the DOWNLOADED state
                // change already finds the entry flagged as playable.
                service.cache.setFlag(from, true);
                service.cache.setState(from, CacheState.DOWNLOADED);
                // AUTOPLAY defaults to false when the extra is absent.
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
                service.broadcastDownloaded(from, path, autoplay);
            }
        } else if("com.mivorio.dev254572.app515672.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String from = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.FROM_URI");
            if(null != from && from.length() > 0 && service.cache.isCached(from)) {
                // A cancelled download changes only the entry's state, and nothing is broadcast.
                service.cache.setState(from, CacheState.CANCELLED);
            }
        } else if("com.mivorio.dev254572.app515672.FileDownloader.broadcast.ERROR".equals(action)) {
            String from = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.FROM_URI");
            if(null != from && from.length() > 0 && service.cache.isCached(from)) {
                service.cache.setState(from, CacheState.ERROR);
                String msg = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
                // An empty or missing message falls back to the generic error broadcast.
                if(null != msg && msg.length() > 0) {
                    service.broadcastErrorMessage(from, msg);
                } else {
                    service.broadcastError();
                }
            }
        }

    }
}
