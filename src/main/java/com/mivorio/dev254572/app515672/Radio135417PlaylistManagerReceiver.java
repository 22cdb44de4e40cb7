/*
 * Applies the playlist manager's broadcasts to a Radio135417 screen. A loaded or expanded list is
 * taken from Radio135417_PlaylistManager. It gets the repeat mode stored in shared preferences and
 * the screen's current playlist mode. It is then pushed to the adapter, and to the audio service
 * when the service was playing a matching list. A not-loaded result starts an expansion, and an
 * expansion error removes the refresh spinner.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135417PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio135417 radio;

	public Radio135417PlaylistManagerReceiver(final Radio135417 activity)
	{
		radio = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();

		if ("com.mivorio.dev254572.app515672.Radio135417.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before radio.playlist is replaced. It records whether the service had no
			// list or held the one this screen showed, and only then is the service switched to
			// the new list below.
			final boolean matchService = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist)));

			// Apply the repeat state and playlist mode to the new list
			final RepeatMode repeat = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			final PlaylistMode mode = radio.getPlaylistMode();
			// The manager hands the result over through a static current playlist rather than
			// through the intent. A null result leaves the screen's list unchanged.
			final Playlist playlist = Radio135417_PlaylistManager.getCurrentPlaylist();

			if (playlist != null)
			{
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeat);
				radio.playlist.setPlaylistMode(mode);
				radio.syncAudioService(radio.playlist);
				radio.updateListAdapter(radio.getListView());
				// Only the loaded path saves the list back. The expanded path relies on the
				// expansion request asking the manager to save after expanding.
				radio.savePlaylist();

				if (matchService)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}

				radio.updateNowPlaying();

				// A paused service that is playing this screen's list starts the blinking progress
				// indicator.
				if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused)
				{
					if (radio.progressIndicator != null)
					{
						radio.progressIndicator.startBlinking();
					}
				}
			}
		}
		else if ("com.mivorio.dev254572.app515672.Radio135417.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// Nothing usable was loaded, so the list is rebuilt from its sources.
			radio.expandPlaylist();
		}
		else if ("com.mivorio.dev254572.app515672.Radio135417.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.mivorio.dev254572.app515672.Radio135417.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			final boolean matchService = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist)));

			// Apply the repeat state and playlist mode to the new list
			final RepeatMode repeat = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			final PlaylistMode mode = radio.getPlaylistMode();
			final Playlist playlist = Radio135417_PlaylistManager.getCurrentPlaylist();

			if (playlist != null)
			{
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeat);
				radio.playlist.setPlaylistMode(mode);
				radio.syncAudioService(radio.playlist);
				radio.updateListAdapter(radio.getListView());

				if (matchService)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}
			}

			// Runs even when the manager returned no playlist, so the spinner never stays up after
			// an expansion ends.
			radio.hideRefreshProgress();
		}
		else if ("com.mivorio.dev254572.app515672.Radio135417.PlaylistManager.broadcast.ERROR".equals(action))
		{
			final String statusText = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");

			if (statusText != null)
			{
				// PlaylistStatus.valueOf throws IllegalArgumentException for a status name that is
				// not an enum constant.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusText);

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
