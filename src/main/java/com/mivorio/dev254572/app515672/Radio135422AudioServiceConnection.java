/*
 * Binds Radio135422 to the audio service. On connect it stores the service, marks it bound and
 * refreshes the now-playing display, then reconciles playlists: a service list matching the
 * screen's replaces the screen's own and is handed to the adapter, while an empty or absent
 * service list receives the screen's list. Repeat is turned off in both cases, and a pending sync
 * then refreshes the list adapter.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio135422AudioServiceConnection
    implements ServiceConnection
{
    final Radio135422 radio;

    Radio135422AudioServiceConnection(Radio135422 radio1)
    {
        radio = radio1;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
    	radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.bound = true;
        radio.updateNowPlaying();
        // The time blinks (stopTimeBlink) while the service is paused on this screen's playlist.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
            radio.stopTimeBlink();
        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // A non-empty service list that doesn't match is left alone, so the screen keeps its
            // own list and the service keeps its own.
            if (playlist != null && playlist.size() != 0)
            {
                if (radio.playlist.matches(playlist))
                {
                	radio.playlist = playlist;
                	radio.audioService.updatePlaylist();
                	radio.audioService.setRepeatMode(RepeatMode.OFF);
                    PlaylistAdapter playlistadapter2 = (PlaylistAdapter)radio.getListAdapter();
                    if (playlistadapter2 != null)
                        playlistadapter2.setPlaylist(playlist);
                }
            } else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            }
            // syncPending is cleared right after the adapter update, so a deferred refresh runs
            // once, on a connection that finds both a screen playlist and a service.
            if (radio.syncPending)
            {
                radio.updateListAdapter(radio.getListView());
                radio.syncPending = false;
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
    	radio.bound = false;
    }
}
