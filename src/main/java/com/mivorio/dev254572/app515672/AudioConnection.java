package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio131799 to AudioService: hands the service this playlist (or takes over its current
 * track when it already plays this playlist) and shows what it plays.
 */
final class AudioConnection implements ServiceConnection {
    final Radio131799 activity;

    AudioConnection(Radio131799 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder, or the cast throws.
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceConnected = true;
        // Without a playlist nothing is handed over; the now-playing view is still refreshed.
        if (activity.playlist != null) {
            activity.syncServicePlaylist(activity.playlist);
            activity.updateListAdapter(activity.getListView());
        }
        activity.updateNowPlaying();
        // The time blinks only when this playlist is the one paused.
        if (activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
            activity.startTimeBlinking();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService is kept; callers check serviceConnected.
        activity.serviceConnected = false;
    }
}
