/*
 * Connects the activity to the audio service and reconciles the two playlists. On connection it
 * stores the service, marks the link live, refreshes the now-playing display and then syncs
 * playlists. If the service already holds a non-empty playlist that matches, the activity adopts
 * the service's instance. If the service holds none or an empty one, the activity's playlist is
 * pushed to the service. Disconnection only clears the connected flag.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection
{   final Radio135872 radio;

    AudioServiceConnection(Radio135872 radio)
    {   this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {   ServiceBinder binder = (ServiceBinder)service;
        // The cast assumes the bound service hands out a ServiceBinder; any other binder type
        // throws ClassCastException here.
        this.radio.audioService = (AudioService)binder.getService();
        this.radio.serviceConnected = true;
        this.radio.updateNowPlaying();
        // Resume when this playlist is the one playing and the service is paused.
        if(this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlayerState.Paused)
        {   this.radio.progressIndicator.startBlinking();
        }
        if(this.radio.playlist != null && this.radio.audioService != null)
        {	Playlist p = this.radio.audioService.getPlaylist();
            // A non-empty service playlist that does not match is left alone: neither side is
            // changed, and the list keeps the activity's playlist.
            if (p != null && p.size() != 0)
            {   if (this.radio.playlist.matches(p))
                {   this.radio.playlist = p;
                    this.radio.audioService.updatePlaylist();
                    this.radio.audioService.setRepeatMode(RepeatMode.OFF);
                    // Show the service's playlist in the list.
                    PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
                    if(adapter != null)
                    {   adapter.setPlaylist(p);
                    }
                }
            }
            else
            {   this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.updatePlaylist();
                this.radio.audioService.setRepeatMode(RepeatMode.OFF);
            }
            // Runs after either branch, so a list refresh held back until the service connected
            // happens with the reconciled playlist.
            if(this.radio.pendingPlaylistSync == true)
            {	this.radio.updateListAdapter(this.radio.getListView());
            }
        }
    }

    /**
     * audioService keeps its last reference; code that checks only audioService for null still
     * sees it set.
     */
    @Override
    public final void onServiceDisconnected(ComponentName className)
    {	this.radio.serviceConnected = false;
    }
}
