/*
 * Binds Radio135421 to the audio service: on connect it stores the service, marks it connected,
 * pushes the screen's playlist to it and refreshes the list, then updates the playback display.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to AudioService: keeps the service, hands it the playlist and shows what it plays.
 */
final class Radio135421AudioConnection implements ServiceConnection {
    final Radio135421 activity;

    Radio135421AudioConnection(Radio135421 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceConnected = true;
        if (activity.playlist != null) {
            activity.syncServicePlaylist(activity.playlist);
            activity.refreshListAdapter(activity.getListView());
        }
        activity.updatePlaybackUi();
        // Uses the just-stored service, so a paused service on this screen's playlist starts the
        // time blink as soon as the connection comes up.
        if (activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
            activity.progressTimer.startBlinking();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceConnected = false;
    }
}
