/*
 * Shows a radio playlist in a list screen and drives playback through a bound audio service. It
 * also offers per-track context actions for ringtones, sharing, track info and the download cache.
 * The playlist is either built straight from four resource arrays in onCreate or, when it is
 * expandable, loaded, expanded and saved by the playlist manager service, whose outcome broadcasts
 * are caught by a receiver registered in onStart. onStart binds the audio service and registers
 * three receivers; onStop saves the playlist, unbinds and unregisters them, so the two callbacks
 * must stay paired. Play, pause, stop, previous and next are sent to the service as intents, after
 * the activity's playlist and track index are handed over. Package-private fields such as
 * audioService, serviceBound and needsListRefresh are shared with helper classes that are
 * constructed with this activity.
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

public class Radio135582 extends SherlockListActivity implements View.OnClickListener {
   /**
    * Managed dialog ids: onCreateDialog builds each dialog once, and onPrepareDialog refills it
    * every time showDialog displays it. DIALOG_GETTING_TRACKINFO is where the metadata fetch
    * actually starts.
    */
   private static final int DIALOG_ABOUT = 0;
   private static final int DIALOG_TRACKINFO = 2;
   private static final int DIALOG_GETTING_TRACKINFO = 3;

   /**
    * Keys in the activity's private preferences (getPreferences) written by savePreferences;
    * bindListAdapter reads the two list keys back to restore the scroll position, defaulting both
    * to 0 (top of list).
    */
   private static final String PREF_LIST_INDEX = "listIndex";
   private static final String PREF_LIST_TOP = "listTop";
   private static final String PREF_PLAYER_STATE = "playerState";
   private static final String PREF_CURRENT_TRACK = "currentTrack";

   /**
    * -1 means the theme has not been resolved yet; onCreate asks ThemeHelper for the id only while
    * it is still -1, and createShareIntent uses it to get the station name.
    */
   int themeId = -1;

   /**
    * Replaced in onStart by the player type stored in PodcastPreferences, so the initial STREAM
    * value only holds until the first start.
    */
   private PlayerType playbackMode = PlayerType.STREAM;

   /**
    * Category and app id attached to the Analytics events sent on play and refresh; the category
    * also names the session opened in onStart.
    */
   private static final String PARAM_CATEGORY = "Radio";
   private static final String PARAM_APPID = "Radio135582";

   // Action names
   private static final String ACTION_NAME_PLAY = "Play";
   private static final String ACTION_NAME_REFRESH = "Refresh";

   private static final String SHARE_MIME_TYPE = "text/plain";

   /**
    * PLAYLIST_FILENAME is the file the playlist manager is told to load, save and
    * save-after-expanding; PLAYLIST_FULL_NAME is the path given to PlaylistExpander whenever a
    * playlist is built here.
    */
   private static final String PLAYLIST_FILENAME = "Radio135582_playlist.json";
   private static final String PLAYLIST_FULL_NAME = "Radio135582/radio_playlist_515672_254572_135582";

   // Maximum age (24 hours) of the saved playlist before it is reloaded
   private static final long PLAYLIST_REFRESH_TIME_MILLIS = 86400000;

   /**
    * Created on first use by showToast and then reused, so successive messages replace the text of
    * one Toast instead of creating a new one each time.
    */
   private Toast toast = null;

   /**
    * Found by id on demand and set to null in playTrack and onStop; refreshNowPlaying writes the
    * now-playing title only while this is null, so clearing it forces a title update.
    */
   private TextView trackTitleView;

   /**
    * Looked up lazily by setTimeText; refreshNowPlaying posts the progress update on this view, so
    * no update is scheduled until the view has been found.
    */
   TextView currentTimeView;
   SeekBar seekBar;
   /**
    * Volatile so a value written on a background thread is visible to the UI thread. isNewInfo
    * compares against it, and it is saved and restored with the instance state.
    */
   volatile String lastFetchedHtml;
   /**
    * The running metadata task and the item it was started for; showTrackInfo and onDestroy clear
    * both, and the pending item is saved in the instance state so onCreate can tell that a fetch
    * was in progress.
    */
   TrackInfoTask trackInfoTask;
   AudioItem pendingTrackInfoItem;
   /**
    * The trackInfo* strings are filled by setTrackInfo, turned into dialog sections by
    * onPrepareDialog and carried across recreation by onSaveInstanceState and onCreate.
    */
   String trackInfoTitle;
   String trackInfoArtist;
   String trackInfoAlbum;
   private static boolean defaultFlag = true;
   boolean extraFlag = false;
   Playlist playlist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * The last title passed to setTrackTitle, kept even when the view is missing, so onCreate can
    * put the now-playing line back after recreation.
    */
   String statusText;
   /**
    * True while the track info dialog content should be shown; onPrepareDialog fills the dialog
    * only when this is set, and onCreate uses it to request an immediate playlist reload.
    */
   boolean showingTrackInfo;
   int trackInfoScrollY;

   private View trackInfoView;

   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;

   /**
    * serviceBound is true once the audio service connection is up. bindingStarted marks a bind
    * already requested, so onStart does not call bindService again while playTrack's or its own
    * bind is still pending. onStop resets both after unbinding.
    */
   boolean serviceBound = false;
   private boolean bindingStarted = false;

   /**
    * Gate both the context-menu entries and their handlers; with these values only sharing is
    * offered, and a selected ringtone, notification or alarm entry is consumed without action.
    */
   private boolean alarmAllowed = false;
   private boolean notificationAllowed = false;
   private boolean ringtoneAllowed = false;

   /**
    * When shareAvailable is false, onCreateOptionsMenu removes the share action; shareAllowed
    * controls the per-track share context entry.
    */
   private boolean shareAllowed = true;
   private boolean shareAvailable = false;

   /**
    * Cancelled with interruption and dropped in onStop if still set.
    */
   private Radio135582CacheSyncTask loadTask;

   private ImageView backgroundImage;

   /**
    * Created with the thread that constructs the activity, so runnables posted here from task
    * callbacks run on that thread and can touch views.
    */
   private final Handler uiHandler = new Handler();

   /**
    * Set in onRetainNonConfigurationInstance and reset in onPause.
    */
   private boolean configurationRetained;

   AudioCacheStore pendingLoader;
   /**
    * The refresh action item, non-null only while the menu contains it; showRefreshProgress falls
    * back to refreshProgressPending when it is null.
    */
   private MenuItem refreshMenuItem;
   private Radio135582AudioServiceReceiver audioServiceReceiver;

   private Radio135582SetRingtoneReceiver ringtoneReceiver;

   private Radio135582PlaylistManagerReceiver playlistReceiver;

   /**
    * ListView state saved by onSaveInstanceState and captured by onRestoreInstanceState; onResume
    * applies it once and clears it.
    */
   private Parcelable listState;
   /**
    * When set, the next bindListAdapter may restart playback at track 0 and then clears it;
    * onCreate starts it as false.
    */
   boolean needsListRefresh;
   boolean cacheActive;
   /**
    * refreshActionNeeded keeps the refresh item in the menu. refreshProgressPending starts the
    * spinner once that item exists. playlistExpandable selects the manager-backed load, save and
    * expand path. All three are saved in the instance state.
    */
   private boolean refreshActionNeeded;
   private boolean refreshProgressPending;
   private boolean playlistExpandable;
   /**
    * Display rotation read at the end of onCreate; -1 until then.
    */
   private int lastRotation = -1;
   /**
    * Added to list row positions to get playlist indices, e.g. an offset of 2 maps row 0 to
    * playlist item 2; onListItemClick, onCreateContextMenu and onContextItemSelected all apply it.
    */
   private int playlistOffset;

   private static UpNavigation upNavigation = new UpNavigation();
   
   /**
    * Null until the services are connected; code here checks for null before using them, and
    * onDestroy drops audioService.
    */
   AudioService audioService;
   AudioCacheService audioCacheService;

   /**
    * Passed to bindService in onStart and playTrack and to unbindService in onStop; the same
    * instance must be used for both so the binding can be released.
    */
   private ServiceConnection audioConnection = new Radio135582AudioServiceConnection(this);
   
   private ServiceConnection cacheConnection = new Radio135582CacheServiceConnection(this);

   
   /**
    * progressRunnable is posted by refreshNowPlaying one second ahead while the service is
    * playing, giving a periodic time update.
    */
   ProgressIndicator progressUpdater = new ProgressIndicator(new Radio135582BlinkTask(this));

   //
   // Reusable runnables
   //
   
   Runnable progressRunnable = new Radio135582ProgressUpdateTask(this);

   /**
    * Checks run in order: external storage mounted, a playlist, a valid position, not a live
    * stream, and phone support when a ringtone is requested. Notification and alarm sounds are
    * still allowed on a device without phone service. Each failure shows a long toast. On success
    * SetRingtoneService gets the item, playlist folder and type, and its RINGTONE_SET or ERROR
    * broadcast reaches ringtoneReceiver.
    */
   private void setAsRingtone(int position, int ringtoneType) {
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
         if (playlist != null) {
            // An index outside the playlist yields null here, which shows the could-not-get-item
            // toast instead of calling getItem.
            AudioItem item = (playlist.isValidIndex(position)) ? playlist.getItem(position) : null;
            if (item != null) {
               if (item.getTrackType().isLiveStream()) {
                  String msg = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType));
                  Toast.makeText(Radio135582.this, msg, Toast.LENGTH_LONG).show();
               } else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                  Toast.makeText(Radio135582.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               } else {
                  Intent intent = new Intent(Radio135582.this, SetRingtoneService.class);
                  intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", item);
                  intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                  intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                  startService(intent);
               }
            } else {
               Toast.makeText(Radio135582.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(Radio135582.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else {
         String msg = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType));
         Toast.makeText(Radio135582.this, msg, Toast.LENGTH_LONG).show();
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent result) {
      super.onActivityResult(requestCode, resultCode, result);
   }

   //
   // Overridden superclass methods
   //
   @Override
   public void onBackPressed() {
      // AdManager is told before super.onBackPressed, which may finish the activity.
      AdManager.onActivitySaveInstanceState(this);
      super.onBackPressed();
   }

   /**
    * Asks the playlist manager service to LOAD the saved playlist file, passing the age limit as
    * an extra. onCreate passes 0 when track info was showing or pending and 86,400,000 ms (24 h)
    * otherwise; onRestart passes the 24 h value. The outcome comes back as a PLAYLIST_LOADED or
    * PLAYLIST_NOT_LOADED broadcast to playlistReceiver.
    */
   private void loadPlaylist(long maxAgeInMilliseconds) {
      Intent RadioIntent = new Intent("com.mivorio.dev254572.app515672.Radio135582.PlaylistManager.action.LOAD", null,
            this, Radio135582_PlaylistManager.class);
      RadioIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      RadioIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAgeInMilliseconds);
      startService(RadioIntent);
   }
   
   /**
    * Sets the list adapter for the ListView
    * 
    * @param list
    *           The ListView for which to set the adapter
    */

   void bindListAdapter(final ListView list) {
      // On the first call a new PlaylistAdapter is created; later calls swap the current playlist
      // into the existing adapter, so the list reflects a reloaded or expanded playlist. The
      // scroll position from savePreferences is then restored, and a pending restart is applied
      // last.
      if (list != null) {
         if (getListAdapter() == null) {
            int layout = R.layout.audio_list_row_radio135582;
            setListAdapter(new PlaylistAdapter(this, playlist, layout));
         } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }

         // Restore the previous scroll position
         final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
         if (prefs != null) {
            final int index = prefs.getInt(PREF_LIST_INDEX, 0);
            final int top = prefs.getInt(PREF_LIST_TOP, 0);
            getListView().setSelectionFromTop(index, top);
         }

         // Apply a pending restart of playback from the first track
         if ((needsListRefresh) && (playlist != null) && (audioService != null)) {
            // A pending restart plays track 0 if the service is paused, whichever playlist it
            // holds, or if it is active on a different playlist; if it is active on this playlist,
            // playback is left alone. The flag is cleared in every case, so it fires at most once
            // per request.
            boolean playlistIsPlaying = playlist.matches(audioService.getPlaylist());
            if (audioService.isPaused()) {
               playTrack(0);
            } else if (audioService.isActive() && !playlistIsPlaying) {
               playTrack(0);
            }
            needsListRefresh = false;
         }
      }
   }

   /**
    * True only for a non-null string that differs from lastFetchedHtml; while lastFetchedHtml is
    * null, every non-null string counts as new. onPrepareDialog passes a live stream's uri here to
    * decide whether to start a fetch.
    */
   boolean isNewInfo(String html) {
      return ((html != null) && (html.equals(lastFetchedHtml) == false));
   }

   /**
    * Asks the cache service for the local path of the uri and tests whether that file exists;
    * returns false without touching the file system when the service is unbound or the uri is null
    * or empty.
    */
   boolean isCached(String uri) {
      return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
            && new File(audioCacheService.getLocalPath(uri)).exists();
   }

   /**
    * Clears the task state first, so a new request can start, then posts the result to uiHandler.
    * This lets a task callback deliver metadata without touching views off the UI thread.
    */
   void showTrackInfo(AudioItem item, TrackMetadata metadata) {
      trackInfoTask = null;
      pendingTrackInfoItem = null;
      if (uiHandler != null) {
         Radio135582TrackInfoPoster poster = new Radio135582TrackInfoPoster(this, item, metadata);
         uiHandler.post(poster);
      }
   }

   // Fills the track info fields shown in the track info dialog
   void setTrackInfo(AudioItem item, TrackMetadata metadata) {
      // Compared by identity: only the shared empty() instance, as passed by the live stream path
      // in onPrepareDialog, is treated as no metadata. With a song title "X" and item title
      // "Station", the title becomes "Station", two line separators, then "X". The stream text is
      // five lines: online or offline (status non-zero is online), current and unique listeners,
      // peak, maximum and bitrate.
      if ((metadata != null) && (metadata != TrackMetadata.empty())) {
         String lineSeparator = System.getProperty("line.separator");
         if (metadata.getSongTitle().length() > 0) {
            trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
         } else {
            trackInfoTitle = item.getTitle();
         }
         trackInfoShoutcast = new StringBuilder()
               .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                     : getString(R.string.metadata_status_offline))
               .append(lineSeparator)
               .append(getString(R.string.metadata_current_listeners,
                     Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
               .append(lineSeparator)
               .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
               .append(lineSeparator)
               .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
               .append(lineSeparator)
               .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
      } else {
         trackInfoTitle = item.getTitle();
         trackInfoShoutcast = "";
      }
      // Artist, album and year are always blanked here, so onPrepareDialog hides those sections;
      // the item must be non-null because its title and description are read unconditionally.
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = item.getDescription();
   }

   // Shares the given playlist with the audio service, keeping the current track
   void syncServicePlaylist(Playlist newPlaylist) {
      // Hands newPlaylist to the audio service while keeping its place. If the service holds some
      // other playlist that does not match newPlaylist, nothing changes. Otherwise the current
      // index is carried over when it still points at the service's current item; failing that,
      // newPlaylist is searched for the item, then for its uri. If the service already holds this
      // activity's playlist instance, only the player state is copied.
      if ((audioService != null) && (newPlaylist != null)) {
         Playlist currentPlaylist = audioService.getPlaylist();
         if (currentPlaylist != null) {
            if (currentPlaylist.isSameInstance(playlist) == false) {
               if (!currentPlaylist.matches(newPlaylist)) {
                  // The old playlist is unrelated to the new playlist
                  return;
               }
               // Example: the service playlist is at index 3 and item 3 equals the service's
               // current item, so newPlaylist gets index 3 if it has at least four items;
               // otherwise its current index stays unchanged.
               int trackIndex = currentPlaylist.getCurrentIndex();
               if ((trackIndex == -1)
                     || !AudioItem.isSame(currentPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                  AudioItem currentTrackItem = audioService.getCurrentItem();
                  if (currentTrackItem != null) {
                     trackIndex = newPlaylist.indexOf(currentTrackItem);
                     if (trackIndex == -1) {
                        trackIndex = newPlaylist.indexOf(currentTrackItem.getUri());
                     }
                  } else {
                     trackIndex = -1;
                  }
               }
               if (newPlaylist.isValidIndex(trackIndex)) {
                  newPlaylist.setCurrentIndex(trackIndex);
               }
            }
            // Copies playing or paused into the new playlist so the list shows the service's real
            // state after the swap.
            newPlaylist.setPlayerState(audioService.getState());
         }
         audioService.setPlaylist(newPlaylist);
         audioService.updatePlaylist();
      }
   }

   /**
    * Builds "title (artist, album, year)" using only the non-empty parts, e.g. title "Jazz",
    * artist "A", year "1999" gives "Jazz (A, 1999)", and title alone gives just "Jazz". Link items
    * also get their uri appended, and an item with no title falls back to its uri. The result is
    * wrapped in the listening_to string; a null item is formatted with an empty title.
    */
   private String formatTrackTitle(AudioItem item) {
      String trackTitle = "";
      if (item != null) {
         trackTitle = item.getTitle();
         if ((trackTitle != null) && (trackTitle.length() > 0)) {
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();
            boolean hasArtist = ((artist != null) && (artist.length() > 0));
            boolean hasAlbum = ((album != null) && (album.length() > 0));
            boolean hasYear = ((year != null) && (year.length() > 0));
            if (hasArtist || hasAlbum || hasYear) {
               StringBuilder builder = new StringBuilder(trackTitle);
               builder.append(" (");
               if (hasArtist) {
                  builder.append(artist);
                  if (hasAlbum) {
                     builder.append(", ");
                     builder.append(album);
                  }
                  if (hasYear) {
                     builder.append(", ");
                     builder.append(year);
                  }
               } else if (hasAlbum) {
                  builder.append(album);
                  if (hasYear) {
                     builder.append(", ");
                     builder.append(year);
                  }
               } else if (hasYear) {
                  builder.append(year);
               }
               builder.append(")");
               trackTitle = builder.toString();
            }
            if (item.isLink()) {
               if (trackTitle.length() > 0) {
                  trackTitle = trackTitle + " ";
               }
               trackTitle = trackTitle + item.getUri();
            }
         } else {
            String uri = item.getUri();
            if ((uri != null) && (uri.length() > 0)) {
               trackTitle = item.getUri();
            } else {
               trackTitle = "";
            }
         }
      }
      return getString(R.string.listening_to, trackTitle);
   }

   /**
    * Applies the order to the activity's playlist and to the service's playlist, which may be a
    * different object, then persists the mode name under PLAYLIST_MODE in the shared AudioActivity
    * preferences. A toast is shown only for a non-empty message, so the menu path, which passes
    * null, is silent.
    */
   private void setPlaylistOrder(PlaylistMode mode, String toastMessage) {
      if (playlist != null) {
         playlist.setPlaylistMode(mode);
      }

      if (audioService != null) {
         // This local hides the playlist field; it refers to the service's copy.
         Playlist playlist = audioService.getPlaylist();
         if (playlist != null) {
            playlist.setPlaylistMode(mode);
         }
      }

      // Update the preferences
      SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor state = prefs.edit();
         if (state != null) {
            state.putString("PLAYLIST_MODE", mode.name());
            state.commit();
         }
      }

      if ((toastMessage != null) && (toastMessage.length() > 0)) {
         showToast(toastMessage);
      }
   }

   /**
    * Same pattern as setPlaylistOrder for the repeat mode. The REPEAT_MODE value written here is
    * what the repeat indicator in onClick reads to choose the next mode.
    */
   private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
      if (audioService != null) {
         audioService.setRepeatMode(repeatMode);
      }

      if (playlist != null) {
         playlist.setRepeatMode(repeatMode);
      }

      SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor state = prefs.edit();
         if (state != null) {
            state.putString("REPEAT_MODE", repeatMode.name());
            state.commit();
         }
      }

      if ((toastMessage != null) && (toastMessage.length() > 0)) {
         showToast(toastMessage);
      }
   }

   /**
    * The service counts as playing only when it is playing this playlist, so another playlist's
    * playback still shows the play button here. Exactly one of play and pause is visible; both
    * buttons are looked up on demand if missing.
    */
   void updatePlayButtons(boolean isPlaying) {
      isPlaying = (isPlaying && isPlayingThisPlaylist());
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null) {
         playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
      }
   }

   /**
    * Marks the position as current, then, if the service is known, hands it the playlist with
    * autoplay off and sends the play action with TRACK_INDEX. Without a binding it also binds
    * using the same intent; with one it refreshes the controls at once. If audioService is null,
    * only the playlist's current index changes. The position must be valid for the adapter because
    * the item is read from it.
    */
   void playTrack(int position) {
      if (playlist != null) {
         playlist.setCurrentIndex(position);
      }

      AudioItem item = (AudioItem) getListAdapter().getItem(position);
      if (item != null) {
         if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoPlay(false);
            Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", position);
            startService(i);
            // Clearing the cached view makes the next refreshNowPlaying write the new now-playing
            // title.
            trackTitleView = null; // looked up again on next use
            // bindingStarted is set before bindService so a following onStart does not issue a
            // second bind.
            if (!serviceBound) {
               bindingStarted = true;
               bindService(i, audioConnection, BIND_AUTO_CREATE);
            } else {
               refreshNowPlaying();
            }
         }
      }
   }

   /**
    * Null or empty messages are ignored.
    */
   private void showToast(String message) {
      if ((message != null) && (message.length() > 0)) {
         if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (toast != null) {
            toast.setText(message);
            toast.show();
         }
      }
   }

   /**
    * Maps the three RingtoneManager types to their display labels for error toasts; any other
    * value throws IllegalArgumentException.
    */
   private String ringtoneTypeName(int ringtoneType) {
      String ringtoneTypeName;
      switch (ringtoneType) {
      default:
         throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      case RingtoneManager.TYPE_RINGTONE:
         ringtoneTypeName = getString(R.string.ringtone);
         break;
      case RingtoneManager.TYPE_NOTIFICATION:
         ringtoneTypeName = getString(R.string.notification_sound);
         break;
      case RingtoneManager.TYPE_ALARM:
         ringtoneTypeName = getString(R.string.alarm_sound);
         break;
      }
      return ringtoneTypeName;
   }

   void setTimeText(String timeText) {
      if (currentTimeView == null) {
         currentTimeView = (TextView) findViewById(R.id.time_current);
      }
      if (currentTimeView != null) {
         currentTimeView.setText(timeText);
      }

   }

   /**
    * statusText is recorded even when the view is not found, so onSaveInstanceState still has the
    * latest title.
    */
   final void setTrackTitle(String trackTitle) {
      statusText = trackTitle;
      if (trackTitleView == null) {
         trackTitleView = (TextView) findViewById(R.id.track_title);
      }
      if (trackTitleView != null) {
         trackTitleView.setText(trackTitle);
      }
   }

   //
   // Helper methods specific to the Activity
   //

   final void expandPlaylist() {
      // Builds a fresh playlist definition (automatic expand, current order, repeat off, this
      // class as owner) and hands it to the manager through its static setter before startService,
      // so it is in place when the EXPAND intent is handled. The intent carries the four resource
      // array ids, the file name and a save-after-expanding flag, and the refresh spinner is
      // shown. If the builder returns null, a toast is shown and the list is bound with the
      // current playlist instead.
      Intent RadioIntent = new Intent("com.mivorio.dev254572.app515672.Radio135582.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Radio135582_PlaylistManager.class);

      PlaylistExpander expander = new PlaylistExpander(this);
      Playlist Radio = expander.setPath(PLAYLIST_FULL_NAME).setExpandMode(
            ExpandMode.AUTOMATIC).setPlaylistMode(getPlaybackOrder()).setRepeatMode(
            RepeatMode.OFF).setOwner(this.getClass().getName()).build();
      if (Radio != null) {
         Radio135582_PlaylistManager.setPlaylist(Radio);
         RadioIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID",
               R.array.Radio135582_track_files);
         RadioIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID",
               R.array.Radio135582_track_titles);
         RadioIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
               R.array.Radio135582_track_descriptions);
         RadioIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID",
               R.array.Radio135582_track_types);
         RadioIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
         RadioIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(RadioIntent);
         showRefreshProgress();
      } else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         bindListAdapter(getListView());
      }
   }

   /**
    * The mode comes from the playlist, then the service, and is SEQUENTIAL when neither exists.
    */
   final PlaylistMode getPlaybackOrder() {
      PlaylistMode playlistMode = null;
      if (playlistMode == null) {
         if (playlist != null) {
            playlistMode = playlist.getPlaylistMode();
         } else if (audioService != null) {
            playlistMode = audioService.getPlaylistMode();
         } else {
            playlistMode = PlaylistMode.SEQUENTIAL;
         }
      }
      return playlistMode;
   }

   /**
    * Stores the scroll position as the first visible row plus the pixel top of the first child (0
    * when the list has no children), and, when a playlist exists, the player state name and
    * current index. commit writes synchronously; this runs from onPause and before a refresh.
    */
   private void savePreferences() {
      // Save the user's preferred scroll position in the list
      int firstVis = getListView().getFirstVisiblePosition();
      View firstView = getListView().getChildAt(0);
      // Example: row 12 is first and scrolled 40 px out of view, giving index 12 and top -40,
      // which bindListAdapter restores with setSelectionFromTop(12, -40).
      int top2 = (firstView == null) ? 0 : firstView.getTop();
      SharedPreferences perf = getPreferences(Context.MODE_PRIVATE);
      if (perf != null) {
         SharedPreferences.Editor state = perf.edit();
         if (state != null) {
            state.putInt(PREF_LIST_INDEX, firstVis);
            state.putInt(PREF_LIST_TOP, top2);

            // Save the play/pause state and the current track index
            if (playlist != null) {
               state.putString(PREF_PLAYER_STATE, playlist.getPlayerState().name());
               state.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
            }

            state.commit();
         }
      }
   }

   /**
    * Uses the playlists' matches test rather than identity, so an equivalent copy held by the
    * service also counts.
    */
   final boolean isPlayingThisPlaylist() {
      return ((audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist())));
   }

   private boolean hasPhoneService() {
      final TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
      // A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE is treated
      // as no phone.
      return ((mgr == null) || (mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
   }

   /**
    * Share text is taken first from the service's now-playing text, skipping the no_track
    * placeholder, plus the uri for link items. Without a current track in the service it uses the
    * playlist's current item. If both give nothing, it shares the theme's station name. The result
    * is a text/plain ACTION_SEND intent.
    */
   private Intent createShareIntent() {
      StringBuilder shareText = new StringBuilder();
      if ((audioService != null) && (audioService.hasCurrentTrack())) {
         String nowPlaying = audioService.getNowPlayingText();
         if ((nowPlaying != null) && (nowPlaying.length() > 0)
               && (nowPlaying.equals(getString(R.string.no_track)) == false)) {
            shareText.append(getString(R.string.listening_to, nowPlaying));
         }
         AudioItem item = audioService.getCurrentItem();
         if ((item != null) && (item.isLink())) {
            if (shareText.length() > 0) {
               shareText.append(" ");
            }
            shareText.append(item.getUri());
         }
      } else {
         if (playlist != null) {
            if (playlist.getCurrentIndex() != -1) {
               AudioItem item = playlist.getCurrentItem();
               String trackTitle = formatTrackTitle(item);
               shareText.append(trackTitle);
            }
         }
      }
      if (shareText.length() == 0) {
         String radioName = ThemeHelper.getThemeName(this, themeId);
         shareText.append(getString(R.string.listening_to, radioName));
      }
      final Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType(SHARE_MIME_TYPE);
      shareIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString());
      return shareIntent;
   }

   /**
    * If the action item does not exist yet, the pending flag makes onCreateOptionsMenu start the
    * spinner when the menu is built.
    */
   private void showRefreshProgress() {
      // Start an indefinite progress indicator for extracting the music files
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         refreshProgressPending = false;
      } else {
         // The menu item is not yet ready, so set a flag and
         // start the progress indicator in OnCreateOptionsMenu()
         refreshProgressPending = true;
      }
   }

   /**
    * Also clears the pending flag so a later menu build does not restart the spinner; onStop calls
    * this.
    */
   final void hideRefreshProgress() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(null);
      }

      refreshProgressPending = false;
   }

   /**
    * Does nothing unless the service is known and playing this playlist. The title is written only
    * when the cached view is null, the time shows 0:00 when the position is -1 or there is no
    * track, and a one-second update is scheduled while playing. The buttons are updated last.
    */
   final void refreshNowPlaying() {
      if ((audioService != null) && isPlayingThisPlaylist()) {
         if (audioService.hasCurrentTrack()) {
            if (trackTitleView == null) {
               setTrackTitle(audioService.getNowPlayingText());
            }
            int seekPos = audioService.getPosition();
            if (seekPos != -1) {
               setTimeText(TimeFormat.formatDuration(seekPos));
            } else {
               setTimeText("0:00");
            }
            // The delayed post needs currentTimeView, which setTimeText has just tried to look up.
            if (audioService.isPlaying()) {
               if (currentTimeView != null) {
                  // Request a progress bar position update in a second
                  currentTimeView.postDelayed(progressRunnable, 1000);
               }
            }
         } else {
            setTimeText("0:00");
         }
         updatePlayButtons(audioService.isPlaying());
      }
   }

   /**
    * The playlist is handed over through the static setter before the SAVE intent, as in
    * expandPlaylist; onStop calls this for expandable playlists while the manager is idle, and the
    * result arrives as PLAYLIST_SAVED.
    */
   final void savePlaylist() {
      Intent RadioIntent = new Intent("com.mivorio.dev254572.app515672.Radio135582.PlaylistManager.action.SAVE", null,
            this, Radio135582_PlaylistManager.class);
      RadioIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      Radio135582_PlaylistManager.setPlaylist(playlist);
      startService(RadioIntent);
   }

   //
   // Implement the inherited event handlers
   //

   // OnClickListener

   @Override
   public void onClick(View v) {
      // Buttons are told apart by view id. Play hands the service the playlist and sends the
      // current index, or 0 with no playlist. Prev and next go to the service only while it plays
      // this playlist; otherwise they just move the activity's own cursor and redraw the rows.
      if (v != null) {
         final int id = v.getId();
         if (id == R.id.play) {
            if (audioService != null) {
               audioService.setPlaylist(playlist);
               audioService.updatePlaylist();
               Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
               i.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX",
                     (playlist != null) ? playlist.getCurrentIndex() : 0);
               i.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
               startService(i);
               Analytics.trackEvent(PARAM_CATEGORY, ACTION_NAME_PLAY, PARAM_APPID);
            }
         } else if (id == R.id.pause) {
            if (audioService != null) {
               Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
               startService(i);
            }
         } else if (id == R.id.stop) {
            if (audioService != null) {
               Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(i);
            }
         } else if (id == R.id.prev) {
            if (isPlayingThisPlaylist()) {
               Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
               startService(i);
            } else {
               if (playlist != null) {
                  playlist.moveToPrevious();
                  BaseAdapter arrayAdapter = (BaseAdapter) getListAdapter();
                  if (arrayAdapter != null) {
                     arrayAdapter.notifyDataSetChanged();
                  }
               } else {
                  Toast.makeText(Radio135582.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
            }
         } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
               Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
               startService(i);
            } else {
               if (playlist != null) {
                  playlist.moveToNext(AdvanceMode.MANUAL);
                  BaseAdapter arrayAdapter = (BaseAdapter) getListAdapter();
                  if (arrayAdapter != null) {
                     arrayAdapter.notifyDataSetChanged();
                  }
               } else {
                  Toast.makeText(Radio135582.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
            }
         } else if (id == R.id.indicator_shuffle_box) {
            // Any mode other than SEQUENTIAL, including one read from the service, switches back
            // to SEQUENTIAL.
            if (getPlaybackOrder() == PlaylistMode.SEQUENTIAL) {
               setPlaylistOrder(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
               setPlaylistOrder(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         } else if (id == R.id.indicator_repeat_box) {
            // The mode is the one setRepeatMode last stored, OFF when none is stored.
            RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast naming the new
            // mode.
            switch (mode) {
            case OFF:
               setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
               break;
            case ONE_TRACK:
               setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
               break;
            case ALL_TRACKS:
               setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
               break;
            default:
               break;
            }
         }
      }
   }

   // OnContextItemSelectedListener

   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      // The menu item id carries the raw list row set by onCreateContextMenu, and playlistOffset
      // is added here; the group id selects the action. Ids of -1 and unmatched groups fall
      // through to the superclass.
      boolean handled = false;
      int rawPos = item.getItemId();
      if (rawPos != -1) {
         int position = rawPos + playlistOffset;
         switch (item.getGroupId()) {
         // Groups 1 to 4 and 6 match the entries onCreateContextMenu adds. A disabled ringtone,
         // notification or alarm entry is still reported as handled.
         case 1:
            if (ringtoneAllowed) {
               setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
            }
            handled = true;
            break;
         case 2:
            if (notificationAllowed) {
               setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
            }
            handled = true;
            break;
         case 3:
            if (alarmAllowed) {
               setAsRingtone(position, RingtoneManager.TYPE_ALARM);
            }
            handled = true;
            break;
         // Shares just the chosen track's formatted title as plain text; a missing item or
         // playlist shows a toast and nothing is started.
         case 4:
            if (shareAllowed) {
               Intent shareIntent = null;
               if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(position);
                  if (audioItem != null) {
                     String trackTitle = formatTrackTitle(audioItem);
                     if (trackTitle.length() == 0) {
                        String radioName = ThemeHelper.getThemeName(this, themeId);
                        trackTitle = getString(R.string.listening_to, radioName);
                     }
                     shareIntent = new Intent(Intent.ACTION_SEND);
                     shareIntent.setType(SHARE_MIME_TYPE);
                     shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
                  } else {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
               if (shareIntent != null) {
                  startActivity(shareIntent);
               }
            }
            handled = true;
            break;
         // Only stores the item and shows the progress dialog; the fetch itself starts in
         // onPrepareDialog under DIALOG_GETTING_TRACKINFO.
         case 6:
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null) {
                  pendingTrackInfoItem = audioItem;
                  showDialog(DIALOG_GETTING_TRACKINFO);
               }
            }
            handled = true;
            break;
         // Downloads a downloadable, non-live item with autoplay: through the bound cache service
         // if available, otherwise by starting AudioCacheService with a DOWNLOAD intent. Group 12
         // is the same with autoplay false.
         case 11:
            if (playlist != null) {
               AudioItem item2 = playlist.getItem(position);
               if ((item2 != null) && (item2.isDownloadable()) && (item2.getTrackType().isLiveStream() == false)) {
                  if (audioCacheService != null) {
                     audioCacheService.download(item2.getUri(), false, true);
                  } else {
                     Intent i = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null,
                           getApplicationContext(), AudioCacheService.class);
                     i.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item2.getUri());
                     i.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
                     startService(i);
                  }
                  Analytics.trackEvent(PARAM_CATEGORY, ACTION_NAME_PLAY, PARAM_APPID);
               }
            }
            handled = true;
            break;
         case 12:
            if (playlist != null) {
               AudioItem item2 = playlist.getItem(position);
               if ((item2 != null) && (item2.isDownloadable()) && (item2.getTrackType().isLiveStream() == false)) {
                  if (audioCacheService != null) {
                     audioCacheService.download(item2.getUri(), false, false);
                  } else {
                     Intent i = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null,
                           getApplicationContext(), AudioCacheService.class);
                     i.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item2.getUri());
                     i.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
                     startService(i);
                  }
               }
            }
            handled = true;
            break;
         // Cancelling needs the bound cache service; without one the selection is consumed with no
         // effect.
         case 13: {
            if ((playlist != null) && (audioCacheService != null)) {
               AudioItem item2 = playlist.getItem(position);
               if (item2 != null) {
                  audioCacheService.cancelDownload(item2.getUri());
               }
            }

            handled = true;
            break;
         }
         case 14:
            playTrack(position);
            Analytics.trackEvent(PARAM_CATEGORY, ACTION_NAME_PLAY, PARAM_APPID);
            handled = true;
            break;
         case 15:
            playTrack(position);
            Analytics.trackEvent(PARAM_CATEGORY, ACTION_NAME_PLAY, PARAM_APPID);
            handled = true;
            break;
         // Pause (16) and stop (17) act only when the row is the current track of the playlist the
         // service is playing; autoplay is turned off first.
         case 16:
            if (audioService != null) {
               if (playlist != null) {
                  boolean mightNeedRefresh = (playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position));
                  if (mightNeedRefresh) {
                     audioService.updatePlaylist();
                     audioService.setAutoPlay(false);
                     Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                     startService(i);
                  }
               }
            }
            handled = true;
            break;
         case 17:
            if (audioService != null) {
               if (playlist != null) {
                  boolean mightNeedRefresh = (playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position));
                  if (mightNeedRefresh) {
                     audioService.updatePlaylist();
                     audioService.setAutoPlay(false);
                     Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                     startService(i);
                  }
               }
            }
            handled = true;
            break;
         // The row's uri gets order 0 in the cache service; if it is the current track, the player
         // is also reset first. Rows are redrawn only when something changed.
         case 18:
            if ((audioService != null) && (playlist != null)) {
               boolean mightNeedRefresh = (playlist.matches(audioService.getPlaylist())
                     && playlist.isCurrentIndex(position));
               boolean listNeedsRefresh = false;
               if (mightNeedRefresh) {
                  audioService.updatePlaylist();
                  audioService.setAutoPlay(false);
                  audioService.resetPlayer();
                  if (audioCacheService != null) {
                     audioCacheService.setOrder(playlist.getItemUri(position), 0);
                  }
                  listNeedsRefresh = true;
               } else {
                  if (audioCacheService != null) {
                     audioCacheService.setOrder(playlist.getItemUri(position), 0);
                     listNeedsRefresh = true;
                  }
               }
               if (listNeedsRefresh) {
                  BaseAdapter arrayAdapter = (BaseAdapter) getListAdapter();
                  if (arrayAdapter != null) {
                     arrayAdapter.notifyDataSetChanged();
                  }
               }
            }
            handled = true;
            break;
         // Deletes the cached copy through the bound cache service, or with a DELETE intent to
         // AudioCacheService when unbound.
         case 19:
            if (playlist != null) {
               AudioItem item2 = playlist.getItem(position);
               if (item2 != null) {
                  if (audioCacheService != null) {
                     audioCacheService.delete(item2.getUri());
                  } else {
                     Intent i = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE", null,
                           getApplicationContext(), AudioCacheService.class);
                     i.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item2.getUri());
                     startService(i);
                  }
               }
            }
            handled = true;
            break;
         }
      }
      if (handled == false) {
         handled = super.onContextItemSelected(item);
      }
      return handled;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);
      // The control bar is inflated from a stub; a failed inflate hides the stub so the list keeps
      // the space.
      ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
      if (stub != null) {
         stub.setLayoutResource(R.layout.radio_controls);
         // NO_ID keeps the id defined in the inflated layout instead of replacing it with the
         // stub's, so later lookups by R.id still find the controls.
         stub.setInflatedId(View.NO_ID);
         View inflated = stub.inflate();
         if (inflated == null) {
            stub.setVisibility(View.GONE);
         } else {
            TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
            if (titleView != null) {
               // If the colour string cannot be parsed, the title keeps its default colour.
               try {
                  titleView.setTextColor(ColorParser.parseColor("#bebebe"));
               } catch (IllegalArgumentException iae) {
                  // Keep the default text colour
               }
            }
         }
      }
      // Play, pause and stop are wired to onClick here.
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null) {
         playButton.setOnClickListener(this);
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         pauseButton.setOnClickListener(this);
      }
      if (stopButton == null) {
         stopButton = (ImageButton) findViewById(R.id.stop);
      }
      if (stopButton != null) {
         stopButton.setOnClickListener(this);
      }
      Analytics.init(this);
      if (themeId == -1) {
         themeId = ThemeHelper.getThemeId(this);
      }
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         ThemeHelper.setupActionBar(actionBar, false, upNavigation.shouldUseHomeAsUp(this, "gallery"));
         ThemeHelper.applyTheme(this, actionBar, themeId);
      }
      ListView list = getListView();
      // Registering the list makes long presses call onCreateContextMenu with
      // AdapterContextMenuInfo.
      registerForContextMenu(list);
      backgroundImage = (ImageView) findViewById(R.id.background_image);
      if (backgroundImage != null) {
         ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio135582_background_image);
      }
      View bgView = (View) findViewById(R.id.background_frosting);
      if (bgView != null) {
         int color = 0x7f333333;
         bgView.setBackgroundColor(color);
      }
      boolean trackInfoRequested;
      if (savedInstanceState != null) {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         lastFetchedHtml = savedInstanceState.getString("LastBad7Html");
         pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
         // A fetch counts as requested when the dialog was showing or an item was still pending;
         // this later forces an immediate reload.
         trackInfoRequested = (showingTrackInfo || (pendingTrackInfoItem != null));
         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         statusText = savedInstanceState.getString("StatusText");
         // Puts the saved now-playing line back before the service reconnects.
         if (statusText != null) {
            setTrackTitle(statusText);
         }
         refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      } else {
         trackInfoRequested = false;
      }
      needsListRefresh = false;
      // If the manager is idle, an expandable playlist shows the refresh action and is loaded from
      // its file. A fixed playlist is built at once from the resource arrays and bound. If the
      // manager is busy, the list is not bound here; on a fresh start the expandable flag is
      // recomputed, and the spinner is shown while expansion runs.
      if (Radio135582_PlaylistManager.isLoadingOrExpanding(this) == false) {
         playlistExpandable = Playlist.isExpandable(this, R.array.Radio135582_track_types,
               R.array.Radio135582_track_files);
         if (playlistExpandable) {
            refreshActionNeeded = true;
            // Wait up to 24 hours before redownloading all radio stream
            // URLs
            long maxAge = (showingTrackInfo == false) && (trackInfoRequested == false) ? PLAYLIST_REFRESH_TIME_MILLIS
                  : 0;
            // Example: after recreation with the track info dialog open, maxAge is 0 instead of
            // 86,400,000.
            loadPlaylist(maxAge);
         } else {
            PlaylistExpander Radio = new PlaylistExpander(this);
            playlist = Radio.setPath(PLAYLIST_FULL_NAME).setTracks(this,
                  R.array.Radio135582_track_files, R.array.Radio135582_track_titles,
                  R.array.Radio135582_track_descriptions, R.array.Radio135582_track_types)
                  .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaybackOrder())
                  .setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
            bindListAdapter(list);
         }
      } else {
         // With saved state, playlistExpandable and refreshActionNeeded were already restored
         // above, so they are recomputed only on a fresh start.
         if (savedInstanceState == null) {
            playlistExpandable = Playlist.isExpandable(this,
                  R.array.Radio135582_track_types, R.array.Radio135582_track_files);
            refreshActionNeeded = playlistExpandable;
         }
         if (Radio135582_PlaylistManager.isExpanding(this)) {
            // Start an indefinite progress indicator for
            // extracting the music files
            showRefreshProgress();
         }
      }

      // Makes the hardware volume keys adjust the music stream while this activity is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      AdManager.showBannerAd(this, (LinearLayout) findViewById(R.id.contentLayout));

      ThemeApplier.apply(this);

      // Remember the current display rotation
      Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      // The rotation is stored only when a default display is returned.
      if (display != null) {
         lastRotation = display.getRotation();
      }
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      // Menu item ids are the raw list row because onContextItemSelected adds playlistOffset
      // itself; adding it here too would apply the offset twice. Track info is offered only for a
      // real item, and ringtone also needs phone service.
      super.onCreateContextMenu(menu, view, menuInfo);
      // The cast relies on the menu coming from the list registered in onCreate.
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      int position = info.position + playlistOffset;
      if (playlist != null) {
         if (playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
               menu.setHeaderTitle(item.getTitle());
               menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
               menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasPhoneService()) {
               menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
               menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
               menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
               menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
         }
      }
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      // The track info layout is inflated at creation and kept in trackInfoView for
      // onPrepareDialog and onSaveInstanceState. The progress dialog is indeterminate, and its
      // cancel listener is given this activity.
      switch (id) {
      case DIALOG_ABOUT:
         dialog = AboutDialogs.createAboutDialog(this);
         break;
      case DIALOG_TRACKINFO:
         LayoutInflater inflater = LayoutInflater.from(this);
         trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
         dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
               .setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this))
               .setOnCancelListener(new ResetFlagOnCancelListener(this)).create();

         break;
      case DIALOG_GETTING_TRACKINFO: {
         ProgressDialog progressDialog;
         progressDialog = new ProgressDialog(this);
         dialog = progressDialog;
         progressDialog.setMessage(getString(R.string.getting_track_info));
         progressDialog.setIndeterminate(true);
         progressDialog.setOnCancelListener(new CancelTrackInfoTaskListener(this));
         break;
      }
      default:
         dialog = super.onCreateDialog(id);
         break;
      }
      return dialog;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // The share intent is fixed when the menu is built, so it reflects the track at that moment.
      // The refresh item is kept and remembered only when refreshActionNeeded is set, and a
      // pending spinner starts as soon as the item exists.
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.radio_list_options_menu, menu);

      if (shareAvailable) {
         // Set up the ShareActionProvider
         MenuItem item = menu.findItem(R.id.share);
         if (item != null) {
            ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
            if (shareActionProvider != null) {
               shareActionProvider.setShareHistoryFileName("share_history.xml");

               // Set the intent that will be sent when the user selects an
               // application for sharing
               Intent shareIntent = createShareIntent();
               shareActionProvider.setShareIntent(shareIntent);
            }
         }
      } else {
         // Remove the "Share" option from the menu.
         menu.removeItem(R.id.share);
      }

      ThemeHelper.inflateCommonMenu(inflater, menu);

      if (refreshActionNeeded) {
         // Keep track of the menu item so refresh progress can be shown
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (refreshProgressPending) {
            // Start a progress indicator for music file discovery
            showRefreshProgress();
         }
      } else {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }

   // OnDestroy
   @Override
   protected void onDestroy() {
      // A running metadata task is cancelled with interruption and the track references dropped.
      // The background drawables are cleared so the image view holds no bitmap after destruction.
      AdManager.onActivityDestroyed(this);
      super.onDestroy();
      AudioService musicService = audioService;

      if (trackInfoTask != null) {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }
      pendingTrackInfoItem = null;
      audioService = null;
      if (backgroundImage != null) {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }

   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) {
      // Negative playlist indices are skipped, but the superclass is still notified.
      int offsetPosition = position + playlistOffset;
      if (offsetPosition >= 0) {
         playTrack(offsetPosition);
         Analytics.trackEvent(PARAM_CATEGORY, ACTION_NAME_PLAY, PARAM_APPID);
      }
      super.onListItemClick(l, v, position, id);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = false;
      // Items not handled here go to ThemeHelper.handleMenuItem, then to the superclass. The
      // repeat items take effect only when a playlist exists.
      switch (item.getItemId()) {
      // The scroll position is saved before expanding so the rebuilt list can return to it.
      case R.id.refresh:
         savePreferences();
         expandPlaylist();
         Analytics.trackEvent(PARAM_CATEGORY, ACTION_NAME_REFRESH, PARAM_APPID);
         Analytics.logEvent(PARAM_CATEGORY, ACTION_NAME_REFRESH, null);
         handled = true;
         break;
      case R.id.share:
         final Intent shareIntent = createShareIntent();
         startActivity(shareIntent);
         handled = true;
         break;
      case R.id.shuffle_mode_on:
         setPlaylistOrder(PlaylistMode.SHUFFLE, null);
         break;
      case R.id.shuffle_mode_off:
         setPlaylistOrder(PlaylistMode.SEQUENTIAL, null);
         break;
      case R.id.repeat_mode_off:
         if (playlist != null) {
            setRepeatMode(RepeatMode.OFF, null);
            handled = true;
         }
         break;
      case R.id.repeat_mode_single:
         if (playlist != null) {
            setRepeatMode(RepeatMode.ONE_TRACK, null);
            handled = true;
         }
         break;
      case R.id.repeat_mode_all:
         if (playlist != null) {
            setRepeatMode(RepeatMode.ALL_TRACKS, null);
            handled = true;
         }
         break;
      // Shows the no_current_track toast and reports the item handled.
      case R.id.goto_current_track:
         if (playlist != null) {
            AudioService service = audioService;
         }
         Toast.makeText(Radio135582.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         handled = true;
         break;
      case R.id.stop:
         if (audioService != null) {
            Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(i);
         }
         handled = true;
         break;
      }
      return handled || ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
   }

   // OnPause
   @Override
   protected void onPause() {
      // Saving on every pause keeps the scroll position and player state for the next
      // bindListAdapter.
      AdManager.onActivityPaused(this);
      super.onPause();

      savePreferences();

      configurationRetained = false;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      // Each of artist, album, year, stream info and description has a heading, a separator line
      // and a text view, shown together when its string is non-empty and hidden together
      // otherwise. Nothing is filled unless showingTrackInfo is set and the dialog view exists.
      if (id == DIALOG_TRACKINFO) {
         if ((showingTrackInfo) && (trackInfoView != null)) {
            TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (titleView != null) {
               // An empty or missing title shows the track_has_no_title text.
               if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                  titleView.setText(trackInfoTitle);
               } else {
                  titleView.setText(getString(R.string.track_has_no_title));
               }
            }
            View headerView = trackInfoView.findViewById(R.id.artist_heading);
            View lineView = trackInfoView.findViewById(R.id.artist_line);
            TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
               if (headerView != null) {
                  headerView.setVisibility(View.VISIBLE);
               }
               if (lineView != null) {
                  lineView.setVisibility(View.VISIBLE);
               }
               if (artistView != null) {
                  artistView.setText(trackInfoArtist);
                  artistView.setVisibility(View.VISIBLE);
               }
            } else {
               if (headerView != null) {
                  headerView.setVisibility(View.GONE);
               }
               if (lineView != null) {
                  lineView.setVisibility(View.GONE);
               }
               if (artistView != null) {
                  artistView.setVisibility(View.GONE);
               }
            }
            headerView = trackInfoView.findViewById(R.id.album_heading);
            lineView = trackInfoView.findViewById(R.id.album_line);
            TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
            if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
               if (headerView != null) {
                  headerView.setVisibility(View.VISIBLE);
               }
               if (lineView != null) {
                  lineView.setVisibility(View.VISIBLE);
               }
               if (albumView != null) {
                  albumView.setText(trackInfoAlbum);
                  albumView.setVisibility(View.VISIBLE);
               }
            } else {
               if (headerView != null) {
                  headerView.setVisibility(View.GONE);
               }
               if (lineView != null) {
                  lineView.setVisibility(View.GONE);
               }
               if (albumView != null) {
                  albumView.setVisibility(View.GONE);
               }
            }
            headerView = trackInfoView.findViewById(R.id.year_heading);
            lineView = trackInfoView.findViewById(R.id.year_line);
            TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
            if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
               if (headerView != null) {
                  headerView.setVisibility(View.VISIBLE);
               }
               if (lineView != null) {
                  lineView.setVisibility(View.VISIBLE);
               }
               if (yearView != null) {
                  yearView.setText(trackInfoYear);
                  yearView.setVisibility(View.VISIBLE);
               }
            } else {
               if (headerView != null) {
                  headerView.setVisibility(View.GONE);
               }
               if (lineView != null) {
                  lineView.setVisibility(View.GONE);
               }
               if (yearView != null) {
                  yearView.setVisibility(View.GONE);
               }
            }
            headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
            lineView = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
               if (headerView != null) {
                  headerView.setVisibility(View.VISIBLE);
               }
               if (lineView != null) {
                  lineView.setVisibility(View.VISIBLE);
               }
               if (shoutcastView != null) {
                  shoutcastView.setText(trackInfoShoutcast);
                  shoutcastView.setVisibility(View.VISIBLE);
               }
            } else {
               if (headerView != null) {
                  headerView.setVisibility(View.GONE);
               }
               if (lineView != null) {
                  lineView.setVisibility(View.GONE);
               }
               if (shoutcastView != null) {
                  shoutcastView.setVisibility(View.GONE);
               }
            }
            headerView = trackInfoView.findViewById(R.id.description_heading);
            lineView = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
            if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
               if (headerView != null) {
                  headerView.setVisibility(View.VISIBLE);
               }
               if (lineView != null) {
                  lineView.setVisibility(View.VISIBLE);
               }
               if (descriptionView != null) {
                  descriptionView.setText(trackInfoDescription);
                  descriptionView.setVisibility(View.VISIBLE);

                  // Restore the scroll position of the dialog
                  ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                  // Posted so the scroll runs after the dialog has laid out the new description
                  // text.
                  if (scrollView != null) {
                     scrollView.post(new Radio135582ScrollToBottomRunnable(this, scrollView));
                  }
               }
            } else {
               if (headerView != null) {
                  headerView.setVisibility(View.GONE);
               }
               if (lineView != null) {
                  lineView.setVisibility(View.GONE);
               }
               if (descriptionView != null) {
                  descriptionView.setVisibility(View.GONE);
               }
            }
         }
      } else if (id == DIALOG_GETTING_TRACKINFO) {
         // For a live stream, a new uri starts MetadataFetchTask and an already-seen one shows the
         // empty metadata at once. For a bundled asset the file descriptor is opened from the
         // assets, with the playlist folder as prefix, and read by MetadataExtractTask. Other
         // items go to FileMetadataTask by uri. A null item posts an error toast and logs an
         // analytics event.
         AudioItem item = pendingTrackInfoItem;
         if (item != null) {
            TrackType mediaType = item.getTrackType();
            if (mediaType.isLiveStream()) {
               String uri = item.getUri();
               boolean isNewInfo = isNewInfo(uri);
               if (isNewInfo) {
                  pendingTrackInfoItem = item;
                  Radio135582TrackInfoListener trackInfoListener = new Radio135582TrackInfoListener(this, item);
                  trackInfoTask = new MetadataFetchTask(trackInfoListener);
                  ((MetadataFetchTask) trackInfoTask).execute(uri);
               } else {
                  // Same source as the last recorded one; show empty metadata
                  TrackMetadata metadata = TrackMetadata.empty();
                  showTrackInfo(item, metadata);
               }
            } else {
               pendingTrackInfoItem = item;
               Radio135582MetadataCallback trackInfoListener = new Radio135582MetadataCallback(this, item);
               boolean isDataSource = item.isAsset();
               if (isDataSource) {
                  // Bundled asset file
                  trackInfoTask = new MetadataExtractTask(trackInfoListener);
                  String uri = null;
                  try {
                     uri = item.getUri();
                     String folder = playlist != null ? playlist.getFolder() : null;
                     // Example: folder "music" and uri "a.mp3" open the asset "music/a.mp3"; a
                     // null or empty folder uses the uri as is.
                     if ((folder != null) && (!"".equals(folder))) {
                        uri = folder + "/" + uri;
                     }
                     ((MetadataExtractTask)trackInfoTask).execute(getAssets().openFd(uri));
                  } catch (IOException e) {
                     // If the asset cannot be opened, the task state is cleared and a fallback
                     // runnable is posted for the item, so the progress dialog still gets an
                     // answer.
                     e.printStackTrace();
                     trackInfoTask = null;
                     pendingTrackInfoItem = null;
                     if (uiHandler != null) {
                        Radio135582TrackInfoFallbackRunnable runnable = new Radio135582TrackInfoFallbackRunnable(this, item);
                        uiHandler.post(runnable);
                     }
                  }
               } else {
                  trackInfoTask = new FileMetadataTask(trackInfoListener);
                  ((FileMetadataTask) trackInfoTask).execute(item.getUri());
               }
            }
         } else {
            if (uiHandler != null) {
               uiHandler.post(new TrackInfoErrorToastRunnable(this));
            }
            Analytics.logEvent(PARAM_CATEGORY, "Show Track Info", "Error (AudioItem null)");
         }
      } else if (id == DIALOG_ABOUT) {
         AboutDialogs.updateAnalyticsNotice(dialog);
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      return super.onPrepareOptionsMenu(menu);
   }

   // OnRestart
   // Reload or re-expand an expandable playlist when the activity restarts
   @Override
   protected void onRestart() {
      super.onRestart();
      // Only expandable playlists react: an EXPANDED status triggers a new expansion, SAVED
      // reloads the file with the 24-hour limit, and any other status does nothing.
      if (playlistExpandable) {
         AdManager.isEnabled();
         PlaylistStatus playlistStatus = Radio135582_PlaylistManager.getStatus(this);
         if (playlistStatus == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         } else if (playlistStatus == PlaylistStatus.SAVED) {
            // Read the saved playlist from disk
            loadPlaylist(PLAYLIST_REFRESH_TIME_MILLIS);
         }
      }
   }

   // onRestoreInstanceState (Bundle)
   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      // Kept until onResume, which applies it to the list once and then clears it.
      listState = savedInstanceState.getParcelable("listState");
   }

   // OnResume
   @Override
   protected void onResume() {
      super.onResume();
      if (listState != null) {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      AdManager.onActivityResumed(this);
   }

   // onRetainNonConfigurationInstance ();
   @Override
   public Object onRetainNonConfigurationInstance() {
      // Marks that this stop is part of a configuration change; onPause clears the flag again.
      configurationRetained = true;
      return super.onRetainNonConfigurationInstance();
   }

   // onSaveInstanceState (Bundle)
   @Override
   public void onSaveInstanceState(Bundle outState) {
      // Keys match those read in onCreate and onRestoreInstanceState. GettingTrackInfo is written
      // only while a fetch is pending, so a restored null means none was. The dialog's scroll
      // offset is stored only while it is showing.
      super.onSaveInstanceState(outState);
      listState = getListView().onSaveInstanceState();
      outState.putParcelable("listState", listState);
      if (pendingTrackInfoItem != null) {
         outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
      }
      outState.putString("LastBad7Html", lastFetchedHtml);
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      if ((showingTrackInfo) && (trackInfoView != null)) {
         View scrollView = trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null) {
            trackInfoScrollY = scrollView.getScrollY();
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }
      outState.putString("TrackInfoTitle", trackInfoTitle);
      outState.putString("TrackInfoAlbum", trackInfoAlbum);
      outState.putString("TrackInfoArtist", trackInfoArtist);
      outState.putString("TrackInfoYear", trackInfoYear);
      outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      outState.putString("TrackInfoDescription", trackInfoDescription);
      outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
      outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", statusText);
   }

   // OnStart
   @Override
   protected void onStart() {
      super.onStart();
      AdManager.onActivityStarted(this);
      ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);
      playbackMode = PodcastPreferences.getPlayerType(this);

      // Starts the audio service with the START action and binds to it unless already bound or a
      // bind is pending.
      if (serviceBound == false) {
         if (!bindingStarted) {
            // Start and bind to the audio service
            bindingStarted = true;
            Intent i = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null, this,
                  AudioService.class);
            i.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
            bindService(i, audioConnection, BIND_AUTO_CREATE);
         }
      }

      // Each receiver is created and registered only while its field is null, so a repeated
      // onStart registers nothing twice; onStop unregisters and nulls them so the next start
      // registers again.
      if (audioServiceReceiver == null) {
         IntentFilter intentFilter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
         intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
         intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
         intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
         intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Radio135582AudioServiceReceiver(this);
         if (audioServiceReceiver != null) {
            AudioCacheService.registerLocalReceiver(this, audioServiceReceiver, intentFilter);
         }
      }

      if (ringtoneReceiver == null) {
         IntentFilter intentFilter = new IntentFilter(
               "com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
         intentFilter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new Radio135582SetRingtoneReceiver(this);
         if (ringtoneReceiver != null) {
            AudioCacheService.registerLocalReceiver(this, ringtoneReceiver, intentFilter);
         }
      }

      if (playlistReceiver == null) {
         IntentFilter intentFilter = new IntentFilter(
               "com.mivorio.dev254572.app515672.Radio135582.PlaylistManager.broadcast.PLAYLIST_LOADED");
         intentFilter.addAction("com.mivorio.dev254572.app515672.Radio135582.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         intentFilter.addAction("com.mivorio.dev254572.app515672.Radio135582.PlaylistManager.broadcast.PLAYLIST_SAVED");
         intentFilter.addAction("com.mivorio.dev254572.app515672.Radio135582.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         intentFilter.addAction("com.mivorio.dev254572.app515672.Radio135582.PlaylistManager.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistReceiver = new Radio135582PlaylistManagerReceiver(this);
         if (playlistReceiver != null) {
            AudioCacheService.registerLocalReceiver(this, playlistReceiver, intentFilter);
         }
      }

      // Does nothing while audioService is null, as before the first connection; otherwise it
      // brings the controls up to date for this start.
      refreshNowPlaying();
      Analytics.startSession(this, PARAM_CATEGORY);
   }

   // OnStop
   @Override
   protected void onStop() {
      super.onStop();

      // The playlist is saved only when the manager is not already saving or expanding.
      if (playlistExpandable) {
         // Save the playlist unless the playlist manager is busy
         if (Radio135582_PlaylistManager.isSavingOrExpanding(this) == false) {
            savePlaylist();
         }
      }
      if (loadTask != null) {
         loadTask.cancel(true);
         loadTask = null;
      }
      // The binding is released and both flags reset so the next onStart binds afresh.
      if (serviceBound) {
         unbindService(audioConnection);
         serviceBound = false;
         bindingStarted = false;
      }
      if (audioServiceReceiver != null) {
         unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }

      if (ringtoneReceiver != null) {
         unregisterReceiver(ringtoneReceiver);
         ringtoneReceiver = null;
      }

      if (playlistReceiver != null) {
         unregisterReceiver(playlistReceiver);
         playlistReceiver = null;
      }
      // Dropping the cached views makes the next refreshNowPlaying and setTimeText look them up
      // again and rewrite the title.
      trackTitleView = null;
      seekBar = null;
      hideRefreshProgress();
      AdManager.onActivityStopped(this);
      Analytics.endSession(this);
   }

   // OnUserLeaveHint
   @Override
   protected void onUserLeaveHint() {
      AudioService service = audioService;
   }
}
