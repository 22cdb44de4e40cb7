/*
 * Reacts to the playlist manager's broadcasts on behalf of the Radio131799 activity, matching each
 * intent by its action string. A loaded or expanded playlist is taken from
 * Radio131799_PlaylistManager.getCurrentPlaylist(), given the stored repeat mode and the
 * activity's playlist mode, passed to the playback service and shown in the list. A not-loaded
 * result asks the activity to expand its playlist, and an expansion error hides the refresh
 * progress. The receiver keeps no state of its own and works directly on the activity's fields.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio131799PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio131799 activity;

    public Radio131799PlaylistManagerReceiver(Radio131799 radio)
    {
        super();
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev254572.app515672.Radio131799.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action))
        {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the previous one. It is true only when a service is bound and its playlist is
            // null or matches.
            boolean syncPlaylist = (activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(
                            activity.playlist))) ? true : false;

            // The saved REPEAT_MODE name falls back to Radio131799.getRepeatMode(); valueOf throws
            // IllegalArgumentException if the stored string is not a RepeatMode constant name.
            RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", Radio131799.getRepeatMode().name()));
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist playlist = Radio131799_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity and the service unchanged.
            if (playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // Update playlist being used by audio service
                activity.syncServicePlaylist(activity.playlist);

                activity.updateListAdapter(activity.getListView());

                // In case it was just expanded
                activity.savePlaylist();

                // Only a service whose playlist was missing or matched the old one is handed the
                // new playlist; a service on some other playlist keeps it.
                if (syncPlaylist)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }

                activity.updateNowPlaying();
                if (activity.audioService != null)
                {
                    // Blinking starts only when the service is paused on this activity's playlist.
                    if (activity.isPlayingPlaylist()
                            && activity.audioService
                                    .getState() == PlayerState.Paused)
                    {
                        activity.startTimeBlinking();
                    }
                }
            }
        }
        else if ("com.mivorio.dev254572.app515672.Radio131799.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action))
        {
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev254572.app515672.Radio131799.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action))
        {
            // Same check as for a loaded playlist, again taken before activity.playlist is
            // replaced.
            boolean syncPlaylist = (activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(
                            activity.playlist))) ? true : false;

            RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", Radio131799.getRepeatMode().name()));
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist playlist = Radio131799_PlaylistManager
                    .getCurrentPlaylist();
            if (playlist != null)
            {
                // Carry play settings into new playlist
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // Update playlist being used by audio service
                activity.syncServicePlaylist(activity.playlist);

                activity.updateListAdapter(activity.getListView());

                if (syncPlaylist)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }

            }

            // Runs even when no playlist was returned, so the refresh progress is hidden after
            // every expansion result.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev254572.app515672.Radio131799.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action))
        {
            // Nothing to do
        }
        else if ("com.mivorio.dev254572.app515672.Radio131799.PlaylistManager.broadcast.ERROR"
                .equals(action))
        {
            String status = intent
                    .getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
            // A missing status extra is ignored; a status that is not a PlaylistStatus constant
            // name makes valueOf throw.
            if (status != null)
            {
                PlaylistStatus errorEnum = PlaylistStatus.valueOf(status);
                switch (errorEnum)
                {
                    // Only ERROR_EXPANDING has an effect, ending the refresh progress just as the
                    // expanded case does; other statuses are ignored.
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
