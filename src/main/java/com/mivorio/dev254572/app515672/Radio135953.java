/*
 * Shows a radio playlist as a list, drives playback through a bound AudioService and offers
 * per-track actions from a context menu and an options menu. onCreate either builds the playlist
 * straight from resource arrays or asks the playlist manager service to load it, and the result
 * comes back through one of the local broadcast receivers that onStart registers. onStart also
 * binds the audio service and onStop undoes both steps, so the two must stay paired. Track info
 * follows a fixed chain: a menu choice sets trackInfoItem, DIALOG_GETTING_TRACK_INFO starts an
 * async metadata task in onPrepareDialog, and its callback leads to showTrackInfo. The trackInfo
 * fields are saved in onSaveInstanceState and read back in onCreate so that chain survives
 * recreation.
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

public class Radio135953 extends SherlockListActivity implements View.OnClickListener {
  /**
   * Dialog ids given to showDialog. onCreateDialog builds one dialog per id and onPrepareDialog
   * refreshes it each time it is shown.
   */
  private static final int DIALOG_ABOUT = 0;
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_GETTING_TRACK_INFO = 3;
  /**
   * Context menu group ids. onContextItemSelected picks the action by group, while the item id
   * carries the list row the menu was opened on.
   */
  private static final int CONTEXT_GROUP_RINGTONE = ContextMenu.FIRST;
  private static final int CONTEXT_GROUP_NOTIFICATION_SOUND = ContextMenu.FIRST + 1;
  private static final int CONTEXT_GROUP_ALARM_SOUND = ContextMenu.FIRST + 2;
  private static final int CONTEXT_GROUP_SHARE = ContextMenu.FIRST + 3;
  private static final int CONTEXT_GROUP_SHOW_TRACK_INFO = ContextMenu.FIRST + 5;
  private static final int CONTEXT_GROUP_PLAY_AND_CACHE = ContextMenu.FIRST + 10;
  private static final int CONTEXT_GROUP_CACHE_TRACK = ContextMenu.FIRST + 11;
  private static final int CONTEXT_GROUP_CANCEL_DOWNLOAD = ContextMenu.FIRST + 12;
  private static final int CONTEXT_GROUP_PLAY = ContextMenu.FIRST + 13;
  private static final int CONTEXT_GROUP_STREAM = ContextMenu.FIRST + 14;
  private static final int CONTEXT_GROUP_PAUSE = ContextMenu.FIRST + 15;
  private static final int CONTEXT_GROUP_STOP = ContextMenu.FIRST + 16;
  private static final int CONTEXT_GROUP_CLEAR_TRACK = ContextMenu.FIRST + 17;
  private static final int CONTEXT_GROUP_UNCACHE_TRACK = ContextMenu.FIRST + 18;
  /**
   * 24 h × 60 min × 60 s × 1000 ms = 86,400,000. Passed as the maximum age when loading the saved
   * playlist.
   */
  private static final long DAY_IN_MILLISECS = 86400000L;
  /**
   * File name sent to the playlist manager for both loading and saving, so the two actions read
   * and write the same file.
   */
  private static final String PLAYLIST_FILENAME = "Radio135953_playlist.json";
  /**
   * Asset path given to PlaylistExpander.setPath when the playlist is built in onCreate and in
   * expandPlaylist.
   */
  private static final String PLAYLIST_ASSET_FILENAME_PLAIN = "Radio135953/radio_playlist_515672_254572_135953";

  private static boolean firstLaunch = true;
  /**
   * Shared across instances and queried in onCreate to decide whether the action bar home button
   * acts as "up".
   */
  private static UpNavigation upNavigation = new UpNavigation();
  /**
   * Stream URI that isNewMetadata compares against. When they match, the network fetch is skipped.
   * Declared volatile so a write from another thread is visible to the UI thread. It is also saved
   * and restored with the instance state.
   */
  volatile String lastHtml;
  private MetadataLookupTask metadataTask;
  private Radio135953PlaylistManagerReceiver playlistManagerReceiver;

  /**
   * True when the resource arrays describe an expandable playlist. It decides whether onStop saves
   * the playlist and whether onRestart reloads it, and it survives recreation through the saved
   * bundle.
   */
  private boolean playlistExpandable;
  /**
   * Controls whether onCreateOptionsMenu keeps the refresh item. It is set when the playlist is
   * expandable.
   */
  private boolean needRefreshAction;

  /**
   * Refresh item of the current options menu. It is null before the menu exists or when refresh
   * was removed, and in that case showRefreshProgress only records the request in progressRunning.
   */
  private MenuItem refreshMenuItem;

  /**
   * Inflated once in onCreateDialog and kept so that onPrepareDialog and onSaveInstanceState can
   * reach its child views.
   */
  private View trackInfoView;
  /**
   * Track info state is package-private so the static helpers below and the callback objects built
   * with this activity can read and write it.
   */
  TrackInfoTask trackInfoTask;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Vertical scroll of the track info dialog. It is captured in onSaveInstanceState and restored
   * in onCreate.
   */
  int trackInfoScrollY;
  /**
   * The item whose metadata is being fetched. It is non-null only while a fetch is pending. If it
   * is non-null in the saved bundle, onCreate treats the fetch as interrupted.
   */
  AudioItem trackInfoItem;

  /**
   * When true, updatePlaylistView may start track 0 once both the playlist and the service are
   * available, and then clears the flag.
   */
  boolean pendingRestore;
  boolean showingTrackInfo;
  /**
   * Feature switches. The first four gate context menu entries, and shareEnabled decides whether
   * the options menu keeps a share action provider.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  private boolean shareItemEnabled = true;
  private boolean shareEnabled = false;

  /**
   * -1 means not yet resolved. onCreate fills it from ThemeHelper, and it is used for theming and
   * for the fallback share text.
   */
  int mediaType = -1;

  Playlist playlist;
  /**
   * Added to a list row position to get the playlist index, in onContextItemSelected and
   * onListItemClick.
   */
  private int listOffset;
  AudioCacheStore trackLoader;
  /**
   * Refreshed from preferences on every onStart.
   */
  private PlayerType playerMode = PlayerType.STREAM;
  SeekBar seekBar;
  TextView currentTimeView;
  /**
   * Reused by showToast, so a new message replaces the text of the visible toast instead of
   * queuing another one.
   */
  private Toast toast = null;
  String statusText;

  /**
   * Together with serviceBinding, this guards against binding twice. onStart binds only when both
   * are false, and onStop resets both after unbinding.
   */
  boolean serviceConnected = false;
  private boolean serviceBinding = false;
  boolean timeVisible = false;
  boolean trackQueued;
  /**
   * Created during activity construction on the main thread, so the runnables posted to it run on
   * the UI thread.
   */
  private final Handler handler = new Handler();
  /**
   * Display rotation recorded at the end of onCreate.
   */
  private int displayRotation = -1;
  private ServiceConnection serviceConnection = new Radio135953AudioServiceConnection(this);

  private ServiceConnection playlistConnection = new Radio135953PlaylistConnection(this);

  /**
   * Blinks the time display through the runnable. pauseBanner starts the blinking and resetBanner
   * stops it.
   */
  ProgressIndicator progressIndicator = new ProgressIndicator(new Radio135953BlinkRunnable(this));
  /**
   * List scroll state taken from the bundle in onRestoreInstanceState and applied once in
   * onResume, then cleared.
   */
  private Parcelable listState;
  /**
   * True when a refresh spinner was requested before the refresh menu item existed.
   * onCreateOptionsMenu replays it, and it is saved with the instance state.
   */
  private boolean progressRunning;
  /**
   * Set in onRetainNonConfigurationInstance and cleared again in onPause.
   */
  private boolean retainingConfig;

  AudioService audioService;

  /**
   * Posted one second after updateNowPlaying sees the service playing, to update the elapsed time.
   */
  Runnable progressUpdater = new Radio135953ProgressUpdater(this);
  private ImageView backgroundImage;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  private TextView trackTitleView;
  AudioCacheService audioCacheService;
  private Radio135953AudioServiceReceiver audioServiceReceiver;
  private Radio135953SetRingtoneReceiver ringtoneReceiver;

  // Helpers used by the receivers and callbacks of this activity.
  static String formatPosition(int position) {
    // Formats a service position with the shared duration formatter.
    return TimeFormat.formatDuration(position);
  }

  /**
   * Static bridges like this let helper classes reach the activity's private methods.
   */
  static void refreshPlaylistView(Radio135953 radio, ListView listView) {
    radio.updatePlaylistView(listView);
  }

  /**
   * Fills the track info fields from stream metadata. Example: for item title "Jazz FM" and song
   * title "Blue Train", the title becomes "Jazz FM", two line separators, then "Blue Train". A
   * non-zero status selects the online text. Null metadata, or the object returned by
   * TrackMetadata.empty() (compared by identity), leaves just the item title and an empty stream
   * section. Artist, album and year are cleared in every case, so onPrepareDialog hides those
   * sections.
   */
  static void applyTrackMetadata(Radio135953 radio, AudioItem item, TrackMetadata metadata) {
    if (metadata != null && metadata != TrackMetadata.empty()) {
      // The platform line separator joins the lines of the stream status block.
      String separator = System.getProperty("line.separator");
      if (metadata.getSongTitle().length() > 0) {
        radio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
      } else {
        radio.trackInfoTitle = item.getTitle();
      }
      radio.trackInfoShoutcast = new StringBuilder()
          .append(metadata.getStatus() != 0
              ? radio.getString(R.string.metadata_status_online)
              : radio.getString(R.string.metadata_status_offline))
          .append(separator)
          .append(radio.getString(R.string.metadata_current_listeners,
              metadata.getCurrentListeners(), metadata.getUniqueListeners()))
          .append(separator)
          .append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
          .append(separator)
          .append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
          .append(separator)
          .append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()))
          .toString();
    } else {
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoShoutcast = "";
    }
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoDescription = item.getDescription();
  }

  /**
   * Fixed switch for this screen.
   */
  static boolean isSeekBarShown() {
    return false;
  }

  /**
   * True only when the cache service is bound, the URI is non-empty, and a file exists at the
   * cache service's local path for that URI.
   */
  static boolean isCached(Radio135953 radio, String uri) {
    return radio.audioCacheService != null && uri != null && uri.length() > 0
        && new File(radio.audioCacheService.getLocalPath(uri)).exists();
  }

  static void dispatchTrackInfo(Radio135953 radio, AudioItem item, TrackMetadata metadata) {
    radio.showTrackInfo(item, metadata);
  }

  // Copies the current track and player state of the service's playlist to the new playlist.
  static void syncServicePlaylist(Radio135953 radio, Playlist newList) {
    // Does nothing when the service is unbound or newList is null. When the service has no
    // playlist yet, newList is handed over without copying any state.
    if (radio.audioService != null && newList != null) {
      Playlist oldList = radio.audioService.getPlaylist();
      if (oldList != null) {
        // If the service's playlist matches the activity's own, only the player state is copied.
        // If it matches neither the activity's list nor newList, the service is left untouched.
        if (!oldList.matches(radio.playlist)) {
          if (!oldList.matches(newList)) {
            return;
          }
          // The old index is trusted only when the item at that index is the service's current
          // item. Otherwise the current item is searched for in newList, first as an item and then
          // by URI. The result is -1 when there is no current item or no match.
          int position = oldList.getCurrentIndex();
          if (position == -1 || !AudioItem.isSame(oldList.getItem(position), radio.audioService.getCurrentItem())) {
            AudioItem currentItem = radio.audioService.getCurrentItem();
            if (currentItem != null) {
              // Find this item in the new playlist so we know which track is current.
              position = newList.indexOf(currentItem);
              if (position == -1)
                position = newList.indexOf(currentItem.getUri());
            } else {
              position = -1;
            }
          }
          // Guards against -1 or an index past the end of newList, which leaves newList's own
          // current index unchanged.
          if (newList.isValidIndex(position))
            newList.setCurrentIndex(position);
        }
        newList.setPlayerState(radio.audioService.getState());
      }
      // setPlaylist is followed by updatePlaylist, the same order playTrack and onClick use.
      radio.audioService.setPlaylist(newList);
      radio.audioService.updatePlaylist();
    }
  }

  static void showPlayButtons(Radio135953 radio, boolean isPlaying) {
    radio.updatePlayButtons(isPlaying);
  }

  static boolean isTimeShown() {
    return true;
  }

  static boolean checkNewMetadata(Radio135953 radio, String shoutcastUri) {
    return radio.isNewMetadata(shoutcastUri);
  }

  static boolean isNowPlayingShown() {
    return true;
  }

  /**
   * Clears the saved dialog scroll and returns the new value.
   */
  static int resetTrackInfoScroll(Radio135953 radio) {
    radio.trackInfoScrollY = 0;
    return 0;
  }

  static boolean isCacheEnabled() {
    return false;
  }

  /**
   * Drops the pending track info item and returns the cleared value.
   */
  static AudioItem clearTrackInfoItem(Radio135953 radio) {
    radio.trackInfoItem = null;
    return null;
  }

  static RepeatMode defaultRepeatMode() {
    return RepeatMode.OFF;
  }

  static TrackInfoTask clearTrackInfoTask(Radio135953 radio) {
    radio.trackInfoTask = null;
    return null;
  }

  /**
   * Needs both the indicator and the time view. It stops blinking and leaves the time visible.
   */
  static void resetBanner(Radio135953 radio) {
    if (radio.progressIndicator != null && radio.currentTimeView != null) {
      radio.progressIndicator.stopBlinking();
      radio.currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  static void showCurrentTime(Radio135953 radio, String text) {
    radio.setCurrentTime(text);
  }

  /**
   * Looks up the seek bar on first use. It resets the bar, when the layout has one, and sets the
   * time to "0:00".
   */
  static void resetSeekBar(Radio135953 radio) {
    if (radio.seekBar == null)
      radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
    if (radio.seekBar != null)
      radio.seekBar.setProgress(0);
    radio.setCurrentTime("0:00");
  }

  static void pauseBanner(Radio135953 radio) {
    if (radio.progressIndicator != null)
      radio.progressIndicator.startBlinking();
  }

  static void playFirstTrack(Radio135953 radio) {
    radio.playTrack(0);
  }

  static boolean clearPendingRestore(Radio135953 radio) {
    radio.pendingRestore = false;
    return false;
  }

  static AudioCacheStore clearTrackLoader(Radio135953 radio) {
    radio.trackLoader = null;
    return null;
  }

  /**
   * Finds the time view lazily and does nothing when the current layout lacks it.
   */
  private void setCurrentTime(String text) {
    if (currentTimeView == null)
      currentTimeView = (TextView)findViewById(R.id.time_current);
    if (currentTimeView != null)
      currentTimeView.setText(text);
  }

  /**
   * Builds "Title (Artist, Album, Year)" and leaves out empty parts and their commas. Example:
   * title "Song", empty artist, album "Live" and year "1999" give "Song (Live, 1999)", while a
   * title alone gives just "Song". Link items get their URI appended after a space. An untitled
   * item falls back to its URI. The result is always wrapped in the listening_to string, including
   * for a null item.
   */
  private String getTrackLabel(AudioItem item) {
    StringBuilder sb = new StringBuilder();
    String artistString = "";
    String albumString = "";
    String mTitleString = "";
    if (item != null) {
      if (item.getTitle() != null && item.getTitle().length() > 0) {
        String mTitle = item.getTitle();
        artistString = item.getArtist();
        albumString = item.getAlbum();
        // mTitleString holds the year, and hasMeta below tests it.
        mTitleString = item.getYear();
        boolean hasArtist = (artistString != null && artistString.length() > 0);
        boolean hasAlbum = (albumString != null && albumString.length() > 0);
        boolean hasMeta = (mTitleString != null && mTitleString.length() > 0);
        sb.append(mTitle);
        if (hasArtist || hasAlbum || hasMeta) {
          sb.append(" ");
          sb.append("(");
          if (hasArtist) {
            sb.append(artistString);
            if (hasAlbum) {
              sb.append(", ");
              sb.append(albumString);
              if (hasMeta) {
                sb.append(", ");
                sb.append(mTitleString);
              }
            } else if (hasMeta) {
              sb.append(", ");
              sb.append(mTitleString);
            }
          } else if (hasAlbum) {
            sb.append(albumString);
            if (hasMeta) {
              sb.append(", ");
              sb.append(mTitleString);
            }
          } else if (hasMeta) {
            sb.append(mTitleString);
          }
          sb.append(")");
        }
        if (item.isLink()) {
          if (sb.length() > 0)
            sb.append(" ");
          sb.append(item.getUri());
        }
      } else {
        String u = item.getUri();
        if (u != null && u.length() > 0)
          sb.append(item.getUri());
      }
    }
    return getString(R.string.listening_to, sb.toString());
  }

  /**
   * Stores statusText even when the view is missing, so onSaveInstanceState can keep the text
   * across recreation.
   */
  final void setTrackTitle(String text) {
    statusText = text;
    if (trackTitleView == null)
      trackTitleView = (TextView)findViewById(R.id.track_title);
    if (trackTitleView != null)
      trackTitleView.setText(text);
  }

  /**
   * Set audio file as a ringtone, notification sound or alarm ringtone.
   *
   * @param position File offset of the audio file to set
   * @param ringtoneType The type of the sound to set
   */
  private void setAsRingtone(int position, int ringtoneType) {
    // Checks run in order: storage mounted, playlist present, valid item, not a live stream, and
    // telephony present for the phone ringtone type. The first failure shows a toast and stops. On
    // success the work goes to SetRingtoneService, and its outcome arrives as a RINGTONE_SET or
    // ERROR broadcast caught by ringtoneReceiver.
    String mf = Environment.getExternalStorageState();
    if (!Environment.MEDIA_MOUNTED.equals(mf))
      Toast.makeText(Radio135953.this,
          getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)),
          Toast.LENGTH_LONG).show();
    else if (playlist == null)
      Toast.makeText(Radio135953.this, R.string.error_no_playlist,
          Toast.LENGTH_LONG).show();
    else {
      AudioItem item = null;
      if (playlist.isValidIndex(position))
        item = playlist.getItem(position);
      if (item == null) {
        Toast.makeText(Radio135953.this, R.string.error_could_not_get_selected_item,
            Toast.LENGTH_LONG).show();
      } else if (item.getTrackType().isLiveStream()) {
        Toast.makeText(Radio135953.this,
            getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)),
            Toast.LENGTH_LONG).show();
      } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
        Toast.makeText(Radio135953.this, R.string.unable_to_set_ringtone_on_wifi,
            Toast.LENGTH_LONG).show();
      } else {
        Intent intent = new Intent(Radio135953.this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(intent);
      }
    }
  }

  /**
   * 1, 2 and 4 are the RingtoneManager values TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM. Any
   * other value throws, and setAsRingtone only passes these three.
   */
  private String getTypeLabel(int ringtoneType) {
    switch (ringtoneType) {
      case 1:
        return getString(R.string.ringtone);
      case 2:
        return getString(R.string.notification_sound);
      case 4:
        return getString(R.string.alarm_sound);
      default:
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
  }

  /**
   * Sends LOAD to the playlist manager service with the file name and age limit. The outcome comes
   * back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to playlistManagerReceiver.
   */
  private void loadPlaylist(long maxAgeMillisecs) {
    Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio135953.PlaylistManager.action.LOAD",
        null, this, Radio135953_PlaylistManager.class);
    intent.putExtra(
        "com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    intent.putExtra(
        "com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS",
        maxAgeMillisecs);
    startService(intent);
  }

  /**
   * Creates the adapter on first use and later only swaps its playlist. It then restores the
   * scroll position that saveListPosition stored. With pendingRestore set, it starts track 0 when
   * the service is stopped, or paused on a different playlist. The flag is cleared only inside
   * that branch, so it waits until both playlist and service exist.
   */
  private void updatePlaylistView(ListView listView) {
    if (listView != null) {
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(Radio135953.this,
            playlist, R.layout.audio_list_row_radio135953));
      } else {
        PlaylistAdapter adapter = ((PlaylistAdapter)getListAdapter());
        if (adapter != null)
          adapter.setPlaylist(playlist);
      }
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        int listIndex = prefs.getInt("listIndex", 0);
        int listTop = prefs.getInt("listTop", 0);
        // Uses the activity's own list view, not the parameter, which only gates the whole update.
        getListView().setSelectionFromTop(listIndex, listTop);
      }
      if (pendingRestore && playlist != null && audioService != null) {
        boolean audioServiceHasMyPlaylist = playlist.matches(audioService.getPlaylist());
        if (audioService.isStopped() || (audioService.isPaused() && !audioServiceHasMyPlaylist))
          playTrack(0);
        pendingRestore = false;
      }
    }
  }

  @Override
  @SuppressWarnings("deprecation")
  protected Dialog onCreateDialog(final int id) {
    Dialog dialog;
    switch (id) {
      case DIALOG_ABOUT:
        dialog = AboutDialogs.createAboutDialog(this);
        break;
      case DIALOG_TRACK_INFO:
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
          .setTitle(R.string.track_info_dialog_title)
          .setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new Radio135953TrackInfoDismissListener(this))
          .setOnCancelListener(new Radio135953TrackInfoCancelListener(this))
          .create();
        break;
      case DIALOG_GETTING_TRACK_INFO:
        // An indeterminate spinner shown while metadata is fetched. Its cancel listener lets the
        // user abandon the fetch.
        dialog = new ProgressDialog(this);
        ((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
        ((ProgressDialog)dialog).setIndeterminate(true);
        dialog.setOnCancelListener(new Radio135953GettingTrackInfoCancelListener(this));
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  @Override
  @SuppressWarnings("deprecation")
  protected void onPrepareDialog(int id, Dialog dialog) {
    // For track info, each of the artist, album, year, stream and description sections is shown
    // only when its string is non-empty, and its heading, separator line and text are toggled
    // together.
    super.onPrepareDialog(id, dialog);
    if (id == DIALOG_TRACK_INFO) {
      // Content is filled only when showingTrackInfo is set, so a prepare call without fetched
      // data leaves the view as it was.
      if (showingTrackInfo && trackInfoView != null) {
        TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (titleTextView != null) {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0)
            titleTextView.setText(trackInfoTitle);
          else
            titleTextView.setText(getString(R.string.track_has_no_title));
        }
        View artistLabel = trackInfoView.findViewById(R.id.artist_heading);
        View artistSeparator = trackInfoView.findViewById(R.id.artist_line);
        TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (artistLabel != null) artistLabel.setVisibility(View.VISIBLE);
          if (artistSeparator != null) artistSeparator.setVisibility(View.VISIBLE);
          if (artistTextView != null) {
            artistTextView.setText(trackInfoArtist);
            artistTextView.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistLabel != null) artistLabel.setVisibility(View.GONE);
          if (artistSeparator != null) artistSeparator.setVisibility(View.GONE);
          if (artistTextView != null) artistTextView.setVisibility(View.GONE);
        }
        View albumLabel = trackInfoView.findViewById(R.id.album_heading);
        View albumSeparator = trackInfoView.findViewById(R.id.album_line);
        TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (albumLabel != null) albumLabel.setVisibility(View.VISIBLE);
          if (albumSeparator != null) albumSeparator.setVisibility(View.VISIBLE);
          if (albumTextView != null) {
            albumTextView.setText(trackInfoAlbum);
            albumTextView.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumLabel != null) albumLabel.setVisibility(View.GONE);
          if (albumSeparator != null) albumSeparator.setVisibility(View.GONE);
          if (albumTextView != null) albumTextView.setVisibility(View.GONE);
        }
        View yearLabel = trackInfoView.findViewById(R.id.year_heading);
        View yearSeparator = trackInfoView.findViewById(R.id.year_line);
        TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (yearLabel != null) yearLabel.setVisibility(View.VISIBLE);
          if (yearSeparator != null) yearSeparator.setVisibility(View.VISIBLE);
          if (yearTextView != null) {
            yearTextView.setText(trackInfoYear);
            yearTextView.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearLabel != null) yearLabel.setVisibility(View.GONE);
          if (yearSeparator != null) yearSeparator.setVisibility(View.GONE);
          if (yearTextView != null) yearTextView.setVisibility(View.GONE);
        }
        View shoutcastLabel = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastSeparator = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (shoutcastLabel != null) shoutcastLabel.setVisibility(View.VISIBLE);
          if (shoutcastSeparator != null) shoutcastSeparator.setVisibility(View.VISIBLE);
          if (shoutcastTextView != null) {
            shoutcastTextView.setText(trackInfoShoutcast);
            shoutcastTextView.setVisibility(View.VISIBLE);
          }
        } else {
          if (shoutcastLabel != null) shoutcastLabel.setVisibility(View.GONE);
          if (shoutcastSeparator != null) shoutcastSeparator.setVisibility(View.GONE);
          if (shoutcastTextView != null) shoutcastTextView.setVisibility(View.GONE);
        }
        View descriptionLabel = trackInfoView.findViewById(R.id.description_heading);
        View descriptionSeparator = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (descriptionLabel != null) descriptionLabel.setVisibility(View.VISIBLE);
          if (descriptionSeparator != null) descriptionSeparator.setVisibility(View.VISIBLE);
          if (descriptionTextView != null) {
            descriptionTextView.setText(trackInfoDescription);
            descriptionTextView.setVisibility(View.VISIBLE);
            final ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
              // Posted instead of run at once, so it runs after the scroll view has been laid out
              // with its new text.
              scroller.post(new ScrollPositionRunnable(this, scroller));
            }
          }
        } else {
          if (descriptionLabel != null) descriptionLabel.setVisibility(View.GONE);
          if (descriptionSeparator != null) descriptionSeparator.setVisibility(View.GONE);
          if (descriptionTextView != null) descriptionTextView.setVisibility(View.GONE);
        }
      }
    } else if (id == DIALOG_GETTING_TRACK_INFO) {
      // Three fetch paths. A live stream queries the stream status only for a URI that differs
      // from lastHtml. An asset is read through an AssetFileDescriptor. Anything else is read from
      // its URI. Each task is stored in trackInfoTask so onDestroy can cancel it.
      final AudioItem item = trackInfoItem;
      if (item != null) {
        if (item.getTrackType().isLiveStream()) {
          // A repeated stream URI skips the network and goes straight to the dialog with empty
          // metadata.
          if (isNewMetadata(item.getUri())) {
            trackInfoItem = item;
            final ShoutcastInfoCallback shoutcastCallback = new ShoutcastInfoCallback(this, item);
            MetadataFetchTask t = new MetadataFetchTask(shoutcastCallback);
            trackInfoTask = t;
            t.execute(item.getUri());
          } else {
            showTrackInfo(item, TrackMetadata.empty());
          }
        } else {
          trackInfoItem = item;
          final TrackMetadataCallback metadataCallback = new TrackMetadataCallback(this, item);
          if (item.isAsset()) {
            MetadataExtractTask t = new MetadataExtractTask(metadataCallback);
            trackInfoTask = t;
            try {
              // Example: folder "music" and URI "a.mp3" give "music/a.mp3". With a null or empty
              // folder the URI is used unchanged.
              String u = item.getUri();
              // The URI in the asset list might be relative, in which case we must convert to a full relative path
              // that will work with an AssetFileDescriptor.
              String folder = playlist != null ? playlist.getFolder() : null;
              if (folder != null && !"".equals(folder))
                u = folder + "/" + u;
              // openFd throws IOException when the asset can't be opened, which leads to the catch
              // below.
              t.execute(getAssets().openFd(u));
            } catch (IOException ex) {
              ex.printStackTrace();
              // Clears the pending state first, so a save or recreation does not restart the
              // failed fetch. The error is then shown from a posted runnable, not from inside
              // onPrepareDialog.
              trackInfoTask = null;
              trackInfoItem = null;
              final AudioItem currentItem = item;
              if (handler != null) {
                handler.post(new Radio135953TrackInfoErrorRunnable(this, currentItem));
              }
            }
          } else {
            FileMetadataTask t = new FileMetadataTask(metadataCallback);
            trackInfoTask = t;
            t.execute(item.getUri());
          }
        }
      } else {
        // With no item to describe, the failure is shown through a posted runnable and logged to
        // analytics.
        if (handler != null) {
          handler.post(new Radio135953MissingTrackInfoRunnable(this));
        }
        Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
      }
    } else if (id == DIALOG_ABOUT) {
      AboutDialogs.updateAnalyticsNotice(dialog);
    }
  }

  private void showTrackInfo(AudioItem item, TrackMetadata trackMetadata) {
    // Clearing these first means onSaveInstanceState stops storing "GettingTrackInfo", so a
    // recreated activity won't fetch again. The dialog update itself runs later from the handler.
    trackInfoTask = null;
    trackInfoItem = null;
    if (handler != null) {
      final AudioItem currentItem = item;
      final TrackMetadata metadata = trackMetadata;
      handler.post(new Radio135953TrackInfoRunnable(this, currentItem, metadata));
    }
  }

  private boolean isNewMetadata(String shoutcastUri) {
    // A null URI always counts as not new.
    return shoutcastUri != null && !shoutcastUri.equals(lastHtml);
  }

  /**
   * Applies the mode to the activity's playlist and to the service's playlist, because the two may
   * be different objects. It then persists the mode name in the shared "AudioActivity" preferences
   * with a synchronous commit. A null or empty message shows no toast.
   */
  private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
    if (playlist != null)
      playlist.setPlaylistMode(mode);
    Playlist p = null;
    if (audioService != null)
      p = audioService.getPlaylist();
    if (p != null)
      p.setPlaylistMode(mode);
    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor ed = prefs.edit();
      if (ed != null) {
        ed.putString("PLAYLIST_MODE", mode.name());
        ed.commit();
      }
    }
    if (toastMessage != null && toastMessage.length() > 0)
      showToast(toastMessage);
  }

  /**
   * Messages that are null or empty are ignored.
   */
  private void showToast(final String toastMessage) {
    if (toastMessage != null && toastMessage.length() > 0) {
      if (toast == null)
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      if (toast != null) {
        toast.setText(toastMessage);
        toast.show();
      }
    }
  }

  /**
   * Same pattern as setPlaylistMode, but on the service it sets the repeat mode on the service
   * itself. The stored name is what the repeat toggle in onClick reads back.
   */
  private void setRepeatMode(RepeatMode mode, String toastMessage) {
    if (audioService != null)
      audioService.setRepeatMode(mode);
    if (playlist != null)
      playlist.setRepeatMode(mode);
    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor ed = prefs.edit();
      if (ed != null) {
        ed.putString("REPEAT_MODE", mode.name());
        ed.commit();
      }
    }
    if (toastMessage != null && toastMessage.length() > 0)
      showToast(toastMessage);
  }

  /**
   * Reads the mode from the playlist, then the service, and is SEQUENTIAL when neither exists.
   */
  final PlaylistMode getPlaylistMode() {
    PlaylistMode mode = null;
    if (mode == null) {
      if (playlist != null)
        mode = playlist.getPlaylistMode();
      else if (audioService != null)
        mode = audioService.getPlaylistMode();
      else
        mode = PlaylistMode.SEQUENTIAL;
    }
    return mode;
  }

  private void playTrack(int trackIndex) {
    // The index is set before the list is handed to the service, so the service sees the chosen
    // track as current.
    if (playlist != null)
      playlist.setCurrentIndex(trackIndex);
    // The item is read through the adapter, so this depends on updatePlaylistView having installed
    // it.
    AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
    if (item != null) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.updatePlaylist();
        // The service is told the track index explicitly in the play intent, with autoplay turned
        // off.
        audioService.setAutoPlay(false);
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", trackIndex);
        startService(intent);
        // Clearing the cached view makes updateNowPlaying write the service's now-playing text
        // again.
        trackTitleView = null;
        // If the service is not yet connected, it is bound with the same intent. Otherwise the
        // display is refreshed at once.
        if (!serviceConnected) {
          serviceBinding = true;
          bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
          updateNowPlaying();
        }
      }
    }
  }

  /**
   * A missing TelephonyManager counts as having telephony. Only an explicit PHONE_TYPE_NONE
   * disables the phone ringtone option.
   */
  private boolean hasTelephony() {
    boolean phoneEnabled = false;
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
      phoneEnabled = true;
    return phoneEnabled;
  }

  /**
   * Picks the share text in this order: the service's now-playing text (skipped when it equals the
   * no_track string) plus the URI for link items, then the label of the playlist's current item,
   * then the theme name. The intent returned is never null.
   */
  private Intent createShareIntent() {
    String songTitle = "";
    if (audioService != null && audioService.hasCurrentTrack()) {
      String mTitle = audioService.getNowPlayingText();
      if (mTitle != null && mTitle.length() > 0 && !mTitle.equals(getString(R.string.no_track)))
        songTitle = getString(R.string.listening_to, mTitle);
      AudioItem item = audioService.getCurrentItem();
      if (item != null && item.isLink()) {
        if (songTitle.length() > 0)
          songTitle += " ";
        songTitle += item.getUri();
      }
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
      AudioItem item = playlist.getCurrentItem();
      String label = getTrackLabel(item);
      if (label.length() > 0)
        songTitle = label;
    }
    if (songTitle.length() == 0) {
      songTitle = getString(R.string.listening_to, ThemeHelper.getThemeName(this, mediaType));
    }

    Intent share = new Intent(Intent.ACTION_SEND);
    share.setType("text/plain");
    share.putExtra(Intent.EXTRA_TEXT, songTitle);
    return share;
  }

  /**
   * With the menu item present, the spinner is shown now and nothing is left pending. Without it,
   * progressRunning asks onCreateOptionsMenu to show it later.
   */
  private void showRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressRunning = false;
    } else {
      progressRunning = true;
    }
  }

  /**
   * Unlike onCreate, the list is built without tracks. The resource array ids travel in the
   * intent, and the manager is asked to save the list after expanding it. The built list reaches
   * the manager through its static setter, which is called before the service starts. If the build
   * fails, a toast is shown and the existing playlist is redisplayed.
   */
  final void expandPlaylist() {
    Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio135953.PlaylistManager.action.EXPAND",
        null, getApplicationContext(), Radio135953_PlaylistManager.class);
    Playlist list = new PlaylistExpander(this)
        .setPath(PLAYLIST_ASSET_FILENAME_PLAIN)
        .setExpandMode(ExpandMode.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(RepeatMode.OFF)
        .setOwner(getClass().getName())
        .build();
    if (list != null) {
      Radio135953_PlaylistManager.setCurrentPlaylist(list);
      intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", R.array.Radio135953_track_files);
      intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio135953_track_titles);
      intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio135953_track_descriptions);
      intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio135953_track_types);
      intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showRefreshProgress();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      updatePlaylistView(getListView());
    }
  }

  /**
   * Also clears progressRunning, so a later menu creation won't restart the spinner.
   */
  final void hideRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    progressRunning = false;
  }

  /**
   * Hands the current playlist to the manager through the static setter, then sends SAVE with the
   * shared file name.
   */
  final void savePlaylist() {
    Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio135953.PlaylistManager.action.SAVE",
        null, this, Radio135953_PlaylistManager.class);
    intent.putExtra(
        "com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    Radio135953_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  private void saveListPosition() {
    // Stores the first visible row and its pixel offset (0 when no row is laid out) under the keys
    // updatePlaylistView reads. It also stores the player state and current track when a playlist
    // exists.
    int index = getListView().getFirstVisiblePosition();
    View view = getListView().getChildAt(0);
    int top = view == null ? 0 : view.getTop();
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor ed = prefs.edit();
      if (ed != null) {
        ed.putInt("listIndex", index);
        ed.putInt("listTop", top);
        if (playlist != null) {
          ed.putString("playerState", playlist.getPlayerState().name());
          ed.putInt("currentTrack", playlist.getCurrentIndex());
        }
        ed.commit();
      }
    }
  }

  /**
   * Only compares playlists, so the result is also true when the service is paused or stopped on
   * this list.
   */
  final boolean isPlayingPlaylist() {
    boolean result = false;
    if (audioService != null && playlist != null) {
        // We are only playing the audio service if its playlist is the same as the playlist we are working with.
        if (playlist.matches(audioService.getPlaylist())) {
          result = true;
        }
    }
    return result;
  }

  final void updateNowPlaying() {
    // Does nothing unless the service is showing this activity's playlist. A position of -1 shows
    // "0:00". The progress updater is scheduled only while playing.
    if (audioService != null && isPlayingPlaylist()) {
      if (!audioService.hasCurrentTrack()) {
        setCurrentTime("0:00");
      } else {
        if (trackTitleView == null)
          setTrackTitle(audioService.getNowPlayingText());
        int position = audioService.getPosition();
        if (position != -1)
          setCurrentTime(TimeFormat.formatDuration(position));
        else
          setCurrentTime("0:00");
        if (audioService.isPlaying() && currentTimeView != null)
          currentTimeView.postDelayed(progressUpdater, 1000);
      }
      updatePlayButtons(audioService.isPlaying());
    }
  }

  private void updatePlayButtons(final boolean isPlaying) {
    // The pause button shows only while playing this activity's playlist, and the play button
    // shows in every other case. So at most one of the two is visible.
    boolean mShowPause = isPlaying && isPlayingPlaylist();
    if (playButton == null)
      playButton = (ImageButton)findViewById(R.id.play);
    if (playButton != null) {
      if (mShowPause)
        playButton.setVisibility(View.GONE);
      else
        playButton.setVisibility(View.VISIBLE);
    }
    if (pauseButton == null)
      pauseButton = (ImageButton)findViewById(R.id.pause);
    if (pauseButton != null) {
      if (mShowPause)
        pauseButton.setVisibility(View.VISIBLE);
      else
        pauseButton.setVisibility(View.GONE);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The steps run in order: layout, then the controls stub, then button listeners and theming.
    // After that come fields restored from the bundle, the choice of playlist source, and finally
    // volume, ad and display setup.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);

    // Create the marquee/progress view.
    ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
    if (viewStub != null) {
      // The layout must be set before inflate(). NO_ID keeps the inflated root's own id.
      viewStub.setLayoutResource(R.layout.radio_controls);
      viewStub.setInflatedId(View.NO_ID);
      View view = viewStub.inflate();
      if (view == null) {
        viewStub.setVisibility(View.GONE);
      } else {
        TextView statusTextView = (TextView)view.findViewById(R.id.track_title);
        if (statusTextView != null) {
          try {
            // If the color string is rejected, the exception is swallowed and the default text
            // color stays.
            statusTextView.setTextColor(ColorParser.parseColor("#bebebe"));
          } catch (IllegalArgumentException ex) {
            // Do nothing; accept default color.
          }
        }
      }
    }
    if (playButton == null)
      playButton = (ImageButton)findViewById(R.id.play);
    if (playButton != null)
      playButton.setOnClickListener(this);
    if (pauseButton == null)
      pauseButton = (ImageButton)findViewById(R.id.pause);
    if (pauseButton != null)
      pauseButton.setOnClickListener(this);
    if (stopButton == null)
      stopButton = (ImageButton) findViewById(R.id.stop);
    if (stopButton != null)
      stopButton.setOnClickListener(this);

    Analytics.init(this);

    if (mediaType == -1)
      mediaType = ThemeHelper.getThemeId(this);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ThemeHelper.setupActionBar(actionBar, false, upNavigation.shouldUseHomeAsUp(this, "gallery"));
      ThemeHelper.applyTheme(this, actionBar, mediaType);
    }
    ListView mListView = getListView();
    // Long-pressing a row opens the context menu built in onCreateContextMenu.
    registerForContextMenu(mListView);
    backgroundImage = (ImageView)findViewById(R.id.background_image);
    if (backgroundImage != null) {
      ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio135953_background_image);
    }
    View frostingView = findViewById(R.id.background_frosting);
    // ARGB color whose alpha byte 0x7f is about half opacity, laid over the background image.
    if (frostingView != null)
      frostingView.setBackgroundColor(0x7f333333);
    boolean redisplayDialog = false;
    // The keys mirror onSaveInstanceState. A non-null pending item means a fetch was interrupted,
    // which sets redisplayDialog.
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      lastHtml = savedInstanceState.getString("LastBad7Html");
      trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
      if (trackInfoItem != null)
        redisplayDialog = true;
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null)
        setTrackTitle(statusText);
      progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    // Always false after creation. Only later code can request an automatic start.
    pendingRestore = false;

    // If the PlaylistManager is loading or expanding, postpone any further action until we receive the playlist.
    if (!Radio135953_PlaylistManager.isLoadingOrExpanding(this)) {
      // Not expandable: the list is built directly from the resource arrays and shown at once.
      // Expandable: the list is loaded from storage and arrives later by broadcast.
      playlistExpandable = Playlist.isExpandable(this, R.array.Radio135953_track_types, R.array.Radio135953_track_files);
      if (!playlistExpandable) {
        // This is not an expandable playlist.
        playlist = new PlaylistExpander(this)
            .setPath(PLAYLIST_ASSET_FILENAME_PLAIN)
            .setTracks(this,
                R.array.Radio135953_track_files,
                R.array.Radio135953_track_titles,
                R.array.Radio135953_track_descriptions,
                R.array.Radio135953_track_types)
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();
        updatePlaylistView(mListView);
      } else {
        // This is an expandable playlist, so load it from storage.
        needRefreshAction = true;
        // Example: a fresh start passes DAY_IN_MILLISECS. If a track info dialog is open or being
        // fetched, it passes 0 instead.
        loadPlaylist(!showingTrackInfo && !redisplayDialog ? DAY_IN_MILLISECS : 0);
      }
    } else {
      // The manager is busy. On a fresh start the flags are computed here, and on recreation they
      // were already read from the bundle.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this, R.array.Radio135953_track_types, R.array.Radio135953_track_files);
        needRefreshAction = playlistExpandable;
      }
      // If we are currently expanding the playlist, then update the action bar refresh icon.
      if (Radio135953_PlaylistManager.isExpanding(this))
        showRefreshProgress();
    }

    // Makes the hardware volume keys adjust the music stream on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
    AdManager.showBannerAd(this, contentLayout);

    ThemeApplier.apply(this);

    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null)
      displayRotation = display.getRotation();
  }

  /**
   * Called when the activity is about to restore instance state.
   *
   * @param savedInstanceState The bundle stored in onSaveInstanceState()
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // The framework calls this after onStart and before onResume. The list state is held until
    // onResume applies it.
    super.onRestoreInstanceState(savedInstanceState);
    listState = savedInstanceState.getParcelable("listState");
  }

  /**
   * Called when we have a saved state to store.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // The scroll position is captured only while the track info dialog is showing. When it is not
    // saved, onCreate falls back to 0.
    super.onSaveInstanceState(savedInstanceState);
    listState = getListView().onSaveInstanceState();
    savedInstanceState.putParcelable("listState", listState);
    if (trackInfoItem != null)
      savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
    savedInstanceState.putString("LastBad7Html", lastHtml);
    savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
    savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
    savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
    savedInstanceState.putString("TrackInfoYear", trackInfoYear);
    savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
    savedInstanceState.putBoolean("StartProgressWhenActionReady", progressRunning);
    savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
    savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    savedInstanceState.putString("StatusText", statusText);
  }

  @Override
  protected void onStart() {
    // Each receiver is registered only when its field is null, and onStop nulls each one after
    // unregistering. So a stop/start cycle registers each receiver exactly once.
    super.onStart();
    AdManager.onActivityStarted(this);
    ThemeHelper.applyActionBarTheme(getSupportActionBar(), mediaType);
    playerMode = PodcastPreferences.getPlayerType(this);

    // Binding uses the service's START action and marks serviceBinding, so a repeat onStart before
    // the connection arrives won't bind again.
    if (!serviceConnected && !serviceBinding) {
      serviceBinding = true;
      Intent intent = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null,
          this, AudioService.class);
      intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
      bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Radio135953AudioServiceReceiver(this);
      if (audioServiceReceiver != null)
        AudioCacheService.registerLocalReceiver(this, audioServiceReceiver, filter);
    }
    if (ringtoneReceiver == null) {
      IntentFilter filter =  new IntentFilter("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Radio135953SetRingtoneReceiver(this);
      if (ringtoneReceiver != null)
        AudioCacheService.registerLocalReceiver(this, ringtoneReceiver, filter);
    }
    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.Radio135953.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev254572.app515672.Radio135953.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev254572.app515672.Radio135953.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev254572.app515672.Radio135953.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev254572.app515672.Radio135953.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Radio135953PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null)
        AudioCacheService.registerLocalReceiver(this, playlistManagerReceiver, filter);
    }

    // Does nothing until audioService is set, which happens through the connection callback.
    updateNowPlaying();
    Analytics.startSession(this, "Radio");
  }

  @Override
  protected void onStop() {
    super.onStop();
    // An expandable list is saved on every stop unless the manager is already saving or expanding.
    if (playlistExpandable && !Radio135953_PlaylistManager.isSavingOrExpanding(this))
      savePlaylist();
    if (metadataTask != null) {
      metadataTask.cancel(true);
      metadataTask = null;
    }
    // Unbinds only when connected and resets both flags, so the next onStart binds again.
    if (serviceConnected) {
      unbindService(serviceConnection);
      serviceConnected = false;
      serviceBinding = false;
    }
    if (audioServiceReceiver != null) {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (ringtoneReceiver != null) {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistManagerReceiver != null) {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    // The cached views are dropped and looked up again on next use. A null title view also makes
    // updateNowPlaying rewrite the title.
    trackTitleView = null;
    seekBar = null;
    // Clears the spinner and progressRunning.
    hideRefreshProgress();
    AdManager.onActivityStopped(this);
    Analytics.endSession(this);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Reacts to the manager's last recorded status. EXPANDED repeats the expansion, SAVED reloads
    // with a one-day limit, and any other status does nothing.
    if (playlistExpandable) {
      AdManager.isEnabled();
      PlaylistStatus status = Radio135953_PlaylistManager.loadStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(DAY_IN_MILLISECS);
      }
    }
  }

  @Override
  protected void onUserLeaveHint() {
    AudioService service = audioService;
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    // Marks that the activity is being recreated for a configuration change. onPause clears the
    // flag.
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Applied once and then dropped, so a later resume keeps the user's current scroll.
    if (listState != null) {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    AdManager.onActivityResumed(this);
  }

  @Override
  protected void onPause() {
    AdManager.onActivityPaused(this);
    super.onPause();
    // Runs on every pause, so the stored position is fresh whenever updatePlaylistView restores
    // it.
    saveListPosition();
    retainingConfig = false;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    // The share intent is built once, when the menu is created, so it carries the track that was
    // current at that moment.
    if (shareEnabled) {
      final MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        final ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
        if (provider != null) {
          provider.setShareHistoryFileName("share_history.xml");
          final Intent shareIntent = createShareIntent();
          if (shareIntent != null)
            provider.setShareIntent(shareIntent);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    ThemeHelper.inflateCommonMenu(inflater, menu);
    // Keeps refresh only when the playlist needs it, and shows a spinner that was requested before
    // the menu existed.
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressRunning)
        showRefreshProgress();
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Items that end with result false, including both shuffle items after changing the mode, are
    // also offered to ThemeHelper.handleMenuItem and then to super.
    boolean result = true;
    switch (item.getItemId()) {
      case R.id.stop:
        if (audioService != null)
          startService(new Intent(audioService.getStopAction(), null, Radio135953.this,
              audioService.getClass()));
        break;
      case R.id.goto_current_track:
        if (playlist != null && audioService != null) {
        }
        Toast.makeText(Radio135953.this,
            R.string.no_current_track, Toast.LENGTH_LONG).show();
        break;
      case R.id.shuffle_mode_on:
        setPlaylistMode(PlaylistMode.SHUFFLE, null);
        result = false;
        break;
      case R.id.shuffle_mode_off:
        setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        result = false;
        break;
      case R.id.repeat_mode_off:
        if (playlist != null)
          setRepeatMode(RepeatMode.OFF, null);
        else
          result = false;
        break;
      case R.id.repeat_mode_single:
        if (playlist != null)
          setRepeatMode(RepeatMode.ONE_TRACK, null);
        else
          result = false;
        break;
      case R.id.repeat_mode_all:
        if (playlist != null)
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
        else
          result = false;
        break;
      case R.id.refresh:
        // The list position is saved first, so updatePlaylistView can restore the scroll once the
        // expanded list arrives.
        saveListPosition();
        expandPlaylist();
        Analytics.trackEvent("Radio", "Refresh", "Radio135953");
        Analytics.logEvent("Radio", "Refresh", null);
        break;
      case R.id.share:
        final Intent shareIntent = createShareIntent();
        if (shareIntent != null)
          startActivity(shareIntent);
        break;
      default:
        result = false;
        break;
    }
    return result ? result : ThemeHelper.handleMenuItem(this, item) ? true : super.onOptionsItemSelected(item);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    // Entries store the raw list row as their item id, and onContextItemSelected adds listOffset
    // to it. Entries beyond track info depend on the feature switches.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    int position = info.position + listOffset;
    if (playlist != null && playlist.isValidIndex(position)) {
      AudioItem item = playlist.getItem(position);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        menu.add(CONTEXT_GROUP_SHOW_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (ringtoneEnabled && hasTelephony())
        menu.add(CONTEXT_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
      if (notificationEnabled)
        menu.add(CONTEXT_GROUP_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
      if (alarmEnabled)
        menu.add(CONTEXT_GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
      if (shareItemEnabled)
        menu.add(CONTEXT_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
    }
  }

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean handled = true;
    // An item id of -1 carries no row and is passed to super.
    int position = item.getItemId();
    if (position != -1) {
      // Convert the list row into a playlist index.
      position = position + listOffset;
      AudioItem audioItem;
      Intent shareIntent;
      switch (item.getGroupId()) {
        case CONTEXT_GROUP_RINGTONE:
          if (ringtoneEnabled)
            setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
          break;
        case CONTEXT_GROUP_NOTIFICATION_SOUND:
          if (notificationEnabled)
            setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
          break;
        case CONTEXT_GROUP_ALARM_SOUND:
          if (alarmEnabled)
            setAsRingtone(position, RingtoneManager.TYPE_ALARM);
          break;
        case CONTEXT_GROUP_SHARE:
          if (shareItemEnabled) {
            shareIntent = null;
            if (playlist != null) {
              audioItem = playlist.getItem(position);
              if (audioItem != null) {
                String label = getTrackLabel(audioItem);
                if (label.length() == 0)
                  label = getString(R.string.listening_to, ThemeHelper.getThemeName(this, mediaType));
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, label);
              } else {
                Toast.makeText(Radio135953.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(Radio135953.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (shareIntent != null)
              startActivity(shareIntent);
          }
          break;
        case CONTEXT_GROUP_SHOW_TRACK_INFO:
          if (playlist != null) {
            audioItem = playlist.getItem(position);
            if (audioItem != null) {
              trackInfoItem = audioItem;
              showDialog(DIALOG_GETTING_TRACK_INFO);
            }
          }
          break;
        case CONTEXT_GROUP_PLAY_AND_CACHE:
          if (playlist != null) {
            audioItem = playlist.getItem(position);
            if (audioItem != null) {
              // Only downloadable, non-live items are cached. With the cache service unbound, the
              // request is sent as a DOWNLOAD intent with autoplay on.
              if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                if (audioCacheService != null) {
                  audioCacheService.download(audioItem.getUri(), false, true);
                } else {
                  Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null,
                      getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
                  intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
                  startService(intent);
                }
                Analytics.trackEvent("Radio", "Play", "Radio135953");
              }
            }
          }
          break;
        case CONTEXT_GROUP_CACHE_TRACK:
          if (playlist != null) {
            audioItem = playlist.getItem(position);
            if (audioItem != null) {
              // Same as play-and-cache, but autoplay is off.
              if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                if (audioCacheService != null) {
                  audioCacheService.download(audioItem.getUri(), false, false);
                } else {
                  Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null,
                      getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
                  intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
                  startService(intent);
                }
              }
            }
          }
          break;
        case CONTEXT_GROUP_CANCEL_DOWNLOAD:
          if (playlist != null && audioCacheService != null) {
            audioItem = playlist.getItem(position);
            if (audioItem != null)
              audioCacheService.cancelDownload(audioItem.getUri());
          }
          break;
        case CONTEXT_GROUP_PLAY:
          playTrack(position);
          Analytics.trackEvent("Radio", "Play", "Radio135953");
          break;
        case CONTEXT_GROUP_STREAM:
          playTrack(position);
          Analytics.trackEvent("Radio", "Play", "Radio135953");
          break;
        case CONTEXT_GROUP_PAUSE:
          // Pause and stop act only when the service is on this playlist and the chosen row is its
          // current track.
          if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
            audioService.updatePlaylist();
            audioService.setAutoPlay(false);
            startService(new Intent(audioService.getPauseAction(), null, Radio135953.this,
                audioService.getClass()));
          }
          break;
        case CONTEXT_GROUP_STOP:
          if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
            audioService.updatePlaylist();
            audioService.setAutoPlay(false);
            startService(new Intent(audioService.getStopAction(), null, Radio135953.this,
                audioService.getClass()));
          }
          break;
        case CONTEXT_GROUP_CLEAR_TRACK:
          if (audioService != null && playlist != null) {
            boolean changed;
            // For the current track, the player is reset and the cache order set to 0. For other
            // rows only the order is set, and only when the cache service is bound. Rows are
            // redrawn whenever anything changed.
            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
              audioService.updatePlaylist();
              audioService.setAutoPlay(false);
              audioService.resetPlayer();
              if (audioCacheService != null)
                audioCacheService.setOrder(playlist.getItemUri(position), 0);
              changed = true;
            } else if (audioCacheService != null) {
              audioCacheService.setOrder(playlist.getItemUri(position), 0);
              changed = true;
            } else {
              changed = false;
            }
            if (changed) {
              BaseAdapter adapter = (BaseAdapter)getListAdapter();
              if (adapter != null)
                adapter.notifyDataSetChanged();
            }
          }
          break;
        case CONTEXT_GROUP_UNCACHE_TRACK:
          if (playlist != null) {
            audioItem = playlist.getItem(position);
            if (audioItem != null) {
              if (audioCacheService != null) {
                audioCacheService.delete(audioItem.getUri());
              } else {
                Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE", null,
                    getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
                startService(intent);
              }
            }
          }
          break;
        default:
          handled = false;
      }
    } else {
      handled = false;
    }
    return handled ? handled : super.onContextItemSelected(item);
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    // A negative playlist index is ignored, but the click still reaches super.
    int newPos = listOffset + position;
    if (newPos >= 0) {
      playTrack(newPos);
      Analytics.trackEvent("Radio", "Play", "Radio135953");
    }
    super.onListItemClick(l, v, position, id);
  }

  @Override
  protected void onDestroy() {
    AdManager.onActivityDestroyed(this);
    super.onDestroy();
    AudioService service = audioService;
    // Cancels a pending metadata fetch so its callback won't act on a destroyed activity. The
    // service reference and background drawables are then released.
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    trackInfoItem = null;
    audioService = null;
    if (backgroundImage != null) {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  @Override
  public void onClick(View v) {
    if (v != null) {
      int id = v.getId();
      if (id == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.updatePlaylist();
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          // Plays the playlist's current index, or 0 when there is no playlist.
          intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
          startService(intent);
          Analytics.trackEvent("Radio", "Play", "Radio135953");
        }
      } else if (id == R.id.pause) {
        if (audioService != null)
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
      } else if (id == R.id.stop) {
        if (audioService != null)
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      } else if (id == R.id.prev) {
        // When the service is on this playlist, previous and next go to the service. Otherwise
        // only the local cursor moves, and the rows are redrawn to show the new current track.
        if (isPlayingPlaylist())
          startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        else if (playlist != null) {
          playlist.moveToPrevious();
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        } else {
          Toast.makeText(Radio135953.this,
              R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next) {
        if (isPlayingPlaylist())
          startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        else if (playlist != null) {
          playlist.moveToNext(AdvanceMode.MANUAL);
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        } else {
          Toast.makeText(Radio135953.this,
              R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.indicator_shuffle_box) {
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
          setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat_box) {
        // The current mode is read from the saved preference and advanced to the next one.
        RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE)
            .getString("REPEAT_MODE", defaultRepeatMode().name()));
        // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. setRepeatMode stores mode.name(),
        // so the stored value converts back through valueOf.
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
}
