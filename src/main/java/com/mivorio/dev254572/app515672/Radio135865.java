/*
 * Runs a radio station screen that lists a playlist, drives playback through a bound AudioService
 * and shows metadata for a chosen track. onCreate builds the views and either builds a fixed
 * playlist from resource arrays or asks the Radio135865_PlaylistManager service to load or expand
 * one. onStart binds the audio service and registers three receivers, and onStop saves an
 * expandable playlist, unbinds and unregisters them, so the two must stay paired. User actions
 * become intents to AudioService, AudioCacheService, SetRingtoneService or the playlist manager,
 * and most are skipped while audioService or playlist is null. Track details reach the screen
 * through managed dialogs 3 (progress while fetching) and 2 (results), with their field values
 * kept across recreation by onSaveInstanceState and onCreate.
 */
package com.mivorio.dev254572.app515672;

import android.annotation.SuppressLint;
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

/**
 * One onClick handler serves the play, pause and stop buttons wired in onCreate and picks its
 * action by view id.
 */
public class Radio135865 extends SherlockListActivity implements View.OnClickListener {
    /**
     * -1 means no theme has been read yet; onCreate fills it from ThemeHelper only in that case,
     * and the value then themes the action bar and names the station in share text.
     */
    int themeIndex = -1;
    private static boolean firstRun = true;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType mediaType = PlayerType.STREAM;

    /**
     * Records a request to show the refresh spinner that came before the refresh menu item
     * existed; onCreateOptionsMenu honours it later, and it is kept across recreation.
     */
    private boolean progressPending;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null again whenever that item is
     * removed, so show and hide progress must check it.
     */
    private MenuItem refreshItem;
	/**
	 * List scroll state captured in onSaveInstanceState or onRestoreInstanceState, applied once in
	 * onResume and then cleared so later resumes do not jump back.
	 */
	private Parcelable listState;
	AudioService audioService;
    AudioCacheService cacheService;
    Playlist playlist;
    boolean finishing = false;
    boolean playRequested;
    AudioCacheStore playlistTask;
    private final Handler handler = new Handler();
    /**
     * Together with bindRequested this keeps onStart from binding a second time; onStop clears
     * both after unbinding.
     */
    boolean isServiceBound = false;
    /**
     * True when the playlist comes from the playlist manager service rather than being built in
     * place; it decides whether onStop saves the playlist and whether onRestart reloads it.
     */
    private boolean playlistExpandable = false;
    /**
     * When set, refreshList may start track 0 once and then clears it; onCreate always resets it
     * to false.
     */
    boolean needsReload = false;
    /**
     * Last text given to setTrackTitle, saved in the instance state so onCreate can put the title
     * back after recreation.
     */
    String statusText;
    private int lastRotation = -1;		// Orientation hasn't changed yet
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set in onCreate for expandable
     * playlists and kept across recreation.
     */
    private boolean needRefreshAction = false;
    /**
     * Added to every list position in the click and context menu handlers to turn a row into a
     * playlist index.
     */
    private int listOffset;

	/**
	 * Inflated once by onCreateDialog for dialog 2; onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll position.
	 */
	private View trackInfoView;
	boolean showingTrackInfo;
	/**
	 * Item whose metadata is being fetched. It is set before dialog 3 opens, cleared by
	 * postTrackInfo or on failure, and parcelled on save so onCreate knows a fetch was cut short.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Values shown by dialog 2, written by setTrackInfo and saved and restored one by one with the
	 * instance state.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast,
    	trackInfoDescription;
	int trackInfoScrollY;
	private DownloadTask infoDownloadTask;
	/**
	 * Running metadata task, so onDestroy can cancel it.
	 */
	TrackInfoTask infoTask;
	/**
	 * Compared with a stream uri by hasNewHtml; volatile makes a write from another thread visible
	 * to the UI thread.
	 */
	volatile String lastHtml;

    /**
     * Set while the activity is being recreated for a configuration change.
     */
    private boolean retainingConfig;

    /**
     * Prev and next are sent to the service only when it is playing this very playlist; otherwise
     * only the local cursor moves and the list redraws.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The service is given this playlist before the start intent so the play
                    // request refers to it; with no playlist the index sent is 0.
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent it = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    it.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    it.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
                    startService(it);
                    Analytics.trackEvent("Radio", "Play", "Radio135865");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent it = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(it);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent it = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(it);
                }
            } else if (id == R.id.prev) {
                // isPlayingThisPlaylist also proves audioService is non-null, so the service calls
                // in this branch are reached only with a service.
                if (isPlayingThisPlaylist()) {
                    Intent it = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(it);
                } else if (playlist != null) {
                    // Moving the local cursor does not touch playback, so the adapter is notified
                    // to redraw rows against the new current index.
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent it = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(it);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // getPlaylistMode falls back to SEQUENTIAL when there is neither playlist nor
                // service, so the first tap then turns shuffle on.
                PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Toggle repeat mode (ONE_TRACK, ALL_TRACKS, OFF)
                // The current mode is read from the stored REPEAT_MODE setting written by
                // setRepeatMode, so each tap moves on to the next mode.
                RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
                        "com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its own
                // toast; Enum.valueOf throws IllegalArgumentException if the stored text is not a
                // RepeatMode name.
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                        		getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                        			getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                        			getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The info task is cancelled and the service and background drawables are dropped so nothing
     * holds this activity after destruction.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        AudioService service = audioService;
	    if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
    	}
        pendingTrackItem = null;
        audioService = null;
        // Clearing both drawables removes the image view's references to the loaded picture before
        // the view itself is dropped.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * When the activity comes back from stopped, the saved playlist status decides the path:
     * EXPANDED expands again from the source, SAVED reloads the stored copy with a one day limit
     * (24 × 60 × 60 × 1000 = 86400000 ms), and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
        	PlaylistStatus status = Radio135865_PlaylistManager.readStatus(Radio135865.this);
        	if (status == PlaylistStatus.EXPANDED) {
        		expandPlaylist();
        	} else if (status == PlaylistStatus.SAVED) {
        	 	requestPlaylistLoad(86400000L);
        	}
        }
    }

    /**
     * Each receiver is created only while its field is null, and onStop nulls them after
     * unregistering, so a start after a stop registers them again exactly once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        // If we have saved a theme, repaint ourselves if necessary
        ActionBar bar = getSupportActionBar();
        ThemeHelper.applyActionBarTheme(bar, themeIndex);
        // Get the media / podcast preference for the current activity
        mediaType = PodcastPreferences.getPlayerType(this);
        // Create or re-bind service connection
        if (!isServiceBound && !bindRequested) {
            bindRequested = true;
            // Pass the player type along with the bind request
            Intent it = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null, this, AudioService.class);
            it.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
            bindService(it, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Collects the five service broadcasts (state, now playing text, position, track change
        // and error) into one receiver.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio135865AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, audioServiceReceiver, filter);
            }
        }

        // Receives the outcome of SetRingtoneService requests sent by setAsSound.
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio135865SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, ringtoneReceiver, filter);
            }
        }

        // Receives the outcome of the load, expand and save requests sent to the playlist manager
        // service.
        if (playlistManagerReceiver == null) {
        	IntentFilter filter =
        		new IntentFilter("com.mivorio.dev254572.app515672.Radio135865.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	filter.addAction("com.mivorio.dev254572.app515672.Radio135865.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	filter.addAction("com.mivorio.dev254572.app515672.Radio135865.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	filter.addAction("com.mivorio.dev254572.app515672.Radio135865.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	filter.addAction("com.mivorio.dev254572.app515672.Radio135865.PlaylistManager.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistManagerReceiver = new Radio135865PlaylistManagerReceiver(this);
        	if (playlistManagerReceiver != null) {
        		AudioCacheService.registerLocalReceiver(this, playlistManagerReceiver, filter);
        	}
        }

        // Does nothing until the service is connected and playing this playlist.
        updateNowPlaying();
        Analytics.startSession(this, "Radio");
    }


    /**
     * True from the moment bindService is called, so onStart does not bind again while the
     * connection is pending; onStop resets it.
     */
    private boolean bindRequested = false;
    /**
     * These flags decide which entries onCreateContextMenu adds and which onContextItemSelected
     * acts on; as set here only share is on, and shareMenuEnabled keeps the share action out of
     * the options menu.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
	private ImageView backgroundImage;
	/**
	 * One toast object is reused by showToast, so each new message replaces the text of the same
	 * toast.
	 */
	private Toast toast = null;
	private TextView trackTitle;
	SeekBar seekBar;
	TextView currentTimeView;
	private Radio135865AudioServiceReceiver audioServiceReceiver;
	private Radio135865SetRingtoneReceiver ringtoneReceiver;
	private Radio135865PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Posted one second ahead by updateNowPlaying to keep the time display moving.
	 */
	Runnable m_progressUpdater = new RadioProgressUpdateRunnable(this);

    /**
     * Receivers, the service binding and cached views are released here because onStart sets them
     * up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
    	// Save the playlist so that it can be loaded again more quickly next time
        if (playlistExpandable && !Radio135865_PlaylistManager.isSaving(this)) {
        	savePlaylist();
        }
	    if (infoDownloadTask != null) {
			infoDownloadTask.cancel(true);
			infoDownloadTask = null;
    	}
        // Unbind the AudioService, if any
        if (isServiceBound) {
            // unbindService needs the same ServiceConnection object that bindService was given,
            // which is why audioConnection is a field.
            this.unbindService(audioConnection);
            isServiceBound = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            this.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            this.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // We don't want to write to the views after we're stopped
        trackTitle = null;
        seekBar = null;
        // Also clears progressPending, so a spinner request does not survive into the next menu
        // creation.
        hideRefreshProgress();
        AdManager.onActivityStopped(this);
        Analytics.endSession(this);
    }

    /**
     * Decides whether the ringtone context entry appears and whether setAsSound accepts a ringtone
     * request.
     */
    @SuppressLint("InlinedApi")
	private boolean hasPhoneRadio() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the device is treated as having a phone radio
        return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * List position and player state are written on every pause, so refreshList can restore the
     * scroll position later.
     */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        savePreferences();
        retainingConfig = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restored list state is applied once and then dropped so later resumes keep the user's
        // scroll position.
        if (listState != null) {
	        getListView().onRestoreInstanceState(listState);
	        listState = null;
        }
        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
        // The list state is also kept in the field, so onResume can apply it if this instance
        // resumes without being recreated.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
		/*
		 * If we are currently getting track metadata we need to save the AudioItem
		 * so that later on we can try to finish what we were doing.
		 */
    	if (pendingTrackItem != null) {
    		outState.putParcelable("GettingTrackInfo", pendingTrackItem);
    	}
    	// Saving lastHtml lets hasNewHtml compare against the same value after recreation.
    	outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // If we're showing the track information dialog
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
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * onListItemClick
     * 
     * @param parent -- The ListView where the click happened
     * @param v -- The view that was clicked within the ListView
     * @param position -- The position of the view in the list
     * @param id -- The row id of the item that was clicked
     */
	@Override
    protected void onListItemClick(ListView parent, View v, int position, long id) {
		// With listOffset 0, tapping row 3 gives index 3 and plays that track; negative indices
		// are ignored.
		int index = listOffset + position;
		if (index >= 0) {
			// Play it
			playTrack(index);
			Analytics.trackEvent("Radio", "Play", "Radio135865");
		}
		super.onListItemClick(parent, v, position, id);
    }

    // Context menu popped up by long-press
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds because only the ListView is registered for context menus in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        // Ensure that this is a valid item
        if (playlist != null && playlist.isValidIndex(index)) {
            // Title the menu by the item
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Group 6 asks onContextItemSelected to fetch and show the track's metadata.
                menu.add(6, info.position, 0,
                                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // A ringtone entry also needs a phone radio, since hasPhoneRadio reports devices
            // without one.
            if (ringtoneEnabled && hasPhoneRadio()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
	        }
		    if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
		    if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
		    if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("NewApi")
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean handled = true;
    	int itemId = item.getItemId();
		// An item id of -1 carries no row, so such items are left to the superclass.
		if (itemId != -1) {	// Must be a track line
		    int index = listOffset + itemId;
			switch (item.getGroupId()) {
				case 1: {
					// The flag is checked again here, so a disabled sound type does nothing even
					// if an entry for it arrives.
					if (ringtoneEnabled) {
						setAsSound(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case 2: {
					if (notificationEnabled) {
						setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case 3: {
					if (alarmEnabled) {
						setAsSound(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				case 4: {
					Intent intent = null;
					if (shareEnabled) {
						if (playlist != null) {
							AudioItem aitem = playlist.getItem(index);
							if (aitem != null) {
								// The share text is built by describeItem, with the station's
								// theme name as fallback text.
								String msg = describeItem(aitem);
								if (msg.length() == 0) {
										msg = getString(R.string.listening_to,
										ThemeHelper.getThemeName(Radio135865.this, themeIndex));
								}
								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, msg);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					    }
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				}
				case 6: {
					// Get track metadata
					if (playlist != null) {
						AudioItem aitem = playlist.getItem(index);
						if (aitem != null) {
							if (aitem.getTrackType().isLiveStream()) {
								// Streaming item
							}
							// Remember the item we're supposed to show information for
							pendingTrackItem = aitem;
							// Dialog 3 is the progress dialog; its onPrepareDialog step starts the
							// fetch for pendingTrackItem, so that field must be set first.
							showDialog(3);
						}
					}
					break;
				}
				case 11: {
					// Download audio
					if (playlist != null) {
						AudioItem aitem = playlist.getItem(index);
						if (aitem != null) {
							// Only downloadable, non-live items are fetched; live streams are
							// skipped silently.
							if (aitem.isDownloadable()) {
								// Downloadable
								if (!aitem.getTrackType().isLiveStream()) {
									// Not streaming
									if (cacheService != null) {
										// Without a bound cache service the same request goes by
										// intent; AUTOPLAY true here versus false in group 12 is
										// the only difference between the two groups.
										cacheService.download(aitem.getUri(), false, true);
									} else {
										Intent it = new Intent(
											"com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);
										it.putExtra(
											"com.mivorio.dev254572.app515672.extra.FROM_URI",
											aitem.getUri());
										it.putExtra(
											"com.mivorio.dev254572.app515672.extra.AUTOPLAY",
											true);
										startService(it);
									}
									Analytics.trackEvent("Radio", "Play", "Radio135865");
								}
							}
						}
					}
					break;
				}
				case 12: {
					// Download audio
					if (playlist != null) {
						AudioItem aitem = playlist.getItem(index);
						if (aitem != null) {
							if (aitem.isDownloadable()) {
								// Downloadable
								if (!aitem.getTrackType().isLiveStream()) {
									// Not streaming
									if (cacheService != null) {
										cacheService.download(aitem.getUri(), false, false);
									} else {
										Intent it = new Intent(
											"com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);
										it.putExtra(
											"com.mivorio.dev254572.app515672.extra.FROM_URI",
											aitem.getUri());
										it.putExtra(
											"com.mivorio.dev254572.app515672.extra.AUTOPLAY",
											false);
										startService(it);
									}
								}
							}
						}
					}
					break;
				}
				case 13: {
					// Needs the cache service
					if (playlist != null && cacheService != null) {
						AudioItem aitem = playlist.getItem(index);
						if (aitem != null) {
							// Cancelling has no intent fallback, so it does nothing while the
							// cache service is not bound.
							cacheService.cancelDownload(aitem.getUri());
						}
					}
					break;
				}
				case 14: {
					// Play audio
					playTrack(index);
					Analytics.trackEvent("Radio", "Play", "Radio135865");
					break;
				}
				case 15: {
					// Play audio
					playTrack(index);
					Analytics.trackEvent("Radio", "Play", "Radio135865");
					break;
				}
				case 16: {
					// Pause
					if (audioService != null && playlist != null
							&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						// Current track is in the same playlist, so pause
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
						Intent it = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    	startService(it);
					}
					break;
				}
				case 17: {
					// Stop
					if (audioService != null && playlist != null
							&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						// Current track is in the same playlist, so stop
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
				        Intent it = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(it);
					}
					break;
				}
				case 18: {
					if (audioService != null && playlist != null) {
						boolean refreshList = false;
						// For the current track, the player is reset before the cache order is set
						// to 0; for any other row only the cache order changes, and the list
						// redraws whenever the order was set.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							// Current track is in the same playlist, so stop
							audioService.updatePlaylist();
							audioService.setAutoPlay(false);
				            audioService.resetPlayer();
							if (cacheService != null) {
								cacheService.setOrder(playlist.getItemUri(index), 0);
							}
							refreshList = true;
						} else if (cacheService != null) {
							cacheService.setOrder(playlist.getItemUri(index), 0);
							refreshList = true;
						}
						if (refreshList) {
						    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
							if (adapter != null) {
						        adapter.notifyDataSetChanged();
							}
				    	}
				    }
					break;
				}
				case 19: {
					// Delete downloaded track
					if (playlist != null) {
						AudioItem aitem = playlist.getItem(index);
						if (aitem != null) {
							// Use the cache service to delete audio
							if (cacheService != null) {
								// Deletion falls back to an intent to AudioCacheService when no
								// cache service is bound.
								cacheService.delete(aitem.getUri());
							} else {
								Intent it = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
								it.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", aitem.getUri());
								startService(it);
							}
						}
					}
					break;
				}
				default: {
					return super.onContextItemSelected(item);
				}
			}
		} else {
	        handled = super.onContextItemSelected(item);
		}
        return handled;
    }     
    
    /**
     * onCreateDialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0: {
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            }
        	case 2: {
                // The inflated view is kept in a field because onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new InfoOkListener(this))
                				.setOnCancelListener(new InfoCancelListener(this))
                        .create();
        		break;
        	}
			case 3: {
                // Indeterminate because metadata fetches report no progress; the cancel listener
                // handles the user backing out.
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
		        pd.setOnCancelListener(new Radio135865ProgressCancelListener(this)); 
				break;
			}
		    default: {
    		    dialog = super.onCreateDialog(id);
				break;
			}
        }
        return dialog;
    }
    
    /**
     * onPrepareDialog
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 2: {
			    // Nothing is filled unless showingTrackInfo is set, so stale values are not shown.
			    if (showingTrackInfo) { 
	                if (trackInfoView != null) {
	                    TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
	                    if (tv != null) {
	                        // An empty or null title shows a fixed "no title" string instead of
	                        // hiding the row.
	                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	                            tv.setText(trackInfoTitle);
	                        } else {
	                            tv.setText(getString(R.string.track_has_no_title));
	                        }
	                    }
	                    View horz = trackInfoView.findViewById(R.id.artist_heading);
	                    View horzLine = trackInfoView.findViewById(R.id.artist_line);
	                    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
	    				// Each optional section (artist, album, year, server status, description)
	    				// hides its heading, divider and text together when its value is null or
	    				// empty, so no empty headings appear; setTrackInfo leaves artist, album
	    				// and year empty, so those three are hidden after a fetch.
	    				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
	                        if (horz != null) {
	                            horz.setVisibility(View.VISIBLE);
	                        }
	                        if (horzLine != null) {
	                            horzLine.setVisibility(View.VISIBLE);
	                        }
	                        if (tv != null) {
	                            tv.setText(trackInfoArtist);
	                            tv.setVisibility(View.VISIBLE);
	                        }
	                    } else {
                            if (horz != null) { 
	                            horz.setVisibility(View.GONE);
	                        }
                            if (horzLine != null) { 
	                            horzLine.setVisibility(View.GONE);
	                        }
	                        if (tv != null) { 
	                            tv.setVisibility(View.GONE);
	                        }
	    				}
	        
	                    horz = trackInfoView.findViewById(R.id.album_heading);
	                    horzLine = trackInfoView.findViewById(R.id.album_line);
	                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
	    				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	                        if (horz != null) {
	                            horz.setVisibility(View.VISIBLE);
	                        }
	                        if (horzLine != null) {
	                            horzLine.setVisibility(View.VISIBLE);
	                        }
	                        if (tv != null) {
	                            tv.setText(trackInfoAlbum);
	                            tv.setVisibility(View.VISIBLE);
	                        }
	                    } else {
                            if (horz != null) {
	                            horz.setVisibility(View.GONE);
	                        }
                            if (horzLine != null) {
	                            horzLine.setVisibility(View.GONE);
	                        }
	                        if (tv != null) {
	                            tv.setVisibility(View.GONE);
	                        }
	                    }

	                    horz = trackInfoView.findViewById(R.id.year_heading);
	                    horzLine = trackInfoView.findViewById(R.id.year_line);
	                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
	    				if (trackInfoYear != null && trackInfoYear.length() > 0) {
	                    	if (horz != null) {
		                    	horz.setVisibility(View.VISIBLE);
	                    	}
	                    	if (horzLine != null) {
		                    	horzLine.setVisibility(View.VISIBLE);
	                        }
	                        if (tv != null) {
	                            tv.setText(trackInfoYear);
	                            tv.setVisibility(View.VISIBLE);
	                        }
	                    } else {
                            if (horz != null) {
	                            horz.setVisibility(View.GONE);
	                        }
                            if (horzLine != null) {
	                            horzLine.setVisibility(View.GONE);
	                        }
	                        if (tv != null) {
	                            tv.setVisibility(View.GONE);
	                        }
	                    }

	                    horz = trackInfoView.findViewById(R.id.shoutcast_heading);
	                    horzLine = trackInfoView.findViewById(R.id.shoutcast_line);
	                    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
	    				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	                        if (horz != null) {
	                            horz.setVisibility(View.VISIBLE);
	                        }
	                        if (horzLine != null) {
	                            horzLine.setVisibility(View.VISIBLE);
	                        }
	                        if (tv != null) {
	                            tv.setText(trackInfoShoutcast);
	                            tv.setVisibility(View.VISIBLE);
	                        }
	                    } else {
                            if (horz != null) {
	                            horz.setVisibility(View.GONE);
	                        }
                            if (horzLine != null) {
	                            horzLine.setVisibility(View.GONE);
	                        }
	                        if (tv != null) {
	                            tv.setVisibility(View.GONE);
	                        }
	                    }
	        
	                    horz = trackInfoView.findViewById(R.id.description_heading);
	                    horzLine = trackInfoView.findViewById(R.id.description_line);
	                    tv = (TextView) trackInfoView.findViewById(R.id.description_text);
	                    if (trackInfoDescription != null  && trackInfoDescription.length() > 0) {
	                        if (horz != null) {
	                            horz.setVisibility(View.VISIBLE);
	                        }
	                        if (horzLine != null) {
	                            horzLine.setVisibility(View.VISIBLE);
	                        }
	                        if (tv != null) {
		                        tv.setText(trackInfoDescription);
	                            tv.setVisibility(View.VISIBLE);
	                            // Scroll once the dialog has been laid out
		                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
		                        if (scrollView != null) {
		                        	scrollView.post(new Radio135865ScrollToBottomRunnable(this, scrollView));
		                        }
	                        }
	                    } else {
                            if (horz != null) {
	                            horz.setVisibility(View.GONE);
	                        }
                            if (horzLine != null) {
	                            horzLine.setVisibility(View.GONE);
	                        }
	                        if (tv != null) {
	                            tv.setVisibility(View.GONE);
	                        }
	                    }
	                }
        		}
				break;
			}
			case 3: {
				// Get track metadata
				final AudioItem aitem = pendingTrackItem;
				if (aitem != null) {
					if (aitem.getTrackType().isLiveStream()) {
						// Streaming item: only fetch again when the source has changed
						if (hasNewHtml(aitem.getUri())) {
							pendingTrackItem = aitem;
					    	Radio135865RemoteInfoCallback callback = new Radio135865RemoteInfoCallback(this, aitem);
					        MetadataFetchTask task = new MetadataFetchTask(callback);
					        infoTask = task;
						    task.execute(aitem.getUri());
						} else {
							postTrackInfo(aitem, TrackMetadata.empty());
						}
					} else {
						// Not streaming
						pendingTrackItem = aitem;
				    	Radio135865TrackInfoCallback callback = new Radio135865TrackInfoCallback(this, aitem);
						if (aitem.isAsset()) {
							// Local asset
					        MetadataExtractTask task = new MetadataExtractTask(callback);
					        infoTask = task;
							try {
								String fn = aitem.getUri();
								String folder = playlist != null ? playlist.getFolder() : null;
								// For example folder "music" and uri "a.mp3" open "music/a.mp3"; a
								// null or empty folder leaves the uri unchanged.
								if (folder != null && !"".equals(folder)) {
									fn = folder + '/' + fn;
								}
	    						// AssetManager.openFd throws IOException when the asset cannot be
	    						// opened as a descriptor, which leads to the catch block.
	    						task.execute(getAssets().openFd(fn));
	    					} catch (IOException ex) {
						    	ex.printStackTrace();
							    // Both fields are cleared so saved state no longer claims a fetch
							    // is running, and the error is reported through the handler.
							    infoTask = null;
								pendingTrackItem = null;
								if (handler != null) {
									Runnable r =
										new Radio135865TrackInfoErrorRunnable(this, aitem);
							        handler.post(r);
								}
						    }
						} else {
							// Read the item from the web
				            FileMetadataTask task = new FileMetadataTask(callback);
				            infoTask = task;
						    task.execute(aitem.getUri());
						}
					}
				} else {
					// With no pending item, which can happen after recreation, an error runnable
					// is posted and the failure is logged.
					if (handler != null) {
						Runnable r = new Radio135865NoItemRunnable(this);
				        handler.post(r);
					}
					Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
				}
			    break;
			}
			case 0: {
			    // The about dialog's analytics notice is refreshed each time it is shown.
			    AboutDialogs.updateAnalyticsNotice(dialog); 
			    break;
			}
		}
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume applies it to the list.
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * The share item is removed unless shareMenuEnabled is set; the refresh item stays only with
     * needRefreshAction and is remembered so showRefreshProgress can put the spinner on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // If the share option is enabled, insert the share action into the menu
        if (shareMenuEnabled) {
	        MenuItem item = menu.findItem(R.id.share);
	        if (item != null) {
	        	ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
	        	if (actionProvider != null) {
			    	actionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
        			actionProvider.setShareIntent(shareIntent);
	        	}
	        }
        } else {
	        menu.removeItem(R.id.share);
		}
        // Insert the theme menu item(s)
        ThemeHelper.inflateCommonMenu(inflater, menu);
        // Insert the loading progress if needed, or remove the menu item
        if (needRefreshAction) {
	        refreshItem = menu.findItem(R.id.refresh);
	        // If there is a pending refresh progress request
	        if (progressPending) {
	        	showRefreshProgress();
	        }
    	} else {
	        refreshItem = null;
    		menu.removeItem(R.id.refresh);
    	}
        return super.onCreateOptionsMenu(menu);
    }

	/**
     * onOptionsItemSelected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        
        int id = item.getItemId();
        switch (id) {
        case R.id.stop:
            handled = true;
            if (audioService != null) {
                Intent it = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(it);
            }
            break;
        case R.id.refresh:
        	handled = true;
	        // Preferences are written before expanding so the list position survives the refresh.
	        savePreferences();
            // Expand the current playlist freshly from the Internet
	        expandPlaylist();
            Analytics.trackEvent("Radio", "Refresh", "Radio135865");
            Analytics.logEvent("Radio", "Refresh", null);
        	break;
        case R.id.share:
        	handled = true;
			Intent shareIntent = createShareIntent();
        	startActivity(shareIntent);
        	break;
        case R.id.shuffle_mode_on:
        	// Shuffle items change the mode but stay unhandled, so ThemeHelper and the superclass
        	// still see them.
        	handled = false;
	        setPlaylistMode(PlaylistMode.SHUFFLE, null);
        	break;
        case R.id.shuffle_mode_off:
        	handled = false;
	        // Set playlist mode to sequential
	        setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        	break;
        case R.id.repeat_mode_off:
        	// Repeat items count as handled only when a playlist exists; otherwise they pass on to
        	// ThemeHelper.
        	if (playlist != null) {
        		handled = true;
		        setRepeatMode(RepeatMode.OFF, null);
        	}
        	break;
        case R.id.repeat_mode_single:
        	if (playlist != null) {
        		handled = true;
		        setRepeatMode(RepeatMode.ONE_TRACK, null);
    		}
        	break;
        case R.id.repeat_mode_all:
        	if (playlist != null) {
        		handled = true;
		        setRepeatMode(RepeatMode.ALL_TRACKS, null);
    		}
        	break;
        case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
        	break;
		}
        if (!handled) {
	        handled = ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
        return handled;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

	/**
	 * Text comes first from the service's now playing text when it has a current track, then from
	 * the local current item, and last from the theme name; for example now playing "Song" with a
	 * link item gives the listening_to text for "Song", a space, and the item's uri.
	 */
	@SuppressLint("NewApi")
	private Intent createShareIntent() {
    	String msg = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 &&
					!nowPlaying.equals(getString(R.string.no_track))) {
				msg = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem aitem = audioService.getCurrentItem();
			if (aitem != null) {
				if (aitem.isLink()) {
					if (msg.length() > 0) {
						msg += ' ';
					}
					msg += aitem.getUri();
				}
			}
		} else if (playlist != null) {
			int idx = playlist.getCurrentIndex();
			// An index of -1 means the playlist has no current item, and the fallback text is
			// used.
			if (idx != -1) {
				msg = describeItem(playlist.getCurrentItem());
			}
		}
		if (msg.length() == 0) {
			msg = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex));
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		return intent;
	}

	/**
     * setRepeatMode
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
        	audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
        	playlist.setRepeatMode(mode);
        }
        SharedPreferences preferences =
        	getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
	    if (preferences != null) {
    	    SharedPreferences.Editor prefsEditor = preferences.edit();
    	    if (prefsEditor != null) {
    	   	    prefsEditor.putString("REPEAT_MODE", mode.name());
    	   	    // commit writes synchronously, so the very next repeat tap reads the new value.
    	   	    prefsEditor.commit();
    	    }
        }
        // If we have a message to show
        if (toastMessage != null && toastMessage.length() > 0) {
	        showToast(toastMessage);
        }
    }

	/**
	 * The view is looked up again when null because onStop drops it.
	 */
	final void setTrackTitle(String title) {
    	statusText = title;	// This is saved as part of the instance in onSaveInstanceState()
	    if (trackTitle == null) {
	        trackTitle = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitle != null) {
        	trackTitle.setText(title);
        }
	}
	
    /**
     * Clearing the task and pending item first means a save after this point records no fetch in
     * progress; the display step runs later through the handler on the UI thread.
     */
    final void postTrackInfo(AudioItem item, TrackMetadata info) {
		infoTask = null;
	    pendingTrackItem = null;
	    if (handler != null) {
	        handler.post(new RadioShowTrackInfoRunnable(this, item, info));
    	}
    }

    /*
     * Fill the track info fields from an item and, for streams, its server metadata
     */
    void setTrackInfo(AudioItem item, TrackMetadata metadata) {
        // The check compares with the shared empty object by reference, not by content.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                    .append(separator)
                    .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                    .append(separator)
                    .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                    .append(separator)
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
     * True only when the cache service is bound, the uri is non-empty and a file exists at the
     * cache's local path for it.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getLocalPath(uri)).exists();
    }

    ProgressIndicator progressIndicator = new ProgressIndicator(
    	new RadioBlinkRunnable(this));

	/**
	 * Shared by all instances; onCreate asks it whether home should act as up.
	 */
	private static UpNavigation upNavigation = new UpNavigation();
    /**
     * Called when the activity is first created. This is where you should do
     * all of your normal static set up: create views, bind data to lists, and
     * so on. This method is passed a Bundle object containing the activity's
     * previous state, if that state was captured. Note: Always followed by
     * onStart().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.audio_list);

        // The controls stub is swapped for the radio controls layout; NO_ID lets the inflated view
        // keep its own layout id so later findViewById calls still work.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
	        stub.setLayoutResource(R.layout.radio_controls);
	        stub.setInflatedId(View.NO_ID);
	        View inflated = stub.inflate();
	        if (inflated == null) {
	        	stub.setVisibility(View.GONE);
	        } else {
		        /*
		         * Apply the title colour
		         */
	            TextView tv = (TextView) inflated.findViewById(R.id.track_title);
                if (tv != null) {
                    try {
                        // If ColorParser rejects the colour, the layout's own text colour stays.
                        tv.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                        // Do nothing
                    }
                }
			}
        }

        // Only play, pause and stop are wired here; onClick reaches the other ids only if their
        // views register it.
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
    	
        // Get saved theme, if any
        if (themeIndex == -1) {
	        themeIndex = ThemeHelper.getThemeId(this);
		}
        
        // Initialize actionBar
	    ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ThemeHelper.setupActionBar(bar, false, upNavigation.shouldUseHomeAsUp(this, "gallery"));
            ThemeHelper.applyTheme(Radio135865.this, bar, themeIndex);
        }

    	ListView lv = getListView();
        // Registering the list makes a long press call onCreateContextMenu.
        registerForContextMenu(lv);

        // Background image and frosting
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio135865_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB colour whose alpha 0x7f (127 of 255) lets about half of the background image
            // show through.
            frosting.setBackgroundColor(0x7f333333);
        }
		
        // Load saved track info
        boolean gettingTrackInfo = false;
    	// Values restored here feed onPrepareDialog when the dialog reappears and
    	// onCreateOptionsMenu for the refresh item.
    	if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	    	lastHtml = savedInstanceState.getString("LastBad7Html");
	    	// Were we getting track info when we had to restart?
	    	pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
	    	// A restored pending item means a fetch was interrupted, which later forces a fresh
	    	// playlist load.
	    	if (pendingTrackItem != null) {
	    		gettingTrackInfo = true;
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
		        // Puts the saved now playing text back before the service reconnects.
		        setTrackTitle(statusText);
        	}
	    	progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	    	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	    	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        needsReload = false;
        // If the manager is already loading, this instance waits for its broadcast instead of
        // starting a second load.
        if (!Radio135865_PlaylistManager.isLoading(this)) {
        	// Use any saved playlist as backing store, otherwise expand the content from the web
		    playlistExpandable =
		    	Playlist.isExpandable(this, R.array.Radio135865_track_types,
		    		R.array.Radio135865_track_files);
	        if (playlistExpandable) {
	        	// Accept a stored playlist up to one day old, unless track info is being shown
	        	needRefreshAction = true;
	        	long maxAgeMilliseconds;
	        	if (showingTrackInfo || gettingTrackInfo) {
	        		maxAgeMilliseconds = 0;	// Force re-expansion from the web
	        	} else {
	        		maxAgeMilliseconds = 86400000L;	// 1 day
	        	}
	        	requestPlaylistLoad(maxAgeMilliseconds);	// This may not return immediately
	        } else {	// Static playlist
				// A fixed playlist is built from the resource arrays with repeat off and the
				// current playlist mode, and the list is filled at once since no broadcast will
				// come.
				playlist =
					new PlaylistExpander(this)
						.setPath("Radio135865/radio_playlist_515672_254572_135865")
						.setTracks(this, R.array.Radio135865_track_files,
							R.array.Radio135865_track_titles,
							R.array.Radio135865_track_descriptions,
							R.array.Radio135865_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
			        	.setOwner(getClass().getName())
						.build();
		        refreshList(lv);
	        }
        } else {	// Waiting for expand/store
			// If we don't have a "saved" state we must be starting up for the first time.
	       	if (savedInstanceState == null) {
			    playlistExpandable =
			    	Playlist.isExpandable(this, R.array.Radio135865_track_types,
			    		R.array.Radio135865_track_files);
				needRefreshAction = playlistExpandable;
        	}
        	// If we are currently expanding the playlist, start an action bar progress
        	if (Radio135865_PlaylistManager.isExpanding(this)) {
	        	showRefreshProgress();
	        }
        }

        // Volume keys then adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showBannerAd(this,
                    (LinearLayout)findViewById(R.id.contentLayout));
        
        ThemeApplier.apply(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null) {
        	// The starting rotation is kept in lastRotation.
        	lastRotation = d.getRotation();
        }

    }
    
  	/**
  	 * Saves the first visible row and its top offset, so a list scrolled to row 5 with that row 20
  	 * px above the top stores 5 and -20, which refreshList passes to setSelectionFromTop; the
  	 * activity's own preferences hold these, apart from the shared file used for modes.
  	 */
  	private void savePreferences() {
  	    // Save the list position and playlist state
  		int listIndex = getListView().getFirstVisiblePosition();
  		int listTop;
  		
		View listChild = getListView().getChildAt(0);
		if (listChild == null) {
  			listTop = 0;
  		} else {
  			listTop = listChild.getTop();
  		}
        
  		SharedPreferences settings =
  			getPreferences(MODE_PRIVATE);
  		if (settings != null) {
			SharedPreferences.Editor prefsEditor =
				settings.edit();
			if (prefsEditor != null) {
		    	prefsEditor.putInt("listIndex", listIndex);
		    	prefsEditor.putInt("listTop", listTop);
		    	Playlist pl = playlist;
		    	if (pl != null) {
		    		// Player state is stored by enum name, and the current index is -1 when
		    		// nothing is selected.
		    		prefsEditor.putString("playerState", pl.getPlayerState().name());
		    		prefsEditor.putInt("currentTrack", pl.getCurrentIndex());
		    	}

		    	// Commit the preferences
		    	prefsEditor.commit();
			}
        }
  	}

	/**
	 * The current index is set first, then the item is taken from the adapter at the same
	 * position; with no service nothing beyond the index changes.
	 */
	void playTrack(int position) {
    	if (playlist != null) {
    		playlist.setCurrentIndex(position);
    	}
		AudioItem aitem = (AudioItem) getListAdapter().getItem(position);
		if (aitem != null) {
	        if (audioService != null) {
	            // Update the playlist and make sure the player does not pause
	            audioService.setPlaylist(playlist);
	            audioService.updatePlaylist();
	            audioService.setAutoPlay(false);
	            Intent it = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	            it.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", position);
	            // Starting the service as well as binding keeps it alive after this activity
	            // unbinds in onStop.
	            startService(it);	// Just to make sure it stays alive
	            // Clearing the cached title view makes the next updateNowPlaying set the title
	            // again, since it only does so when trackTitle is null.
	            trackTitle = null;
	            if (!isServiceBound) {
	                bindRequested = true;
	                // The play intent doubles as the bind intent when no binding exists yet;
	                // otherwise the screen is refreshed at once.
	                bindService(it, audioConnection, Context.BIND_AUTO_CREATE);
	            } else {
		            // Make sure the UI reflects that now we are playing
	                updateNowPlaying();
	            }
	        }
		}
	}

	/**
	 * Null or empty text is ignored, and one toast object is created and reused for all messages.
	 */
	private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
	}

	/**
	 * The manager service gets the file name and the age limit, and reports back through
	 * playlistManagerReceiver registered in onStart.
	 */
	private void requestPlaylistLoad(long maxAgeMilliseconds) {
		// Kick off a service to load the playlist here
		Intent it =	new Intent(
			"com.mivorio.dev254572.app515672.Radio135865.PlaylistManager.action.LOAD",
				null, this, Radio135865_PlaylistManager.class);
		it.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio135865_playlist.json");
		it.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS",
			maxAgeMilliseconds);
		startService(it);		
	}

	/**
	 * The first call creates the adapter; later calls give the existing one the new playlist, and
	 * the saved scroll position is restored each time.
	 */
	void refreshList(ListView lv) {
	    if (lv != null) {
			// Apply list
			if (getListAdapter() == null) {
	            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio135865));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
	    	// Restore list scroll state
	    	SharedPreferences settings =
				getPreferences(MODE_PRIVATE);
			if (settings != null) {
	    		int index = settings.getInt("listIndex", 0);
	    		int top = settings.getInt("listTop", 0);
	    		getListView().setSelectionFromTop(index, top);
			}
	        // With needsReload set, track 0 starts when the service is stopped or paused on
	        // another playlist; the flag is cleared only when both playlist and service exist, so
	        // it waits otherwise.
	        if (needsReload && playlist != null && audioService != null) {
	        	boolean matched = playlist.matches(audioService.getPlaylist());
	            if (audioService.isStopped() ||
		            			(audioService.isPaused() && !matched)) {
		            playTrack(0);
	            }
	        	needsReload = false;	// Don't play next time
	        }
		}
	}
	
	/**
	 * The mode goes to the local playlist, the service's playlist and the PLAYLIST_MODE
	 * preference; getPlaylistMode reads the playlists, not the preference.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist pl = audioService != null ? audioService.getPlaylist() : null;
		if (pl != null) {
			pl.setPlaylistMode(playlistMode);
		}
	    SharedPreferences preferences =
			getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
	    	SharedPreferences.Editor prefsEditor = preferences.edit();
	    	if (prefsEditor != null) {
			    prefsEditor.putString("PLAYLIST_MODE", playlistMode.name());
			    prefsEditor.commit();
			}
		}
        // If we have a message to show
        if (message != null && message.length() > 0) {
	        showToast(message);
        }
	}

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Playing counts only for this playlist, so exactly one of play and pause is visible: pause
	 * while this playlist plays, play otherwise.
	 */
	void updatePlayPauseButtons(boolean playing) {
		playing = playing && isPlayingThisPlaylist();
		if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
		}
        if (playButton != null) {
            if (playing) {
            	playButton.setVisibility(View.GONE);
            } else {
            	playButton.setVisibility(View.VISIBLE);
            }
		}
		if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
		}
        if (pauseButton != null) {
            if (playing) {
              	pauseButton.setVisibility(View.VISIBLE);
            } else {
           		pauseButton.setVisibility(View.GONE);
            }
		}
	}

	/**
	 * One connection object serves bindService in onStart and playTrack and unbindService in
	 * onStop.
	 */
	private ServiceConnection audioConnection = new RadioPlaybackServiceConnection(this);
	private ServiceConnection cacheConnection = new RadioCacheServiceConnection(this);
	
	/**
	 * Only runs while the service plays this playlist; a position of -1 shows 0:00, and while
	 * playing the progress updater is posted one second ahead.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
	        if (audioService.hasCurrentTrack()) {
	        	if (trackTitle == null) {
		        	setTrackTitle(audioService.getNowPlayingText());
		        }
	            int currentPos = audioService.getPosition();
	            if (currentPos != -1) {
	                setCurrentTime(TimeFormat.formatDuration(currentPos));
	            } else {
	                setCurrentTime("0:00");
	            }
		        if (audioService.isPlaying()) {
		            // Keep the time indicator up to date
		        	if (currentTimeView != null) {
		                currentTimeView.postDelayed(
		                    	m_progressUpdater, 1000);
		        	}
		        }
		    } else {
	            setCurrentTime("0:00");
		    }
            updatePlayPauseButtons(audioService.isPlaying());
        }
	}

	/**
	 * The time view is found lazily and kept, since onStop does not clear it.
	 */
	void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Resets both the seek bar and the time text to the start.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	void startProgressIndicator() {
		if (progressIndicator != null) {
			progressIndicator.startBlinking();
		}
	}

	/**
	 * After blinking stops the time view is made visible again; nothing happens until that view
	 * has been found.
	 */
	void stopProgressIndicator() {
		if (progressIndicator != null && currentTimeView != null) {
			progressIndicator.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * Set an AudioItem as sound
	 */
	private void setAsSound(int position, int soundType) {
        String state = Environment.getExternalStorageState();
        // External storage is needed to set an arbitrary sound
        if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
		    	AudioItem aitem = null;
		    	if (playlist.isValidIndex(position)) {
			    	aitem = playlist.getItem(position);
		    	}
		    	if (aitem != null) {
			    	if (aitem.getTrackType().isLiveStream()) {	// Streaming item
			            Toast.makeText(
				            this, getString(R.string.unable_to_set_live_stream,
			            		getRingtoneTypeName(soundType)), Toast.LENGTH_LONG).show();
		    		} else if (!hasPhoneRadio() && soundType == RingtoneManager.TYPE_RINGTONE) {
			            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		    		} else {
				        Intent it = new Intent(this, SetRingtoneService.class);
				        // The item is passed as a parcel to the service
				        it.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", aitem);
						it.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER",
						    playlist.getFolder());
				        it.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", soundType);
				        startService(it);
		    		}
		    	} else {
		            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
	        } else {
	            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        }
	    } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
            		getRingtoneTypeName(soundType)), Toast.LENGTH_LONG).show();
	    }
	}
	
	/**
	 * Only the alarm, notification and ringtone types are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int soundType) {
		String result;
        switch (soundType) {
        case RingtoneManager.TYPE_ALARM:
        	result = getString(R.string.alarm_sound);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
        	result = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_RINGTONE:
        	result = getString(R.string.ringtone);
            break;
        default:
        	throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return result;
	}

	/**
	 * True when the uri is non-null and differs from lastHtml, which decides whether a stream's
	 * details are fetched again.
	 */
	boolean hasNewHtml(String s) {
		return s != null && !s.equals(lastHtml);
	}
	
    /*
     * Build the "listening to" text for an item
     */
    private String describeItem(AudioItem item) {
		String item_title = item != null ? item.getTitle() : "";
		if (item_title != null && item_title.length() > 0) {
			String artist = item.getArtist();
			String album = item.getAlbum();
			String year = item.getYear();
			boolean hasArtist = (artist != null && artist.length() > 0);
			boolean hasAlbum = (album != null && album.length() > 0);
			boolean hasYear = (year != null && year.length() > 0);
			
			if (hasArtist || hasAlbum || hasYear) {
				item_title += " (";
				if (hasArtist) {
	    			item_title += artist;
					if (hasAlbum) {
		    			item_title += ", " + album;
						if (hasYear) {
			    			item_title += ", " + year;
						}
					} else if (hasYear) {
			    		item_title += ", " + year;
			    	}
				} else if (hasAlbum) {
		    		item_title += album;
					if (hasYear) {
			    		item_title += ", " + year;
					}
				} else if (hasYear) {
		    		item_title += year;
				}
				item_title += ")";
			} 
			if (item.isLink()) {
				if (item_title.length() > 0) {
					item_title += ' ';
				}
				item_title += item.getUri(); 
			}
		} else {
	        String source = item != null ? item.getUri() : "";
	        if (source != null && source.length() > 0) {
		   		item_title = item.getUri(); 
	        } else {
				item_title = "";
	        }
		}
		// The result is always wrapped in the listening_to string.
		return getString(R.string.listening_to, item_title);
	}

	/**
	 * A playlist shell is built without tracks and handed to the manager; the resource ids for
	 * files, titles, descriptions and types travel in the intent, and the result is saved after
	 * expansion.
	 */
	final void expandPlaylist() {
		// Kick off a service to expand and load the playlist here
		Intent it =	new Intent(
			"com.mivorio.dev254572.app515672.Radio135865.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Radio135865_PlaylistManager.class);
		Playlist pl1 =	new PlaylistExpander(this)
			.setPath("Radio135865/radio_playlist_515672_254572_135865")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
        	.setOwner(getClass().getName())
			.build();
		if (pl1 != null) {
			// The playlist object goes through the manager's static setter, so it must be set
			// before startService for the service to see it.
			Radio135865_PlaylistManager.setCurrentPlaylist(pl1);
			it.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID",
				R.array.Radio135865_track_files);
			it.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Radio135865_track_titles);
			it.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Radio135865_track_descriptions);
			it.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Radio135865_track_types);
			it.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio135865_playlist.json");
			it.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(it);		    		
			showRefreshProgress();
		} else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // On failure the list is refreshed with whatever playlist is already held.
            refreshList(getListView());
		}
	}

	/**
	 * Playlist mode used for this activity's playlists.
	 */
    final PlaylistMode getPlaylistMode() {
    	// Taken from the local playlist, then the service, else SEQUENTIAL.
    	PlaylistMode mode = null;
	    if (mode == null) {
	        mode = playlist != null ? playlist.getPlaylistMode()
      			: audioService != null ? audioService.getPlaylistMode()
			    : PlaylistMode.SEQUENTIAL;
      	}
    	return mode;
    }

	/**
	 * The playlist is handed over through the static setter before the save request, since the
	 * intent carries only the file name.
	 */
	final void savePlaylist() {
		// Kick off a service to save the playlist here
		Intent it =	new Intent(
			"com.mivorio.dev254572.app515672.Radio135865.PlaylistManager.action.SAVE",
				null, this, Radio135865_PlaylistManager.class);
		it.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio135865_playlist.json");
		Radio135865_PlaylistManager.setCurrentPlaylist(playlist);
		startService(it);		    		
	}

	/**
	 * Also drops any pending spinner request so a later menu creation does not show one.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Without the menu item yet, the request is parked in progressPending for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	/**
	 * Guards every control that should only act on the service's playlist when it is this screen's
	 * playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null &&
			playlist != null &&
			playlist.matches(audioService.getPlaylist());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
