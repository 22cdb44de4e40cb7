package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio131799 to AudioCacheService, which the cached-file checks and the download, cancel
 * and remove items of the context menu use while it is bound.
 */
final class CacheConnection implements ServiceConnection {
    final Radio131799 activity;

    CacheConnection(Radio131799 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Works only for a binder of type ServiceBinder; any other binder throws
        // ClassCastException here.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Callers must check audioCacheService for null after a disconnect.
        activity.audioCacheService = null;
    }
}
