/*
 * Applies the playlist manager's broadcasts for this activity by swapping in the manager's static
 * current playlist after a load or an expansion. Each of those two branches first decides, against
 * the old playlist, whether the bound service should receive the new one. It then sets the stored
 * repeat mode and the activity's playlist mode, updates the service-side playlist and refreshes
 * the list. A failed load asks the activity to expand, whose result arrives as a later broadcast,
 * and both expand results and expand errors hide the refresh spinner.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results. Loaded and expanded playlists replace the activity's playlist.
 * A failed load triggers expansion, and an expansion error hides the spinner.
 */
public class Radio135416PlaylistManagerReceiver
      extends BroadcastReceiver
{
   /**
    * Activity whose playlist, service reference and list view the branches read and replace.
    */
   final Radio135416 activity;

   public Radio135416PlaylistManagerReceiver(
         Radio135416 activity )
   {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive( Context context, Intent intent )
   {
      // Starts true and is cleared by the load or expand test, so an ERROR or other action never
      // uses it.
      boolean applyToPlayer = true;
      final String action = intent.getAction();
      if( "com.mivorio.dev254572.app515672.Radio135416.PlaylistManager.broadcast.PLAYLIST_LOADED"
            .equals( action ) )
      {
         // Computed before activity.playlist is replaced, so the test uses the old playlist.
         // Because && binds tighter, the service is skipped when it is unbound or holds a
         // non-matching playlist.
         if( activity.audioService == null
               || activity.audioService.getPlaylist() != null
               && !activity.audioService.getPlaylist().matches( activity.playlist ) )
         {
            applyToPlayer = false;
         }
         // With no stored REPEAT_MODE the default comes from Radio135416.getRepeatMode(), and a
         // stored name that is not a RepeatMode makes valueOf throw.
         final RepeatMode newRepeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", Radio135416.getRepeatMode().name()));
         final PlaylistMode newPlaylistMode = activity.getPlaylistMode();
         final Playlist newPlaylist = Radio135416_PlaylistManager
               .getCurrentPlaylist();
         // A null current playlist skips every update, including the save and the now-playing
         // refresh.
         if( newPlaylist != null )
         {
            activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode( newRepeatMode );
            // The modes go on before the service update and the save, so both see them.
            activity.playlist.setPlaylistMode( newPlaylistMode );
            activity.updateServicePlaylist( activity.playlist );
            activity.refreshList( activity.getListView() );
            // Only a loaded playlist is saved again here; the expansion request already asks the
            // manager to save.
            activity.savePlaylist();
            // Example: a service holding a null playlist keeps applyToPlayer true and gets the new
            // list, while a service holding a different list makes it false. audioService is
            // non-null here because a null service clears the flag.
            if( applyToPlayer )
            {
               activity.audioService.setPlaylist( activity.playlist );
               activity.audioService.updatePlaylist();
            }
            activity.updateNowPlaying();
            // The time blink starts only for a bound service that is playing this playlist and is
            // paused.
            if( activity.audioService != null && activity.isPlayingPlaylist()
                  && activity.audioService.getState() == PlayerState.Paused )
            {
               activity.startTimeBlinking();
            }
         }
      }
      else if( "com.mivorio.dev254572.app515672.Radio135416.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
            .equals( action ) )
      {
         activity.expandPlaylist();
      }
      else if( "com.mivorio.dev254572.app515672.Radio135416.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
            .equals( action ) )
      {
         // Same test as the load branch, again evaluated before activity.playlist is replaced.
         if( activity.audioService == null
               || activity.audioService.getPlaylist() != null
               && !activity.audioService.getPlaylist().matches( activity.playlist ) )
         {
            applyToPlayer = false;
         }
         final RepeatMode newRepeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", Radio135416.getRepeatMode().name()));
         final PlaylistMode newPlaylistMode = activity.getPlaylistMode();
         final Playlist newPlaylist = Radio135416_PlaylistManager
               .getCurrentPlaylist();
         if( newPlaylist != null )
         {
            activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode( newRepeatMode );
            activity.playlist.setPlaylistMode( newPlaylistMode );
            activity.updateServicePlaylist( activity.playlist );
            activity.refreshList( activity.getListView() );
            if( applyToPlayer )
            {
               activity.audioService.setPlaylist( activity.playlist );
               activity.audioService.updatePlaylist();
            }
         }
         // Called whether or not a playlist came back, so the spinner is cleared after every
         // expansion result.
         activity.hideRefreshProgress();
      }
      else if( "com.mivorio.dev254572.app515672.Radio135416.PlaylistManager.broadcast.ERROR"
            .equals( action ) )
      {
         final String result = intent
               .getStringExtra( "com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS" );
         // A null STATUS is ignored, and among the statuses only ERROR_EXPANDING does anything.
         if( result != null )
         {
            // STATUS must be a PlaylistStatus name; valueOf throws otherwise.
            final PlaylistStatus status = PlaylistStatus
                  .valueOf( result );
            switch( status )
            {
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
