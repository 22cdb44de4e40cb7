/*
 * Drives a list screen for one radio playlist: it shows the tracks, sends play, pause, stop, next
 * and previous commands as intents to a bound audio service, and offers per-track actions such as
 * sharing, track info, caching and setting a track as a system sound. The playlist is either built
 * at once from resource arrays or, when expandable, loaded, expanded and saved by a separate
 * playlist manager service that is watched through local broadcast receivers. onStart binds the
 * audio service and registers three receivers, and onStop saves the playlist, unbinds and
 * unregisters them. Track info is fetched by background tasks started from onPrepareDialog, and
 * its text survives recreation through the instance-state Bundle, while list scroll and the
 * shuffle and repeat modes go to SharedPreferences.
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
 * Acts as the click listener for the play, pause and stop buttons wired in onCreate.
 * Package-private fields and methods are reachable from the helper connection, receiver and task
 * classes in this package that are constructed with this activity.
 */
public class Radio135422 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Ids for the showDialog, onCreateDialog and onPrepareDialog calls; onCreateDialog builds each
	 * dialog once and onPrepareDialog refreshes it on every show.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Context menu group ids: onCreateContextMenu uses them as each item's group and stores the
	 * list row as the item id, so onContextItemSelected switches on the group and recovers the row
	 * from the id.
	 */
	private static final int RINGTONE_CONTEXT_MENU_ITEM = 1;
	private static final int NOTIFICATION_CONTEXT_MENU_ITEM = 2;
	private static final int ALARM_CONTEXT_MENU_ITEM = 3;
	private static final int SHARE_CONTEXT_MENU_ITEM = 4;
	private static final int TRACK_INFO_CONTEXT_MENU_ITEM = 6;
	private static final int CACHE_CONTEXT_MENU_ITEM = 11;
	private static final int PREFETCH_CONTEXT_MENU_ITEM = 12;
	private static final int CANCEL_CACHE_CONTEXT_MENU_ITEM = 13;
	private static final int START_PLAYING_CONTEXT_MENU_ITEM = 14;
	private static final int PLAY_LOCAL_CONTEXT_MENU_ITEM = 15;
	private static final int PAUSE_CONTEXT_MENU_ITEM = 16;
	private static final int STOP_CONTEXT_MENU_ITEM = 17;
	private static final int MOVE_TO_TOP_CONTEXT_MENU_ITEM = 18;
	private static final int DELETE_FILE_CONTEXT_MENU_ITEM = 19;
	/**
	 * -1 means not chosen yet; onCreate replaces it from ThemeHelper.getThemeId, and it is then
	 * used for action bar styling and as the fallback share text.
	 */
	int themeStyle = -1;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One Toast reused by showToast, created on first use, so a new message replaces the text
	 * already on screen instead of queuing behind it.
	 */
	private Toast toast = null;
	TextView currentTimeView;
	private TextView trackTitleView;
	SeekBar seekBar;
	AudioService audioService;
	AudioCacheService cacheService;
	/**
	 * bound and binding together stop onStart from calling bindService again while a bind is held
	 * or still on its way; onStop clears both after unbinding.
	 */
	boolean bound = false;
	private boolean binding = false;
	/**
	 * Each flag both decides whether its context menu item is added and is checked again when that
	 * item is chosen.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private static boolean enabled = true;
	private boolean shareProviderEnabled = false;
	boolean pendingBind;
	boolean playlistLoading = false;
	private ImageView backgroundImage;
	AudioCacheStore dialogTask;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Created while the activity is constructed, so it posts to the main thread; track-info
	 * results, errors and toasts are delivered through it.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler();

	/**
	 * Display rotation read at the end of onCreate; stays -1 if no default display is returned.
	 */
	private int rotation = -1;

	private Radio135422PlaylistManagerReceiver playlistReceiver;
	/**
	 * Added to every list row to get the playlist index, in context menus and list clicks; with 0
	 * the two are the same.
	 */
	private int listOffset;
	private Radio135422AudioServiceReceiver audioServiceReceiver;
	private Radio135422SetRingtoneReceiver ringtoneReceiver;
	private ServiceConnection playerConnection = new Radio135422AudioServiceConnection(this);
	/**
	 * pendingTask and pendingItem describe the track-info request in flight: onPrepareDialog sets
	 * them, postTrackInfo and the asset error path clear them, and onDestroy cancels the task.
	 * pendingItem is also saved in the instance state.
	 */
	TrackInfoTask pendingTask;
	AudioItem pendingItem;
	Playlist playlist;
	/**
	 * When false, onPrepareDialog leaves the track-info view unfilled; a saved true value also
	 * makes onCreate load the playlist with a max age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * When set, the next updateListAdapter call reconciles with the audio service and may start
	 * track 0; it is cleared there and at the start of every onCreate.
	 */
	boolean syncPending;
	/**
	 * Text for the track-info dialog sections, written by applyTrackInfo and kept across
	 * recreation through StateKeys; a null or empty value hides that section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Last text passed to setTrackTitle, saved so onCreate can put the title back.
	 */
	String statusText;
	/**
	 * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * replays it and hideProgress clears it.
	 */
	private boolean progressPending;
	private Radio135422CacheSyncTask trackInfoTask;
	/**
	 * Vertical scroll of the track-info dialog, captured from its ScrollView in
	 * onSaveInstanceState and read back in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * URI compared by isDifferentFromLast: a live stream whose URI equals it gets empty metadata
	 * without a new fetch. volatile makes a write from one thread visible to the others.
	 */
	volatile String lastBadHtml;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * The refresh action, or null before the menu is built or when the refresh item was removed;
	 * showProgress and hideProgress swap its action view.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * needRefreshAction keeps the refresh item in the options menu and playlistExpandable marks a
	 * playlist handled by the playlist manager; both are saved so a recreated activity keeps them
	 * while the manager is still busy.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * ListView scroll state taken from the Bundle in onRestoreInstanceState and applied at most
	 * once in onResume.
	 */
	private Parcelable listState;

	/**
	 * Shared by every instance; onCreate asks it whether the action bar home button acts as up.
	 */
	private static UpNavigation upNavigation = new UpNavigation();

	private ServiceConnection cacheConnection = new Radio135422CacheServiceConnection(this);
	private View trackInfoView;

	/**
	 * Blinks through Radio135422BlinkTask; startTimeBlink and stopTimeBlink switch it.
	 */
	ProgressIndicator progressController = new ProgressIndicator(new Radio135422BlinkTask(this));

	/**
	 * Posted one second ahead by updateNowPlaying while the service is playing.
	 */
	Runnable timeUpdater = new Radio135422ProgressUpdateTask(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Play and the mode toggles act on the local playlist and preferences; previous and next go to
	 * the service only when it already plays this playlist, otherwise they move the local cursor
	 * and redraw the rows.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
			// The playlist is handed to the service before the play intent, so playback starts
			// from this list at its current index, or index 0 when there is no playlist.
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, Radio135422.this,
							audioService.getClass());
					intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
					startService(intent);
					Analytics.trackEvent("Radio", "Play", "Radio135422");
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, Radio135422.this, audioService
							.getClass()));
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, Radio135422.this, audioService
							.getClass()));
				}
				break;
			case R.id.prev:
				// When the service holds another playlist or none, it is left alone and only the
				// local cursor moves.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, Radio135422.this, audioService
							.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();

						// Redraws the rows so those that depend on the current index pick up the
						// change.
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.next:
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, Radio135422.this, audioService
							.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);

						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.indicator_shuffle_box:
				// Any mode other than SEQUENTIAL counts as shuffled, so each click flips between
				// the two.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box:
				// The current mode is read from the stored preference, so each click moves to the next mode.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE",
						RepeatMode.OFF.name()));
				// Cycle: OFF to ONE_TRACK to ALL_TRACKS and back to OFF; each step stores the new
				// mode and shows its toast.
				switch (repeatMode) {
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

	/**
	 * The item id is the list row stored by onCreateContextMenu and the group id picks the action;
	 * an id of -1 or an unknown group falls back to the superclass. Branches that reach into the
	 * playlist check it, the item and the service for null and do nothing or toast when one is
	 * missing.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		final int clickIndex = item.getItemId();
		if (clickIndex != -1) {
			// Row plus listOffset; for example row 3 with offset 0 is playlist index 3.
			final int index = clickIndex + listOffset;
			switch (item.getGroupId()) {
			case PAUSE_CONTEXT_MENU_ITEM:
				if (audioService != null && playlist != null) {
					// Pause and stop only act when the service holds this same playlist and its
					// current index is the pressed row, so pausing any other row has no effect;
					// auto-play is switched off before the command is sent.
					boolean sameTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (sameTrack) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, Radio135422.this, audioService
								.getClass()));
					}
				}
				break;
			case STOP_CONTEXT_MENU_ITEM:
				if (audioService != null && playlist != null) {
					boolean sameTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (sameTrack) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, Radio135422.this, audioService
								.getClass()));
					}
				}
				break;
			case PLAY_LOCAL_CONTEXT_MENU_ITEM:
				playTrack(index);
				Analytics.trackEvent("Radio", "Play", "Radio135422");
				break;
			case START_PLAYING_CONTEXT_MENU_ITEM:
				playTrack(index);
				Analytics.trackEvent("Radio", "Play", "Radio135422");
				break;
			case RINGTONE_CONTEXT_MENU_ITEM:
				if (ringtoneAllowed) {
					setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case NOTIFICATION_CONTEXT_MENU_ITEM:
				if (notificationAllowed) {
					setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case ALARM_CONTEXT_MENU_ITEM:
				if (alarmAllowed) {
					setItemAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			// Builds a plain-text ACTION_SEND from describeTrack, with the theme name as fallback;
			// with no playlist or no item it toasts and starts nothing.
			case SHARE_CONTEXT_MENU_ITEM: {
				if (shareAllowed) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null) {
							String info = describeTrack(item2);
							if (info.length() == 0) {
								info = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeStyle));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, info);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			}
			case TRACK_INFO_CONTEXT_MENU_ITEM: {
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						// The item is parked in pendingItem; onPrepareDialog starts the fetch when
						// the progress dialog is shown.
						pendingItem = item2;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			}
			case PREFETCH_CONTEXT_MENU_ITEM: {
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						// Live streams and non-downloadable items are skipped. A bound cache
						// service is called directly, otherwise a DOWNLOAD intent starts it;
						// prefetch passes false for the last download argument and for AUTOPLAY,
						// while cache passes true for both.
						if (item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(item2.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item2.getUri());
								intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
			}
			case CACHE_CONTEXT_MENU_ITEM: {
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						if (item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(item2.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item2.getUri());
								intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
								startService(intent);
							}
							Analytics.trackEvent("Radio", "Play", "Radio135422");
						}
					}
				}
				break;
			}
			case CANCEL_CACHE_CONTEXT_MENU_ITEM: {
				// Cancelling needs the bound cache service; there is no intent route here.
				if (playlist != null && cacheService != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						cacheService.cancelDownload(item2.getUri());
					}
				}
				break;
			}
			// Same bound-or-intent choice as the downloads, with a DELETE action.
			case DELETE_FILE_CONTEXT_MENU_ITEM: {
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						if (cacheService != null) {
							cacheService.delete(item2.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", item2.getUri());
							startService(intent);
						}
					}
				}
				break;
			}
			case MOVE_TO_TOP_CONTEXT_MENU_ITEM: {
				// If the row is the service's current track of this playlist, the player is reset
				// first. anyChanged is set when the player was reset or setOrder(uri, 0) reached
				// the cache service, and only then are the rows redrawn.
				boolean anyChanged = false;
				if (audioService != null && playlist != null) {
					boolean sameTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (sameTrack) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
						audioService.resetPlayer();
						if (cacheService != null) {
							cacheService.setOrder(playlist.getItemUri(index), 0);
						}
						anyChanged = true;
					} else if (cacheService != null) {
						cacheService.setOrder(playlist.getItemUri(index), 0);
						anyChanged = true;
					}
					if (anyChanged) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			default: {
				result = super.onContextItemSelected(item);
			}
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Builds the screen, restores track-info and menu state from the Bundle, then picks how to
	 * obtain the playlist: wait if the playlist manager is already busy, ask it to load a saved
	 * copy if the playlist is expandable, or build it at once from the resource arrays. Only the
	 * last path sets the list adapter here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			// NO_ID keeps the id the radio_controls root has in its own layout instead of
			// replacing it.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) view.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// A parse failure is ignored and the title keeps its layout color.
						int color = ColorParser.parseColor("#bebebe");
						titleView.setTextColor(color);
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		// The null checks let a layout without one of these buttons still load;
		// updatePlayPauseButtons repeats the same lazy lookup.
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

		if (themeStyle == -1) {
			themeStyle = ThemeHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, upNavigation.shouldUseHomeAsUp(this, "gallery"));
			ThemeHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView list = getListView();
		registerForContextMenu(list);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio135422_background_image);
		}
		View view = findViewById(R.id.background_frosting);
		if (view != null) {
			view.setBackgroundColor(0x7F333333);
		}

		// A saved pendingItem means a track-info fetch was interrupted by recreation; it is
		// treated like an open track-info dialog when choosing the load age below.
		boolean pendingReload = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(StateKeys.SHOWING_TRACK_INFO);
			lastBadHtml = savedInstanceState.getString(StateKeys.LAST_BAD_7_HTML);
			pendingItem = (AudioItem) savedInstanceState.getParcelable(StateKeys.GETTING_TRACK_INFO);
			if (pendingItem != null) {
				pendingReload = true;
			}
			trackInfoTitle = savedInstanceState.getString(StateKeys.TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(StateKeys.TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(StateKeys.TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(StateKeys.TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(StateKeys.TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(StateKeys.TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(StateKeys.TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(StateKeys.STATUS_TEXT);
			// Only a saved non-null status is written back, otherwise the title view keeps its
			// layout text.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean(StateKeys.PROGRESS_PENDING);
			needRefreshAction = savedInstanceState.getBoolean(StateKeys.NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(StateKeys.PLAYLIST_IS_EXPANDABLE);
		}
		syncPending = false;
		// No request is sent while the manager is loading or expanding. On a fresh start the
		// expandable flag is computed here, after recreation the saved values stand; the spinner
		// is asked for only while expanding.
		if (Radio135422_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio135422_track_types,
						R.array.Radio135422_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio135422_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio135422_track_types,
					R.array.Radio135422_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				boolean blocking = showingTrackInfo || pendingReload;
				// reload at once while track info is shown, otherwise accept a playlist up to one day old
				loadPlaylist((blocking) ? 0 : 86400000L);
			} else {
				// Built synchronously from the resource arrays with repeat off; playlist and
				// audioService are both still null here, so getPlaylistMode yields SEQUENTIAL.
				playlist = new PlaylistExpander(this)
						.setPath("Radio135422/radio_playlist_515672_254572_135422")
						.setTracks(this, R.array.Radio135422_track_files, R.array.Radio135422_track_titles,
								R.array.Radio135422_track_descriptions, R.array.Radio135422_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				updateListAdapter(list);
			}
		}
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout root = (LinearLayout) findViewById(R.id.contentLayout);
		AdManager.showBannerAd(this, root);

		ThemeApplier.apply(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Only rows that map to a valid playlist index get a menu. Each item uses its action constant
	 * as group and the row, not the playlist index, as id, because onContextItemSelected adds
	 * listOffset itself; track info is offered only for a non-null item, the ringtone only with
	 * telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				String message = item.getTitle();
				menu.setHeaderTitle(message);
				menu.add(TRACK_INFO_CONTEXT_MENU_ITEM, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(RINGTONE_CONTEXT_MENU_ITEM, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(NOTIFICATION_CONTEXT_MENU_ITEM, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(ALARM_CONTEXT_MENU_ITEM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(SHARE_CONTEXT_MENU_ITEM, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * The track-info view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can
	 * reach its children.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Radio135422DialogClickListener(this))
					.setOnCancelListener(
							new Radio135422DialogCancelListener(this)).create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			// Indeterminate spinner shown while track info is fetched; cancelling it goes to
			// Radio135422CancelTrackInfoListener.
			ProgressDialog dlg = new ProgressDialog(this);
			dialog = dlg;
			dlg.setMessage(getString(R.string.getting_track_info));
			dlg.setIndeterminate(true);
			dlg.setOnCancelListener(new Radio135422CancelTrackInfoListener(this));
			break;
		case DIALOG_ABOUT:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * The share item stays only when shareProviderEnabled, and its intent is built once here. The
	 * refresh item stays only when needRefreshAction; keeping its reference lets showProgress
	 * work, and a spinner request made before the menu existed is applied now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareProviderEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					Intent intent = createShareIntent();
					shareProvider.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ThemeHelper.inflateCommonMenu(inflater, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Requests cancellation of any track-info task and drops both the image and background
	 * drawables of the background view.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService service = audioService;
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

	/**
	 * Negative indices are ignored; any other tap plays that row through playTrack.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Radio", "Play", "Radio135422");
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * result true marks the item handled; otherwise it goes on to ThemeHelper.handleMenuItem and
	 * then the superclass. The repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, Radio135422.this, audioService.getClass()));
			}
			result = true;
			break;
		case R.id.refresh:
			// Scroll position is stored first so updateListAdapter can restore it after the
			// expansion.
			saveListState();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio135422");
			Analytics.reportEvent("Radio", "Refresh", null);
			result = true;
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			result = true;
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
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		}
		return result || ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * List position plus the playlist's player state and index go to preferences on every pause.
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		saveListState();
		retainingConfig = false;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView view = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (view != null) {
					// A missing title shows the no-title string rather than hiding the section.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						view.setText(trackInfoTitle);
					} else {
						view.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				view = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackInfoArtist);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				view = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackInfoAlbum);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				view = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackInfoYear);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				view = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackInfoShoutcast);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				view = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackInfoDescription);
						view.setVisibility(View.VISIBLE);
						// Posted to the ScrollView's queue so the scroll runs after the new
						// description has been laid out.
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							sv.post(new Radio135422ScrollToPositionTask(this, sv));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = pendingItem;
			if (item != null) {
				// Live streams fetch metadata by item URI; when that URI equals lastBadHtml, or is
				// null, the fetch is skipped and empty metadata is posted at once.
				if (item.getTrackType().isLiveStream()) {
					String html = item.getUri();
					if (isDifferentFromLast(html)) {
						pendingItem = item;
						TrackInfoListener listener = new TrackInfoListener(this, item);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						pendingTask = task;
						task.execute(new String[] { item.getUri() });
					} else {
						postTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					pendingItem = item;
					Radio135422MetadataCallback callback = new Radio135422MetadataCallback(this, item);
					// Assets are opened under the playlist folder when one is set, e.g. folder
					// radio and URI a.mp3 give radio/a.mp3. An open failure clears the pending
					// state and posts an error task instead of a result.
					if (item.isAsset()) {
						MetadataExtractTask task = new MetadataExtractTask(callback);
						pendingTask = task;
						try {
							String filename = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(filename) });
						} catch (IOException e) {
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Radio135422ErrorTrackInfoTask(this, item));
							}
						}
					} else {
						// Other items are read as files by their URI.
						FileMetadataTask task = new FileMetadataTask(callback);
						pendingTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				if (handler != null) {
					handler.post(new UnableToGetInfoToastTask(this));
				}
				Analytics.reportEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_ABOUT) {
			AboutDialogs.updateAnalyticsNotice(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist the manager's status decides the refresh: EXPANDED re-expands,
	 * SAVED reloads a saved copy, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.isEnabled();
			PlaylistStatus status = Radio135422_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// 86400000 ms = 24 × 60 × 60 × 1000, one day.
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Applied in onResume rather than here.
		listState = state.getParcelable(StateKeys.LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared after use so later resumes do not jump back to an old position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	/**
	 * Marks a teardown for a configuration change; onPause clears it.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves everything onCreate reads back, and when the track-info dialog is showing, its current
	 * scroll, which also refreshes trackInfoScrollY.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(StateKeys.LIST_STATE, listState);
		if (pendingItem != null) {
			outState.putParcelable(StateKeys.GETTING_TRACK_INFO, pendingItem);
		}
		outState.putString(StateKeys.LAST_BAD_7_HTML, lastBadHtml);
		outState.putBoolean(StateKeys.SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				int scrollY = sv.getScrollY();
				trackInfoScrollY = scrollY;
				outState.putInt(StateKeys.TRACK_INFO_SCROLL_Y, scrollY);
			}
		}
		outState.putString(StateKeys.TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(StateKeys.TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(StateKeys.TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(StateKeys.TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(StateKeys.TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(StateKeys.TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(StateKeys.PROGRESS_PENDING, progressPending);
		outState.putBoolean(StateKeys.NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(StateKeys.PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(StateKeys.STATUS_TEXT, statusText);
	}

	/**
	 * Binds the audio service with a START action and PLAYER_TYPE 3 unless already bound or
	 * binding, registers receivers for service state, ringtone results and playlist manager
	 * events, each only if not already held, then refreshes the now-playing views; onStop undoes
	 * each step.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeStyle);
		playerType = PodcastPreferences.getPlayerType(this);
		if (!bound && !binding) {
			// Raised before bindService so a second onStart before the connection arrives does not
			// bind again.
			binding = true;
			Intent intent = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null, Radio135422.this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio135422AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, audioServiceReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio135422SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, ringtoneReceiver, intentFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev254572.app515672.Radio135422.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter
					.addAction("com.mivorio.dev254572.app515672.Radio135422.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter
					.addAction("com.mivorio.dev254572.app515672.Radio135422.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter
					.addAction("com.mivorio.dev254572.app515672.Radio135422.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.Radio135422.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio135422PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, playlistReceiver, intentFilter);
			}
		}
		updateNowPlaying();
		Analytics.startSession(this, "Radio");
	}

	/**
	 * Saves the playlist only if it is expandable and the manager is not already saving or
	 * expanding, so no second save is queued. Clearing trackTitleView and seekBar makes their next
	 * use look them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio135422_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		if (bound) {
			unbindService(playerConnection);
			bound = false;
			binding = false;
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
		trackTitleView = null;
		seekBar = null;
		hideProgress();
		AdManager.onActivityStopped(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Title, then the non-empty artist, album and year in parentheses joined by commas, then the
	 * URI for link items. Example: title Song, artist Band, no album, year 1999 gives Song (Band,
	 * 1999). Without a title the URI alone is used, or an empty string; the result is always
	 * passed through the listening_to format string.
	 */
	private String describeTrack(AudioItem item) {
		String title;
		if (item != null) {
			title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					title += " (";
					if (hasArtist) {
						title += artist;
						if (hasAlbum) {
							title += ", " + album;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasAlbum) {
						title += album;
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}
					title += ")";
				}
				if (item.isLink()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
			} else {
				String path = item.getUri();
				if (path != null && path.length() > 0) {
					title = item.getUri();
				} else {
					title = "";
				}
			}
		} else {
			title = "";
		}
		return getString(R.string.listening_to, title);
	}

	/**
	 * Checks in order: external storage mounted, playlist present, a valid index with an item, not
	 * a live stream, and telephony for ringtones; each failure has its own toast. On success
	 * SetRingtoneService gets the item, the playlist folder and the sound type, and
	 * ringtoneReceiver listens for its RINGTONE_SET and ERROR broadcasts.
	 */
	private void setItemAsSound(int position, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = (playlist.isValidIndex(position)) ? playlist.getItem(position) : null;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else {
						if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * maxAge is passed as MAX_AGE_MILLISECS; onCreate passes 0 while track info is pending and one
	 * day otherwise.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio135422.PlaylistManager.action.LOAD", null,
				this, Radio135422_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio135422_playlist.json");
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter on first call, else points the existing one at the current playlist,
	 * then restores the scroll saved by saveListState: index 5 and top -20 put row 5 twenty pixels
	 * above the list top. With syncPending set, it starts track 0 when the service is playing, or
	 * paused on a different playlist, then clears the flag.
	 */
	void updateListAdapter(ListView list) {
		if (list != null) {

			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio135422));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			final SharedPreferences uiState = getPreferences(MODE_PRIVATE);
			if (uiState != null) {
				int index = uiState.getInt(StateKeys.LIST_INDEX, 0);
				int top = uiState.getInt(StateKeys.LIST_TOP, 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (syncPending && playlist != null && audioService != null) {
				boolean sameList = playlist.matches(audioService.getPlaylist());
				if (audioService.isPlaying() || (audioService.isPaused() && !sameList)) {
					playTrack(0);
				}
				syncPending = false;
			}
		}
	}

	/**
	 * Clears the pending request before posting, so onSaveInstanceState no longer saves it and
	 * onDestroy has nothing to cancel.
	 */
	void postTrackInfo(final AudioItem track, final TrackMetadata data) {
		pendingTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Radio135422ShowTrackInfoTask(this, track, data));
		}
	}

	/**
	 * TrackMetadata.empty() is compared by identity, so only that exact object counts as no data.
	 * With a song title, Station and Tune give Station, two line separators, Tune. The stream
	 * section lists online or offline status (non-zero status means online), current and unique
	 * listeners, peak, max and bitrate, one per line. Artist, album and year are always cleared.
	 */
	void applyTrackInfo(AudioItem item, TrackMetadata metadata) {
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
					.append(getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
							metadata.getUniqueListeners())).append(separator)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(separator)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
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
	 * True only with a bound cache service, a non-empty URI and an existing file at the service's
	 * local path for it.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getLocalPath(uri)).exists();
	}

	/**
	 * null counts as not different, so a live stream without a URI gets empty metadata instead of
	 * a fetch.
	 */
	boolean isDifferentFromLast(String html) {
		return html == null ? false : !html.equals(lastBadHtml);
	}

	/**
	 * Moves the playlist cursor, reads the row from the adapter and asks the service to play that
	 * index after handing the playlist over. trackTitleView is cleared because updateNowPlaying
	 * only sets the title when that reference is null. If not bound yet it binds with the same
	 * intent, otherwise the views are refreshed now.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", index);
			startService(intent);
			trackTitleView = null;
			if (!bound) {
				binding = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Replaces the service's playlist with newPlaylist while carrying over the current track. If
	 * the service holds an object other than this activity's playlist and it does not match
	 * newPlaylist, nothing changes. Otherwise the service playlist's index is kept when it still
	 * points at the service's current item, else that item is searched in newPlaylist first as an
	 * item and then by URI; -1 or an out-of-range index leaves newPlaylist's cursor alone.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				if (!current.isSameInstance(playlist)) {
					if (!current.matches(newPlaylist)) {
						return;
					}
					int currentTrack = current.getCurrentIndex();
					if (currentTrack == -1
							|| !AudioItem.isSame(current.getItem(currentTrack), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							currentTrack = newPlaylist.indexOf(item);
							if (currentTrack == -1) {
								currentTrack = newPlaylist.indexOf(item.getUri());
							}
						} else {
							currentTrack = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentTrack)) {
						newPlaylist.setCurrentIndex(currentTrack);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * Null or empty messages show nothing.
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

	void setTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Accepts only the three RingtoneManager types used by the context menu; any other value
	 * throws.
	 */
	private String getSoundTypeName(int type) {
		String soundTypeName;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			soundTypeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			soundTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			soundTypeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return soundTypeName;
	}

	/**
	 * statusText is updated even when the view is missing, so the text is still saved and
	 * restored.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Gives the playlist manager a playlist built without tracks through setCurrentPlaylist, then
	 * an EXPAND intent carrying the resource array ids, the JSON file name and
	 * SAVE_AFTER_EXPANDING true, and starts the spinner. If build returns null, a toast is shown
	 * and the adapter is refreshed with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio135422.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio135422_PlaylistManager.class);
		Playlist playlist2 = new PlaylistExpander(this)
				.setPath("Radio135422/radio_playlist_515672_254572_135422").setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName())
				.build();
		if (playlist2 != null) {
			Radio135422_PlaylistManager.setCurrentPlaylist(playlist2);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio135422_track_files);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio135422_track_titles);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio135422_track_descriptions);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio135422_track_types);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME",
					"Radio135422_playlist.json");
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	final PlaylistMode getPlaylistMode() {
		// Taken from the local playlist, then the service, falling back to SEQUENTIAL.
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
	 * Stores the first visible row and its pixel offset, 0 when no row is attached, plus the
	 * playlist's player state name and current index; commit writes synchronously.
	 */
	private void saveListState() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences uiState = getPreferences(MODE_PRIVATE);
		if (uiState != null) {
			SharedPreferences.Editor editor = uiState.edit();
			if (editor != null) {
				editor.putInt(StateKeys.LIST_INDEX, index);
				editor.putInt(StateKeys.LIST_TOP, top);
				if (playlist != null) {
					editor.putString(StateKeys.PLAYER_STATE, playlist.getPlayerState().name());
					editor.putInt(StateKeys.CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Compares by Playlist.matches, not identity; callers use it to choose between service
	 * commands and local cursor moves.
	 */
	final boolean isPlayingThisPlaylist() {
		return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Stops the controller's blinking and leaves the time view visible.
	 */
	void startTimeBlink() {
		if (progressController != null && currentTimeView != null) {
			progressController.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE turns the
	 * ringtone option off.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text unless it is empty or the no-track string, appending
	 * the URI for link items; otherwise describes the playlist's current item; if the text is
	 * still empty, shares the theme name.
	 */
	private Intent createShareIntent() {
		String info = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				title = getString(R.string.listening_to, title);
			} else {
				title = "";
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isLink()) {
				if (title.length() > 0) {
					title += " ";
				}
				title += item.getUri();
			}
			info = title;
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			info = describeTrack(playlist.getCurrentItem());
		}
		if (info.length() == 0) {
			info = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeStyle));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, info);
		return intent;
	}

	/**
	 * Without a refresh item yet, the request is kept in progressPending for onCreateOptionsMenu.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Does nothing unless the service is bound and playing this playlist. Position -1 shows 0:00,
	 * otherwise the formatted position; while playing, timeUpdater is posted on the time view one
	 * second later, and the buttons are updated last.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormat.formatDuration(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(timeUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Pause shows and play hides only when playing is true and the service holds this playlist;
	 * otherwise the reverse, so playback of another playlist leaves the play button showing here.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean playing2 = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing2) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing2) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The intent carries only the file name; the playlist itself goes to the manager through
	 * setCurrentPlaylist just before the service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio135422.PlaylistManager.action.SAVE", null,
				this, Radio135422_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio135422_playlist.json");
		Radio135422_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Starts the controller's blinking.
	 */
	void stopTimeBlink() {
		if (progressController != null) {
			progressController.startBlinking();
		}
	}

	/**
	 * Applies the mode to the local playlist and to the service's playlist, then stores its name
	 * under PLAYLIST_MODE; menu calls pass null and so show no toast.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist service = (audioService != null) ? audioService.getPlaylist() : null;
		if (service != null) {
			service.setPlaylistMode(playlistMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same pattern for repeat mode; the repeat box reads REPEAT_MODE back on its next click to
	 * pick the following mode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Key strings for the instance-state Bundle and, for LIST_INDEX, LIST_TOP, PLAYER_STATE and
	 * CURRENT_TRACK, the activity's private preferences; changing a value loses data saved under
	 * the old one.
	 */
	private static class StateKeys {
		static final String LAST_BAD_7_HTML = "LastBad7Html";
		static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
		static final String GETTING_TRACK_INFO = "GettingTrackInfo";
		static final String TRACK_INFO_TITLE = "TrackInfoTitle";
		static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
		static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
		static final String TRACK_INFO_YEAR = "TrackInfoYear";
		static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
		static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
		static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
		static final String LIST_STATE = "listState";
		static final String PROGRESS_PENDING = "StartProgressWhenActionReady";
		static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
		static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
		static final String LIST_INDEX = "listIndex";
		static final String LIST_TOP = "listTop";
		static final String PLAYER_STATE = "playerState";
		static final String CURRENT_TRACK = "currentTrack";
		static final String STATUS_TEXT = "StatusText";
	}
}
