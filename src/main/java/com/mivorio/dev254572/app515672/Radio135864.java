/*
 * Shows a station's track list with player controls and drives playback by sending intents to a
 * bound AudioService. Cache work goes to AudioCacheService, ringtone setting to
 * SetRingtoneService, and playlist loading, saving and expansion to Radio135864_PlaylistManager.
 * The fields playlist, audioService and cacheService are shared by nearly every method, and most
 * commands do nothing while audioService is still null. listOffset turns list row positions into
 * playlist indices. Lifecycle order matters: onCreate builds or requests the playlist, onStart
 * binds the player and registers broadcast receivers, and onStop saves, unbinds and unregisters.
 * Track info takes two steps: a progress dialog starts a metadata task, and updateTrackInfo then
 * posts a runnable that shows the info dialog.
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

/**
 * Radio station list with player controls.
 */
public class Radio135864 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Dialog ids passed to showDialog and handled in onCreateDialog and onPrepareDialog; the
	 * progress dialog and the info dialog have separate ids so each can be prepared differently.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Context menu group ids. The menu item id does not name a command; it carries the list row
	 * position, and the group picks the action. onCreateContextMenu here adds items for five of
	 * these groups, and onContextItemSelected handles all of them.
	 */
	private static final int GROUP_RINGTONE = 1;
	private static final int GROUP_NOTIFICATION_SOUND = 2;
	private static final int GROUP_ALARM_SOUND = 3;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_TRACK_INFO = 6;
	private static final int GROUP_CACHE_PLAY = 11;
	private static final int GROUP_CACHE_ONLY = 12;
	private static final int GROUP_CACHE_CANCEL = 13;
	private static final int GROUP_PLAY = 14;
	private static final int GROUP_PLAY_TRACK = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_RESET_TRACK = 18;
	private static final int GROUP_CACHE_DELETE = 19;

	private static boolean logEnabled = true;

	/**
	 * Shared by all instances; onCreate asks it whether the action bar home button should act as
	 * up.
	 */
	private static UpNavigation upNavigation = new UpNavigation();

	/**
	 * Registered in onStart and unregistered and nulled in onStop; a null value means no receiver
	 * is registered.
	 */
	private Radio135864PlaylistManagerReceiver playlistReceiver;

	/**
	 * Cancelled and cleared in onStop, so no task outlives a stop.
	 */
	private RadioCacheSyncTask playlistTask;

	/**
	 * Inflated once when the info dialog is first created; onPrepareDialog fills its child views
	 * and onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;

    /**
     * True when the playlist is built through the playlist manager, so load, save and expand
     * requests go there. The value survives recreation through the saved state.
     */
    private boolean playlistExpandable;

    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingConfig;

	/** Saved scroll position of the track info dialog. */
	int infoScrollY;

    /**
     * Display rotation captured at the end of onCreate; stays -1 if no display was returned.
     */
    private int lastRotation = -1;

    /**
     * Stays -1 until onCreate fills it from ThemeHelper; used for the action bar theme and the
     * fallback share text.
     */
    int stationId = -1;

    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType playerMode = PlayerType.STREAM;

    /**
     * Last text passed to setTrackTitle, saved under "StatusText" so onCreate can put it back
     * after recreation.
     */
    String statusText;
	/**
	 * One toast is reused, so a quick series of mode changes replaces the text shown instead of
	 * queuing several toasts.
	 */
	private Toast toast = null;

	AudioCacheStore pendingTask;

	/**
	 * Track info fields filled by applyTrackMetadata and shown by onPrepareDialog; a null or empty
	 * value hides that section of the dialog. All of them are saved and restored across
	 * recreation.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * Item whose info is being fetched. It is set before the progress dialog is shown and cleared
	 * in updateTrackInfo, on asset open failure and in onDestroy. It is saved as a parcelable so
	 * that a recreated activity still treats the fetch as pending.
	 */
	AudioItem trackInfoItem;

	/**
	 * Running metadata task, kept so onDestroy can cancel it.
	 */
	TrackInfoTask infoTask;

	/** Stream metadata is only fetched for addresses other than this one. */
	volatile String lastBadHtml;

	/**
	 * List scroll state saved in onSaveInstanceState, read back in onRestoreInstanceState, and
	 * applied once in onResume before being cleared.
	 */
	private Parcelable listState;

	/**
	 * Playlist shown by the list; it stays null while the playlist manager is still loading an
	 * expandable playlist.
	 */
	Playlist playlist;
	/**
	 * Null until the player connection fills it; nearly every playback command checks it first and
	 * does nothing without it.
	 */
	AudioService audioService;
	private Radio135864AudioServiceReceiver audioReceiver;
	private Radio135864SetRingtoneReceiver ringtoneReceiver;

	/**
	 * When cacheService is null, cache commands fall back to starting AudioCacheService with an
	 * intent instead of calling it directly.
	 */
	boolean cacheServiceBound;
	AudioCacheService cacheService;

	/**
	 * True while the info dialog is up. onCreate uses it to force a fresh playlist load with a
	 * zero maximum age.
	 */
	boolean showingTrackInfo;

	/** Show the refresh progress indicator once the refresh action item exists. */
	private boolean progressWhenReady;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set only for expandable
     * playlists.
     */
    private boolean refreshActionPending;

	/**
	 * When true, updateList may start track 0 once the playlist and service are both present;
	 * onCreate resets it to false.
	 */
	boolean restorePending;

	/**
	 * serviceBound and bindRequested together stop a second bindService call while a bind is still
	 * pending; onStop resets both.
	 */
	boolean serviceBound = false;

	private boolean bindRequested = false;

	/**
	 * Flags that gate the context menu entries and are checked again when an entry is chosen.
	 * Ringtone, notification and alarm start off and share starts on.
	 */
	private boolean ringtoneAllowed = false;

	private boolean notificationAllowed = false;

	private boolean alarmAllowed = false;

	private boolean shareAllowed = true;

	/**
	 * When false, onCreateOptionsMenu removes the share action from the options menu.
	 */
	private boolean showShareAction = false;

	boolean legacyFlag = false;

	/**
	 * Created on the activity's thread; dialog and toast work is posted here so it runs as a
	 * separate message rather than inside onPrepareDialog.
	 */
	private final Handler mainHandler = new Handler();

    /**
     * Added to list row positions to get playlist indices. For example, an offset of 1 and a tap
     * on row 3 give playlist index 4.
     */
    private int listOffset;

	/**
	 * The two connections are kept in fields so the same object is passed to bindService and
	 * unbindService.
	 */
	private ServiceConnection playerConnection = new PlaybackServiceConnection(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection(this);

	/**
	 * View references are looked up lazily; trackTitleView and seekBar are cleared in onStop, so
	 * they are looked up again after a restart.
	 */
	private ImageView backgroundImage;
	private TextView trackTitleView;
	SeekBar seekBar;
    TextView timeText;

	ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkRunnable(this));

	/**
	 * Posted on timeText with a one-second delay by updatePlaybackUi while the service is playing.
	 */
	Runnable timeUpdater = new ProgressUpdateRunnable(this);

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Refresh menu item, null when the menu dropped it or was not yet created; showRefreshProgress
	 * defers its spinner while it is null.
	 */
	private MenuItem refreshItem;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService currentService = audioService;
	}

	/**
	 * Transport buttons talk to the service only through startService intents built from the
	 * service's own action names. Prev and next move the service only when it plays this playlist;
	 * otherwise they just move the local current index.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The playlist is handed over and refreshed before the play intent, so the
					// index in the intent points into this playlist.
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent serviceIntent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
					// Without a playlist the index falls back to 0.
					serviceIntent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
					// Same player type value that onStart uses when it binds.
					serviceIntent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
					startService(serviceIntent);
					Analytics.trackEvent("Radio", "Play", "Radio135864");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getPauseAction(),
						null, this, audioService.getClass());
					startService(serviceIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(serviceIntent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getPreviousAction(),
						null, this, audioService.getClass());
					startService(serviceIntent);
				} else {
					// The service is on another playlist or none, so only the local selection
					// moves and the list is redrawn so its highlight follows.
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getNextAction(),
						null, this, audioService.getClass());
					startService(serviceIntent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (com.mivorio.dev254572.app515672.R.id.indicator_shuffle_box == id) {
				// Any mode other than SEQUENTIAL counts as shuffle on, so the tap switches it back
				// to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(com.mivorio.dev254572.app515672.R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(com.mivorio.dev254572.app515672.R.string.audio_shuffle_is_off));
				}
			} else if (com.mivorio.dev254572.app515672.R.id.indicator_repeat_box == id) {
				// The current repeat mode is read from the stored setting, and each tap advances
				// it to the next mode.
				RepeatMode repeat = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. valueOf needs the stored
				// string to be an exact constant name, and setRepeatMode writes mode.name(), so
				// the values it stores always read back.
				switch (repeat) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK,
								getString(com.mivorio.dev254572.app515672.R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS,
								getString(com.mivorio.dev254572.app515672.R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF,
								getString(com.mivorio.dev254572.app515672.R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Turns the menu item id back into a playlist index and runs the action chosen by its group.
	 * An id of -1, or a group not listed, goes to the superclass. Each permission-gated group
	 * checks its flag again.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean ok = true;
		int position = item.getItemId();
		if (position != -1) {
			// The id holds the raw row position given in onCreateContextMenu; for example, row 2
			// with an offset of 1 acts on playlist index 3.
			position += listOffset;

			switch (item.getGroupId()) {
				case GROUP_RINGTONE:
					if (ringtoneAllowed) {
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case GROUP_NOTIFICATION_SOUND:
					if (notificationAllowed) {
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case GROUP_ALARM_SOUND:
					if (alarmAllowed) {
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case GROUP_SHARE:
					if (shareAllowed) {
						Intent send = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								// Empty text falls back to the station name from ThemeHelper.
								String text = describeItem(audioItem);
								if (text.length() == 0) {
									text = getString(R.string.listening_to,
											ThemeHelper.getThemeName(this, stationId));
								}
								send = new Intent(android.content.Intent.ACTION_SEND);
								send.setType("text/plain");
								send.putExtra(android.content.Intent.EXTRA_TEXT, text);

							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG)
									.show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG)
								.show();
						}
						if (send != null) {
							startActivity(send);
						}
					}
					break;
				case GROUP_PLAY:
					playTrack(position);
					Analytics.trackEvent("Radio", "Play", "Radio135864");
					break;
				case GROUP_PLAY_TRACK:
					playTrack(position);
					Analytics.trackEvent("Radio", "Play", "Radio135864");
					break;
				case GROUP_PAUSE:
					// Pause service and clear pause status, then send the pause action
					if ((audioService != null)
							&& (playlist != null)
							&& (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position))
							) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
						Intent serviceIntent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
						startService(serviceIntent);
					}
					break;
				case GROUP_STOP:
					// Same guard as pause: only the service's current track of this playlist can
					// be stopped from the menu.
					if ((audioService != null)
							&& (playlist != null)
							&& (playlist.matches(audioService.getPlaylist()))
							&& playlist.isCurrentIndex(position)
							) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
						Intent serviceIntent = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(serviceIntent);
					}
					break;
				case GROUP_RESET_TRACK:
					if (audioService != null && playlist != null) {
						boolean listChanged = false;
						// For the playing track, the player is reset and its cache order cleared.
						// For any other track, only the cache order is cleared, and only when the
						// cache service is bound. The list is redrawn only if something changed.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.updatePlaylist();
							audioService.setAutoPlay(false);
							audioService.resetPlayer();
							if (cacheService != null) {
								cacheService.setOrder(playlist.getItemUri(position), 0);
							}
							listChanged = true;
						}else {
							if (cacheService != null) {
								cacheService.setOrder(playlist.getItemUri(position), 0);
								listChanged = true;
							}

						}
						if (listChanged) {
							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case GROUP_TRACK_INFO:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							// The item is stored before the progress dialog is shown, because
							// onPrepareDialog reads trackInfoItem to start the fetch.
							trackInfoItem = audioItem;

							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				case GROUP_CACHE_PLAY:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						// Live streams and items that cannot be downloaded are skipped. A bound
						// cache service is called directly; otherwise the same request goes out as
						// a DOWNLOAD intent with autoplay on.
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent serviceIntent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD",
										null, this.getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
								serviceIntent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
								startService(serviceIntent);
							}
							Analytics.trackEvent("Radio", "Play", "Radio135864");
						}
					}
					break;
				case GROUP_CACHE_ONLY:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								// The last argument differs from the play case in the same way the
								// AUTOPLAY extra below does.
								cacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent serviceIntent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD",
										null, this.getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
								serviceIntent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
								startService(serviceIntent);
							}
						}
					}
					break;
				case GROUP_CACHE_CANCEL:
					// Cancelling needs the bound cache service; there is no intent fallback here
					// as there is for download and delete.
					if (playlist != null && cacheService != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case GROUP_CACHE_DELETE:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (cacheService != null) {
								cacheService.delete(audioItem.getUri());
							} else {
								Intent serviceIntent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE",
										null, this.getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
								startService(serviceIntent);
							}
						}
					}
					break;
				default:
					ok = super.onContextItemSelected(item);
					break;
			}
		} else {
			ok = super.onContextItemSelected(item);
		}
		return ok;
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

        final ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlStub != null) {

			// The stub is swapped to the radio controls layout before inflating. With NO_ID as the
			// inflated id, the inflated root keeps the id from its own layout.
			controlStub.setLayoutResource(R.layout.radio_controls);

			controlStub.setInflatedId(ViewStub.NO_ID);

			View controlView = controlStub.inflate();
            if (controlView == null) {
               controlStub.setVisibility(View.GONE);
            } else {
				TextView trackName = (TextView)
						controlView.findViewById(R.id.track_title);
				if (trackName != null) {
					// If the color cannot be parsed, the title keeps its default color.
					try {
						int color = ColorParser.parseColor("#bebebe");
						trackName.setTextColor(color);
					} catch (IllegalArgumentException e) {
					}
				}
            }
		}

		// Looked up after the stub is inflated, so the lookup also covers views it added.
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

		if (stationId == -1) {
			stationId = ThemeHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false,
					upNavigation.shouldUseHomeAsUp(this, "gallery"));
            ThemeHelper.applyTheme(this, actionBar, stationId);
		}

		ListView list = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(list);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio135864_background_image);
		}

		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		// gettingTrackInfo is true when a fetch was pending or the info dialog was up at save
		// time; either case forces a fresh playlist load below.
		boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = trackInfoItem != null || showingTrackInfo;
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshActionPending = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // No automatic first-track start is requested from this path.
        restorePending = false;

		// See if sync of playlist is in progress
		if (Radio135864_PlaylistManager.isLoading(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio135864_track_types,
                        R.array.Radio135864_track_files);
                refreshActionPending = playlistExpandable;
            }

            if (Radio135864_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
		} else {
            // Reuse a saved playlist for up to a day
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio135864_track_types, R.array.Radio135864_track_files);
            if (playlistExpandable) {
                // A zero maximum age makes the manager skip any saved copy while track info is
                // involved.
                long maxAge = DateUtils.DAY_IN_MILLIS;
                if (showingTrackInfo || gettingTrackInfo) {
                    maxAge = 0;
                }
                refreshActionPending = true;
                loadPlaylist(maxAge);

            } else {
                // Non-expandable playlists come straight from the resource arrays, so the list can
                // be filled at once without waiting for a broadcast.
                playlist = new PlaylistExpander(this)
                    .setPath("Radio135864/radio_playlist_515672_254572_135864")
                    .setTracks(this,
                            R.array.Radio135864_track_files,
                            R.array.Radio135864_track_titles,
                            R.array.Radio135864_track_descriptions,
                            R.array.Radio135864_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
                updateList(list);
            }
        }

        // Volume keys change the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showBannerAd(this,
                (LinearLayout) findViewById(R.id.contentLayout));

        ThemeApplier.apply(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) lastRotation = display.getRotation();
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {

			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(GROUP_TRACK_INFO, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs a phone radio; the other sound entries need only their
			// flags.
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(GROUP_RINGTONE, info.position, 0,
					R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(GROUP_NOTIFICATION_SOUND, info.position, 0,
					R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(GROUP_ALARM_SOUND, info.position, 0,
					R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(GROUP_SHARE, info.position, 0,
					R.string.audio_context_menu_share);
			}
		}
	}

    /** Handle requests for dialogs to be created. */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			case DIALOG_GETTING_TRACK_INFO:
				// Indeterminate because the fetch gives no progress; the fetch itself starts in
				// onPrepareDialog, which runs each time the dialog is shown.
				final ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskDialogListener(this));
				break;
			case DIALOG_TRACK_INFO:
				// The view is kept in a field because the managed dialog is created once and
				// reused, while its contents are refreshed in onPrepareDialog.
				trackInfoView = LayoutInflater.from(this)
					.inflate(R.layout.audio_track_info, null /* root */);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DismissDialogClickListener(this))
					.setOnCancelListener(new DismissDialogCancelListener(this))
					.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)
						shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ThemeHelper.inflateCommonMenu(inflater, menu);

		if (refreshActionPending) {
			// A pending showRefreshProgress call only set progressWhenReady; this is the first
			// point where the spinner can be attached.
			refreshItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService temp = audioService;

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}

	}

	/**
	 * If the user clicks a playlist item start it playing.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {

		// Rows that map below index 0 when listOffset is negative are ignored.
		int trackPosition = position + listOffset;
		if (trackPosition >= 0) {
			playTrack(trackPosition);
			Analytics.trackEvent("Radio", "Play", "Radio135864");
		}

		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int cmdId = item.getItemId();

		switch (cmdId) {
			case R.id.stop:
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService
						.getClass());
					startService(serviceIntent);
				}
				handled = true;
				break;
			case R.id.refresh:
				// Scroll and player state are stored before the expansion replaces the list.
				savePlayerState();
				expandPlaylist();
				Analytics.trackEvent("Radio", "Refresh", "Radio135864");
				Analytics.logEvent("Radio", "Refresh", null);
				handled = true;
				break;
			case R.id.share:
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				handled = true;
			    break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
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
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService currentService = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				break;
		}

		if (!handled) {
			handled = ThemeHelper.handleMenuItem(this, item);
		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();

		savePlayerState();

		retainingConfig = false;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);
		switch (id) {
			case DIALOG_TRACK_INFO:
				if (showingTrackInfo) if (trackInfoView != null) {
					TextView text;
					View subHead;
					View line;

					text = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (text != null) {
						if ((trackTitle != null) && (trackTitle.length() > 0)) {
							text.setText(trackTitle);
						} else {
							text.setText(getString(R.string.track_has_no_title));
						}
					}
					subHead = trackInfoView.findViewById(R.id.artist_heading);
					line = trackInfoView.findViewById(R.id.artist_line);
					text = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if ((trackArtist != null) && (trackArtist.length() > 0)) {
						if (subHead != null) {
							subHead.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackArtist);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (subHead != null) {
							subHead.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					subHead = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					text = (TextView) trackInfoView.findViewById(R.id.album_text);
					if ((trackAlbum != null) && (trackAlbum.length() > 0)) {
						if (subHead != null) {
							subHead.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackAlbum);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (subHead != null) {
							subHead.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					subHead = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					text = (TextView) trackInfoView.findViewById(R.id.year_text);
					if ((trackYear != null) && (trackYear.length() > 0)) {
						if (subHead != null) {
							subHead.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackYear);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (subHead != null) {
							subHead.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					subHead = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackShoutcast != null) && (trackShoutcast.length() > 0)) {
						if (subHead != null) {
							subHead.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackShoutcast);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (subHead != null) {
							subHead.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					subHead = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					text = (TextView) trackInfoView.findViewById(R.id.description_text);
					if ((trackDescription != null) &&
							(trackDescription.length() > 0)) {
						if (subHead != null) {
							subHead.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackDescription);
							text.setVisibility(View.VISIBLE);

							// Scroll to any saved position
							ScrollView scroller = (ScrollView)
								trackInfoView.findViewById(R.id.scrollview);
							if (scroller != null) {
								scroller.post(new ScrollToPositionRunnable(this, scroller));
							}
						}
					} else {
						if (subHead != null) {
							subHead.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
				}
				break;
			case DIALOG_GETTING_TRACK_INFO:
				// Live streams are fetched only when their address differs from lastBadHtml;
				// otherwise the info shows at once with empty metadata. Other items are read from
				// an asset file descriptor or from a file path.
				AudioItem dialogForItem = trackInfoItem;
				if (dialogForItem != null) {

					if (dialogForItem.getTrackType().isLiveStream()) {
						if (isNewHtml(dialogForItem.getUri())) {
							trackInfoItem = dialogForItem;
							TrackLoadListener listener = new TrackLoadListener(this, dialogForItem);

							MetadataFetchTask task = new MetadataFetchTask(listener);

							infoTask = task;
							task.execute(dialogForItem.getUri());
						} else {
							updateTrackInfo(dialogForItem, TrackMetadata.empty());
						}
					} else {
						trackInfoItem = dialogForItem;
						MetadataLoadListener listener = new MetadataLoadListener(this,
							dialogForItem);
						if (dialogForItem.isAsset()) {
							MetadataExtractTask task = new MetadataExtractTask(listener);
							infoTask = task;
							try {
								String filePath = dialogForItem.getUri();
								// A non-empty playlist folder is prefixed; for example, folder
								// "radio" and uri "a.mp3" give "radio/a.mp3".
								String assetFolderName = (playlist != null) ? playlist.getFolder() : null;
								if ((assetFolderName != null) && !"".equals(assetFolderName)) {
									filePath = assetFolderName + File.separator + filePath;
								}
								task.execute(getAssets().openFd(filePath));
							} catch (IOException e) {
								e.printStackTrace();
								// The pending state is cleared before the error runnable is
								// posted, so a recreated activity does not retry this item.
								infoTask = null;
								trackInfoItem = null;

								if (mainHandler != null) {
									Runnable task2 = new ErrorTrackInfoRunnable(this,
										dialogForItem);
									mainHandler.post(task2);
								}
							}
						} else {
							FileMetadataTask task = new FileMetadataTask(listener);
							infoTask = task;
							task.execute(dialogForItem.getUri());
						}
					}

				} else {

					// Without an item there is nothing to fetch; a toast is posted and the error
					// is logged to analytics.
					if (mainHandler != null) {
						Runnable task3 = new UnableTrackInfoToastRunnable(this);
						mainHandler.post(task3);
					}
					Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
				}
				break;
			case DIALOG_ABOUT:
				AboutDialogs.updateAnalyticsNotice(dialog);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

        if (playlistExpandable) {
            //See if anything changed
            AdManager.isEnabled();
            PlaylistStatus status = Radio135864_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Kept for onResume, where the list view state is applied.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being kept for a configuration change; onPause clears the
		// mark.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scroller = trackInfoView.findViewById(R.id.scrollview);
				if (scroller != null) {
					infoScrollY = scroller.getScrollY();
					outState.putInt("TrackInfoScrollY", infoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", refreshActionPending);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);

	}

	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onActivityStarted(this);

		{
			ThemeHelper.applyActionBarTheme(getSupportActionBar(), stationId);
		}

		playerMode = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			// The bind intent carries the same player type value as the play button's intent.
			String act = "com.mivorio.dev254572.app515672.audio.action.START";
			Intent startIntent = new Intent(act, null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
			bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {
			// Player state, now-playing text, position, track change and error broadcasts all
			// reach one receiver.
			IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio135864AudioServiceReceiver(this);
			if (audioReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio135864SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			// Playlist manager results arrive here after the LOAD, SAVE and EXPAND requests sent
			// by this class.
			IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.Radio135864.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio135864.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio135864.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio135864.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio135864.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio135864PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, playlistReceiver, filter);
			}
		}

        updatePlaybackUi();

		Analytics.startSession(this, "Radio");
	}

	@Override
	protected void onStop() {
		super.onStop();

        if (playlistExpandable) {
			if (!Radio135864_PlaylistManager.isSaving(this)) {
            	savePlaylist();
			}
		}

		if (playlistTask != null) {
			playlistTask.cancel(true);
			playlistTask = null;
		}

		if (serviceBound) {
			unbindService(playerConnection);
			// bindRequested is reset with serviceBound so the next onStart binds again.
			serviceBound = false;
			bindRequested = false;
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

		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		AdManager.onActivityStopped(this);
		Analytics.endSession(this);
	}

	private boolean hasTelephony() {
		// Defaults to true when no TelephonyManager is returned; only PHONE_TYPE_NONE counts as no
		// telephony.
		boolean ok = true;
		TelephonyManager telephony = (TelephonyManager) getSystemService(
			Context.TELEPHONY_SERVICE);
		if (telephony != null) {
			ok = telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return ok;
	}

	private Intent createShareIntent() {
		// Text comes first from the service's current track: the now-playing text, unless it
		// equals the "no track" string, plus the URI for link items. Without one it comes from the
		// playlist's current item, and finally from the station name.
		String text = "";

		if ((audioService != null) && audioService.hasCurrentTrack()) {
			String nowPlaying =
					audioService.getNowPlayingText();
			if ((nowPlaying != null) && (nowPlaying.length() > 0) &&
					!nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem nowPlayingItem = audioService.getCurrentItem();
			if ((nowPlayingItem != null) && nowPlayingItem.isLink()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += nowPlayingItem.getUri();
			}
		} else {
			if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {

				AudioItem playlistItem = playlist.getCurrentItem();
				text = describeItem(playlistItem);
			}
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ThemeHelper.getThemeName(this, stationId));
		}
		Intent send = new Intent(android.content.Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(android.content.Intent.EXTRA_TEXT, text);

		return send;
	}

	private String describeItem(AudioItem audioItem) {
		// Builds the title with whichever of artist, album and year are present in brackets, and
		// adds the URI for link items. For example, title "Song", artist "A" and year "1999" give
		// "Song (A, 1999)". Without a title the URI is used, or an empty string when that is also
		// empty. The result is always wrapped in the listening_to string.
		String text = "";
		if (audioItem != null) {
			text = audioItem.getTitle();
			if ((text == null) || (text.length() == 0)) {
				text = audioItem.getUri();
				if ((text == null) || (text.length() == 0)) {
					text = "";
				} else {
					text = audioItem.getUri();
				}
			} else {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
				if (hasArtist || hasAlbum || hasYear) {
					// Appending won't match format strings translator might have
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
				if (audioItem.isLink()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += audioItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, text);
	}

	boolean isNewHtml(String html) {
		// A null address returns false, so null addresses never start a fetch.
		return (html != null) && !html.equals(lastBadHtml);
	}

	/** Whether the cache service holds a local file for the given address. */
	boolean isCachedLocally(String uri) {
		// A null or empty address, or an unbound cache service, gives false before any file is
		// checked.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getLocalPath(uri)).exists();
	}

	private void loadPlaylist(long maxAgeMillis) {
		// The result comes back as a playlist manager broadcast caught by playlistReceiver; the
		// maximum age lets the manager decide whether a saved copy is recent enough.
		Intent serviceIntent = new Intent(
				"com.mivorio.dev254572.app515672.Radio135864.PlaylistManager.action.LOAD", null,
				Radio135864.this,
				Radio135864_PlaylistManager.class);
		serviceIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME",
				"Radio135864_playlist.json");
		serviceIntent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(serviceIntent);
	}

	/**
	 * The position is used both as the playlist index and as the adapter position. Autoplay is
	 * turned off before the play intent carries the chosen index.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if ((audioItem != null) && (audioService != null)) {

			// Make current once again, start playback.
			audioService.setPlaylist(playlist);

			audioService.updatePlaylist();

			audioService.setAutoPlay(false);

			Intent serviceIntent = new Intent(
					audioService.getPlayAction(),
					null, this, audioService.getClass());

			serviceIntent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", position);

			startService(serviceIntent);

			// Clearing the view makes the next updatePlaybackUi write the new now-playing text.
			trackTitleView = null;

			// If the service is not bound yet, the same intent is used to bind; the connection
			// later updates the UI.
			if (!serviceBound) {
				bindRequested = true;
				bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
                updatePlaybackUi();
			}
		}
	}

	private void savePlayerState() {
    	// Stores the first visible row and its pixel top. For example, row 5 scrolled up by 12
    	// pixels is saved as index 5 and top -12, and updateList restores that with
    	// setSelectionFromTop.
    	int index = getListView().getFirstVisiblePosition();
        View zerothItem = getListView().getChildAt(0);
        final int top = (zerothItem == null) ? 0 : zerothItem.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {

			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);

				editor.putInt("listTop", top);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    int currentTrack = playlist.getCurrentIndex();
                    editor.putInt("currentTrack", currentTrack);
                }

                // commit writes synchronously, so the values are stored before the activity goes
                // further into pause.
                editor.commit();
			}
		}
	}

	final void savePlaylist() {
		// The playlist is handed to the manager through a static setter before the SAVE intent
		// starts, so the service can read it from there.
		Intent touch = new Intent("com.mivorio.dev254572.app515672.Radio135864.PlaylistManager.action.SAVE",
				null, this, Radio135864_PlaylistManager.class);
		touch.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio135864_playlist.json");
		Playlist myPlaylist = playlist;
		Radio135864_PlaylistManager.setCurrentPlaylist(myPlaylist);
		startService(touch);
	}

	final void expandPlaylist() {
		// The expander is built without tracks; the track resource ids go in the intent so the
		// manager expands them and then saves, as SAVE_AFTER_EXPANDING asks.
		Intent touch = new Intent("com.mivorio.dev254572.app515672.Radio135864.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Radio135864_PlaylistManager.class);
		PlaylistExpander expand = new PlaylistExpander(this)
			.setPath("Radio135864/radio_playlist_515672_254572_135864")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName());
		Playlist myPlaylist = expand.build();
		if (myPlaylist != null) {
			Radio135864_PlaylistManager.setCurrentPlaylist(myPlaylist);
			touch.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio135864_track_files);
			touch.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio135864_track_titles);
			touch.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio135864_track_descriptions);
			touch.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio135864_track_types);
			touch.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME",
					"Radio135864_playlist.json");
			touch.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(touch);

			showRefreshProgress();
		} else {
			// On failure the list is rebuilt with the current playlist so it still shows
			// something.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			updateList(getListView());
		}
	}

	private void showToast(String message) {
		// Null or empty messages are ignored.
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

	private String ringtoneTypeName(int ringtoneType) {
		// Only the three RingtoneManager types that the context menu uses are accepted; any other
		// value throws.
		String name;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	final boolean isPlayingThisPlaylist() {
		// True only when both playlist and service exist and the playlist matches the service's
		// playlist.
		boolean isPlaying = false;
		if (audioService != null) {
			if (playlist != null) {
				isPlaying = playlist.matches(audioService.getPlaylist());
			}
		}
		return isPlaying;
	}

	private void setAsRingtone(int position, int ringtoneType) {
		// Checks run in this order: external storage mounted, playlist present, valid index, not a
		// live stream, and for the ringtone type a phone radio. The first failure shows its toast,
		// and only when all pass is SetRingtoneService started.
		boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (mounted) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										ringtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();

					} else {

						Intent setIntent = new Intent(this, SetRingtoneService.class);
						setIntent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", item);
						setIntent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						setIntent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(setIntent);

					}
				} else {

					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();

				}
			} else {

				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();

			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					ringtoneTypeName(ringtoneType)),
				Toast.LENGTH_LONG).show();
		}
	}

	@SuppressWarnings("deprecation")
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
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

		SharedPreferences prefs = getSharedPreferences(
			"com.mivorio.dev254572.app515672.AudioActivity",
			Context.MODE_PRIVATE);
		if (prefs != null) {

			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}

	@SuppressWarnings("deprecation")
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {

			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences prefs = getSharedPreferences(
			"com.mivorio.dev254572.app515672.AudioActivity",
			Context.MODE_PRIVATE);

		if (prefs != null) {

			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());

				editor.commit();
			}
		}
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}

	}

	/**
	 * Until the menu exists, refreshItem is null, so the request is kept in progressWhenReady and
	 * applied by onCreateOptionsMenu.
	 */
	final void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/**
	 * Also clears any pending request, so a later menu creation does not show the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	void updateList(final ListView list) {

		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio135864));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int savedPosition = prefs.getInt("listIndex", 0);
				int savedTop = prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(savedPosition, savedTop);
			}

            // A pending restore starts track 0 when the service is stopped, or paused on a
            // different playlist; it runs once, then the flag is cleared.
            if (restorePending && (playlist != null) && (audioService != null)) {
				boolean matches = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() ||
						(audioService.isPaused() && !matches)) {
					// Start playing
					playTrack(0);
				}

				restorePending = false;
			}
		}
	}

	/**
	 * Hands a reloaded playlist to the audio service, keeping the service's
	 * current track and state when it plays the same playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// When the service holds a different playlist object that does not match the new one, the
		// call returns and the service keeps its playlist. For a matching playlist, the service's
		// index is kept if its item is still the service's current item; otherwise the item is
		// looked up in the new list, first by item and then by URI. For example, a current track
		// that moved from index 3 to 5 ends up at 5.
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				if (!currentPlaylist.isSameInstance(playlist)) {
					if (!currentPlaylist.matches(newPlaylist)) {
						return;
					}
					int position = currentPlaylist.getCurrentIndex();
					if ((position == -1) ||
							!AudioItem.isSame(currentPlaylist.getItem(position),
									audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							position = newPlaylist.indexOf(audioItem);
							if (position == -1) {
								position = newPlaylist.indexOf(audioItem.getUri());
							}
						} else {
							position = -1;
						}
					}
					if (newPlaylist.isValidIndex(position)) {
						newPlaylist.setCurrentIndex(position);
					}
				}
				// The service's player state is copied in every case where the service already had
				// a playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	void updateTrackInfo(AudioItem audioItem, TrackMetadata metadata) {

		// Clears the pending fetch first, so saved state no longer asks for it, then posts the
		// runnable that shows the result.
		infoTask = null;
		trackInfoItem = null;

		if (mainHandler != null) {

			ShowTrackInfoRunnable task = new ShowTrackInfoRunnable(
				this,
				audioItem, metadata);

			mainHandler.post(task);
		}
	}

	/** Fills the track info dialog fields from the item and its stream metadata. */
	void applyTrackMetadata(AudioItem audioItem, TrackMetadata metadata) {
		// Compared by reference with the empty sentinel. A non-empty song title is added below the
		// item title after a blank line, and a non-zero status counts as online.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineBreak = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackTitle = audioItem.getTitle() + lineBreak + lineBreak + metadata.getSongTitle();
			} else {
				trackTitle = audioItem.getTitle();
			}
			trackShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineBreak)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineBreak)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineBreak)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineBreak)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackTitle = audioItem.getTitle();
			trackShoutcast = "";
		}
		// Stream info has no artist, album or year, so those sections are hidden.
		trackArtist = "";
		trackAlbum = "";
		trackYear = "";
		trackDescription = audioItem.getDescription();
	}

	final void updatePlaybackUi() {
		// Does nothing unless the service plays this playlist. A position of -1 is shown as
		// "0:00", and the one-second updater is scheduled only while playing.
		if (audioService != null) {
			if (isPlayingThisPlaylist()) {
				if (audioService.hasCurrentTrack()) {
					// The title is written only when the view is not yet cached, which is why
					// playTrack clears trackTitleView.
					if (trackTitleView == null) {
						setTrackTitle(
								audioService
										.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						setTimeText(TimeFormat.formatDuration(position));
					} else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {

						if (timeText != null) {
							timeText.postDelayed(timeUpdater, 1000);
						}
					}
				} else {
					setTimeText("0:00");
				}
				updatePlayButtons(audioService.isPlaying());
			}
		}
	}

	void updatePlayButtons(boolean isPlaying) {
		// Play and pause are never shown together, and both act as stopped when the service plays
		// a different playlist.
		isPlaying = isPlaying && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Falls back from the playlist's mode to the service's mode, then to SEQUENTIAL when neither
	 * exists.
	 */
	final PlaylistMode getPlaylistMode() {

		@SuppressWarnings("deprecation")
		PlaylistMode mode = null;
		if (mode == null) {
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

	void setTimeText(String text) {
		if (timeText == null) {
			timeText = (TextView) findViewById(R.id.time_current);
		}
		if (timeText != null) {
			timeText.setText(text);
		}
	}

	final void setTrackTitle(String text) {
		// statusText is stored even when the view is missing, so the text still survives
		// recreation.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
}
