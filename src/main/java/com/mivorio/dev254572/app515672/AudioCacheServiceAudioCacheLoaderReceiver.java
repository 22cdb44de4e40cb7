/*
 * Applies AudioCacheLoader's results to the service it was built with, matching the loader's
 * action and extra strings literally. Each branch acts only when the broadcast's file name equals
 * service.loadingFileName, so a result for a file no longer being loaded is dropped. Each branch
 * clears loading and loadingFileName only after the service has sent its own broadcast.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceAudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheServiceAudioCacheLoaderReceiver(AudioCacheService _service) {
        super();
        service = _service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev254572.app515672.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.FILENAME");
            if(null != fileName && fileName.equals(service.loadingFileName)) {
                service.cacheFileName = fileName;
                service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev254572.app515672.extra.AUDIO_CACHE");
                // The pending name is now loaded, so the save receiver must not start loading it
                // again.
                if(fileName.equals(service.pendingFileName)) {
                    service.pendingFileName = "";
                }

                // A map rebuilt from a parcel has no listener, so one is attached to each newly
                // loaded map.
                service.cache.addListener(new ReceiverStateListener(this));
                // loading is still true while broadcastLoaded runs.
                service.broadcastLoaded(fileName);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if("com.mivorio.dev254572.app515672.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.FILENAME");
            if(null != fileName && fileName.equals(service.loadingFileName)) {
                service.broadcastCancelled(fileName);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if("com.mivorio.dev254572.app515672.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.FILENAME");
            if(null != fileName && fileName.equals(service.loadingFileName)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }

    }
}
