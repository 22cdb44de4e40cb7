/*
 * Connects Radio133990 to the audio service. On connect it stores the service, gives it the
 * current playlist, rebinds the list and refreshes the playback controls. Disconnect only clears
 * the bound flag.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to AudioService: keeps the service, hands it the playlist and shows what it plays.
 */
final class RadioAudioConnection implements ServiceConnection {
    final Radio133990 activity;

    RadioAudioConnection(Radio133990 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        // With no playlist yet, the service is kept but nothing is bound to it.
        if (activity.playlist != null) {
            activity.bindPlaylistToService(activity.playlist);
            activity.bindListView(activity.getListView());
        }
        activity.updatePlaybackUi();
        // A paused track of this playlist restarts the paused blink of the time.
        if (activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
            activity.pauseProgressIndicator();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
