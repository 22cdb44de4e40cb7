/*
 * Turns audio-service broadcasts into updates of a Radio135416 activity's controls, and only while
 * the activity is playing its playlist. STATE_CHANGED maps the player state onto the play buttons,
 * seek bar, time text, blinking and title, then refreshes the list. POSITION_CHANGED moves the
 * seek bar and time text. NOW_PLAYING_TEXT_CHANGED sets the title. ERROR shows the message. Each
 * action string is compared with the constant first, so a null action matches no branch.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio135416AudioServiceReceiver
      extends BroadcastReceiver
{
   final Radio135416 activity;

   public Radio135416AudioServiceReceiver(
         Radio135416 activity )
   {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive( Context context, Intent intent )
   {
      final String action = intent.getAction();

      // This check covers every action, so when the activity is not playing its playlist, all
      // broadcasts are dropped, stop broadcasts included.
      final boolean isPlaylist = activity.isPlayingPlaylist();
      if( isPlaylist )
      {
         if( "com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED"
               .equals( action ) )
         {
            final String playerState = intent
                  .getStringExtra( "com.mivorio.dev254572.app515672.extra.STATE" );
            intent.getIntExtra(
                  "com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 0 );

            // Enum valueOf throws NullPointerException if the STATE extra is missing, and
            // IllegalArgumentException for a name that is not a PlayerState constant.
            switch( PlayerState.valueOf( playerState ) )
            {
               // Preparing resets the seek bar to 0 and the time to "0:00" before playback starts.
               // The title comes from the service only when it is bound.
               case Preparing:
               {
                  if( activity.audioService != null )
                  {
                     activity.setTrackTitle(
                           activity.audioService.getNowPlayingText() );
                  }
                  activity.updatePlayButtons( true );
                  activity.stopTimeBlinking();
                  if( activity.seekBar != null )
                  {
                     activity.seekBar.setProgress( 0 );
                  }
                  activity.setTimeText( "0:00" );
               }
                  break;
               case Stopped:
               {
                  activity.resetSeekBar();
                  activity.updatePlayButtons( false );
                  activity.stopTimeBlinking();
                  // So when we restart after a stop (or error) we don't get
                  // confused.
                  if( activity.statusText != null
                        && !activity.statusText
                              .equals( activity.getString( R.string.no_track ) ) )
                  {
                     // The title is cleared only when it is not already the no_track text, so that
                     // text survives a stop. A null statusText skips the clear.
                     activity.setTrackTitle( "" );
                  }
               }
                  break;
               case Playing:
                  activity.updateNowPlaying();
                  activity.updatePlayButtons( true );
                  activity.stopTimeBlinking();
                  break;
               case Paused:
                  activity.updatePlayButtons( false );
                  // Pause animation
                  activity.startTimeBlinking();
                  break;
               default:
                  break;
            }
            // Every STATE_CHANGED ends here, default case included, so list rows redraw after any
            // state change. The cast requires a BaseAdapter.
            final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if( adapter != null )
            {
               adapter.notifyDataSetChanged();
            }
         }
         else if( "com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED"
               .equals( action ) )
         {
            // Without a seek bar only the time text moves. A missing SEEK_POSITION extra gives
            // position 0.
            if( activity.seekBar != null )
            {
               final int position = intent
                     .getIntExtra( "com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0 );

               activity.seekBar.setProgress( position );
               activity.setTimeText( TimeFormat
                     .formatDuration( position ) );
            }
            else
            {
               final int position = intent
                     .getIntExtra( "com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0 );
               activity.setTimeText( TimeFormat
                     .formatDuration( position ) );
            }
         }
         else if( "com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED"
               .equals( action ) )
         {
            String newText = intent
                  .getStringExtra( "com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT" );
            // Null or empty text becomes the no_track string. Non-empty text is blanked when the
            // service is Stopped and the title is neither null nor the no_track text.
            if( newText != null && newText.length() != 0 )
            {
               if( activity.audioService != null
                     && activity.audioService.getState() == PlayerState.Stopped
                     && activity.statusText != null
                     && !activity.statusText.equals( activity.getString( R.string.no_track ) ) )
               {
                  newText = "";
               }
            }
            else
            {
               newText = activity.getString( R.string.no_track );
            }
            activity.setTrackTitle( newText );
         }
         else if( "com.mivorio.dev254572.app515672.broadcast.ERROR"
               .equals( action ) )
         {
            final String errorMessage = intent
                  .getStringExtra( "com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE" );
            // A null message leaves the current title unchanged.
            if( errorMessage != null )
            {
               activity.setTrackTitle( errorMessage );
            }
         }
      }
   }
}
