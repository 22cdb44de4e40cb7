/*
 * Drives a list screen of radio tracks: it builds or loads a Playlist, shows it through a
 * PlaylistAdapter, and sends play, pause, stop, previous and next requests to AudioService as
 * intents, while also calling the bound service object directly. When the track resource arrays
 * describe an expandable playlist, loading, expanding and saving go through the
 * Radio135416_PlaylistManager service, and the results come back as broadcasts to the playlist
 * receiver registered in onStart; otherwise onCreate builds the playlist directly from those
 * arrays. onStart binds the player service and registers three receivers, and onStop undoes both,
 * so most service calls here first check audioService for null. Track details are fetched by
 * background tasks started from dialog 3, kept in the trackInfo fields and shown by dialog 2;
 * these fields, the list scroll state and the refresh-spinner state survive recreation through the
 * instance-state bundle.
 */
package com.mivorio.dev254572.app515672;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;


import java.io.File;
import java.io.IOException;

public class Radio135416 extends SherlockListActivity
      implements View.OnClickListener
{
   /**
    * Shared by every instance; onCreate asks it whether the action bar home button should act as
    * "up" for the "gallery" target.
    */
   private static UpNavigation upNavigation = new UpNavigation();

   /**
    * -1 means the theme has not been resolved yet; onCreate then fills it from ThemeHelper, and
    * the share text falls back to the name of this theme.
    */
   int themeId = -1;
   /**
    * Refreshed from PodcastPreferences on every onStart.
    */
   private PlayerType playerMode = PlayerType.STREAM;

   /**
    * Decides whether playTrack binds the player service itself or just refreshes the display;
    * onStop resets it after unbinding.
    */
   boolean serviceConnected = false;
   /**
    * Set to true before each bindService call so that onStart does not start a second bind while
    * one is still in flight; onStop clears it together with serviceConnected.
    */
   private boolean serviceBinding = false;

   /**
    * True between onRetainNonConfigurationInstance and the following onPause, i.e. while the
    * activity is being torn down for a configuration change.
    */
   private boolean retainingConfig;

   /**
    * List view state taken from the restored bundle; onResume applies it once and then clears it,
    * so later resumes do not jump back to an old scroll position.
    */
   private Parcelable listState;

   /**
    * The three flags below gate both the context menu entries added in onCreateContextMenu and the
    * matching handling in onContextItemSelected, so an entry cannot be acted on when its flag is
    * false.
    */
   private boolean ringtoneAllowed = false;
   private boolean notificationAllowed = false;
   private boolean alarmAllowed = false;
   private boolean shareAllowed = true;

   /**
    * When false, onCreateOptionsMenu removes the share action item; the share menu id is still
    * handled in onOptionsItemSelected.
    */
   private boolean shareMenuEnabled = false;

   /**
    * True when the track arrays call for a managed playlist; it selects async loading over direct
    * building in onCreate, triggers a save in onStop and a reload or re-expand in onRestart, and
    * is kept in the bundle.
    */
   private boolean playlistExpandable;
   /**
    * One-shot request for refreshList to align the playlist with what the player service is doing;
    * it is cleared after the first check.
    */
   boolean needsTrackSync;
   /**
    * Added to every adapter position before it is used as a playlist index, so list rows and
    * playlist items stay aligned if the list does not start at item 0.
    */
   private int listOffset;

   /**
    * The playlist this screen shows; it is compared with the service's playlist through matches()
    * to tell whether the service is playing this screen's tracks.
    */
   Playlist playlist;
   AudioCacheStore trackListTask;

   /**
    * Released in onDestroy so the loaded background drawable is not held past the activity.
    */
   private ImageView backgroundImage;

   // Player status/control
   private TextView trackTitleView;
   /**
    * Looked up lazily by setTimeText; it also hosts the one-second progressUpdater posts.
    */
   TextView timeCurrentView;
   /**
    * Looked up lazily by resetSeekBar and cleared in onStop so the next lookup finds the current
    * view.
    */
   SeekBar seekBar;

   /**
    * The three buttons are looked up on demand in onCreate and updatePlayButtons; play and pause
    * swap visibility rather than being replaced.
    */
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;

   private static boolean firstRun = true;
   /**
    * Last text passed to setTrackTitle; it is saved even when the title view is missing so it can
    * be restored after recreation.
    */
   String statusText;
   /**
    * Cancelled and dropped in onStop.
    */
   private Radio135416CacheSyncTask trackInfoTask;
   /**
    * The metadata task started by onPrepareDialog for dialog 3; fetchTrackInfo clears it when a
    * result arrives, and onDestroy cancels it.
    */
   TrackInfoTask trackInfoLoader;
   /**
    * A single reused toast, so a new message from showToast updates the same toast instead of
    * creating another one.
    */
   private Toast toast = null;

   /**
    * Item whose details are being fetched; the context menu sets it before showing dialog 3, and
    * it is saved under "GettingTrackInfo" so a pending request survives recreation.
    */
   AudioItem pendingTrackItem;

   /**
    * The six strings below are what dialog 2 displays; setTrackInfo fills them and the bundle
    * keeps them across recreation.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Content view of dialog 2, inflated in onCreateDialog and filled in onPrepareDialog;
    * onSaveInstanceState reads its scroll view.
    */
   private View trackInfoView;
   /**
    * Vertical scroll of the track info text, captured in onSaveInstanceState and read back in
    * onCreate.
    */
   int trackInfoScrollY;
   /**
    * Records that the refresh spinner should appear as soon as the refresh menu item exists,
    * because showRefreshProgress can run before the options menu is created.
    */
   private boolean refreshProgressPending;
   private MenuItem refreshMenuItem;
   /**
    * Whether the refresh menu item is kept; set when the playlist is expandable and restored from
    * the bundle.
    */
   private boolean needRefreshAction;
   boolean showingTrackInfo;

   private Radio135416PlaylistManagerReceiver playlistReceiver;

   // Service proxy
   AudioService audioService;
   private Radio135416AudioServiceReceiver audioReceiver;

   boolean autoPlay = false;

   /**
    * Connection helper that is given this activity; the same instance is used in onStart,
    * playTrack and onStop so the unbind matches the bind.
    */
   private ServiceConnection playerConnection = new Radio135416AudioServiceConnection(
         this );

   private Radio135416SetRingtoneReceiver ringtoneReceiver;
   /**
    * Created with the activity, so it posts to the looper of the thread that built the activity;
    * fetchTrackInfo and the error paths of dialog 3 use it to hand work back to that thread.
    */
   private final Handler uiHandler = new Handler();
   /**
    * Screen rotation recorded at the end of onCreate.
    */
   private int displayRotation = -1;

   /**
    * Compared with a live-stream URI before fetching metadata, and saved in the bundle; volatile
    * so a read sees the latest write from any thread.
    */
   volatile String lastBad7Html;

   boolean cacheServiceBound;
   /**
    * When null, the cache actions in the context menu fall back to starting AudioCacheService with
    * an intent, and isFileCached reports false.
    */
   AudioCacheService audioCacheService;
   private ServiceConnection cacheConnection = new Radio135416CacheServiceConnection(
         this );

   /**
    * Blinks the playback time; started and stopped through startTimeBlinking and stopTimeBlinking.
    */
   ProgressIndicator progressIndicator = new ProgressIndicator(
         new Radio135416BlinkRunnable( this ) );

   /**
    * Posted on the time view with a one-second delay by updateNowPlaying while the service is
    * playing.
    */
   Runnable progressUpdater = new Radio135416ProgressUpdater( this );

   /**
    * Fixed switches for this screen: no seek bar, playback time and now-playing text shown, no
    * audio cache, repeat off; each method returns a constant.
    */
   static boolean showsSeekBar()
   {
      return false;
   }

   static boolean showsPlaybackTime()
   {
      return true;
   }

   static boolean showsNowPlayingText()
   {
      return true;
   }

   static boolean usesAudioCache()
   {
      return false;
   }

   /**
    * Matches the RepeatMode.OFF that onCreate and expandPlaylist pass to PlaylistExpander.
    */
   static RepeatMode getRepeatMode()
   {
      return RepeatMode.OFF;
   }

   /**
    * Builds "Title (artist, album, year)" from whichever credits are non-empty, then appends
    * the URI when showsUri() is true. For example, title "Morning" with artist "A" and year "C"
    * gives "Morning (A, C) <uri>". Without a title, the URI alone is used. The result is always
    * passed through R.string.listening_to.
    */
   private String describeTrack( AudioItem item )
   {
      String desc = "";

      if( item != null )
      {
         desc = item.getTitle();
         if( desc != null && desc.length() > 0 )
         {
            final String artist = item.getArtist();
            final String album = item.getAlbum();
            final String year = item.getYear();
            final boolean hasArtist = artist != null
                  && artist.length() > 0;
            final boolean hasAlbum = album != null
                  && album.length() > 0;
            final boolean hasYear = year != null && year.length() > 0;
            if( hasArtist || hasAlbum || hasYear )
            {
               desc += " (";
               if( hasArtist )
               {
                  desc += artist;
                  if( hasAlbum )
                  {
                     desc += ", " + album;
                  }
                  if( hasYear )
                  {
                     desc += ", " + year;
                  }
               }
               else
               {
                  if( hasAlbum )
                  {
                     desc += album;
                     if( hasYear )
                     {
                        desc += ", " + year;
                     }
                  }
                  else if( hasYear )
                  {
                     desc += year;
                  }
               }
               desc += ")";
            }
            // The URI is appended only when isLink() is true, after a space if any text is already
            // present; for example title "Morning" with no credits and a link URI gives "Morning
            // <uri>".
            if( item.isLink() )
            {
               if( desc.length() > 0 )
               {
                  desc += " ";
               }
               final String genre = item.getUri();
               desc += genre;
            }
         }
         else
         {
            // With a null or empty title the description is just the URI, or empty when the URI is
            // null or empty too; a null item also leaves the description empty before formatting.
            final String title = item.getUri();
            if( title != null && title.length() > 0 )
            {
               desc = item.getUri();
            }
            else
            {
               desc = "";
            }
         }
      }

      return getString( R.string.listening_to, desc );
   }

   /**
    * Hands one playlist item to SetRingtoneService as a ringtone, notification or alarm sound.
    * Each failed precondition shows its own long toast instead: no external storage, no playlist,
    * an invalid index, a live stream, or a ringtone request on a device without telephony. The
    * service reports back through the RINGTONE_SET and ERROR broadcasts that the ringtone receiver
    * registered in onStart listens for.
    */
   private void setTrackAsSound( int position, int type )
   {
      if( Environment.MEDIA_MOUNTED.equals( Environment
            .getExternalStorageState() ) )
      {
         if( playlist != null )
         {
            // An out-of-range position yields a null item, which leads to the "could not get
            // selected item" toast instead of an exception.
            final AudioItem item = playlist.isValidIndex( position ) ? playlist
                  .getItem( position ) : null;
            if( item != null )
            {
               if( item.getTrackType().isLiveStream() )
               {
                  Toast.makeText(
                        this,
                        getString( R.string.unable_to_set_live_stream,
                              ringtoneTypeName( type ) ), Toast.LENGTH_LONG )
                        .show();
               }
               else
               {
                  // Only the ringtone type needs a phone; notification and alarm sounds are still
                  // allowed on devices without telephony.
                  if( !hasTelephony() && type == RingtoneManager.TYPE_RINGTONE )
                  {
                     Toast.makeText( this,
                           R.string.unable_to_set_ringtone_on_wifi,
                           Toast.LENGTH_LONG ).show();
                  }
                  else
                  {
                     final Intent intent = new Intent( this,
                           SetRingtoneService.class );
                     intent.putExtra(
                           "com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", item );
                     intent.putExtra(
                           "com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER",
                           playlist.getFolder() );
                     intent.putExtra(
                           "com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", type );
                     startService( intent );
                  }
               }
            }
            else
            {
               Toast.makeText( this, R.string.error_could_not_get_selected_item,
                     Toast.LENGTH_LONG ).show();
            }
         }
         else
         {
            Toast.makeText( this, R.string.error_no_playlist,
                  Toast.LENGTH_LONG ).show();
         }
      }
      else
      {
         Toast.makeText(
               this,
               getString( R.string.unable_to_set_no_external_storage,
                     ringtoneTypeName( type ) ), Toast.LENGTH_LONG )
               .show();
      }
   }

   /**
    * Asks the playlist manager service to load the saved JSON playlist, passing maxAge in
    * milliseconds; onCreate passes 0 when track info is showing or pending and one day otherwise.
    * The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast rather than as a
    * return value.
    */
   private void loadPlaylist( long maxAge )
   {
      final Intent intent = new Intent(
            "com.mivorio.dev254572.app515672.Radio135416.PlaylistManager.action.LOAD", null,
            this, Radio135416_PlaylistManager.class );
      intent.putExtra( "com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME",
            "Radio135416_playlist.json" );
      intent.putExtra( "com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAge );
      startService( intent );
   }

   /**
    * Creates the adapter on the first call and only swaps its playlist on later calls, then
    * restores the scroll position that savePlaybackState stored as "listIndex" and "listTop". A
    * null list view makes the whole call do nothing.
    */
   void refreshList( ListView listView )
   {
      if( listView != null )
      {
         if( getListAdapter() == null )
         {
            setListAdapter( new PlaylistAdapter( this,
                  playlist, R.layout.audio_list_row_radio135416 ) );
         }
         else
         {
            final PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
            if( playlistAdapter != null )
            {
               playlistAdapter.setPlaylist( playlist );
            }
         }
         final SharedPreferences settings = getPreferences( MODE_PRIVATE );
         if( settings != null )
         {
            final int listIndex = settings.getInt( "listIndex", 0 );
            final int listTop = settings.getInt( "listTop", 0 );
            // Defaults of 0 and 0 put the first row at the top when nothing has been saved yet.
            getListView().setSelectionFromTop( listIndex, listTop );
         }
         if( needsTrackSync && playlist != null && audioService != null )
         {
            final boolean isPlayingCurrentPlaylist = playlist
                  .matches( audioService.getPlaylist() );

            // && binds tighter than ||, so this reads isPreparing() || (isActive() &&
            // !isPlayingCurrentPlaylist): a preparing service restarts at track 0 even when it is
            // on this playlist, while an active one does so only when it is on a different
            // playlist.
            if( audioService.isPreparing() || audioService.isActive()
                  && !isPlayingCurrentPlaylist )
            {
               playTrack( 0 );
            }
            // Cleared after the check so the sync runs at most once per request, even if the
            // service was in neither state.
            needsTrackSync = false;
         }
      }
   }

   /**
    * Called once metadata is available, either from a task listener or directly from
    * onPrepareDialog with empty metadata. It clears the loader and pending item first, so
    * onSaveInstanceState no longer saves a pending request, and then posts the display step to
    * uiHandler so it runs on the handler's thread instead of the caller's.
    */
   void fetchTrackInfo( AudioItem item, TrackMetadata metadata )
   {
      trackInfoLoader = null;
      pendingTrackItem = null;

      if( uiHandler != null )
      {
         uiHandler.post( new Radio135416ShowTrackInfoRunnable(
               this, item, metadata ) );
      }
   }

   /**
    * Fills the fields shown by dialog 2. item must be non-null because its title and description
    * are read unconditionally. Artist, album and year are always blanked, so dialog 2 hides those
    * rows for info built here.
    */
   void setTrackInfo( AudioItem item, TrackMetadata metadata )
   {
      // The identity check against TrackMetadata.empty() sends the shared empty instance down the
      // plain branch: the title alone and an empty stream block, which hides that row in dialog 2.
      if( metadata != null && metadata != TrackMetadata.empty() )
      {
         final String lineSeparator = System.getProperty( "line.separator" );
         if( metadata.getSongTitle().length() > 0 )
         {
            // The song title sits under the item title after a blank line, e.g. "Jazz FM", then an
            // empty line, then "Song".
            trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
                  + metadata.getSongTitle();
         }
         else
         {
            trackInfoTitle = item.getTitle();
         }
         // Five lines joined by the system line separator: online or offline (any non-zero status
         // counts as online), current and unique listeners, peak listeners, maximum listeners,
         // then bitrate.
         trackInfoShoutcast = new StringBuilder()
               .append( metadata.getStatus() != 0
                     ? getString( R.string.metadata_status_online )
                     : getString( R.string.metadata_status_offline ) )
               .append( lineSeparator )
               .append( getString( R.string.metadata_current_listeners,
                     metadata.getCurrentListeners(),
                     metadata.getUniqueListeners() ) )
               .append( lineSeparator )
               .append( getString( R.string.metadata_peak_listeners,
                     metadata.getPeakListeners() ) )
               .append( lineSeparator )
               .append( getString( R.string.metadata_max_listeners,
                     metadata.getMaxListeners() ) )
               .append( lineSeparator )
               .append( getString( R.string.metadata_bitrate,
                     metadata.getBitrate() ) )
               .toString();
      }
      else
      {
         trackInfoTitle = item.getTitle();
         trackInfoShoutcast = "";
      }
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = item.getDescription();
   }

   /**
    * Applies the mode to both the local playlist and the service's playlist, then stores its enum
    * name as "PLAYLIST_MODE" in the shared "AudioActivity" preferences. A null or empty message
    * skips the toast, which the options menu uses for silent changes.
    */
   private void setPlaylistMode( PlaylistMode mode, String message )
   {
      if( playlist != null )
      {
         playlist.setPlaylistMode( mode );
      }
      final Playlist currentPlaylist = audioService != null ? audioService
            .getPlaylist() : null;
      if( currentPlaylist != null )
      {
         currentPlaylist.setPlaylistMode( mode );
      }
      final SharedPreferences settings = getSharedPreferences(
            "com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE );
      if( settings != null )
      {
         final SharedPreferences.Editor editor = settings.edit();
         if( editor != null )
         {
            editor.putString( "PLAYLIST_MODE", mode.name() );
            editor.commit();
         }
      }
      if( message != null && message.length() > 0 )
      {
         showToast( message );
      }
   }

   /**
    * Same pattern as setPlaylistMode, but the service itself receives the mode and the name goes
    * under "REPEAT_MODE", which the repeat indicator in onClick reads back to choose the next
    * mode.
    */
   private void setRepeatMode( RepeatMode mode, String message )
   {
      if( audioService != null )
      {
         audioService.setRepeatMode( mode );
      }
      if( playlist != null )
      {
         playlist.setRepeatMode( mode );
      }
      final SharedPreferences settings = getSharedPreferences(
            "com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE );
      if( settings != null )
      {
         final SharedPreferences.Editor editor = settings.edit();
         if( editor != null )
         {
            editor.putString( "REPEAT_MODE", mode.name() );
            editor.commit();
         }
      }
      if( message != null && message.length() > 0 )
      {
         showToast( message );
      }
   }

   /**
    * Shows the pause button in place of play only when isPaused is true and the service is on this
    * screen's playlist. updateNowPlaying passes audioService.isPlaying() here, so while this
    * playlist is playing, pause replaces play.
    */
   void updatePlayButtons( boolean isPaused )
   {
      final boolean isPlayingPlaylist = isPlayingPlaylist();
      final boolean showingPauseButton = isPaused && isPlayingPlaylist;
      if( playButton == null )
      {
         playButton = (ImageButton) findViewById( R.id.play );
      }
      if( playButton != null )
      {
         if( showingPauseButton )
         {
            playButton.setVisibility( View.GONE );
         }
         else
         {
            playButton.setVisibility( View.VISIBLE );
         }
      }
      if( pauseButton == null )
      {
         pauseButton = (ImageButton) findViewById( R.id.pause );
      }
      if( pauseButton != null )
      {
         if( showingPauseButton )
         {
            pauseButton.setVisibility( View.VISIBLE );
         }
         else
         {
            pauseButton.setVisibility( View.GONE );
         }
      }
   }

   /**
    * True only when the cache service is bound, the URI is non-empty and a file exists at the path
    * the cache service maps it to.
    */
   boolean isFileCached( String uri )
   {
      return audioCacheService != null && uri != null && uri.length() > 0
            && new File( audioCacheService.getLocalPath( uri ) ).exists();
   }

   /**
    * A null value returns false, so onPrepareDialog then skips the network fetch and shows empty
    * metadata instead.
    */
   boolean differsFromLastHtml( final String html )
   {
      return html != null && !html.equals( lastBad7Html );
   }

   /**
    * Makes the given row current and asks the service to play it. The item is read through
    * getListAdapter(), so an adapter must already be set by refreshList before this runs. Nothing
    * is sent when the service is not bound yet, although the local current index still moves.
    */
   void playTrack( int position )
   {
      if( playlist != null )
      {
         playlist.setCurrentIndex( position );
      }
      final AudioItem audioItem = (AudioItem) getListAdapter().getItem(
            position );

      if( audioItem != null )
      {
         // Try to play the track
         if( audioService != null )
         {
            audioService.setPlaylist( playlist );
            audioService.updatePlaylist();
            // Autoplay is turned off so only the explicit play intent below starts playback.
            audioService.setAutoPlay( false );
            final Intent intent = new Intent( audioService.getPlayAction(), null,
                  this, audioService.getClass() );
            intent.putExtra( "com.mivorio.dev254572.app515672.extra.TRACK_INDEX",
                  position );
            startService( intent );

            // Forgetting the title view makes the next updateNowPlaying look it up again and set
            // the new now-playing text, since it only sets the title when this reference is null.
            trackTitleView = null;

            // Make sure we get attached to our player service; if it's
            // already connected, update the display directly.
            if( !serviceConnected )
            {
               serviceBinding = true;
               // The play intent doubles as the bind intent, so the service both receives the
               // track request and gets bound for status updates.
               bindService( intent, playerConnection, BIND_AUTO_CREATE );
            }
            else
            {
               updateNowPlaying();
            }
         }
      }
   }

   /**
    * Installs a newly loaded or expanded playlist in the service while keeping the track the
    * service is on. If the service holds a different playlist instance that does not match
    * newPlaylist, nothing changes; if it holds this screen's own instance, the index is not
    * remapped. The player state is copied over before the service receives the new list.
    */
   void updateServicePlaylist( Playlist newPlaylist )
   {
      if( audioService != null && newPlaylist != null )
      {
         final Playlist servicePlaylist = audioService.getPlaylist();
         if( servicePlaylist != null )
         {
            if( !servicePlaylist.isSameInstance( playlist ) )
            {
               if( !servicePlaylist.matches( newPlaylist ) )
               {
                  return;
               }
               // Keep the current track selected in the new playlist
               int currentTrack = servicePlaylist.getCurrentIndex();
               // The service's index is kept only if it still points at the item the service is
               // on; otherwise the item is searched in the new list, first as an item, then by its
               // URI. Example: the service sits at index 3, but after a reload that item is at 5,
               // so indexOf returns 5.
               if( currentTrack == -1
                     || !AudioItem.isSame(
                           servicePlaylist.getItem( currentTrack ),
                           audioService.getCurrentItem() ) )
               {
                  final AudioItem serviceItem = audioService
                        .getCurrentItem();
                  if( serviceItem != null )
                  {
                     currentTrack = newPlaylist.indexOf( serviceItem );
                     if( currentTrack == -1 )
                     {
                        currentTrack = newPlaylist
                              .indexOf( serviceItem.getUri() );
                     }
                  }
                  else
                  {
                     currentTrack = -1;
                  }
               }
               // An index of -1 or one past the end leaves the new playlist's own current index
               // untouched.
               if( newPlaylist.isValidIndex( currentTrack ) )
               {
                  newPlaylist.setCurrentIndex( currentTrack );
               }
            }
            newPlaylist.setPlayerState( audioService.getState() );
         }
         audioService.setPlaylist( newPlaylist );
         audioService.updatePlaylist();
      }
   }

   /**
    * Empty or null messages are ignored, so callers can pass an optional message straight through.
    */
   private void showToast( String message )
   {
      if( message != null && message.length() > 0 )
      {
         if( this.toast == null )
         {
            this.toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
         }
         if( this.toast != null )
         {
            this.toast.setText( message );
            this.toast.show();
         }
      }
   }

   /**
    * Maps the three RingtoneManager types to their display names; any other value throws
    * IllegalArgumentException, so callers must only pass those constants.
    */
   private String ringtoneTypeName( int ringtoneType )
   {
      final String result;
      switch( ringtoneType )
      {
         case RingtoneManager.TYPE_ALARM:
            result = getString( R.string.alarm_sound );
            break;
         case RingtoneManager.TYPE_NOTIFICATION:
            result = getString( R.string.notification_sound );
            break;
         case RingtoneManager.TYPE_RINGTONE:
            result = getString( R.string.ringtone );
            break;
         default:
            throw new IllegalArgumentException(
                  "Invalid type: " + ringtoneType );
      }
      return result;
   }

   /**
    * The view is looked up once and cached; if the layout has no such view the text is silently
    * dropped.
    */
   void setTimeText( String text )
   {
      if( timeCurrentView == null )
      {
         timeCurrentView = (TextView) findViewById( R.id.time_current );
      }
      if( timeCurrentView != null )
      {
         timeCurrentView.setText( text );
      }
   }

   /**
    * statusText is stored before the view lookup so the text survives recreation even when the
    * title view does not exist yet.
    */
   final void setTrackTitle( String text )
   {
      statusText = text;
      if( trackTitleView == null )
      {
         trackTitleView = (TextView) findViewById( R.id.track_title );
      }
      if( trackTitleView != null )
      {
         trackTitleView.setText( text );
      }
   }

   /**
    * Builds an empty automatic playlist skeleton, hands it to the playlist manager through its
    * static setter, and then sends the EXPAND action with the track resource arrays and the file
    * name, asking for a save once expansion ends. The spinner shown here stays until
    * hideRefreshProgress runs. If the builder returns null, a toast is shown and the list is
    * redrawn from the current playlist instead.
    */
   final void expandPlaylist()
   {
      final Intent intent = new Intent(
            "com.mivorio.dev254572.app515672.Radio135416.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Radio135416_PlaylistManager.class );
      final PlaylistExpander expander = new PlaylistExpander( this );
      final Playlist automaticPlaylist;

      automaticPlaylist = expander
            .setPath( "Radio135416/radio_playlist_515672_254572_135416" )
            .setExpandMode( ExpandMode.AUTOMATIC )
            .setPlaylistMode( this.getPlaylistMode() )
            .setRepeatMode( RepeatMode.OFF )
            .setOwner( getClass().getName() ).build();

      if( automaticPlaylist != null )
      {
         // The skeleton is published before the intent is sent, so it is already in place when the
         // service handles the request.
         Radio135416_PlaylistManager.setCurrentPlaylist( automaticPlaylist );
         intent.putExtra( "com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID",
               R.array.Radio135416_track_files );
         intent.putExtra( "com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID",
               R.array.Radio135416_track_titles );
         intent.putExtra( "com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
               R.array.Radio135416_track_descriptions );
         intent.putExtra( "com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID",
               R.array.Radio135416_track_types );
         intent.putExtra( "com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME",
               "Radio135416_playlist.json" );
         intent.putExtra( "com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
               true );
         startService( intent );
         showRefreshProgress();
      }
      else
      {
         Toast.makeText( this, R.string.unable_to_expand_playlist,
               Toast.LENGTH_LONG ).show();
         refreshList( getListView() );
      }
   }

   /**
    * Prefers the local playlist's mode, then the service's, and falls back to SEQUENTIAL when
    * neither exists, e.g. early in onCreate before any playlist is built.
    */
   final PlaylistMode getPlaylistMode()
   {
      PlaylistMode mode = null;
      if( mode == null )
      {
         if( playlist != null )
         {
            mode = playlist.getPlaylistMode();
         }
         else if( audioService != null )
         {
            mode = audioService.getPlaylistMode();
         }
         else
         {
            mode = PlaylistMode.SEQUENTIAL;
         }
      }
      return mode;
   }

   /**
    * Stores the scroll position as the first visible row plus the pixel top of that row's view,
    * which is negative when the row is partly scrolled off (e.g. listIndex 4, listTop -20), so
    * refreshList can restore the exact scroll. It also stores the player state name and current
    * index when a playlist exists. It is called from onPause and before a refresh.
    */
   private void savePlaybackState()
   {
      final ListView listView = getListView();
      final int top = listView.getFirstVisiblePosition();
      final View v = listView.getChildAt( 0 );
      // An empty list has no child view, so the offset falls back to 0.
      final int offset = v == null ? 0 : v.getTop();
      final SharedPreferences settings = getPreferences( MODE_PRIVATE );

      if( settings != null )
      {
         final SharedPreferences.Editor editor = settings.edit();
         if( editor != null )
         {
            editor.putInt( "listIndex", top );
            editor.putInt( "listTop", offset );
            if( playlist != null )
            {
               editor.putString( "playerState", playlist
                     .getPlayerState().name() );
               final int position = playlist.getCurrentIndex();
               editor.putInt( "currentTrack", position );
            }
            editor.commit();
         }
      }
   }

   /**
    * True only when the service is bound, this screen has a playlist, and that playlist matches
    * the one the service holds; the previous, next and play-button logic all branch on this.
    */
   final boolean isPlayingPlaylist()
   {
      final Playlist currentPlaylist = audioService != null ? audioService
            .getPlaylist() : null;
      return audioService != null && playlist != null
            && playlist.matches( currentPlaylist );
   }

   /**
    * Does nothing until the time view has been looked up; otherwise it stops the blinking and
    * leaves the time view visible.
    */
   void stopTimeBlinking()
   {
      if( progressIndicator != null && timeCurrentView != null )
      {
         progressIndicator.stopBlinking();
         timeCurrentView.setVisibility( View.VISIBLE );
      }
   }

   /**
    * A missing telephony manager counts as having telephony, so only a reported phone type of NONE
    * disables the ringtone entry and ringtone requests.
    */
   private boolean hasTelephony()
   {
      final TelephonyManager telephony = (TelephonyManager) getSystemService( TELEPHONY_SERVICE );
      return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }

   /**
    * Builds the share text from what the service is playing, skipping the placeholder "no track"
    * text and appending the URI for link items. Without a current service track it describes the
    * local current item, and if the text is still empty it falls back to "listening to" plus the
    * theme name.
    */
   private Intent createShareIntent()
   {
      String subject = "";
      if( audioService != null && audioService.hasCurrentTrack() )
      {
         final String trackName = audioService.getNowPlayingText();
         if( trackName != null
               && trackName.length() > 0
               && !trackName
                     .equals( getString( R.string.no_track ) ) )
         {
            subject = getString( R.string.listening_to, trackName );
         }
         final AudioItem audioItem = audioService.getCurrentItem();
         if( audioItem != null )
         {
            if( audioItem.isLink() )
            {
               if( subject.length() > 0 )
               {
                  subject += " ";
               }
               subject += audioItem.getUri();
            }
         }
      }
      else if( playlist != null && playlist.getCurrentIndex() != -1 )
      {
         final AudioItem item = playlist.getCurrentItem();
         subject = describeTrack( item );
      }
      if( subject.length() == 0 )
      {
         subject = getString(
               R.string.listening_to,
               ThemeHelper.getThemeName( this, themeId ) );
      }

      final Intent intent = new Intent( Intent.ACTION_SEND );
      intent.setType( "text/plain" );
      intent.putExtra( android.content.Intent.EXTRA_TEXT, subject );
      return intent;
   }

   /**
    * If the options menu is not created yet there is no refresh item, so only the pending flag is
    * set; onCreateOptionsMenu calls back here once the item exists.
    */
   private void showRefreshProgress()
   {
      if( refreshMenuItem != null )
      {
         refreshMenuItem
               .setActionView( R.layout.actionbar_indeterminate_progress );
         refreshProgressPending = false;
      }
      else
      {
         refreshProgressPending = true;
      }
   }

   /**
    * Puts the seek bar back to 0 and the time text to "0:00", looking up the seek bar on demand.
    */
   void resetSeekBar()
   {
      if( seekBar == null )
      {
         seekBar = (SeekBar) findViewById( R.id.seekbar );
      }
      if( seekBar != null )
      {
         seekBar.setProgress( 0 );
      }
      setTimeText( "0:00" );
   }

   /**
    * Clears the pending flag as well, so a spinner requested before the menu existed is not shown
    * later.
    */
   final void hideRefreshProgress()
   {
      if( refreshMenuItem != null )
      {
         refreshMenuItem.setActionView( null );
      }
      refreshProgressPending = false;
   }

   /**
    * Refreshes the title, time and play/pause buttons, but only when the service is on this
    * screen's playlist. The title is set only when the title view reference is null, which is the
    * case after playTrack or onStop cleared it.
    */
   final void updateNowPlaying()
   {
      if( audioService != null && isPlayingPlaylist() )
      {
         if( audioService.hasCurrentTrack() )
         {
            if( trackTitleView == null )
            {
               setTrackTitle( audioService
                     .getNowPlayingText() );
            }

            // The service position is in the unit TimeFormat.formatDuration expects; -1 means
            // unknown and shows "0:00".
            final int duration = audioService.getPosition();
            if( duration != -1 )
            {
               setTimeText( TimeFormat.formatDuration( duration ) );
            }
            else
            {
               setTimeText( "0:00" );
            }

            // Only one refresh is scheduled per call; progressUpdater is posted on the time view
            // one second later, and only while the service reports playing.
            if( audioService.isPlaying() && timeCurrentView != null )
            {
               // If playing, update every second while activity is active
               // to show play progress.
               timeCurrentView.postDelayed(
                     progressUpdater, 1000 );
            }
         }
         else
         {
            setTimeText( "0:00" );
         }
         updatePlayButtons( audioService.isPlaying() );
      }
   }

   /**
    * Hands the current playlist to the manager through its static setter before sending the SAVE
    * action for the JSON file; onStop calls this for expandable playlists when the manager is not
    * already busy.
    */
   final void savePlaylist()
   {
      final Intent intent = new Intent(
            "com.mivorio.dev254572.app515672.Radio135416.PlaylistManager.action.SAVE", null,
            this, Radio135416_PlaylistManager.class );
      intent.putExtra( "com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME",
            "Radio135416_playlist.json" );
      Radio135416_PlaylistManager.setCurrentPlaylist( playlist );
      startService( intent );
   }

   void startTimeBlinking()
   {
      if( progressIndicator != null )
      {
         progressIndicator.startBlinking();
      }
   }

   @Override
   protected void onActivityResult( int requestCode, int resultCode, Intent data )
   {
      super.onActivityResult( requestCode, resultCode, data );
   }

   @Override
   public void onBackPressed()
   {
      super.onBackPressed();
   }

   /**
    * Dispatches the player control buttons by view id. Play hands the whole playlist to the
    * service and starts at its current index (0 without a playlist). Previous and next go to the
    * service only when it plays this playlist; otherwise they just move the local cursor and
    * redraw the list so the highlighted row changes.
    */
   @Override
   public void onClick( View v )
   {
      if( v != null )
      {
         final int id = v.getId();
         if( id == R.id.play )
         {
            if( audioService != null )
            {
               audioService.setPlaylist( this.playlist );
               audioService.updatePlaylist();
               final Intent intent = new Intent( audioService.getPlayAction(), null,
                     this, audioService.getClass() );
               intent.putExtra( "com.mivorio.dev254572.app515672.extra.TRACK_INDEX",
                     playlist != null ? playlist.getCurrentIndex() : 0 );

               // The player type is the same value onStart puts on its bind intent.
               intent.putExtra( "com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3 );
               startService( intent );
               Analytics.trackEvent( "Radio", "Play", "Radio135416" );
            }
         }
         else if( id == R.id.pause )
         {
            if( audioService != null )
            {
               startService( new Intent( audioService.getPauseAction(), null, this,
                     audioService.getClass() ) );
            }
         }
         else if( id == R.id.stop )
         {
            if( audioService != null )
            {
               startService( new Intent( audioService.getStopAction(), null, this,
                     audioService.getClass() ) );
            }
         }
         else if( id == R.id.prev )
         {
            if( isPlayingPlaylist() )
            {
               startService( new Intent( audioService.getPreviousAction(),
                     null, this, audioService.getClass() ) );
            }
            else if( playlist != null )
            {
               playlist.moveToPrevious();
               final BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if( adapter != null )
               {
                  adapter.notifyDataSetChanged();
               }
            }
            else
            {
               Toast.makeText( this, R.string.error_no_playlist,
                     Toast.LENGTH_LONG ).show();
            }
         }
         else if( id == R.id.next )
         {
            if( isPlayingPlaylist() )
            {
               startService( new Intent( audioService.getNextAction(),
                     null, this, audioService.getClass() ) );
            }
            else if( playlist != null )
            {
               playlist.moveToNext( AdvanceMode.MANUAL );
               final BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if( adapter != null )
               {
                  adapter.notifyDataSetChanged();
               }
            }
            else
            {
               Toast.makeText( this, R.string.error_no_playlist,
                     Toast.LENGTH_LONG ).show();
            }
         }
         else if( id == R.id.indicator_shuffle_box )
         {
            // Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so the indicator works
            // as a two-state toggle.
            final PlaylistMode currentMode = getPlaylistMode();
            if( currentMode == PlaylistMode.SEQUENTIAL )
            {
               setPlaylistMode( PlaylistMode.SHUFFLE,
                     getString( R.string.audio_shuffle_is_on ) );
            }
            else
            {
               setPlaylistMode( PlaylistMode.SEQUENTIAL,
                     getString( R.string.audio_shuffle_is_off ) );
            }
         }
         else if( id == R.id.indicator_repeat_box )
         {
            // The current mode comes from the stored preference with OFF as default and cycles
            // OFF, ONE_TRACK, ALL_TRACKS, back to OFF; RepeatMode.valueOf throws
            // IllegalArgumentException if the stored text is not a constant name.
            final RepeatMode currentMode = RepeatMode.valueOf( getSharedPreferences(
                  "com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE ).getString(
                  "REPEAT_MODE", RepeatMode.OFF.name() ) );
            switch( currentMode )
            {
               case OFF:
                  setRepeatMode( RepeatMode.ONE_TRACK,
                        getString( R.string.repeating_current_song ) );
                  break;
               case ONE_TRACK:
                  setRepeatMode( RepeatMode.ALL_TRACKS,
                        getString( R.string.repeating_all_songs ) );
                  break;
               case ALL_TRACKS:
                  setRepeatMode( RepeatMode.OFF,
                        getString( R.string.repeat_is_off ) );
                  break;
            }
         }
      }
   }

   /**
    * The menu item id carries the list position, as set in onCreateContextMenu, and the group id
    * selects the action; listOffset turns the position into a playlist index. The menu built in
    * onCreateContextMenu adds only groups 1, 2, 3, 4 and 6, each with that position as item id. An
    * id of -1 or an unknown group goes to the superclass.
    */
   @Override
   public boolean onContextItemSelected( android.view.MenuItem item )
   {
      boolean result = true;

      final int position = item.getItemId();
      if( position != -1 )
      {
         final int index = listOffset + position;
         final int groupId = item.getGroupId();
         switch( groupId )
         {
            case 1: // ringtone
               // The flags are checked again here, not only when the menu is built, so a
               // disallowed action is ignored.
               if( ringtoneAllowed )
               {
                  setTrackAsSound( index, RingtoneManager.TYPE_RINGTONE );
               }
               break;
            case 2: // notification
               if( notificationAllowed )
               {
                  setTrackAsSound( index,
                        RingtoneManager.TYPE_NOTIFICATION );
               }
               break;
            case 3: // alarm
               if( alarmAllowed )
               {
                  setTrackAsSound( index,
                        RingtoneManager.TYPE_ALARM );
               }
               break;
            case 4: // share
               if( shareAllowed )
               {
                  Intent sendIntent = null;
                  if( playlist != null )
                  {
                     final AudioItem trackItem = playlist.getItem( index );
                     if( trackItem != null )
                     {
                        // describeTrack wraps its text in the "listening to" format, so the
                        // theme-name fallback is used only if that formatted text is empty.
                        final String subject = describeTrack( trackItem );
                        final String text;
                        if( subject.length() == 0 )
                        {
                           text = getString(
                                 R.string.listening_to,
                                 ThemeHelper.getThemeName( this,
                                       this.themeId ) );
                        }
                        else
                        {
                           text = subject;
                        }

                        sendIntent = new Intent( Intent.ACTION_SEND );
                        sendIntent.setType( "text/plain" );
                        sendIntent.putExtra( android.content.Intent.EXTRA_TEXT,
                              text );
                     }
                     else
                     {
                        Toast.makeText(
                              this,
                              R.string.error_could_not_get_selected_item,
                              Toast.LENGTH_LONG ).show();
                     }
                  }
                  else
                  {
                     Toast.makeText( this, R.string.error_no_playlist,
                           Toast.LENGTH_LONG ).show();
                  }
                  if( sendIntent != null )
                  {
                     startActivity( sendIntent );
                  }
               }
               break;
            case 6: // info
               if( playlist != null )
               {
                  final AudioItem trackItem = playlist.getItem( index );
                  if( trackItem != null )
                  {
                     // The item is stored before showDialog(3) because onPrepareDialog reads it
                     // from this field to choose and start the metadata task.
                     this.pendingTrackItem = trackItem;
                     showDialog( 3 );
                  }
               }
               break;
            case 11: // cache for offline
               if( playlist != null )
               {
                  final AudioItem trackItem = playlist.getItem( index );
                  // Groups 11 and 12 accept only downloadable items that are not live streams, and
                  // differ only in the autoplay flag: true for 11, false for 12. Without a bound
                  // cache service the same request goes out as a DOWNLOAD intent carrying the URI
                  // and that flag.
                  if( trackItem != null && trackItem.isDownloadable()
                        && !trackItem.getTrackType().isLiveStream() )
                  {
                     if( audioCacheService != null )
                     {
                        audioCacheService.download(
                              trackItem.getUri(), false, true );
                     }
                     else
                     {
                        final Intent intent = new Intent(
                              "com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null,
                              getApplicationContext(),
                              AudioCacheService.class );

                        final String url = trackItem.getUri();
                        intent.putExtra( "com.mivorio.dev254572.app515672.extra.FROM_URI",
                              url );
                        intent.putExtra(
                              "com.mivorio.dev254572.app515672.extra.AUTOPLAY", true );
                        startService( intent );
                     }
                     Analytics.trackEvent( "Radio", "Play",
                           "Radio135416" );
                  }
               }
               break;
            case 12: // cache
               if( playlist != null )
               {
                  final AudioItem trackItem = playlist.getItem( index );
                  if( trackItem != null && trackItem.isDownloadable()
                        && !trackItem.getTrackType().isLiveStream() )
                  {
                     if( audioCacheService != null )
                     {
                        audioCacheService.download(
                              trackItem.getUri(), false, false );
                     }
                     else
                     {
                        final Intent intent = new Intent(
                              "com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null,
                              getApplicationContext(),
                              AudioCacheService.class );
                        final String url = trackItem.getUri();
                        intent.putExtra( "com.mivorio.dev254572.app515672.extra.FROM_URI",
                              url );
                        intent.putExtra(
                              "com.mivorio.dev254572.app515672.extra.AUTOPLAY", false );
                        startService( intent );
                     }
                  }
               }
               break;
            case 13: // delete from the cache
               if( playlist != null && audioCacheService != null )
               {
                  final AudioItem trackItem = playlist.getItem( index );
                  if( trackItem != null )
                  {
                     audioCacheService.delete( trackItem.getUri() );
                  }
               }
               break;
            case 14: // play single
               playTrack( index );
               Analytics.trackEvent( "Radio", "Play",
                     "Radio135416" );
               break;
            case 15: // play
               playTrack( index );
               Analytics.trackEvent( "Radio", "Play",
                     "Radio135416" );
               break;
            case 16: // pause
               // Pause and stop act only on the row the service is currently on within this
               // playlist, so choosing them on any other row does nothing.
               if( audioService != null && playlist != null
                     && playlist.matches( audioService.getPlaylist() )
                     && playlist.isCurrentIndex( index ) )
               {
                  audioService.updatePlaylist();
                  audioService.setAutoPlay( false );
                  startService( new Intent(
                        audioService.getPauseAction(), null, this,
                        audioService.getClass() ) );
               }
               break;
            case 17: // stop
               if( audioService != null && playlist != null
                     && playlist.matches( audioService.getPlaylist() )
                     && playlist.isCurrentIndex( index ) )
               {
                  audioService.updatePlaylist();
                  audioService.setAutoPlay( false );
                  startService( new Intent(
                        audioService.getStopAction(), null, this,
                        audioService.getClass() ) );
               }
               break;
            case 18: // reset
            {
               // When the row is the service's current track, the player is reset first; in both
               // branches the cache order of the row's URI is set to 0 when the cache service is
               // bound, and the list is redrawn only when something changed.
               if( audioService != null && playlist != null )
               {
                  boolean updateList = false;

                  if( playlist.matches( audioService.getPlaylist() )
                        && playlist.isCurrentIndex( index ) )
                  {
                     audioService.updatePlaylist();
                     audioService.setAutoPlay( false );
                     audioService.resetPlayer();
                     if( audioCacheService != null )
                     {
                        audioCacheService.setOrder(
                              playlist.getItemUri( index ), 0 );
                     }
                     updateList = true;
                  }
                  else if( audioCacheService != null )
                  {
                     updateList = true;
                     audioCacheService.setOrder(
                           playlist.getItemUri( index ), 0 );
                  }
                  if( updateList )
                  {
                     final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                     if( adapter != null )
                     {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }
            }
               break;
            case 19: // delete from cache
               if( playlist != null )
               {
                  final AudioItem trackItem = playlist.getItem( index );
                  if( trackItem != null )
                  {
                     // Unlike group 13, deletion still works without a bound cache service by
                     // sending a DELETE intent with the URI.
                     if( audioCacheService != null )
                     {
                        audioCacheService.delete(
                              trackItem.getUri() );
                     }
                     else
                     {
                        final Intent intent = new Intent(
                              "com.mivorio.dev254572.app515672.AudioCache.action.DELETE", null,
                              getApplicationContext(),
                              AudioCacheService.class );
                        intent.putExtra( "com.mivorio.dev254572.app515672.extra.FROM_URI",
                              trackItem.getUri() );
                        startService( intent );
                     }
                  }
               }
               break;
            default:
               result = super.onContextItemSelected( item );
               break;
         }
      }
      else
      {
         result = super.onContextItemSelected( item );
      }
      return result;
   }

   /**
    * Builds the screen in order: layout and player controls, button listeners, theme and action
    * bar, context menu, background, then state restored from the bundle, and finally the playlist.
    * The playlist is loaded or built here only when the manager is idle; while it is busy, its
    * pending broadcast delivers the result instead.
    */
   @Override
   public void onCreate( Bundle savedInstanceState )
   {
      super.onCreate( savedInstanceState );

      setContentView( R.layout.audio_list );

      final ViewStub playerStub = (ViewStub) findViewById( R.id.music_controls );
      if( playerStub != null )
      {
         playerStub.setLayoutResource( R.layout.radio_controls );
         // With NO_ID the inflated controls keep the id from their own layout, so lookups such as
         // R.id.play still find the buttons.
         playerStub.setInflatedId( View.NO_ID );
         final View playerView = playerStub.inflate();
         if( playerView == null )
         {
            playerStub.setVisibility( View.GONE );
         }
         else
         {
            final TextView statusView = (TextView) playerView
                  .findViewById( R.id.track_title );
            if( statusView != null )
            {
               try
               {
                  // A color string that fails to parse leaves the view's default text color
                  // instead of failing onCreate.
                  statusView.setTextColor(
                        ColorParser
                        .parseColor( "#bebebe" ) );
               }
               catch( IllegalArgumentException iae )
               {
                  // Stay with the default color
               }
            }
         }
      }

      if( playButton == null )
      {
         playButton = (ImageButton) findViewById( R.id.play );
      }
      if( playButton != null )
      {
         playButton.setOnClickListener( this );
      }

      if( pauseButton == null )
      {
         pauseButton = (ImageButton) findViewById( R.id.pause );
      }
      if( pauseButton != null )
      {
         pauseButton.setOnClickListener( this );
      }

      if( stopButton == null )
      {
         stopButton = (ImageButton) findViewById( R.id.stop );
      }
      if( stopButton != null )
      {
         stopButton.setOnClickListener( this );
      }

      Analytics.init( this );
      // themeId is resolved before the action bar setup because applyTheme and the share fallback
      // both read it.
      if( themeId == -1 )
      {
         themeId = ThemeHelper.getThemeId( this );
      }
      final ActionBar actionBar = getSupportActionBar();
      if( actionBar != null )
      {
         ThemeHelper
               .setupActionBar( actionBar, false,
                     upNavigation.shouldUseHomeAsUp(
                           this, "gallery" ) );

         ThemeHelper.applyTheme( this, actionBar, themeId );
      }

      ListView listView = getListView();

      // Long-pressing a row then calls onCreateContextMenu with the row's position.
      registerForContextMenu( listView );

      this.backgroundImage = (ImageView) findViewById( R.id.background_image );
      if( backgroundImage != null )
      {
         ImageLoader.loadImage( this.backgroundImage,
               getResources(),
               R.drawable.radio135416_background_image );
      }
      final View frosting = findViewById( R.id.background_frosting );
      if( frosting != null )
      {
         frosting.setBackgroundColor( 2134061875 );
      }

      boolean checkResumeCaches = false;

      if( savedInstanceState != null )
      {
         showingTrackInfo = savedInstanceState
               .getBoolean( "ShowingTrackInfo" );
         lastBad7Html = savedInstanceState.getString( "LastBad7Html" );

         pendingTrackItem = savedInstanceState
               .getParcelable( "GettingTrackInfo" );
         // A pending fetch or an open info dialog makes the playlist load with maxAge 0 below,
         // instead of a one-day limit.
         checkResumeCaches = pendingTrackItem != null || showingTrackInfo;

         trackInfoTitle = savedInstanceState
               .getString( "TrackInfoTitle" );
         trackInfoAlbum = savedInstanceState
               .getString( "TrackInfoAlbum" );
         trackInfoArtist = savedInstanceState
               .getString(
                     "TrackInfoArtist" );
         trackInfoYear = savedInstanceState.getString(
               "TrackInfoYear" );
         trackInfoShoutcast = savedInstanceState
               .getString(
                     "TrackInfoShoutcast" );
         trackInfoDescription = savedInstanceState
               .getString(
                     "TrackInfoDescription" );
         trackInfoScrollY = savedInstanceState.getInt(
               "TrackInfoScrollY", 0 );
         statusText = savedInstanceState.getString( "StatusText" );
         if( statusText != null )
         {
            setTrackTitle( statusText );
         }
         refreshProgressPending = savedInstanceState
               .getBoolean(
                     "StartProgressWhenActionReady" );
         needRefreshAction = savedInstanceState.getBoolean(
               "NeedRefreshAction" );
         playlistExpandable = savedInstanceState.getBoolean(
               "PlaylistIsExpandable" );
      }
      // Cleared here, so refreshList does not restart playback right after creation.
      needsTrackSync = false;
      if( !Radio135416_PlaylistManager
            .isLoadingOrExpanding( this ) )
      {
         playlistExpandable = Playlist
               .isExpandable(
                     this,
                     R.array.Radio135416_track_types,
                     R.array.Radio135416_track_files );
         // An expandable playlist also keeps the refresh menu item; its content arrives later
         // through the playlist receiver.
         if( playlistExpandable )
         {
            needRefreshAction = true;
         }
         if( playlistExpandable )
         {
            loadPlaylist(
                  showingTrackInfo || checkResumeCaches ? 0
                        : DateUtils.DAY_IN_MILLIS );
         }
         else
         {
            // A fixed playlist is built at once from the four resource arrays and shown right
            // away.
            playlist = new PlaylistExpander(
                  this )
                  .setPath(
                        "Radio135416/radio_playlist_515672_254572_135416" )
                  .setTracks( this,
                        R.array.Radio135416_track_files,
                        R.array.Radio135416_track_titles,
                        R.array.Radio135416_track_descriptions,
                        R.array.Radio135416_track_types )
                  .setExpandMode( ExpandMode.AUTOMATIC )
                  .setPlaylistMode( this.getPlaylistMode() )
                  .setRepeatMode( RepeatMode.OFF )
                  .setOwner(
                        this.getClass()
                              .getName() )
                  .build();
            refreshList( listView );
         }
      }
      else
      {
         // After recreation the flags were already restored from the bundle, so they are
         // recomputed only on a fresh start.
         if( savedInstanceState == null )
         {
            playlistExpandable = Playlist.isExpandable(
                  this, R.array.Radio135416_track_types,
                  R.array.Radio135416_track_files );
            if( playlistExpandable )
            {
               needRefreshAction = true;
            }
         }
         // Resumes the spinner for an expansion that was started before this instance existed.
         if( Radio135416_PlaylistManager.isExpanding( this ) )
         {
            showRefreshProgress();
         }
      }

      // Makes the hardware volume keys change the music stream while this screen is shown.
      this.setVolumeControlStream( AudioManager.STREAM_MUSIC );

      AdManager.showBannerAd(
            this,
            (LinearLayout) findViewById( R.id.contentLayout ) );

      ThemeApplier.apply( this );

      final Display display = ( (WindowManager) getSystemService( Context.WINDOW_SERVICE ) )
            .getDefaultDisplay();
      if( display != null )
      {
         this.displayRotation = display.getRotation();
      }
   }

   /**
    * Adds entries only for a valid playlist index, using info.position, not the index, as item id;
    * onContextItemSelected adds listOffset again. The track info entry needs a non-null item, and
    * the ringtone entry also needs telephony.
    */
   @Override
   public void onCreateContextMenu( ContextMenu menu, View v,
         ContextMenu.ContextMenuInfo menuInfo )
   {
      super.onCreateContextMenu( menu, v, menuInfo );
      final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      final int index = info.position + listOffset;
      if( playlist != null && playlist.isValidIndex( index ) )
      {
         final AudioItem item = playlist.getItem( index );
         if( item != null )
         {
            menu.setHeaderTitle( item.getTitle() );
            menu.add( 6, info.position, 0,
                  R.string.audio_context_menu_track_info );
         }
         else
         {
            menu.setHeaderTitle( R.string.audio_context_menu_title );
         }

         if( ringtoneAllowed && hasTelephony() )
         {
            menu.add( 1, info.position, 0,
                  R.string.audio_context_menu_ringtone );
         }
         if( notificationAllowed )
         {
            menu.add( 2, info.position, 0,
                  R.string.audio_context_menu_notification_sound );
         }
         if( alarmAllowed )
         {
            menu.add( 3, info.position, 0,
                  R.string.audio_context_menu_alarm_sound );
         }
         if( shareAllowed )
         {
            menu.add( 4, info.position, 0,
                  R.string.audio_context_menu_share );
         }
      }
   }

   /**
    * Creates the about dialog (0), the track info dialog (2) and the indeterminate "getting track
    * info" progress dialog (3); other ids go to the superclass. The contents of 2 and 3 are filled
    * or started in onPrepareDialog, each time the dialog is shown.
    */
   @Override
   protected Dialog onCreateDialog( int id )
   {
      final Dialog dialog;
      switch( id )
      {
         case 0: // about
            dialog = AboutDialogs
                  .createAboutDialog( this );
            break;
         case 2: // track info
         {

            // The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState can
            // reach its children.
            trackInfoView = LayoutInflater.from( this ).inflate(
                  R.layout.audio_track_info, null );
            dialog = new AlertDialog.Builder( this )
                  .setTitle( R.string.track_info_dialog_title )
                  .setView( trackInfoView )
                  .setPositiveButton( android.R.string.ok,
                        new Radio135416DialogClickListener( this ) )
                  .setOnCancelListener( new Radio135416DialogCancelListener( this ) )
                  .create();
         }
            break;
         case 3: // getting track info
         {
            final ProgressDialog pd = new ProgressDialog( this );
            dialog = pd;
            pd.setMessage( getString( R.string.getting_track_info ) );
            pd.setIndeterminate( true );
            pd.setOnCancelListener(
                  new Radio135416TaskCancelListener( this ) );
         }
            break;
         default:
            dialog = super.onCreateDialog( id );
            break;
      }
      return dialog;
   }

   /**
    * The share provider gets its intent only when the menu is created, so it holds the subject
    * from that moment. The refresh item is kept only when needRefreshAction is set, and a spinner
    * requested earlier is applied now that the item exists.
    */
   @Override
   public boolean onCreateOptionsMenu( Menu menu )
   {
      final MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate( R.menu.radio_list_options_menu, menu );
      if( shareMenuEnabled )
      {
         final MenuItem item = menu.findItem( R.id.share );
         if( item != null )
         {
            final ShareActionProvider provider = (ShareActionProvider) item
                  .getActionProvider();
            if( provider != null )
            {
               provider.setShareHistoryFileName( "share_history.xml" );
               provider.setShareIntent( createShareIntent() );
            }
         }
      }
      else
      {
         menu.removeItem( R.id.share );
      }
      ThemeHelper.inflateCommonMenu( inflater, menu );
      if( this.needRefreshAction )
      {
         refreshMenuItem = menu.findItem( R.id.refresh );
         if( refreshProgressPending )
         {
            showRefreshProgress();
         }
      }
      else
      {
         refreshMenuItem = null;
         menu.removeItem( R.id.refresh );
      }
      return super.onCreateOptionsMenu( menu );
   }

   /**
    * Cancels a running metadata task and drops the service, the pending item and the background
    * drawables so none of them outlives the activity.
    */
   @Override
   protected void onDestroy()
   {
      AdManager.onActivityDestroyed( this );
      super.onDestroy();
      final AudioService playerService = audioService;
      if( trackInfoLoader != null )
      {
         trackInfoLoader.cancel( true );
         trackInfoLoader = null;
      }
      pendingTrackItem = null;
      audioService = null;

      if( backgroundImage != null )
      {
         backgroundImage.setImageDrawable( null );
         backgroundImage.setBackgroundDrawable( null );
         backgroundImage = null;
      }
   }

   /**
    * Any non-negative index starts playback of that row and records a play event.
    */
   @Override
   protected void onListItemClick( ListView l, View v, int position, long id )
   {
      final int index = listOffset + position;
      if( index >= 0 )
      {
         playTrack( index );
         Analytics.trackEvent( "Radio", "Play",
               "Radio135416" );
      }
      super.onListItemClick( l, v, position, id );
   }

   /**
    * Handled items set result to true; the rest fall through to ThemeHelper.handleMenuItem and
    * then to the superclass. The shuffle items do not set result, so after changing the mode they
    * also reach those handlers.
    */
   @Override
   public boolean onOptionsItemSelected( MenuItem item )
   {
      boolean result = false;

      switch( item.getItemId() )
      {
         case R.id.stop:
            if( audioService != null )
            {
               startService( new Intent( audioService.getStopAction(),
                     null, this, audioService.getClass() ) );
            }
            result = true;
            break;
         case R.id.refresh:
            // The scroll position is saved before expanding so refreshList can restore it when the
            // expanded list arrives.
            savePlaybackState();
            expandPlaylist();
            Analytics.trackEvent( "Radio", "Refresh",
                  "Radio135416" );
            Analytics.logEvent( "Radio", "Refresh", null );
            result = true;
            break;
         case R.id.share:
            startActivity( createShareIntent() );
            result = true;
            break;
         case R.id.shuffle_mode_on:
            setPlaylistMode( PlaylistMode.SHUFFLE, null );
            break;
         case R.id.shuffle_mode_off:
            setPlaylistMode( PlaylistMode.SEQUENTIAL,
                  null );
            break;
         case R.id.repeat_mode_off:
            // Repeat items count as handled only when a playlist exists; otherwise they fall
            // through.
            if( playlist != null )
            {
               setRepeatMode( RepeatMode.OFF, null );
               result = true;
            }
            break;
         case R.id.repeat_mode_single:
            if( playlist != null )
            {
               setRepeatMode( RepeatMode.ONE_TRACK, null );
               result = true;
            }
            break;
         case R.id.repeat_mode_all:
            if( playlist != null )
            {
               setRepeatMode( RepeatMode.ALL_TRACKS, null );
               result = true;
            }
            break;
         case R.id.goto_current_track:
         {
            if( playlist != null )
            {
               final AudioService playerService = audioService;
            }
            // This item always shows the no_current_track toast and is reported as handled.
            Toast.makeText( this,
                  R.string.no_current_track,
                  Toast.LENGTH_LONG ).show();
         }
            result = true;
            break;
      }

      if( !result )
      {
         result = ThemeHelper.handleMenuItem( this, item )
               || super.onOptionsItemSelected( item );
      }

      return result;
   }

   @Override
   protected void onPause()
   {
      AdManager.onActivityPaused( this );
      super.onPause();

      // Saved each time the screen leaves the foreground, so refreshList can restore the scroll
      // after a reload or recreation.
      savePlaybackState();

      retainingConfig = false;
   }

   /**
    * For dialog 2, each optional row (artist, album, year, stream info, description) shows its
    * heading, divider and text only when its string is non-empty, and hides all three otherwise.
    * For dialog 3 it starts the metadata task that fits the pending item. For dialog 0 it updates
    * the analytics notice.
    */
   @Override
   protected void onPrepareDialog( int id, Dialog dialog )
   {
      super.onPrepareDialog( id, dialog );

      if( id == 2 )
      {
         if( showingTrackInfo && trackInfoView != null )
         {
            final TextView titleText = (TextView) trackInfoView
                  .findViewById( R.id.title_text );
            if( titleText != null )
            {
               // An empty title falls back to the track_has_no_title text, so the title line is
               // never blank.
               if( trackInfoTitle != null && trackInfoTitle.length() > 0 )
               {
                  titleText.setText( trackInfoTitle );
               }
               else
               {
                  titleText.setText( getString( R.string.track_has_no_title ) );
               }
            }

            final View artistHeading = trackInfoView
                  .findViewById( R.id.artist_heading );
            final View artistLine = trackInfoView
                  .findViewById( R.id.artist_line );
            final TextView artistText = (TextView) trackInfoView
                  .findViewById( R.id.artist_text );
            if( trackInfoArtist != null && trackInfoArtist.length() > 0 )
            {
               if( artistHeading != null )
               {
                  artistHeading.setVisibility( View.VISIBLE );
               }
               if( artistLine != null )
               {
                  artistLine.setVisibility( View.VISIBLE );
               }
               if( artistText != null )
               {
                  artistText.setText( trackInfoArtist );
                  artistText.setVisibility( View.VISIBLE );
               }
            }
            else
            {
               if( artistHeading != null )
               {
                  artistHeading.setVisibility( View.GONE );
               }
               if( artistLine != null )
               {
                  artistLine.setVisibility( View.GONE );
               }
               if( artistText != null )
               {
                  artistText.setVisibility( View.GONE );
               }
            }

            final View albumHeading = trackInfoView
                  .findViewById( R.id.album_heading );
            final View albumLine = trackInfoView
                  .findViewById( R.id.album_line );
            final TextView albumText = (TextView) trackInfoView
                  .findViewById( R.id.album_text );
            if( trackInfoAlbum != null && trackInfoAlbum.length() > 0 )
            {
               if( albumHeading != null )
               {
                  albumHeading.setVisibility( View.VISIBLE );
               }
               if( albumLine != null )
               {
                  albumLine.setVisibility( View.VISIBLE );
               }
               if( albumText != null )
               {
                  albumText.setText( trackInfoAlbum );
                  albumText.setVisibility( View.VISIBLE );
               }
            }
            else
            {
               if( albumHeading != null )
               {
                  albumHeading.setVisibility( View.GONE );
               }
               if( albumLine != null )
               {
                  albumLine.setVisibility( View.GONE );
               }
               if( albumText != null )
               {
                  albumText.setVisibility( View.GONE );
               }
            }

            final View yearHeading = trackInfoView
                  .findViewById( R.id.year_heading );
            final View yearLine = trackInfoView
                  .findViewById( R.id.year_line );
            final TextView yearText = (TextView) trackInfoView
                  .findViewById( R.id.year_text );
            if( trackInfoYear != null && trackInfoYear.length() > 0 )
            {
               if( yearHeading != null )
               {
                  yearHeading.setVisibility( View.VISIBLE );
               }
               if( yearLine != null )
               {
                  yearLine.setVisibility( View.VISIBLE );
               }
               if( yearText != null )
               {
                  yearText.setText( trackInfoYear );
                  yearText.setVisibility( View.VISIBLE );
               }
            }
            else
            {
               if( yearHeading != null )
               {
                  yearHeading.setVisibility( View.GONE );
               }
               if( yearLine != null )
               {
                  yearLine.setVisibility( View.GONE );
               }
               if( yearText != null )
               {
                  yearText.setVisibility( View.GONE );
               }
            }

            final View shoutcastHeading = trackInfoView
                  .findViewById( R.id.shoutcast_heading );
            final View shoutcastLine = trackInfoView
                  .findViewById( R.id.shoutcast_line );
            final TextView shoutcastText = (TextView) trackInfoView
                  .findViewById( R.id.shoutcast_text );
            if( trackInfoShoutcast != null
                  && trackInfoShoutcast.length() > 0 )
            {
               if( shoutcastHeading != null )
               {
                  shoutcastHeading.setVisibility( View.VISIBLE );
               }
               if( shoutcastLine != null )
               {
                  shoutcastLine.setVisibility( View.VISIBLE );
               }
               if( shoutcastText != null )
               {
                  shoutcastText.setText( trackInfoShoutcast );
                  shoutcastText.setVisibility( View.VISIBLE );
               }
            }
            else
            {
               if( shoutcastHeading != null )
               {
                  shoutcastHeading.setVisibility( View.GONE );
               }
               if( shoutcastLine != null )
               {
                  shoutcastLine.setVisibility( View.GONE );
               }
               if( shoutcastText != null )
               {
                  shoutcastText.setVisibility( View.GONE );
               }
            }

            final View descriptionHeading = trackInfoView
                  .findViewById( R.id.description_heading );
            final View descriptionLine = trackInfoView
                  .findViewById( R.id.description_line );
            final TextView descriptionText = (TextView) trackInfoView
                  .findViewById( R.id.description_text );
            if( trackInfoDescription != null
                  && trackInfoDescription.length() > 0 )
            {
               if( descriptionHeading != null )
               {
                  descriptionHeading.setVisibility( View.VISIBLE );
               }
               if( descriptionLine != null )
               {
                  descriptionLine.setVisibility( View.VISIBLE );
               }
               if( descriptionText != null )
               {
                  descriptionText.setText( trackInfoDescription );
                  descriptionText.setVisibility( View.VISIBLE );

                  final ScrollView scrollView = (ScrollView) trackInfoView
                        .findViewById( R.id.scrollview );
                  if( scrollView != null )
                  {
                     // The runnable is posted so it runs after the scroll view has been laid out
                     // with the new text.
                     scrollView
                           .post( new Radio135416ScrollRunnable(
                                 this,
                                 scrollView ) );
                  }
               }
            }
            else
            {
               if( descriptionHeading != null )
               {
                  descriptionHeading.setVisibility( View.GONE );
               }
               if( descriptionLine != null )
               {
                  descriptionLine.setVisibility( View.GONE );
               }
               if( descriptionText != null )
               {
                  descriptionText.setVisibility( View.GONE );
               }
            }
         }
      }
      else if( id == 3 )
      {
         final AudioItem item = pendingTrackItem;
         if( item != null )
         {
            if( item.getTrackType().isLiveStream() )
            {
               // A live stream whose URI equals lastBad7Html skips the network fetch and goes
               // straight to fetchTrackInfo with empty metadata, which closes the fetch and shows
               // title-only info.
               if( differsFromLastHtml( item.getUri() ) )
               {
                  this.pendingTrackItem = item;
                  final Radio135416TrackLoadListener listener = new Radio135416TrackLoadListener(
                        this, item );
                  // The task runs with the stream URI, and its listener receives the item so the
                  // result can be matched to it.
                  final MetadataFetchTask task = new MetadataFetchTask(
                        listener );
                  this.trackInfoLoader = task;
                  task.execute( item.getUri() );
               }
               else
               {
                  this.fetchTrackInfo( item, TrackMetadata.empty() );
               }
            }
            else
            {
               this.pendingTrackItem = item;

               final Radio135416MetadataLoadListener trackLoadListener = new Radio135416MetadataLoadListener(
                     this, item );
               // Bundled asset tracks are read through an asset file descriptor; other tracks go
               // to FileMetadataTask by URI.
               if( item.isAsset() )
               {
                  final MetadataExtractTask assetsTask = new MetadataExtractTask(
                        trackLoadListener );

                  this.trackInfoLoader = assetsTask;
                  try
                  {
                     String trackFile = item.getUri();
                     final String audioFolder = playlist != null ? playlist.getFolder() : null;
                     if( audioFolder != null && !"".equals( audioFolder ) )
                     {
                        // Note: Android asset files MUST use / as separator. Do
                        // not use File.separator here or it won't work.
                        trackFile = audioFolder + "/" + trackFile;
                     }
                     assetsTask
                           .execute( getAssets().openFd(
                                 trackFile ) );
                  }
                  catch( IOException e )
                  {
                     e.printStackTrace();
                     // On an asset open failure both references are cleared before the error
                     // runnable is posted, so no fetch is saved as pending.
                     this.trackInfoLoader = null;
                     this.pendingTrackItem = null;
                     if( uiHandler != null )
                     {
                        uiHandler.post( new AssetErrorRunnable(
                              this, item ) );
                     }
                  }
               }
               else
               {
                  final FileMetadataTask musicTask = new FileMetadataTask(
                        trackLoadListener );

                  this.trackInfoLoader = musicTask;
                  musicTask.execute( item.getUri() );
               }
            }
         }
         else
         {
            // A null pending item, for example after the fetch ended, only posts a toast and logs
            // the error event.
            if( this.uiHandler != null )
            {
               this.uiHandler.post( new UnableToGetInfoToastRunnable(
                     this ) );
            }
            Analytics.logEvent( "Radio", "Show Track Info",
                  "Error (AudioItem null)" );
         }
      }
      else if( id == 0 )
      {
         AboutDialogs.updateAnalyticsNotice( dialog );
      }
   }

   @Override
   public boolean onPrepareOptionsMenu( Menu menu )
   {
      return super.onPrepareOptionsMenu( menu );
   }

   /**
    * Coming back from the stopped state, an expandable playlist follows the manager's last status:
    * EXPANDED expands again, SAVED reloads with a one-day limit, and any other status leaves the
    * list as it is.
    */
   @Override
   protected void onRestart()
   {
      super.onRestart();
      if( playlistExpandable )
      {
         AdManager.isEnabled();
         final PlaylistStatus status = Radio135416_PlaylistManager
               .readStatus( this );
         if( status == PlaylistStatus.EXPANDED )
         {
            expandPlaylist();
         }
         else if( status == PlaylistStatus.SAVED )
         {
            loadPlaylist( DateUtils.DAY_IN_MILLIS );
         }
      }
   }

   @Override
   protected void onRestoreInstanceState( Bundle savedInstanceState )
   {
      // Only the list state is taken here; the other bundle values are read in onCreate.
      super.onRestoreInstanceState( savedInstanceState );
      this.listState = savedInstanceState.getParcelable( "listState" );
   }

   @Override
   protected void onResume()
   {
      super.onResume();

      if( this.listState != null )
      {
         getListView().onRestoreInstanceState( this.listState );
         this.listState = null;
      }

      AdManager.onActivityResumed( this );
   }

   @Override
   public Object onRetainNonConfigurationInstance()
   {
      retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState( Bundle outState )
   {
      // Every key written here is read back under the same name in onCreate or
      // onRestoreInstanceState, so renaming one side alone loses that value.
      super.onSaveInstanceState( outState );

      listState = getListView().onSaveInstanceState();
      outState.putParcelable( "listState", listState );

      final AudioItem item = this.pendingTrackItem;
      if( item != null )
      {
         outState.putParcelable( "GettingTrackInfo", item );
      }
      outState.putString( "LastBad7Html", lastBad7Html );
      outState.putBoolean( "ShowingTrackInfo", showingTrackInfo );
      // The scroll offset is captured only while the info dialog is open; otherwise the last
      // stored value is written.
      if( showingTrackInfo && trackInfoView != null )
      {
         final View scrollView = trackInfoView
               .findViewById( R.id.scrollview );
         if( scrollView != null )
         {
            trackInfoScrollY = scrollView.getScrollY();
            outState.putInt( "TrackInfoScrollY", trackInfoScrollY );
         }
      }
      outState.putString( "TrackInfoTitle", trackInfoTitle );
      outState.putString( "TrackInfoAlbum", trackInfoAlbum );
      outState.putString( "TrackInfoArtist", trackInfoArtist );
      outState.putString( "TrackInfoYear", trackInfoYear );
      outState.putString( "TrackInfoShoutcast", trackInfoShoutcast );
      outState.putString( "TrackInfoDescription", trackInfoDescription );
      outState.putBoolean( "StartProgressWhenActionReady",
            refreshProgressPending );
      outState.putBoolean( "NeedRefreshAction", needRefreshAction );
      outState.putBoolean( "PlaylistIsExpandable", playlistExpandable );
      outState.putString( "StatusText", statusText );
   }

   /**
    * Binds the player service unless a bind exists or is in progress, and registers the player,
    * ringtone and playlist receivers through AudioCacheService.registerLocalReceiver. Each
    * receiver is created only when its field is null, which onStop ensures, so none is registered
    * twice. The display is refreshed last, after the receivers are in place.
    */
   @Override
   protected void onStart()
   {
      super.onStart();

      AdManager.onActivityStarted( this );

      ThemeHelper.applyActionBarTheme( getSupportActionBar(), themeId );

      this.playerMode = PodcastPreferences.getPlayerType( this );

      // Bind to the player service so we get its state updates.
      if( !serviceConnected && !serviceBinding )
      {
         serviceBinding = true;
         final Intent intent = new Intent(
               "com.mivorio.dev254572.app515672.audio.action.START", null, this,
               AudioService.class );
         intent.putExtra( "com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3 );
         bindService(
               intent,
               playerConnection,
               Context.BIND_AUTO_CREATE );
      }

      if( audioReceiver == null )
      {
         final IntentFilter playerFilter = new IntentFilter(
               "com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED" );
         playerFilter
               .addAction( "com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED" );
         playerFilter
               .addAction( "com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED" );
         playerFilter
               .addAction( "com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED" );
         playerFilter.addAction( "com.mivorio.dev254572.app515672.broadcast.ERROR" );
         playerFilter.addCategory( Intent.CATEGORY_DEFAULT );
         audioReceiver = new Radio135416AudioServiceReceiver(
               this );
         if( audioReceiver != null )
         {
            AudioCacheService.registerLocalReceiver( this, audioReceiver, playerFilter );
         }
      }

      if( ringtoneReceiver == null )
      {
         final IntentFilter ringtoneFilter = new IntentFilter(
               "com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET" );
         ringtoneFilter
               .addAction( "com.mivorio.dev254572.app515672.SetRingtoneService.ERROR" );

         ringtoneFilter.addCategory( Intent.CATEGORY_DEFAULT );
         ringtoneReceiver = new Radio135416SetRingtoneReceiver(
               this );
         if( ringtoneReceiver != null )
         {
            AudioCacheService.registerLocalReceiver( this, ringtoneReceiver, ringtoneFilter );
         }
      }

      if( playlistReceiver == null )
      {
         final IntentFilter playlistFilter = new IntentFilter(
               "com.mivorio.dev254572.app515672.Radio135416.PlaylistManager.broadcast.PLAYLIST_LOADED" );
         playlistFilter.addAction(
               "com.mivorio.dev254572.app515672.Radio135416.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
         playlistFilter.addAction(
               "com.mivorio.dev254572.app515672.Radio135416.PlaylistManager.broadcast.PLAYLIST_SAVED" );
         playlistFilter.addAction(
               "com.mivorio.dev254572.app515672.Radio135416.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
         playlistFilter.addAction(
               "com.mivorio.dev254572.app515672.Radio135416.PlaylistManager.broadcast.ERROR" );
         playlistFilter.addCategory( Intent.CATEGORY_DEFAULT );
         playlistReceiver = new Radio135416PlaylistManagerReceiver(
               this );
         if( playlistReceiver != null )
         {
            AudioCacheService.registerLocalReceiver( this, playlistReceiver, playlistFilter );
         }
      }

      updateNowPlaying();
      Analytics.startSession( this, "Radio" );
   }

   /**
    * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
    * pending task, unbinds the service and unregisters all three receivers. It also drops cached
    * view references so the next onStart looks them up again. The spinner is hidden and its
    * pending flag cleared, so onCreateOptionsMenu does not show it again later.
    */
   @Override
   protected void onStop()
   {
      super.onStop();

      if( playlistExpandable
            && !Radio135416_PlaylistManager.isSavingOrExpanding( this ) )
      {
         savePlaylist();
      }

      if( this.trackInfoTask != null )
      {
         trackInfoTask.cancel( true );
         trackInfoTask = null;
      }

      if( serviceConnected )
      {
         // Both connection flags are reset only after an actual unbind; a bind still in progress
         // leaves serviceBinding set, which blocks a new bind in onStart.
         unbindService( playerConnection );
         serviceConnected = false;
         serviceBinding = false;
      }

      if( audioReceiver != null )
      {
         unregisterReceiver( audioReceiver );
         audioReceiver = null;
      }
      if( ringtoneReceiver != null )
      {
         unregisterReceiver( ringtoneReceiver );
         ringtoneReceiver = null;
      }
      if( playlistReceiver != null )
      {
         unregisterReceiver( playlistReceiver );
         playlistReceiver = null;
      }
      trackTitleView = null;
      seekBar = null;

      hideRefreshProgress();

      AdManager.onActivityStopped( this );

      Analytics.endSession( this );
   }

   @Override
   protected void onUserLeaveHint()
   {
      final AudioService playerService = this.audioService;
   }

}
