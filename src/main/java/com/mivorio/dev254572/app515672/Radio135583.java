/*
 * Runs a radio station list screen: it shows a playlist in a list, plays tracks through a bound
 * AudioService, and shows track details in dialogs. Playlists come from string-array resources or
 * from a playlist manager service, which loads, expands and saves them in the background and
 * reports back through local broadcasts. onStart binds the audio service and registers three
 * broadcast receivers, and onStop unbinds, unregisters them and may save the playlist, so the two
 * must stay paired. The fields playlist, audioService and serviceBound are shared with helper
 * listener and receiver objects that get this activity. The play, pause and stop controls, the
 * options menu, the context menu and row clicks all end in intents sent to those services.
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
import android.content.res.AssetFileDescriptor;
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

/**
 * Implements View.OnClickListener so the play, pause and stop buttons wired in onCreate can all
 * report to the single onClick method.
 */
public class Radio135583 extends SherlockListActivity
        implements View.OnClickListener {

    /**
     * -1 means no theme has been chosen yet; onCreate fills it from ThemeHelper only while it is
     * still -1, and the share code uses it to name the theme when there is nothing better to say.
     */
    int themeId = -1;

    /**
     * Starts as STREAM, and onStart replaces it with the stored preference every time the activity
     * becomes visible.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One Toast is reused by showToast, so a quick run of messages replaces the shown text rather
     * than queueing a toast for each.
     */
    private Toast toast = null;

    /* package */ AudioService audioService;
    /* package */ boolean serviceBound = false;
    /**
     * Set before each bindService call so onStart does not bind a second time while a bind is
     * still pending; onStop clears it together with serviceBound.
     */
    private boolean bindRequested = false;
    /**
     * With these three flags false, onCreateContextMenu adds no ringtone, notification or alarm
     * entries, and onContextItemSelected ignores groups 1 to 3 even if they arrive.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;

    /**
     * Gates both adding the alarm entry in the context menu and acting on group 3 in
     * onContextItemSelected.
     */
    private boolean alarmMenuEnabled = false;

    /**
     * Each receiver is created and registered in onStart and unregistered and set to null in
     * onStop; null therefore means "not registered", and the null checks stop a second
     * registration.
     */
    private Radio135583AudioServiceReceiver audioServiceReceiver;
    private Radio135583SetRingtoneReceiver setRingtoneReceiver;
    private Radio135583PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * shareMenuEnabled controls the per-row share entry (group 4); shareInMenu false makes
     * onCreateOptionsMenu remove the share action from the options menu.
     */
    private boolean shareMenuEnabled = true;
    private boolean shareInMenu = false;

    /* package */ volatile String lastBadHtml;

    /* package */ Playlist playlist;

    /**
     * Created on the thread that builds the activity, so runnables posted to it, such as the track
     * info dialog, run on that same thread.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Only non-null while the options menu holds a refresh action; showRefreshSpinner and
     * hideRefreshSpinner change its action view.
     */
    private MenuItem refreshItem;
    /**
     * True when a spinner was asked for before refreshItem existed; onCreateOptionsMenu then shows
     * the spinner and the flag is cleared.
     */
    private boolean refreshInProgress;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh action; set when the playlist can be
     * expanded.
     */
    private boolean needRefreshAction;
    /**
     * True when the track resources describe a playlist that needs the manager to expand it; that
     * choice also controls loading, saving and the onRestart refresh.
     */
    private boolean playlistExpandable;
    /**
     * Set by onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean configChanging;

    private static boolean sHasPlayer = true;

    /**
     * Scroll state of the list, captured in onSaveInstanceState, read back in
     * onRestoreInstanceState, then applied once and cleared in onResume.
     */
    private Parcelable listState;

    /**
     * The view inside the track info dialog, inflated in onCreateDialog(2); onPrepareDialog fills
     * it and onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /* package */ boolean showingTrackInfo;
    /* package */ String trackInfoTitle;
    /* package */ String trackInfoAlbum;
    /* package */ String trackInfoArtist;
    /* package */ String trackInfoYear;
    /* package */ String trackInfoShoutcast;
    /* package */ String trackInfoDescription;
    /* package */ int trackInfoScrollY;

    /* package */ AudioItem pendingItem;
    /* package */ TrackInfoTask fetchTask;

    /**
     * Static, so one UpNavigation is shared by every instance of this activity; onCreate asks it
     * whether the home icon should act as "up".
     */
    private static UpNavigation upNavigation = new UpNavigation();
    /**
     * Kept so onDestroy can drop its drawables.
     */
    private ImageView backgroundImage;

    /**
     * Added to each adapter position to get a playlist index; it starts at 0 and nothing in this
     * class changes it, so a row position equals its playlist index.
     */
    private int listOffset;

    /**
     * Looked up lazily and cached; setting it to null (playTrack, onStop) makes setTrackTitle look
     * it up again and makes refreshNowPlaying re-read the now-playing text.
     */
    private TextView trackTitleView;
    /* package */ TextView timeCurrentView;

    /* package */ SeekBar seekBar;

    /** Controller for managing the onscreen player indicators. */
    ProgressIndicator progressTimer = new ProgressIndicator(new BlinkIndicatorRunnable(this));

    /** Runnable that updates the current position in the play time indicator. */
    Runnable timeUpdater = new Radio135583ProgressUpdateRunnable(this);

    /** Is the audio cache service connected? */
    boolean cacheServiceBound;
    /**
     * Not read or written by the methods of this class.
     */
    boolean restoringState;

    /** Current status text (may be a message rather than the play status). */
    /* package */ String statusText;

    /** Audio cache service. */
    AudioCacheService audioCacheService;

    /**
     * Not read or written by the methods of this class.
     */
    AudioCacheStore trackInfoLoader;

    /* package */ boolean updatePending = false;

    /** Do we need to sync the playlist once it has been loaded? */
    boolean needsSync;

    /**
     * Stays -1 until onCreate reads the default display rotation.
     */
    private int displayRotation = -1;

    /**
     * Cancelled and dropped in onStop when it is set.
     */
    private Radio135583CacheSyncTask metadataTask;

    /**
     * The same connection objects must be passed to bindService (onStart, playTrack) and to
     * unbindService (onStop), which is why they are created once per activity.
     */
    private ServiceConnection audioConnection = new Radio135583PlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio135583CacheServiceConnection(this);

    /**
     * Picks the shuffle mode from the local playlist first, then from the audio service, and falls
     * back to SEQUENTIAL when neither exists; mode is still null at the check, so the lookup runs
     * on every call.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            // Get playlist mode from the playlist or the audio service,
            // whichever we have.
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * The intent carries only the file name, so the playlist itself is handed over through the
     * manager's static setter before the service is started, and that call must come first.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev254572.app515672.Radio135583.PlaylistManager.action.SAVE", null,
                this,
                Radio135583_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME",
                "Radio135583_playlist.json");

        Radio135583_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds a new playlist with the current shuffle mode and repeat off, and asks the manager to
     * fill it from the four track resource arrays and save it afterwards.
     */
    final void expandPlaylist() {

        Intent intent = new Intent(
                "com.mivorio.dev254572.app515672.Radio135583.PlaylistManager.action.EXPAND", null,
                getApplicationContext(),
                Radio135583_PlaylistManager.class);

        Playlist nextPlaylist = new PlaylistExpander(this)
                .setPath("Radio135583/radio_playlist_515672_254572_135583")
                .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(this.getClass().getName())
                .build();

        // A null build means there is nothing to expand; the user gets a toast and the list is
        // rebound to the playlist it already had.
        if (nextPlaylist != null) {

            Radio135583_PlaylistManager.setPlaylist(nextPlaylist);

            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio135583_track_files);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio135583_track_titles);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio135583_track_descriptions);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio135583_track_types);

            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME",
                    "Radio135583_playlist.json");
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // If the menu has not been built yet, this only records that a spinner is wanted, and
            // onCreateOptionsMenu shows it later.
            showRefreshSpinner();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * Asks the manager to load the saved playlist file; the manager's answer arrives as one of the
     * broadcasts registered in onStart.
     */
    private void loadPlaylist(long ageMilliseconds) {
        // Load the saved playlist if it is not older than the given age.
        Intent intent = new Intent(
                "com.mivorio.dev254572.app515672.Radio135583.PlaylistManager.action.LOAD", null, this,
                Radio135583_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME",
                "Radio135583_playlist.json");
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", ageMilliseconds);
        startService(intent);
    }

    /**
     * Builds share text from an item, for example title "Song", artist "A", no album, year "1999"
     * gives "Song (A, 1999)"; a link item also gets a space and its URI added.
     */
    private String describeItem(AudioItem item) {
        String text = "";

        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                text = title;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Brackets are added only when at least one of artist, album and year is
                // non-empty; album alone gives "Song (Album)", year alone gives "Song (1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text += ", " + album;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasAlbum) {
                        text += album;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                }
                if (item.isLink()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            } else {
                // With no title the URI is used alone, and a null or empty URI leaves the text
                // empty.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                }
            }
        }

        // Even a null item or empty text still goes through the listening_to format, so the caller
        // gets that string with an empty argument.
        return getString(R.string.listening_to, text);
    }

    /* package */ void refreshListAdapter(ListView list) {
        // Does nothing without a list view; otherwise it creates the adapter the first time and
        // later only swaps the playlist inside it, keeping the same adapter.
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio135583));
            } else {
                PlaylistAdapter playlistAdapter =

                        (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // Restores the scroll position that savePosition stored; with no stored values both
            // default to 0, which scrolls to the top.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Do we need to synchronize the playlist with the audio service?

            if (needsSync && playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean matches = playlist.matches(servicePlaylist);
                // The && binds tighter than ||, so an idle service restarts at track 0 whatever
                // the match result; a preparing service does so only when the playlists differ.
                if (audioService.isIdle() || audioService.isPreparing() && !matches) {
                    playTrack(0);
                }
                // needsSync is cleared only once both a playlist and a service exist; until then
                // it stays set for the next call.
                needsSync = false;
            }
        }
    }

    /** Drops the pending track info request and shows the given metadata. */
    /* package */ void postTrackInfo(AudioItem item, TrackMetadata metadata) {
        // Clearing pendingItem first means onSaveInstanceState no longer saves a request that has
        // already finished.
        fetchTask = null;
        pendingItem = null;

        if (uiHandler != null) {
            uiHandler.post(new TrackInfoDialogRunnable(this, item, metadata));
        }
    }

    /** Fills the track info fields from the item and its stream metadata. */
    /* package */ void setTrackInfo(AudioItem item, TrackMetadata metadata) {
        // TrackMetadata.empty() is compared by reference, so only that exact object (or null)
        // takes the plain branch.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // With song title "Now" and item title "Radio", the title becomes "Radio", two
                // line separators, then "Now".
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Builds the stream status block, one line each for online or offline (any non-zero
            // status counts as online), current and unique listeners, peak, maximum and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // These three fields are emptied so onPrepareDialog hides the artist, album and year rows
        // of the dialog.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the scroll state saved across recreation once, then drops it so later resumes
        // keep the user's current scroll.
        if (listState != null) {
            // Restore the saved list state.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Remember that this is a configuration change.
        this.configChanging = true;
        // The flag records that this instance is going away for a configuration change; onPause
        // resets it.
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the list state
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // If a track info request is still pending, save it.
        if (pendingItem != null) {
            // Saving the pending item lets onCreate see that a track info fetch was under way and
            // accept a saved playlist of any age.
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        // Also track info
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise the
        // last stored value is not written.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Refresh action state
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Records the first visible row and its pixel offset, for example row 5 whose view top is -12
     * stores listIndex 5 and listTop -12, which refreshListAdapter passes to setSelectionFromTop.
     */
    private void savePosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null) ? 0 : view.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                // Player state and current track are stored only when a playlist exists; commit
                // writes synchronously before pause continues.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * A missing TelephonyManager is counted as having telephony; only a phone type of NONE returns
     * false.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null ||
                telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /* package */ boolean differsFromLast(String html) {
        // Returns true only for a non-null string that differs from lastBadHtml; null input always
        // gives false, and with lastBadHtml null any non-null string gives true.
        if (html != null) {
            if (!html.equals(lastBadHtml)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the cached file for the given URI exists. */
    /* package */ boolean isCached(String uri) {
        // The checks short-circuit, so getLocalPath is called only with a cache service and a
        // non-empty URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    final void setTrackTitle(String message) {
        // statusText is stored even when the view is missing, so onSaveInstanceState still keeps
        // the message.
        statusText = message;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(message);
        }
    }

    /* package */ void setTimeText(String time) {
        // Looks up and caches the view on first use; a missing view makes the call a no-op.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    final boolean isPlayingPlaylist() {
        // Uses Playlist.matches rather than identity, so a playlist equal in content to the
        // service's counts as playing.
        if (audioService != null) {
            if (playlist != null && playlist.matches(audioService.getPlaylist())) {
                return true;
            }
        }
        return false;
    }

    private Intent createShareIntent() {
        // The message comes from the first source that gives text: the active service's
        // now-playing text (unless it is the no_track string) plus the link URI, then the selected
        // playlist item, and last the theme name.
        String message = "";
        if (audioService != null && audioService.isActive()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isLink()) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            message = describeItem(playlist.getCurrentItem());
        }

        // Only when every source gave nothing does the theme name fill the share text.
        if (message.length() == 0) {
            message = getString(R.string.listening_to,
                    ThemeHelper.getThemeName(this, themeId));
        }

        // create share intent
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        return intent;
    }

    /**
     * Applies the mode to both the service and the local playlist, then stores it under
     * REPEAT_MODE in the preferences file that the repeat indicator in onClick reads back.
     */
    private void setRepeatMode(RepeatMode mode, String toast) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences sharedPreferences = getSharedPreferences(
                "com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        // A null or empty toast argument changes the mode silently, as the options menu does.
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Sets the mode on the local playlist and on the service's playlist, which may be the same
     * object, and stores it under PLAYLIST_MODE.
     */
    private void setPlaylistMode(PlaylistMode mode, String toast) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        SharedPreferences sharedPreferences = getSharedPreferences(
                "com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /* package */ void playTrack(int index) {
        // Marks the track as current, then takes the item from the adapter, not from the playlist,
        // so it needs the adapter that refreshListAdapter set up.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                // The service gets this playlist before the play intent, so the TRACK_INDEX extra
                // refers to it.
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                audioService.setAutoPlay(false);

                Intent intent = new Intent(
                        audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", index);
                startService(intent);
                // Force it to re-read the title.
                trackTitleView = null;

                // When not yet bound, the same play intent is used to bind; once bound, only the
                // now-playing display is refreshed.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshNowPlaying();
                }
            }
        }
    }

    /** Hands the new playlist to the audio service, keeping its current track. */
    /* package */ void syncServicePlaylist(Playlist newPlaylist) {
        // Returns early when the service holds a different playlist object that does not match the
        // new one; otherwise the new playlist is handed to the service with its track and state
        // carried over.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isSameInstance((Object) playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Keeps the service's index while its item is still the one playing; otherwise
                    // it searches the new playlist for the playing item, first as an object and
                    // then by URI.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            // For example, if the service is at index 3 but the playing item is
                            // now at 5 in the new list, indexOf returns 5; if neither search finds
                            // it, index stays -1.
                            if (index == -1) {
                                index = newPlaylist.indexOf(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that is not valid in the new playlist leaves its current index as
                    // it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // A service with no playlist skips this, but still receives the new playlist
                // below.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /* package */ void updatePlayPauseButtons(boolean animate) {
        // Exactly one of play and pause is visible; pause shows only when the argument is true and
        // the service is playing this playlist.
        boolean playing = animate && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    final void refreshNowPlaying() {
        // Nothing changes unless the service is playing this playlist.
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.isActive()) {
                // The title is read only while the view is not cached, so it updates after
                // playTrack or onStop clear the reference.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int duration = audioService.getPosition();
                // A position of -1 shows "0:00"; any other value goes through
                // TimeFormat.formatDuration.
                if (duration != -1) {
                    setTimeText(TimeFormat.formatDuration(duration));
                } else {
                    setTimeText("0:00");
                }
                boolean playing = audioService.isPlaying();
                // While playing, timeUpdater is scheduled to run once after 1000 ms on the time
                // view's message queue.
                if (playing && timeCurrentView != null) {
                    timeCurrentView.postDelayed(timeUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            // Passes the service's playing state, so the pause button appears only while the
            // service is actually playing.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /* package */ void startProgressIndicator() {
        // Needs both the timer and an already-found time view; it stops the blink and makes the
        // time visible.
        if (progressTimer != null && timeCurrentView != null) {
            progressTimer.stopBlinking();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /* package */ void resetSeekBar() {
        // Puts the seek bar back at 0 and the time text at "0:00".
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /* package */ void stopProgressIndicator() {
        // Starts the blink on the progress indicator.
        if (progressTimer != null) {
            progressTimer.startBlinking();
        }
    }

    /* package */ static boolean hasSeekBar() {
        // These static methods give fixed answers: no seek bar, a time display, now-playing text
        // shown, no audio cache, and repeat off.
        return false;
    }

    /* package */ static boolean hasTimeDisplay() {
        return true;
    }

    /* package */ static boolean showsNowPlayingText() {
        return true;
    }

    /* package */ static boolean usesAudioCache() {
        return false;
    }

    /* package */ static RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Null or empty messages are ignored; otherwise the shared toast gets the new text and is
     * shown again.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps the three RingtoneManager types to their display names; any other value throws
     * IllegalArgumentException, and the callers here pass only those three.
     */
    private String getTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * Checks run in order: external storage mounted, a playlist, a valid index, not a live stream,
     * and telephony for ringtones only; the first failure becomes the toast.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        String sdState = Environment.getExternalStorageState();

        String message = null;
        int duration = Toast.LENGTH_LONG;
        if (!Environment.MEDIA_MOUNTED.equals(sdState)) {
            // can't set ringtone if external storage is not mounted
            message = getString(R.string.unable_to_set_no_external_storage,
                    getTypeName(ringtoneType));
        } else if (playlist == null) {
            message = getString(R.string.error_no_playlist);
        } else {
            AudioItem item = null;
            if (playlist.isValidIndex(position)) {
                item = playlist.getItem(position);
            }

            if (item == null) {
                message = getString(R.string.error_could_not_get_selected_item);
            } else {
                if (item.getTrackType().isLiveStream()) {
                    message = getString(R.string.unable_to_set_live_stream,
                            getTypeName(ringtoneType));
                } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    message = getString(R.string.unable_to_set_ringtone_on_wifi);
                } else {

                    // On success the work goes to SetRingtoneService with the item, playlist
                    // folder and type, and the method returns without a toast; the result comes
                    // back through the receiver registered in onStart.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER",
                            playlist.getFolder());
                    intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE",
                            ringtoneType);
                    startService(intent);

                    return;
                }
            }
        }

        if (message != null) {
            Toast.makeText(this,
                    message,
                    duration
            ).show();
        }
    }

    @Override
    public void onBackPressed() {


        super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Lays out the screen, restores saved dialog and refresh state, then either starts loading
        // an expandable playlist or builds the fixed one from resources right away.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // Keep the inflated layout's own id.
            stub.setInflatedId(-1);
            // If inflation gives nothing, the stub is hidden so no empty space is left.
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // A parse failure leaves the title in its default color.
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // ignore
                    }
                }
            }
        }
        // Only play, pause and stop get this activity as click listener here.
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
            // Set the theme Id for the title bar.
            themeId = ThemeHelper.getThemeId(this);
        }

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            boolean hideTitle = false;
            // The title is kept, and whether home acts as "up" is decided by upNavigation for the
            // "gallery" key.
            ThemeHelper.setupActionBar(actionbar, hideTitle,
                    upNavigation.shouldUseHomeAsUp(this, "gallery"));

            ThemeHelper.applyTheme(this, actionbar, themeId);
        }

        // Initialize the listview.

        ListView list = getListView();
        // Needed for long presses on rows to reach onCreateContextMenu.
        registerForContextMenu(list);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.radio135583_background_image);
        }

        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            // ARGB value: alpha 0x7f (about half opaque) over the gray 0x333333, laid over the
            // background image.
            background.setBackgroundColor(0x7f333333);
        }

        boolean restoringTrackInfo = false;
        // Restores dialog text, status and refresh flags; a saved pending item marks a track info
        // fetch as unfinished.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The restored status text goes straight to the title view.
                setTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsSync = false;
        // When the manager is already loading or expanding, no new request is started; its
        // broadcast will deliver the playlist.
        boolean hasActivePlaylist = Radio135583_PlaylistManager.isLoadingOrExpanding(this);
        if (!hasActivePlaylist) {
            // Whether the playlist is expandable is decided from the track types and files
            // resources.
            playlistExpandable = Playlist.isExpandable(
                    this, R.array.Radio135583_track_types,
                    R.array.Radio135583_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Load a cached playlist.
                long maxAge = DateUtils.DAY_IN_MILLIS;
                if (showingTrackInfo || restoringTrackInfo) {
                    // Track info is being shown: accept the saved playlist at any age.
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                // Use the list from resources.
                playlist = new PlaylistExpander(this)
                        .setPath("Radio135583/radio_playlist_515672_254572_135583")
                        .setTracks(this,
                                R.array.Radio135583_track_files,
                                R.array.Radio135583_track_titles,
                                R.array.Radio135583_track_descriptions,
                                R.array.Radio135583_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName())
                        .build();
                refreshListAdapter(list);
            }
        } else {
            // Reactivate the spinner if appropriate.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this, R.array.Radio135583_track_types,
                        R.array.Radio135583_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Shows the spinner only when the manager's job is an expansion.
            if (Radio135583_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }

        // Volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The layout with id contentLayout must be a LinearLayout for this cast.
        AdManager.showBannerAd(this, ((LinearLayout) findViewById(R.id.contentLayout)));
        ThemeApplier.apply(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            // Stored only when a display is returned.
            displayRotation = display.getRotation();
        }
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);

        super.onPause();

        // Runs after super.onPause, so the list position and player state are saved on every
        // pause.
        savePosition();
        configChanging = false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        AdManager.onActivityStarted(this);

        ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);

        // Re-read on each start.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binds only when neither bound nor already waiting for a bind; the START intent carries
        // player type 3, the same value the play button sends.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent i = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null,
                    this, AudioService.class);
            i.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
            bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Register the audio service receiver.

        if (audioServiceReceiver == null) {
            // Listens for the service's state, now-playing text, position, track and error
            // broadcasts.
            IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio135583AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                // Registered through AudioCacheService.registerLocalReceiver; onStop unregisters
                // it.
                AudioCacheService.registerLocalReceiver(this, audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Radio135583SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                // Delivers the outcome of the SetRingtoneService request that setAsRingtone
                // started.
                AudioCacheService.registerLocalReceiver(this, setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            // Listen for broadcasts that signal that the playlist was loaded,
            // not loaded, saved, expanded, or encountered an error.
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev254572.app515672.Radio135583.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev254572.app515672.Radio135583.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev254572.app515672.Radio135583.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev254572.app515672.Radio135583.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev254572.app515672.Radio135583.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio135583PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                // The playlist manager answers through these broadcasts.
                AudioCacheService.registerLocalReceiver(this, playlistManagerReceiver, filter);
            }
        }
        // If the service is already running, update the UI.
        refreshNowPlaying();

        Analytics.startSession(this, "Radio");
    }

    @Override
    protected void onStop() {
        // Saves only an expandable playlist, and only when the manager is not already saving or
        // expanding.
        super.onStop();

        // Save the playlist.

        if (playlistExpandable && !Radio135583_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancel the metadata task (if it's still running).
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // Unbinds only when bound and clears both flags, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // Unregister the receivers.

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropping cached views makes them be looked up fresh on the next start.
        trackTitleView = null;
        seekBar = null;
        // Also clears refreshInProgress, so a later menu build shows no spinner.
        hideRefreshSpinner();

        AdManager.onActivityStopped(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        // Cancels an unfinished metadata fetch and drops the pending item so nothing is left
        // waiting.
        if (fetchTask != null) {
            fetchTask.cancel(true);
            fetchTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null) {
            // Removes both the image and the background drawable before the view reference is
            // dropped.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // With shareInMenu false the share action is removed; when true it gets a
        // ShareActionProvider built from the current share text.
        if (shareInMenu) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ThemeHelper.inflateCommonMenu(inflater, menu);

        // The refresh action stays only when needed; a spinner asked for before the menu existed
        // is shown now.
        if (needRefreshAction) {

            refreshItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshSpinner();
            }

        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void showRefreshSpinner() {
        // With the menu item present the spinner shows at once and the pending flag is cleared;
        // without it only refreshInProgress is set for onCreateOptionsMenu.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    final void hideRefreshSpinner() {
        // The flag is cleared even when no menu item exists, so no spinner is started later.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable playlists, an EXPANDED status starts a new expansion and SAVED reloads
        // the saved file if under a day old; other states do nothing.
        if (playlistExpandable) {
            AdManager.isEnabled();

            PlaylistStatus status = Radio135583_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long validMills = DateUtils.DAY_IN_MILLIS;
                loadPlaylist(validMills);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only stored here; onResume applies it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // Dialog ids used here: 0 is about, 2 is track info, 3 is the wait dialog that starts the
        // metadata fetch.
        switch (id) {
            case 0: // about
                dialog = AboutDialogs.createAboutDialog(this);
                break;

            case 2: // track info
                // Inflated without a parent and stored, because onPrepareDialog fills the same
                // view each time the dialog is shown.
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                // OK and cancel go to listener objects given this activity.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio135583ResetFlagOnClickListener(this))
                        .setOnCancelListener(new Radio135583ResetFlagOnCancelListener(this))
                        .create();

                break;

            case 3: // please wait
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the wait dialog is handled by a listener that receives this activity.
                progressDialog.setOnCancelListener(new Radio135583CancelTrackInfoTaskListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;

        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Fills the dialog only while showingTrackInfo is set; an empty title shows the "no
            // title" string.
            if (showingTrackInfo && trackInfoView != null) {
                TextView valueView;

                valueView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (valueView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        valueView.setText(trackInfoTitle);
                    } else {
                        valueView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Each section's heading, divider line and value are shown together when its text
                // is non-empty and hidden together otherwise; album, year, stream status and
                // description follow the same pattern.
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoArtist);
                        valueView.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoAlbum);
                        valueView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }

                // Year section, shown only for a non-empty year.
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoYear);
                        valueView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }

                // Stream status section; setTrackInfo makes this text empty for non-stream items,
                // which hides it.
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoShoutcast);
                        valueView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoDescription);
                        valueView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)
                                trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the dialog has laid out its
                            // contents.
                            scrollView.post(new Radio135583ScrollToBottomRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Start fetching the metadata of the pending item.
            AudioItem item = pendingItem;
            if (item != null) {
                // Live streams get stream metadata fetched from their URI, unless the URI equals
                // lastBadHtml, in which case empty metadata is posted at once.
                boolean metadataStream = item.getTrackType().isLiveStream();

                if (metadataStream) {
                    if (differsFromLast(item.getUri())) {
                        // pendingItem and fetchTask stay set while the fetch runs, so a recreation
                        // can save the request.
                        pendingItem = item;
                        PlayerCallbackHandler handler = new PlayerCallbackHandler(this, item);
                        MetadataFetchTask fetcher =
                                new MetadataFetchTask(handler);
                        fetchTask = fetcher;
                        fetcher.execute(item.getUri());
                    } else {
                        postTrackInfo(item, TrackMetadata.empty());
                    }
                } else {
                    pendingItem = item;
                    MetadataCallbackHandler handler = new MetadataCallbackHandler(this, item);
                    // Packaged assets are opened from the asset folder; for example folder "music"
                    // and URI "a.mp3" open "music/a.mp3", and an empty folder leaves the URI as it
                    // is.
                    if (item.isAsset()) {
                        MetadataExtractTask extractor = new MetadataExtractTask(handler);
                        fetchTask = extractor;

                        try {
                            String uri = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                uri = folder + "/" + uri;
                            }
                            AssetFileDescriptor descriptor = getAssets().openFd(uri);
                            extractor.execute(descriptor);
                        } catch (IOException e) {
                            e.printStackTrace();
                            fetchTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Radio135583TrackInfoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        // Any other item is read as a file by its URI.
                        FileMetadataTask fetcher = new FileMetadataTask(handler);
                        fetchTask = fetcher;
                        fetcher.execute(item.getUri());
                    }
                }
            } else {
                // Reached when the wait dialog opens with no pending item; the user gets an error
                // toast and an analytics event is sent.
                if (uiHandler != null) {
                    uiHandler.post(new Radio135583TrackInfoErrorToastRunnable(this));
                }
                Analytics.reportEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            // Refreshes the analytics notice in the about dialog each time it is shown.
            AboutDialogs.updateAnalyticsNotice(dialog);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handled decides whether ThemeHelper and the superclass also see the item; the shuffle
        // cases leave it false, so they fall through to both.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.refresh:
                // The position is saved first so the list can return to it after the new playlist
                // arrives.
                savePosition();
                expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio135583");
                Analytics.reportEvent("Radio", "Refresh", null);
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            // Repeat changes count as handled only when a playlist exists.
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

            // Always shows the no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG
                ).show();
                handled = true;
                break;

            default:
                break;
        }

        // Short-circuits, so ThemeHelper is tried only for unhandled items and the superclass only
        // when ThemeHelper declines.
        boolean result = handled || ThemeHelper.handleMenuItem(this, item)
                || super.onOptionsItemSelected(item);

        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu item id is the raw list position and the group id is the action, so
        // onContextItemSelected adds listOffset again to reach the playlist index.
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            // The track info entry (group 6) is added only for an existing item; a null item gets
            // the generic header.
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, unlike the notification and alarm entries.
            if (ringtoneMenuEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareMenuEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }

        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        Intent intent;
        // The item id holds the row position; -1 skips the switch and goes to the superclass.
        final int index = item.getItemId();
        if (index != -1) {
            handled = true;
            int listIndex = listOffset + index;
            switch (item.getGroupId()) {
                case 1: // set as ringtone
                    if (ringtoneMenuEnabled) {
                        setAsRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2: // set as notification sound
                    if (notificationMenuEnabled) {
                        setAsRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3: // set as alarm sound
                    if (alarmMenuEnabled) {
                        setAsRingtone(listIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4: // share
                    if (shareMenuEnabled) {

                        if (playlist != null) {
                            // Share builds its text with describeItem, and an empty result falls
                            // back to the theme name as in createShareIntent.
                            AudioItem selectedItem = playlist.getItem(listIndex);
                            if (selectedItem == null) {
                                intent = null;
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG
                                ).show();
                            } else {
                                String message = describeItem(selectedItem);
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to,
                                            ThemeHelper.getThemeName(this, themeId));
                                }

                                // create share intent
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                            }
                        } else {
                            intent = null;
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG
                            ).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                case 6: // track info
                    if (playlist != null) {

                        AudioItem selectedItem = playlist.getItem(listIndex);
                        if (selectedItem != null) {
                            // Open the wait dialog; the metadata is fetched when it is prepared.
                            pendingItem = selectedItem;
                            showDialog(3);

                        }
                    }
                    break;

                // Groups 11 and 12 download a downloadable, non-live item through the bound cache
                // service, or start the service with a DOWNLOAD intent when it is not bound; 11
                // asks for autoplay and 12 does not.
                case 11: // play when available
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(listIndex);

                        if (selectedItem != null
                                && selectedItem.isDownloadable()
                                && !selectedItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.getUri(), false, true);
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI",
                                        selectedItem.getUri());
                                cacheIntent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
                                startService(cacheIntent);
                            }
                            Analytics.trackEvent("Radio", "Play", "Radio135583");
                        }
                    }
                    break;

                case 12: // download
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(listIndex);

                        if (selectedItem != null
                                && selectedItem.isDownloadable()
                                && !selectedItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.getUri(), false, false);
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI",
                                        selectedItem.getUri());
                                cacheIntent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;

                case 13: // cancel download
                    // Cancelling needs the bound cache service; there is no intent fallback here.
                    if (playlist != null && audioCacheService != null) {

                        AudioItem selectedItem = playlist.getItem(listIndex);

                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;

                // Groups 14 and 15 both play the row's track.
                case 14: // play
                    playTrack(listIndex);
                    Analytics.trackEvent("Radio", "Play", "Radio135583");
                    break;

                case 15: // play
                    playTrack(listIndex);
                    Analytics.trackEvent("Radio", "Play", "Radio135583");
                    break;

                case 16: // pause
                    // Pause and stop act only when the row is the current track of the playlist
                    // the service is playing.
                    if (audioService != null && playlist != null) {
                        boolean currentItem = playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(listIndex);
                        if (currentItem) {
                            audioService.updatePlaylist();
                            audioService.setAutoPlay(false);
                            intent = new Intent(
                                    audioService.getPauseAction(),
                                    null,
                                    this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case 17: // stop
                    if (audioService != null && playlist != null) {
                        boolean currentItem = playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(listIndex);
                        if (currentItem) {
                            audioService.updatePlaylist();
                            audioService.setAutoPlay(false);
                            intent = new Intent(
                                    audioService.getStopAction(),
                                    null,
                                    this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case 18: // move to the front of the download queue
                    // For the current track the player is reset and its URI moved to order 0; for
                    // other rows only the order changes, and only with a bound cache service.
                    if (audioService != null && playlist != null) {
                        boolean updated = false;
                        boolean currentItem = playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(listIndex);
                        if (currentItem) {
                            audioService.updatePlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setOrder(playlist.getItemUri(listIndex), 0);
                            }
                            updated = true;
                        } else if (audioCacheService != null) {
                            // Otherwise just raise its priority in the download queue.
                            audioCacheService.setOrder(playlist.getItemUri(listIndex), 0);
                            updated = true;
                        }
                        // Rows are redrawn only when something changed.
                        if (updated) {
                            BaseAdapter list = (BaseAdapter) getListAdapter();

                            if (list != null) {
                                list.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Deletes the cached file through the bound service, or through a DELETE intent
                // when it is not bound.
                case 19: // delete cached file
                    if (playlist != null) {

                        AudioItem selectedItem = playlist.getItem(
                                listIndex);

                        if (selectedItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.delete(selectedItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent(
                                        "com.mivorio.dev254572.app515672.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI",
                                        selectedItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;

                default:
                    // Unknown groups go straight to the superclass, skipping the handled result
                    // below.
                    return super.onContextItemSelected(item);
            }
        }

        return handled || super.onContextItemSelected(item);
    }


    @Override
    protected void onListItemClick(ListView listView, View view, int index, long id) {
        // Adds listOffset to the row position, and negative results are ignored.
        int listIndex = listOffset + index;
        if (listIndex >= 0) {
            playTrack(listIndex);
            Analytics.trackEvent("Radio", "Play", "Radio135583");
        }
        super.onListItemClick(listView, view, index, id);
    }

    /**
     * Found lazily by id in onCreate and updatePlayPauseButtons and cached here.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    @Override
    public void onClick(View view) {
        if (view != null) {
            // Only play, pause and stop get this listener in onCreate; the other cases run for
            // views that register it elsewhere.
            switch (view.getId()) {
                default:
                    break;

                case R.id.play:
                    if (audioService != null) {
                        // Hands this playlist to the service before asking it to play its current
                        // index, or index 0 when there is no playlist.
                        audioService.setPlaylist(playlist);
                        audioService.updatePlaylist();

                        Intent intent = new Intent(
                                audioService.getPlayAction(),
                                null,
                                this,
                                audioService.getClass());
                        intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX",
                                playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
                        startService(intent);
                        Analytics.trackEvent("Radio", "Play", "Radio135583");
                    }
                    break;

                case R.id.pause:
                    if (audioService != null) {
                        Intent intent = new Intent(
                                audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(intent);
                    }
                    break;

                case R.id.stop:
                    if (audioService != null) {
                        Intent intent = new Intent(
                                audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(intent);
                    }
                    break;


                case R.id.prev:
                    // When the service is playing this playlist it gets the previous action;
                    // otherwise only the local selection moves and the rows are redrawn, with no
                    // playback.
                    if (isPlayingPlaylist()) {
                        Intent intent = new Intent(
                                audioService.getPreviousAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        // Not playing the selected playlist, just select the track.
                        playlist.moveToPrevious();
                        BaseAdapter list = (BaseAdapter) getListAdapter();
                        if (list != null) {
                            list.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG
                        ).show();
                    }
                    break;

                case R.id.next:
                    // Same as previous: the service's next action while playing this playlist,
                    // otherwise a manual local move with no playback.
                    if (isPlayingPlaylist()) {
                        Intent intent = new Intent(
                                audioService.getNextAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        // Not playing the selected playlist, just select the track.
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter list = (BaseAdapter) getListAdapter();
                        if (list != null) {
                            list.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG
                        ).show();
                    }
                    break;

                case R.id.indicator_shuffle_box:
                    // Toggles SEQUENTIAL to SHUFFLE and any other mode back to SEQUENTIAL, with a
                    // toast naming the new state.
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;

                case R.id.indicator_repeat_box:
                    // Reads the stored REPEAT_MODE (default OFF) from the file setRepeatMode
                    // writes, then steps OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
                    switch (RepeatMode.valueOf(getSharedPreferences(
                            "com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE)
                            .getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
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
                    break;
            }

        }
    }

}
