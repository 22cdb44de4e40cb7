/*
 * Binds Radio132521 to the audio service. On connect it stores the service, marks it connected,
 * refreshes now-playing and starts blinking if the service is paused on this screen's playlist. It
 * then adopts the service's matching playlist, or gives the service the screen's playlist, and
 * turns repeat off either way. Disconnect only clears the connected flag.
 */
package com.mivorio.dev254572.app515672;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio132521AudioServiceConnection implements ServiceConnection {
	final Radio132521 radio;

	Radio132521AudioServiceConnection(Radio132521 host) {
		radio = host;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// Assumes the binder is a ServiceBinder; any other binder makes this cast throw.
		radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		radio.serviceConnected = true;
		
		radio.updateNowPlaying();
		
		if (radio.audioService != null) {
			if (radio.isServicePlayingThis()) {
				if (radio.audioService.getState() == PlayerState.Paused) {
					radio.progressController.startBlinking();
				}
            }
		}
		
		if (radio.playlist != null && radio.audioService != null) {
		    // Take over the service's play list when it holds its own copy of ours
			Playlist activePlaylist = radio.audioService.getPlaylist();
			if (activePlaylist != null && activePlaylist.size() != 0) {
				if (radio.playlist.matches(activePlaylist)) {
					// Adopting the service's object means the screen, the adapter and the service
					// all share one playlist instance.
					radio.playlist = activePlaylist;
					radio.audioService.updatePlaylist();
				    
					radio.audioService.setRepeatMode(RepeatMode.OFF);
					
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(activePlaylist);
					}
				}
			} else {
				// The service has no play list yet, so hand it ours
		    	radio.audioService.setPlaylist(radio.playlist);
		    	radio.audioService.updatePlaylist();
		    	
				radio.audioService.setRepeatMode(RepeatMode.OFF);
		    }
			
			
			if (radio.pendingPlaylistSync) {
				radio.refreshListAdapter(radio.getListView());
				radio.updateNowPlaying();
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		radio.serviceConnected = false;
	}
}
