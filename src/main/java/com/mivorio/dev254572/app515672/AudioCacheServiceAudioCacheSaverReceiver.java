/*
 * Applies AudioCacheSaver's results to the service. Each branch acts only when the file name
 * equals service.savingFileName. It reports through the service and clears saving and
 * savingFileName. Then, whatever the outcome, it starts loading service.pendingFileName if one is
 * waiting, so a load asked for during a save runs after it.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceAudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheServiceAudioCacheSaverReceiver(AudioCacheService _service) {
        super();
        service = _service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev254572.app515672.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.FILENAME");
            if(null != fileName && fileName.equals(service.savingFileName)) {
                service.broadcastSaved(fileName);
                // saving and savingFileName are reset before load is called. pendingFileName is
                // cleared only afterwards, because load takes it as its argument.
                service.saving = false;
                service.savingFileName = "";
                if(null != service.pendingFileName && service.pendingFileName.length() > 0) {
                    service.load(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        } else if("com.mivorio.dev254572.app515672.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.FILENAME");
            if(null != fileName && fileName.equals(service.savingFileName)) {
                // A cancelled save still starts the waiting load.
                service.broadcastCancelled(fileName);
                service.saving = false;
                service.savingFileName = "";
                if(null != service.pendingFileName && service.pendingFileName.length() > 0) {
                    service.load(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        } else if("com.mivorio.dev254572.app515672.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.FILENAME");
            if(null != fileName && fileName.equals(service.savingFileName)) {
                // A failed save also goes on to the waiting load. The file may then hold its
                // previous contents, since the saver keeps the old file when it fails.
                service.broadcastError();
                service.saving = false;
                service.savingFileName = "";
                if(null != service.pendingFileName && service.pendingFileName.length() > 0) {
                    service.load(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }
    }
}
