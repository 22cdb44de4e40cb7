/*
 * Moves the Radio133946 playlist manager's current playlist into the activity on load and
 * expansion, and syncs it with the service. It hands the list to the audio service when that
 * service holds no playlist or an equal one. A loaded playlist is also saved and refreshes
 * now-playing. An unloaded playlist starts expandPlaylist, and an expansion error hides the
 * refresh progress.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio133946PlaylistManagerReceiver extends BroadcastReceiver
{

	final Radio133946 radio;

	public Radio133946PlaylistManagerReceiver(Radio133946 radio) 
	{
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		if ("com.mivorio.dev254572.app515672.Radio133946.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before radio.playlist is replaced, so the match is against the previous
			// playlist; false when audioService is null.
			boolean forcePlay = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
			// Defaults to OFF when unset; a stored value that is not a RepeatMode name throws
			// IllegalArgumentException.
			RepeatMode currentRepeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist list = Radio133946_PlaylistManager.getCurrentPlaylist();
			if (list != null)
			{
				radio.playlist = list;
				// The repeat mode is the stored one each time; the shuffle mode is taken from
				// getPlaylistMode.
				radio.playlist.setRepeatMode(currentRepeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncPlaylistWithService(radio.playlist);
				radio.refreshListView(radio.getListView());
				// Only the loaded case saves the playlist and updates now-playing.
				radio.savePlaylist();
				if (forcePlay)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}
				radio.updateNowPlaying();
				// A paused service on this playlist starts the time blinking, as the audio service
				// connection does on bind.
				if (radio.audioService != null && radio.isPlayingThisPlaylist())
				{
					if (radio.audioService.getState() == PlayerState.Paused)
					{
						if (radio.progressHelper != null)
						{
							radio.progressHelper.startBlinking();
						}
					}
				}
			}
		}
		else if ("com.mivorio.dev254572.app515672.Radio133946.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			radio.expandPlaylist();
		}
		else if ("com.mivorio.dev254572.app515672.Radio133946.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Same as the loaded case but without the save, the now-playing update or the blink.
			boolean forcePlay = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
			RepeatMode currentRepeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist list = Radio133946_PlaylistManager.getCurrentPlaylist();
			if (list != null)
			{
				radio.playlist = list;
				radio.playlist.setRepeatMode(currentRepeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncPlaylistWithService(radio.playlist);
				radio.refreshListView(radio.getListView());
				if (forcePlay)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}
			}
			// Runs even when the manager returns no playlist, so the refresh progress is hidden
			// after every expanded broadcast.
			radio.hideRefreshProgress();
		}
		else if ("com.mivorio.dev254572.app515672.Radio133946.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.mivorio.dev254572.app515672.Radio133946.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusString = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
			if (statusString != null)
			{
				// An unknown status name throws IllegalArgumentException; only ERROR_EXPANDING
				// hides the progress.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status)
				{
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
