/*
 * Shows a fixed radio playlist in a list and drives playback through a bound audio service, with
 * per-track context actions for ringtones, sharing, track info and cache downloads. The playlist
 * is either built at once from string-array resources or, when expandable, loaded or expanded by a
 * separate playlist-manager service. That result comes back as a local broadcast to
 * PlaylistManagerReceiver, which swaps in the new playlist, syncs it with the audio service and
 * refreshes the list. AudioServiceReceiver turns player broadcasts into title, time and button
 * updates. onStart binds the service and registers the receivers, onStop reverses both and saves
 * the playlist, and track-info state and list position are carried across recreation in the
 * instance bundle and preferences.
 */
package com.mivorio.dev254572.app515672;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
 * Plays a playlist of audio tracks.
 */
public class Radio131800 extends SherlockListActivity implements View.OnClickListener {

    private static boolean enabled = true;
    /**
     * Shared by every instance of the activity; onCreate asks it, with the key "gallery", whether
     * the action bar's home button should act as up navigation.
     */
    private static UpNavigation upNavigation = new UpNavigation();
    
    /**
     * -1 means no theme resolved yet; onCreate fills it from ThemeHelper only while it is still
     * -1, and the share fallbacks use it to name the theme in the listening-to text.
     */
    int themeIndex = -1;
    
    /**
     * Replaced in onStart with the value read from PodcastPreferences, so STREAM holds only until
     * the first start.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * List scroll state taken from the bundle in onRestoreInstanceState and applied once in
     * onResume, which then clears it so a later resume does not jump back to it.
     */
    private Parcelable listState;
    
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and set back to null when the menu
     * omits refresh; showRefreshProgress and hideRefreshProgress touch the action view only
     * through this field.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request that arrived while refreshMenuItem was still null;
     * onCreateOptionsMenu replays it, and it is also carried through the instance bundle.
     */
    private boolean progressPending;
    /**
     * Created lazily by showToast and then reused, so a new message replaces the text of the one
     * on screen instead of queueing another toast.
     */
    private Toast toast = null;
    
    /**
     * Checked before binding in onStart and playTrack, and cleared together with serviceBinding in
     * onStop after unbinding.
     */
    boolean serviceBound = false;
    /**
     * Set just before bindService so onStart does not start a second binding while the first is
     * still outstanding.
     */
    private boolean serviceBinding = false;
	/**
	 * True between onRetainNonConfigurationInstance and the next onPause, which resets it.
	 */
	private boolean retainingConfig;
	
    /**
     * These flags gate both the entries onCreateContextMenu adds and the matching branches of
     * onContextItemSelected, so a disabled option stays inert even if an item with its group id
     * arrives.
     */
    private boolean showRingtoneOption = false;
    private boolean showNotificationOption = false;
    private boolean showAlarmOption = false;
	private boolean showShareOption = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring a
	 * ShareActionProvider to it.
	 */
	private boolean showShareAction = false;

    // Saved state.
	Playlist playlist;
    /**
     * Added to each list position to get a playlist index in the click and context-menu handlers;
     * with an offset of 0, row 3 plays playlist item 3.
     */
    private int listOffset;

    /**
     * Null until the playback connection delivers the service and again after onDestroy, so each
     * use here is guarded by a null check or by isPlayingThisPlaylist.
     */
    AudioService audioService;
    boolean playbackPending = false;
    /**
     * True while the track-info dialog is meant to be visible; the dialog's OK and cancel handlers
     * clear it, and it survives recreation through the bundle.
     */
    boolean showingTrackInfo; 
    /**
     * Compared against a stream URI by isDifferentFrom before fetching live metadata; declared
     * volatile, so a write from any thread is seen by later reads.
     */
    volatile String lastBadHtml;
    /**
     * The trackInfo strings are the text of the info dialog: setTrackInfo fills them,
     * onPrepareDialog shows each non-empty one with its heading and hides the rest, and
     * onSaveInstanceState keeps them across recreation.
     */
    String trackInfoArtist;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched and the background task doing it; both are cleared when
     * metadata is posted, when the fetch dialog is cancelled, and in onDestroy.
     */
    AudioItem pendingItem;
    TrackInfoTask pendingTask;
    /**
     * Copy of the last text given to setTrackTitle, kept even when the title view is missing,
     * saved in the bundle and compared against the no-track placeholder by the audio receiver.
     */
    String statusText;
    boolean pendingStart;
    /**
     * Vertical scroll of the info dialog, captured only while the dialog is showing and restored
     * from the bundle after recreation.
     */
    int trackInfoScrollY;
	/**
	 * When true, the next updateList run compares the playlist with the service's once and then
	 * clears it; onCreate starts it as false.
	 */
	boolean pendingListSync;
	/**
	 * Whether the track arrays need expanding by the playlist manager; it decides between the
	 * manager-driven load and building the playlist directly, and whether onStop saves and
	 * onRestart reloads.
	 */
	private boolean playlistExpandable;
	/**
	 * Whether the options menu keeps the refresh action; set in onCreate and restored from the
	 * bundle.
	 */
	private boolean needRefreshAction;

    AudioCacheService cacheService;
    boolean audioCacheBound;
    
    /**
     * Each receiver field is null while unregistered; onStart registers only when its field is
     * null and onStop unregisters and nulls it, so registration stays balanced across start and
     * stop cycles.
     */
    private PlaylistManagerReceiver playlistReceiver;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    
    /**
     * Cancelled and dropped in onStop if set.
     */
    private Radio131800CacheSyncTask loadTask;
    /**
     * Released in onDestroy by clearing both its image and background drawables.
     */
    private ImageView backgroundImage;
    
	// Track info views.
    private View trackInfoView;
    
    AudioCacheStore activeLoader;

    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int rotation = -1;  // Screen rotation.    
    
    //--------------------------------------------------------------------------
    
    private ServiceConnection playbackConnection = new Radio131800PlaybackServiceConnection(this);
    
    /**
     * Connection object for the audio cache service, built with a back-reference to this activity.
     */
    private ServiceConnection cacheConnection = new Radio131800CacheServiceConnection(this);
    
    //----------------------------------------------------------------------
    
    private final Handler handler = new Handler();
    
    // Refreshes the playback position while a track is playing.
    Runnable progressUpdater = new Radio131800ProgressUpdateRunnable(this);
    
    /**
     * Wraps a blink runnable; the receivers start blinking when the player pauses and stop it,
     * making the time view visible again, when the player stops, prepares or plays.
     */
    ProgressIndicator progressIndicator = new ProgressIndicator(new Radio131800BlinkRunnable(this));

	/**
	 * These views are looked up lazily by id and cached; onStop clears trackTitleView and seekBar
	 * so the next use finds them again.
	 */
	SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    
    //--------------------------------------------------------------------------
    
    boolean isDifferentFrom(String lastHtml) {
        // True only for a non-null string that differs from lastBadHtml; with lastBadHtml null,
        // any non-null URI gives true, and a URI equal to it makes onPrepareDialog skip the live
        // fetch.
        return lastHtml != null && !lastHtml.equals(lastBadHtml);
    }
    
    /**
     * Builds the share text for a single item and always wraps it in the listening_to string. A
     * title with artist "A" and year "1999" but no album gives "Title (A, 1999)"; a link item then
     * gets a space and its URI; an item without a title falls back to its URI or an empty string;
     * a null item yields the format with an empty argument.
     */
    private String describeItem(AudioItem item) {
        String path = null;        
        if (item != null) {
            path = item.getTitle();
            if (path != null && path.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The bracket is opened only when at least one of artist, album or year is
                // present, and the branches below add commas just between fields that exist, so no
                // leading or trailing comma appears.
                if (hasArtist || hasAlbum || hasYear) {
                    path += " (";
                    if (hasArtist) {
                        path += artist;
                        if (hasAlbum) {
                            path += ", " + album;
                        }
                        if (hasYear) {
                            path += ", " + year;
                        }
                    } else if (hasAlbum) {
                        path += album;
                        if (hasYear) {
                            path += ", " + year;
                        }
                    } else if (hasYear) {
                        path += year;
                    }
                    path += ")";
                }
                // Only links get their URI appended; for other items the title and tag text stand
                // alone.
                if (item.isLink()) {
                    if (path.length() > 0) {
                        path += " ";
                    }
                    path += item.getUri();
                }
            } else {
                // Untitled items are described by their URI, and an empty or null URI becomes ""
                // so the format call never gets null.
                path = item.getUri();
                if (path == null || path.length() <= 0) {
                    path = "";
                }
            }
        } else {
            path = "";
        }
        return getString(R.string.listening_to, path);
    }
    
    /**
     * Create a share intent corresponding to the current state of the audio
     * service.
     * 
     * <p>
     * The resulting intent can be passed to
     * {@link ShareActionProvider#setShareIntent(android.content.Intent)} to
     * set the initial intent.
     * </p>
     * 
     * @return An initialized share intent.
     */
    private Intent createShareIntent() {        
        // Priority: the service's current track, then the playlist's current item, then the theme
        // name, each used only if the previous step left the text empty.
        String info = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            // The now-playing text is skipped when it equals the no-track placeholder, so sharing
            // never sends that placeholder as a title.
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                info = getString(R.string.listening_to, title);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            // A link track gets its URI appended after a space, or on its own when no title text
            // was found.
            if (currentItem != null && currentItem.isLink()) {
                if (info.length() > 0) {
                    info += " ";
                }
                info += currentItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();            
            info = describeItem(item);
        }
        if (info.length() == 0) {
            info = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, info);
        
        return intent;
    }
    
    //--------------------------------------------------------------------------

    /**
     * Update the contents of the list to match the playlist.
     * 
     * @param listView The audio track list.
     */
    void updateList(ListView listView) {
        // Nothing happens for a null list view. The adapter is created on the first call and
        // afterwards only handed the new playlist, so the list keeps its adapter instance.
        if (listView != null) {    
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio131800));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
                            
            // Try to restore the previous scroll position.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                ListView av = getListView();
                av.setSelectionFromTop(index, top);
            }    
            
            // One-time sync after the playlist arrives: if the service is still preparing, or is
            // paused on a different playlist, playback restarts at track 0 of this playlist;
            // otherwise the service is left alone. The flag is cleared either way.
            if (pendingListSync && playlist != null && audioService != null) {
                // Sync up the local state with the audio-service.
                Playlist currentPlaylist = audioService.getPlaylist();
                boolean match = playlist.matches(currentPlaylist);
                if (audioService.isPreparing() || (audioService.isPaused() && !match)) {
                    playTrack(0);
                }
                pendingListSync = false;
            }
        }
    }
    
    /**
     * Asks the playlist-manager service to load the saved JSON file, passing the accepted age in
     * milliseconds; onCreate passes 86400000 (one day) or 0. The answer arrives asynchronously as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, handled by PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeInMillisecs) {
    	Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio131800.PlaylistManager.action.LOAD", null, Radio131800.this, Radio131800_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio131800_playlist.json");
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillisecs);
        
        startService(intent);
    }

    /**
     * Builds a fresh playlist skeleton from the bundled path with the current playlist mode and
     * repeat off, then asks the manager to expand it from the four track arrays and save the
     * result. The refresh spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast
     * hides it. If the builder returns null, a toast is shown and the list is redrawn from the
     * existing playlist.
     */
    final void expandPlaylist() {
    	Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio131800.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio131800_PlaylistManager.class);
        
        Playlist newPlaylist = new PlaylistExpander(this)
                .setPath("Radio131800/radio_playlist_515672_254572_131800")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        
        if (newPlaylist != null) {
            // Published in the manager's static slot before the intent is sent; the receiver later
            // reads the expanded result back through getCurrentPlaylist.
            Radio131800_PlaylistManager.setCurrentPlaylist(newPlaylist);

            // Set up the extras that tell the manager what to expand.
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", R.array.Radio131800_track_files);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio131800_track_titles);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio131800_track_descriptions);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio131800_track_types);
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio131800_playlist.json");
            intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);   
            
            // The spinner is requested after the intent is sent; if the options menu is not ready
            // yet, showRefreshProgress only records the request.
            showRefreshProgress();
        } else {
            Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            toast.show();
            
            // Redraws with whatever playlist the activity already holds, which can be null.
            updateList(getListView());
        }
    }
    
    /**
     * Hands the activity's current playlist to the manager's static slot and asks it to write the
     * JSON file; the resulting PLAYLIST_SAVED broadcast is received but needs no action.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio131800.PlaylistManager.action.SAVE", null, Radio131800.this, Radio131800_PlaylistManager.class);
        
        intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio131800_playlist.json");
        
        Radio131800_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);        
    }
    
    //--------------------------------------------------------------------------

    final boolean isPlayingThisPlaylist() {
        // True only when the service exists, the activity has a playlist, and that playlist
        // matches the one the service holds; the receivers and the prev and next buttons use this
        // to decide whether to talk to the service or act locally.
        return audioService != null 
                && playlist != null 
                && playlist.matches(audioService.getPlaylist());
    }
    
    /**
     * Sync the given playlist with the audio-service's playlist and hand it
     * to the audio-service.
     */
    void syncPlaylist(Playlist newPlaylist) {
        // Hands newPlaylist to the audio service after carrying over the player's position and
        // state. If the service holds a different instance whose contents do not match, it returns
        // without changing the service. Otherwise the service's current index is reused when it
        // still points at the service's current item; if not, the current item is searched in
        // newPlaylist, first as an item and then by URI, and the index is applied only when valid.
        // With no service playlist, newPlaylist is handed over unchanged.
        if (audioService != null && newPlaylist != null) {
            Playlist playerPlaylist = audioService.getPlaylist();
            if (playerPlaylist != null) {
                // The index work is skipped when the service already holds this activity's own
                // playlist object, since its current index is already the service's.
                if (!playerPlaylist.isSameInstance(playlist)) {
                    if (!playerPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int index = playerPlaylist.getCurrentIndex();
                    // Example: the service reports index 4 but its current item is not item 4 of
                    // its playlist; the item is then looked up in newPlaylist, and if found at 2,
                    // newPlaylist's current index becomes 2.
                    if (index == -1 || !AudioItem.isSame(playerPlaylist.getItem(index), audioService.getCurrentItem())) {
                        // Find the index of the track the player is currently on.
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied whenever the service has a playlist, even when it is
                // the same instance.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }
    
    /**
     * Applies the mode to both the activity's playlist and the service's copy, since they can be
     * different objects, then stores it under PLAYLIST_MODE and shows msg only when it is
     * non-empty.
     */
    private void setPlaylistMode(PlaylistMode mode, String msg) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist audioServicePlaylist = null;
        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlaylistMode(mode);
        }
        
        // Store the setting.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Resolves the mode from the activity's playlist first, then from the service, and falls back
     * to SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaylistMode() {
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
     * Updates the service and the playlist, then stores the mode under REPEAT_MODE; the repeat
     * toggle and the playlist receiver read that preference back, so it is the value later steps
     * start from.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        // Store the setting.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Stores the first visible row and the top of its view; a list scrolled so row 5 sits 20
     * pixels above the top saves 5 and -20, which updateList passes to setSelectionFromTop. An
     * empty list saves a top of 0. The player state and current track index are saved alongside
     * when a playlist exists.
     */
    private void savePosition() {
        // Remember which song we were on.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int y = v == null ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", y);
                
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Puts the indeterminate progress layout in place of the refresh icon; before the menu exists
     * it only records the request in progressPending.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }
    
    /**
     * Clears the spinner and also drops any pending request, so a later onCreateOptionsMenu does
     * not show it again.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
        	refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }
    
    /**
     * Empty or null messages are ignored.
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

    /**
     * Maps a RingtoneManager type to its display name for error toasts; any other value throws
     * IllegalArgumentException, and setAsRingtone, its only caller here, receives just the three
     * RingtoneManager constants.
     */
    private String getRingtoneTypeName(int type) {
        switch (type) {
        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
    }
    
    /**
     * Start the set-ringtone service for the item at the specified index.
     */
    private void setAsRingtone(int index, int type) {
        // Checks run in order and each failure shows its own toast: external storage must be
        // mounted, a playlist must exist and the index must be valid, live streams cannot be used,
        // and the ringtone type needs a device with telephony. Only when all pass is
        // SetRingtoneService started with the item, the playlist folder and the type; its outcome
        // comes back to SetRingtoneReceiver.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG);
                        toast.show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG);
            toast.show();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The menu item's id carries the list row and its group id the action, as set up in
     * onCreateContextMenu; an id of -1 or an unknown group falls back to the superclass, and every
     * listed group returns true.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        boolean result = true;

        int pos = item.getItemId();
        if (pos != -1) {
            // The row is turned into a playlist index the same way onListItemClick does it.
            pos += listOffset;
            switch (item.getGroupId()) {
            case 1:
                if (showRingtoneOption) {
                    setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (showNotificationOption) {
                    setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (showAlarmOption) {
                    setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                if (showShareOption) {
                    // Sharing one track builds the text with describeItem, so it names that track
                    // rather than whatever the service is playing.
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                            String info = describeItem(audioItem);
                            if (info.length() == 0) {
                                info = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, info);
                        } else {
                            Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    } else {
                        Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                        toast.show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(pos);
                    if (audioItem != null) {
                        // The item is stashed before showDialog because onPrepareDialog for the
                        // fetch dialog reads pendingItem to start the metadata task.
                        pendingItem = audioItem;
                        showDialog(DIALOG_TRACK_INFO_FETCH);
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(pos);
                    // Live streams and non-downloadable items are skipped. A bound cache service
                    // is called directly; otherwise a DOWNLOAD intent starts the service with the
                    // URI. This case passes true both as the last download argument and as the
                    // AUTOPLAY extra, and case 12 passes false in both places.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(audioItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", 
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                        Analytics.logEvent("Radio", "Play", "Radio131800");
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(pos);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(audioItem.getUri(), false, false);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", 
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13:
                if (playlist != null) {
                    if (cacheService != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                            // Cancelling needs the bound cache service; without it nothing
                            // happens.
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                }
                break;
            case 14:
                // Groups 14 and 15 both play the track at the mapped index and log the same event.
                playTrack(pos);
                Analytics.logEvent("Radio", "Play", "Radio131800");
                break;
            case 15:
                playTrack(pos);
                Analytics.logEvent("Radio", "Play", "Radio131800");
                break;
            case 16:
                // Pause player.
                if (audioService != null && playlist != null) {
                    // Pause and stop act only when the service is on this playlist and the chosen
                    // row is its current track. Autoplay is switched off before the intent is
                    // sent.
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), 
                                null, this, audioService.getClass()));
                    }
                }
                break;
            case 17:
                // Stop player.
                if (audioService != null && playlist != null) {
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), 
                                null, this, audioService.getClass()));
                    }
                }
                break;
            case 18:
                // Moves the track to order 0 in the cache service and redraws the list. When the
                // row is the playing track, the player is also reset first, and the list is
                // redrawn in that case even without a cache service.
                if (audioService != null && playlist != null) {
                    boolean updateList = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        audioService.resetPlayer();
                        if (cacheService != null) {
                            cacheService.setOrder(playlist.getItemUri(pos), 0);
                        }
                        updateList = true;
                    } else {
                        if (cacheService != null) {
                            cacheService.setOrder(playlist.getItemUri(pos), 0);
                            updateList = true;
                        }
                    }
                    if (updateList) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(pos);
                    if (audioItem != null) {
                        // With the cache service bound the file is deleted directly; otherwise a
                        // DELETE intent starts the service with the item URI.
                        if (cacheService != null) {
                            cacheService.delete(audioItem.getUri());
                        } else {
                            Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE", 
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
               result = super.onContextItemSelected(item);
               break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
        //------------------------------------------------------------------
        // Inflate the radio controls.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated != null) {
                TextView title = (TextView)inflated.findViewById(R.id.track_title);
                if (title != null) {
                    // A parse failure only leaves the default title colour in place.
                    try {
                        title.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // Can't change the color.
                    }
                }
            } else {
                stub.setVisibility(View.GONE);
            }
        }        
        
        //------------------------------------------------------------------
        
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        Analytics.init(this);

        // Keeps an already-set theme index instead of re-reading it.
        if (themeIndex == -1) {
            themeIndex = ThemeHelper.getThemeId(this);
        }
        
        ActionBar aBar = getSupportActionBar();
        if (aBar != null) {
            ThemeHelper.setupActionBar(aBar, false, upNavigation.shouldUseHomeAsUp(this, "gallery"));

            // Set up the theme.
            ThemeHelper.applyTheme(this, aBar, themeIndex);
        }  
        
        ListView listView = getListView();
        // Long-press on a row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(listView); 
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio131800_background_image);
        }
        
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            final int frosting2 = 0x7f333333;
            frosting.setBackgroundColor(frosting2);
        }
            
        // True when the previous instance was fetching info or showing the info dialog; in that
        // case the saved playlist is not loaded with the one-day allowance.
        boolean hasPlaylistStatus = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");        
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            
            
            // A pending fetch is restored so onPrepareDialog can restart it when the fetch dialog
            // is shown again.
            pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            hasPlaylistStatus = pendingItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            
            statusText = savedInstanceState.getString("StatusText");
            // Restores the last status line at once so the title is not empty after recreation.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingListSync = false;
        // When the manager is idle, an expandable list is loaded through it: a fresh start passes
        // 86400000 ms so a file up to a day old is accepted, while a restart with track info in
        // progress passes 0.
        if (!Radio131800_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, 
                    R.array.Radio131800_track_types, R.array.Radio131800_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                    
                // Only accept a day-old playlist when no track info is being
                // shown or fetched.
                boolean expandPlaylist = !showingTrackInfo && !hasPlaylistStatus;
                loadPlaylist(expandPlaylist ? 86400000L : 0L);
            } else {
                // A non-expandable playlist is built directly from the four track arrays and shown
                // at once, without the manager.
                playlist = new PlaylistExpander(this)
                    .setPath("Radio131800/radio_playlist_515672_254572_131800")
                    .setTracks(this,
                            R.array.Radio131800_track_files,
                            R.array.Radio131800_track_titles,
                            R.array.Radio131800_track_descriptions,
                            R.array.Radio131800_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();                
                updateList(listView);
            }
        } else {
            // The manager is already loading, so its broadcast will deliver the playlist. Only a
            // fresh start recomputes the flags; a recreated activity keeps the restored ones. If
            // expansion is running, the spinner is requested.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, 
                        R.array.Radio131800_track_types, R.array.Radio131800_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio131800_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        // Hardware volume keys adjust music volume while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showBannerAd(this, (LinearLayout)findViewById(R.id.contentLayout));

        ThemeApplier.apply(this);                         
        
        // Only the rotation of the default display at creation is recorded.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Each entry's id is the raw list row, not the playlist index, and its group id names the
     * action; onContextItemSelected adds listOffset again. For an invalid index the menu gets no
     * entries here. The ringtone entry also needs telephony, and the track-info entry needs a
     * non-null item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);    
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int pos = info.position;
        pos += listOffset;
        if (playlist != null && playlist.isValidIndex(pos)) {
            AudioItem audioItem = playlist.getItem(pos);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (showRingtoneOption && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationOption) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmOption) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareOption) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Treats a missing telephony service as having telephony; otherwise true unless the phone type
     * is PHONE_TYPE_NONE.
     */
    private boolean hasTelephony() {
        boolean result = true;
        TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            result = telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return result;
    }

    /**
     * Ids for the managed dialogs created in onCreateDialog and filled in onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO_VIEW = 2;
    private static final int DIALOG_TRACK_INFO_FETCH = 3;

    @Override
    protected Dialog onCreateDialog(int id) {
    
        Dialog dialog;
        
        switch (id) {
        case DIALOG_ABOUT:
            dialog = AboutDialogs.createAboutDialog(this);
            break;
        case DIALOG_TRACK_INFO_VIEW:            
            LayoutInflater factory = LayoutInflater.from(this);
            // The inflated view is kept in trackInfoView because onPrepareDialog fills it and
            // onSaveInstanceState reads its scroll position.
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Removing the dialog makes the activity discard it, so the next show
                        // calls onCreateDialog and inflates a fresh view; both OK and cancel also
                        // clear showingTrackInfo.
                        removeDialog(DIALOG_TRACK_INFO_VIEW);
                        showingTrackInfo = false; 
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        removeDialog(DIALOG_TRACK_INFO_VIEW);
                        showingTrackInfo = false; 
                    }
                })
                .create();
            break;
        case DIALOG_TRACK_INFO_FETCH:
            {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
            
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog cancels any running fetch and forgets
                        // both the task and the item.
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                        }
                        pendingTask = null;
                        pendingItem = null;
                    }
                });
            }
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    final void updatePlaybackState() {
        // Does nothing unless the service is playing this playlist.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is set from the service only when the view is not cached yet, which is
                // the case after playTrack or onStop clears trackTitleView.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                // A position of -1 is shown as 0:00; otherwise TimeFormat formats it.
                if (pos != -1) {
                    setTimeText(TimeFormat.formatDuration(pos));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    // While playing, progressUpdater is scheduled once, one second later, on the
                    // time view.
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Looks up the time view on first use; if the layout has none the text is dropped.
     */
    void setTimeText(String text) {
    	if (currentTimeView == null) {
        	currentTimeView = (TextView)findViewById(R.id.time_current);
    	}
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    final void setTrackTitle(String title) {
        // statusText is updated first so the text is kept even when the view cannot be found.
        statusText = title;
        if (trackTitleView == null) {
        	trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
           trackTitleView.setText(title);
        }
    }

    private void updatePlayButtons(boolean playing) {
        
        // The pause button shows only while playing this playlist, and the play button in every
        // other case, so exactly one of the two is visible when both exist.
        boolean showPauseButton = playing && isPlayingThisPlaylist();  

    	if (playButton == null) {
    		playButton = (ImageButton)findViewById(R.id.play);
    	}
    	if (playButton != null) {
            playButton.setVisibility(showPauseButton ? View.GONE : View.VISIBLE);
    	}

    	if (pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	}
    	if (pauseButton != null) {
            pauseButton.setVisibility(showPauseButton ? View.VISIBLE : View.GONE);
    	}
    }    

    //--------------------------------------------------------------------------
    
    /**
     * Post the fetched metadata so the track info dialog can be shown.
     */
    void postMetadata(AudioItem audioItem, TrackMetadata metadata) {
        // Clears the pending fetch state and posts ShowTrackInfoTask to the main handler, so the
        // dialog work runs on the UI thread after the current message.
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new ShowTrackInfoTask(this, audioItem, metadata));
        }
    }
    
    /**
     * Fill in the track info fields from the item and its fetched metadata.
     */
    void setTrackInfo(AudioItem item, TrackMetadata metadata) {
        // Real metadata, meaning non-null and not the shared empty instance (compared by
        // identity), adds the song title under the item title after a blank line and builds a
        // five-line stream summary; a non-zero status reads as online. Otherwise only the item
        // title is used and the summary is blank. Artist, album and year are always cleared and
        // the description comes from the item.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }
    
    /**
     * Check whether the cache-service has a file for the given path.
     */
    boolean isCached(String path) {
        // True only when the cache service is bound, the path is non-empty and the local file for
        // it exists on disk.
        return cacheService != null && path != null && path.length() > 0
                && new File(cacheService.getLocalPath(path)).exists();
    }
    
    /**
     * Sets the current index, then looks the item up through the list adapter. With a service it
     * hands over the playlist, turns autoplay off and sends the play action with the index.
     * Without a service only the playlist's index changes.
     */
    private void playTrack(int index) {
    	if (playlist != null) {
    		playlist.setCurrentIndex(index);
    	}
    	AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
    	if (audioItem != null && audioService != null) {
    	    audioService.setPlaylist(playlist);
    	    audioService.updatePlaylist();
    	    audioService.setAutoPlay(false);
    	    Intent intent = new Intent(audioService.getPlayAction(), 
                    null, Radio131800.this, audioService.getClass());
    	    intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", index);
    	    startService(intent);
    	
    	    // Clearing the cached title view makes updatePlaybackState re-read the now-playing
    	    // text.
    	    trackTitleView = null;
            if (!serviceBound) {
                // Bind to the audio-service so we can stay up to date on its
                // status.
                serviceBinding = true;
                // Binding with the play intent lets the connection deliver the service for later
                // updates; when already bound, the display is refreshed at once instead.
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackState();
            }
    	}
    }
    
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // With a service, the play button sends the whole playlist and starts at its current
            // index, or 0 without a playlist, with the same player type value onStart binds with.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), 
                            null, Radio131800.this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.logEvent("Radio", "Play", "Radio131800");
                }
            } else if (id == R.id.pause) { 
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), 
                            null, Radio131800.this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), 
                            null, Radio131800.this, audioService.getClass()));                    
                }
            } else if (id == R.id.prev) {
                // Previous and next go through the service only when it plays this playlist;
                // otherwise the playlist's own cursor moves and the list is redrawn to show the
                // new current row.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), 
                            null, Radio131800.this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), 
                            null, Radio131800.this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                String msg = null;
                // Shuffle toggles: SEQUENTIAL becomes SHUFFLE and any other mode becomes
                // SEQUENTIAL.
                PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    mode = PlaylistMode.SHUFFLE;
                    msg = getString(R.string.audio_shuffle_is_on);
                } else {
                    mode = PlaylistMode.SEQUENTIAL;
                    msg = getString(R.string.audio_shuffle_is_off);
                }
                setPlaylistMode(mode, msg);
            } else if (id == R.id.indicator_repeat_box) {
                String msg = null;
                // The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting
                // from the stored preference rather than the playlist, so it works before a
                // playlist exists; OFF is assumed when nothing is stored.
                RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (mode) {
                case OFF:
                    mode = RepeatMode.ONE_TRACK;
                    msg = getString(R.string.repeating_current_song);
                    break;
                case ONE_TRACK:
                    mode = RepeatMode.ALL_TRACKS;
                    msg = getString(R.string.repeating_all_songs);
                    break;
                case ALL_TRACKS:
                    mode = RepeatMode.OFF;
                    msg = getString(R.string.repeat_is_off);
                    break;
                default:
                    break;
                }
                setRepeatMode(mode, msg);
            }
        }
    }
        
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Rows map to playlist indexes by adding listOffset; a negative result is ignored.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
            Analytics.logEvent("Radio", "Play", "Radio131800");
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A result of false passes the item to ThemeHelper and then to the superclass. Shuffle
        // items return false after acting, so they are offered onward too; repeat items return
        // false only when there is no playlist.
        boolean result = true;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), 
                        null, this, audioService.getClass()));                    
            }
            break;
        case R.id.refresh:

            // Save the list position and show the refresh progress until
            // the playlist has been expanded.
            savePosition();
            
            expandPlaylist();
            
            Analytics.logEvent("Radio", "Refresh", "Radio131800");
            Analytics.reportEvent("Radio", "Refresh", null);
            break;
        case R.id.share:
            startActivity(createShareIntent());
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
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
            } else {
                result = false;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else {
                result = false;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else {
                result = false;
            }
            break;

        case R.id.goto_current_track:
        	if (playlist != null) {
        	    AudioService playbackService = audioService;
        	}
        	// Go-to-current-track shows the no-current-track toast in every case.
        	Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
        	toast.show();
            break;

        default:
            result = false; 
            break;
        }
        if (!result) {
            result = ThemeHelper.handleMenuItem(this, item);
            if (!result) {
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // Share gets a ShareActionProvider seeded with the current share text only when
        // showShareAction is set; otherwise the item is removed.
        if (showShareAction) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                ShareActionProvider provider = (ShareActionProvider)share.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    
                    // Set the initial share intent based on what's playing.
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ThemeHelper.inflateCommonMenu(inflater, menu);
        // Refresh stays only when needRefreshAction is set; a spinner requested before the menu
        // existed is applied now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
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
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();

        // Cancels any running fetch, drops the service reference so later code paths see no
        // service, and releases the background image drawables.
        AudioService playbackService = audioService;      

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        
        audioService = null;
        
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        // Saves the list position each time the activity leaves the foreground.
        savePosition();
        retainingConfig = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Applies the saved list state once and clears it.
        if (listState != null) {
            // Restore the list state.
            ListView listView = getListView();            
            listView.onRestoreInstanceState(listState);
            listState = null;
        }

        AdManager.onActivityResumed(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        
        // For expandable playlists, rereads the manager's status: EXPANDED starts a new expansion,
        // SAVED reloads the file if under a day old, and any other status does nothing.
        if (playlistExpandable) {
            AdManager.isEnabled();
            
            PlaylistStatus status = Radio131800_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Reload the saved playlist if it's less than a day old.
                loadPlaylist(86400000L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Kept until onResume applies it.
        listState = state.getParcelable("listState");
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause resets
        // it.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();        
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys written here are read back under the same names in onCreate and
        // onRestoreInstanceState, so renaming one side loses that value. The info dialog's scroll
        // is captured only while it is showing.
        super.onSaveInstanceState(outState);

        ListView listView = getListView(); 
        listState = listView.onSaveInstanceState();
        
        outState.putParcelable("listState", listState);
        
        if (pendingItem != null) {
            // Stored only when a fetch is pending; onCreate reads a missing key as null.
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        
        outState.putString("LastBad7Html", lastBadHtml);
        
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Binds once, guarded by serviceBound and serviceBinding, and registers each receiver if
        // its field is null, then refreshes playback state in case it changed while stopped.
        super.onStart();
        
        AdManager.onActivityStarted(this);

        ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);  
        
        playerType = PodcastPreferences.getPlayerType(this);
    
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null, 
                    this, AudioService.class);
            // The binding intent carries player type 3, the value the play button also sends.
            intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            // Set up the audio-service receiver.
            IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver(this);
            if (audioReceiver != null) {
                // Registered through AudioCacheService.registerLocalReceiver rather than directly
                // on the activity.
                AudioCacheService.registerLocalReceiver(this, audioReceiver, filter);
            }
        }

    	if (ringtoneReceiver == null) {
    	    // Wait for the ringtone to get set.
    		IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
    		filter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		ringtoneReceiver = new SetRingtoneReceiver(this);
    		if (ringtoneReceiver != null) {
    			AudioCacheService.registerLocalReceiver(this, ringtoneReceiver, filter);
    		}
    	}
    	
        if (playlistReceiver == null) {
            // Receiver for the playlist manager's broadcasts.
            IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.Radio131800.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev254572.app515672.Radio131800.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev254572.app515672.Radio131800.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev254572.app515672.Radio131800.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev254572.app515672.Radio131800.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, playlistReceiver, filter);
            }
        }        

        updatePlaybackState();
        
        Analytics.startSession(this, "Radio");
    }

    @Override
    protected void onStop() {
        // Saves an expandable playlist only while the manager is not busy, then cancels the load
        // task, unbinds, unregisters all three receivers, drops cached views and clears the
        // spinner.
        super.onStop();
        
        if (playlistExpandable && !Radio131800_PlaylistManager.isBusy(this)) {
            savePlaylist();
        }
        
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        
        if (serviceBound) {
            // Unbinding pairs with the binds in onStart and playTrack; serviceBinding is reset too
            // so the next onStart binds again.
            unbindService(playbackConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
        	unregisterReceiver(ringtoneReceiver);
        	ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped so the next use looks them up again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        AdManager.onActivityStopped(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService playbackService = audioService;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For the info view, each section after the title follows one pattern: its heading,
        // divider and text are shown when the value is non-empty and hidden otherwise. Only the
        // description section schedules the scroll restore.
        super.onPrepareDialog(id, dialog);
        
        if (id == DIALOG_TRACK_INFO_VIEW) {
            if (showingTrackInfo && trackInfoView != null) {
            
                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty or null title falls back to the no-title string, so the title line
                    // is never blank.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                // Show or hide the artist info.
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // No artist set.
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                // Show or hide the album info.
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // No album set.
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                // Show or hide the year.
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // No year set.
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                // Show or hide the shoutcast info.
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // No shoutcast info.
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                // Show or hide the description.
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        
                        // Scroll to the previously-viewed position.
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted to run after the current message rather than
                            // during preparation, and ScrollToRunnable gets this activity and the
                            // scroll view.
                            scrollView.post(new ScrollToRunnable(this, scrollView));
                        }
                    }
                } else {
                    // No description set.
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_TRACK_INFO_FETCH) {
            AudioItem audioItem = pendingItem;
            if (audioItem != null) {
                // Live streams fetch metadata from their URI unless it equals lastBadHtml, in
                // which case empty metadata is posted at once and the dialog shows only the item's
                // own details.
                if (audioItem.getTrackType().isLiveStream()) {
                    if (isDifferentFrom(audioItem.getUri())) {
                        // Start fetching the live metadata.
                        pendingItem = audioItem;
                        Radio131800TrackInfoCallback callback = new Radio131800TrackInfoCallback(this, audioItem);
                        MetadataFetchTask task = new MetadataFetchTask(callback);
                        pendingTask = task;
                        task.execute(audioItem.getUri());
                    } else {
                        postMetadata(audioItem, TrackMetadata.empty());
                    }
                } else {
                    // Start fetching the metadata from the file.
                    pendingItem = audioItem;
                    Radio131800MetadataCallback callback = new Radio131800MetadataCallback(this, audioItem);
                    if (audioItem.isAsset()) {
                        MetadataExtractTask task = new MetadataExtractTask(callback);
                        pendingTask = task;
                        try {
                            String filepath = audioItem.getUri();
                            // Bundled files are opened from assets and prefixed with the playlist
                            // folder when one is set, for example folder "audio" and path "a.mp3"
                            // give "audio/a.mp3". Without a playlist there is no folder.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                filepath = folder + "/" + filepath;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(filepath);
                            task.execute(fd);
                        } catch (IOException ex) {
                            // If the asset cannot be opened, the fetch state is cleared and an
                            // error task is posted instead of the info dialog.
                            ex.printStackTrace();
                            
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new ErrorTrackInfoTask(this, audioItem));
                            }
                        }
                    } else {
                        FileMetadataTask task = new FileMetadataTask(callback);
                        pendingTask = task;
                        task.execute(audioItem.getUri());
                    }
                }
            } else {
                // Without a pending item, a toast runnable is posted and the failure is reported
                // to analytics.
                if (handler != null) {
                    handler.post(new ShowUnableToastRunnable(this));
                }
                Analytics.reportEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ABOUT) {
            AboutDialogs.updateAnalyticsNotice(dialog);
        }
    }
    
    //------------------------------------------------------------------------

    /**
     * Receiver for broadcasts from the cache-service.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {

        Radio131800 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Receiver to handle broadcasts from the audio-service.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Activity whose views and service this receiver updates.
         */
        final Radio131800 radio;

        public AudioServiceReceiver(Radio131800 radio) {
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Every broadcast is ignored unless the service is playing this activity's playlist.
            if (radio.isPlayingThisPlaylist()) {
                if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");

                    PlayerState playerState = PlayerState.valueOf(state);
                    switch (playerState) { 
                    // Stopped resets the seek bar and time, shows the play button and the time
                    // view, and blanks the title unless it already shows the no-track placeholder.
                    case Stopped:
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }                    
                        radio.setTimeText("0:00");
                        radio.updatePlayButtons(false);
                        if (radio.progressIndicator != null) {
                            if (radio.currentTimeView != null) {
                                radio.progressIndicator.stopBlinking();
                                radio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (radio.statusText != null) {
                            if (!radio.statusText.equals(radio.getString(R.string.no_track))) {
                                radio.setTrackTitle("");
                            }
                        }
                        break;

                    case Paused:
                        radio.updatePlayButtons(false);
                        if (radio.progressIndicator != null) {
                            radio.progressIndicator.startBlinking();
                        }
                        break;

                    // Preparing takes the title from the service and shows the pause button while
                    // resetting progress to zero.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }                       
                        radio.updatePlayButtons(true);
                        if (radio.progressIndicator != null) {
                            if (radio.currentTimeView != null) {
                                radio.progressIndicator.stopBlinking();
                                radio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;

                    case Playing:
                        // Playing refreshes the time and schedules progressUpdater through
                        // updatePlaybackState, then stops the blink.
                        radio.updatePlaybackState();
                        
                        radio.updatePlayButtons(true);
                        if (radio.progressIndicator != null) {
                            if (radio.currentTimeView != null) {
                                radio.progressIndicator.stopBlinking();
                                radio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;

                    default:
                        break;
                    }
                    
                    // The list is redrawn after every state change so the rows follow the player.
                    BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    
                } else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {
                    // The seek position from the broadcast drives the time text, and the seek bar
                    // as well when it has been found.
                    if (radio.seekBar != null) {
                        int pos = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                        radio.seekBar.setProgress(pos);
                        radio.setTimeText(TimeFormat.formatDuration(pos));
                    } else {
                        int pos = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                        radio.setTimeText(TimeFormat.formatDuration(pos));
                    }
                } else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String text = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes the no-track placeholder; while the player is stopped,
                    // any new text is replaced by a blank unless the current status is the
                    // placeholder. Example: stopped with status "Song A" and new text "Song B"
                    // shows a blank title.
                    if (text == null || text.length() == 0) {
                        text = radio.getString(R.string.no_track);
                    } else if (radio.audioService != null 
                            && radio.audioService.getState() == PlayerState.Stopped) {
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                    radio.setTrackTitle(text);
                } else if ("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)) {
                    // Nothing to do.
                } else if ("com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
                    String error = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
                    // Error text replaces the title; a missing message leaves it unchanged.
                    if (error != null) {
                        radio.setTrackTitle(error);
                    }
                }
            }
        }    
    }

    /**
     * Receiver to inform the activity when the playlist has been loaded,
     * expanded or saved.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {

        /**
         * The activity this receiver updates.
         */
        final Radio131800 podcasts;

        public PlaylistManagerReceiver(Radio131800 radio) {
            podcasts = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // isPlaying is computed before the playlist field is replaced, so it compares the
            // service against the old playlist; a service with no playlist counts as playing. The
            // new playlist comes from the manager's static slot, takes the stored repeat mode and
            // current playlist mode, is synced, shown and saved, and is given to the service again
            // when isPlaying was true. A null result changes nothing.
            if ("com.mivorio.dev254572.app515672.Radio131800.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {        
                // Done loading from the local file.
                boolean isPlaying = 
                        podcasts.audioService != null 
                        && (podcasts.audioService.getPlaylist() == null
                        || podcasts.audioService.getPlaylist().matches(podcasts.playlist));
                
                RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                // Read before the swap, so the mode comes from the old playlist, or the service or
                // SEQUENTIAL when there is none.
                PlaylistMode playlistMode = podcasts.getPlaylistMode();
                
                Playlist newPlaylist = Radio131800_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {            
                    podcasts.playlist = newPlaylist;
                    podcasts.playlist.setRepeatMode(repeatMode);
                    podcasts.playlist.setPlaylistMode(playlistMode);
                
                    podcasts.syncPlaylist(podcasts.playlist);

                    podcasts.updateList(podcasts.getListView());
                    podcasts.savePlaylist();
                
                    if (isPlaying) {
                        podcasts.audioService.setPlaylist(podcasts.playlist);
                        podcasts.audioService.updatePlaylist();
                    }

                    podcasts.updatePlaybackState();
                
                    // After a load, a paused player on this playlist restarts the blink.
                    if (podcasts.audioService != null && podcasts.isPlayingThisPlaylist()) {
                        if (podcasts.audioService.getState() == PlayerState.Paused) {
                            if (podcasts.progressIndicator != null) {
                                podcasts.progressIndicator.startBlinking();
                            }
                        }
                    }                    
                }
            } else if ("com.mivorio.dev254572.app515672.Radio131800.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Couldn't load the previously-saved playlist; expand it
                // from the bundled resources.
                podcasts.expandPlaylist();
            } else if ("com.mivorio.dev254572.app515672.Radio131800.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Expansion follows the load path without saving, since expandPlaylist already
                // asked the manager to save, and without the blink check; the spinner is hidden
                // whether or not a playlist came back.
                boolean isPlaying = 
                        podcasts.audioService != null 
                        && (podcasts.audioService.getPlaylist() == null
                        || podcasts.audioService.getPlaylist().matches(podcasts.playlist));
                
                RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                PlaylistMode playlistMode = podcasts.getPlaylistMode();
                
                Playlist newPlaylist = Radio131800_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {            
                    podcasts.playlist = newPlaylist;
                    podcasts.playlist.setRepeatMode(repeatMode);
                    podcasts.playlist.setPlaylistMode(playlistMode);
                
                    podcasts.syncPlaylist(podcasts.playlist);

                    podcasts.updateList(podcasts.getListView());
                
                    if (isPlaying) {
                        podcasts.audioService.setPlaylist(podcasts.playlist);
                        podcasts.audioService.updatePlaylist();
                    }
                }
                
                podcasts.hideRefreshProgress();
            } else if ("com.mivorio.dev254572.app515672.Radio131800.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do.
            } else if ("com.mivorio.dev254572.app515672.Radio131800.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING has a handler, which hides the spinner; other statuses are
                // ignored.
                String statusName = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                    case ERROR_EXPANDING:
                        podcasts.hideRefreshProgress();
                        break;
                    default:
                        break;
                    }
                }
            }
        }       
    }

    /**
     * Receiver to inform the activity when the ringtone has been set or if there
     * was an error setting it.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {

        /**
         * Activity reference; both ringtone actions are received with no change to the activity.
         */
        final Radio131800 radio;

        public SetRingtoneReceiver(Radio131800 radio) {
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            if ("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing to do.
            } else if ("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR".equals(action)) {
                // Nothing to do.
            }
        }    
    }
}
