/*
 * Binds the activity to the audio service. On connect it stores the service, marks it bound and
 * refreshes the now-playing display. If this playlist is paused it starts the time blinking, and
 * then it reconciles the activity's and the service's playlists. On disconnect only serviceBound
 * is cleared, and the audioService reference stays set.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio135582AudioServiceConnection
    implements ServiceConnection
{
    final Radio135582 radio;

    Radio135582AudioServiceConnection(Radio135582 radio1)
    {
        radio = radio1;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
    	radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.refreshNowPlaying();
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
            radio.progressUpdater.startBlinking();
        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // A non-empty service playlist matching the activity's is adopted, with the adapter
            // pointed at it; a non-matching one is left untouched. An empty or absent one is
            // replaced by the activity's playlist. In both updated cases the repeat mode is copied
            // from the playlist.
            if (playlist != null && playlist.size() != 0)
            {
                if (radio.playlist.matches(playlist))
                {
                	radio.playlist = playlist;
                	radio.audioService.updatePlaylist();
                	radio.audioService.setRepeatMode(radio.playlist.getRepeatMode());
                    PlaylistAdapter playlistadapter2 = (PlaylistAdapter)radio.getListAdapter();
                    if (playlistadapter2 != null)
                        playlistadapter2.setPlaylist(playlist);
                }
            } else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
                radio.audioService.setRepeatMode(radio.playlist.getRepeatMode());
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
    }
}
