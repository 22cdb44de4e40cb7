package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Used to find out when the service is attached or detached. */
final class Radio135942AudioServiceConnection implements ServiceConnection
{	final Radio135942 radio;

	Radio135942AudioServiceConnection(Radio135942 radio)
	{	this.radio = radio;
	}

	/** Takes over the bound audio service and syncs the playlist with it. */
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{	ServiceBinder binder = (ServiceBinder)service;
		// serviceBound follows connect and disconnect; audioService is not cleared on disconnect.
		this.radio.audioService = (AudioService)binder.getService();
		this.radio.serviceBound = true;
		this.radio.updateNowPlaying();
		// Resume when this playlist is the one playing and the service is paused.
		if(this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlayerState.Paused)
		{	this.radio.startProgress();
		}
		// With a null playlist on this screen, nothing is handed to the service and no pending
		// sync runs.
		if(this.radio.playlist != null && this.radio.audioService != null)
		{	Playlist p = this.radio.audioService.getPlaylist();
			// A matching non-empty service playlist replaces ours, so the screen and the service
			// share one list.
			if(p != null && p.size() != 0)
			{
				// A non-matching service playlist is left alone, ours is kept, and no repeat mode
				// is set.
				if (this.radio.playlist.matches(p))
				{   this.radio.playlist = p;
					this.radio.audioService.updatePlaylist();
					// Repeat mode is applied after updatePlaylist in both branches, so the service
					// takes the saved mode for the list it now holds.
					this.radio.audioService.setRepeatMode(Radio135942.getRepeatMode());
					// Show the service's playlist in the list.
					PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
					if(adapter != null)
					{   adapter.setPlaylist(p);
					}
				}
			}
			else
			{   // The service has no playlist: hand it ours.
				// This covers both a null and an empty service playlist.
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.updatePlaylist();
				this.radio.audioService.setRepeatMode(Radio135942.getRepeatMode());
			}
			// List and scroll state are restored only when a sync is pending, after the playlist
			// is settled.
			if(this.radio.needsSync == true)
			{   this.radio.refreshList(this.radio.getListView());
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className)
	{	this.radio.serviceBound = false;
	}

}
