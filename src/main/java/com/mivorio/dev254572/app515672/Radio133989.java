/*
 * Runs a radio playlist screen. It lists the station tracks, binds to AudioService for playback,
 * and keeps the play/pause buttons, the title and the elapsed-time text in step with that service.
 * The playlist is built straight from resource arrays, or, when those arrays make it expandable,
 * it comes from Radio133989_PlaylistManager. That manager is asked through startService intents to
 * load, expand or save the playlist, and it answers through broadcasts whose receivers onStart
 * registers and onStop removes. Playback commands go out as intents built from the bound service's
 * action names, so play, pause and stop do nothing until audioService is connected. Context-menu
 * and dialog code adds sharing, ringtones, cache downloads and a track-info box whose metadata a
 * background task loads, while scroll position and the repeat and shuffle modes go to
 * SharedPreferences and dialog text and progress flags go through the saved instance state.
 */
package com.mivorio.dev254572.app515672;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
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
 * onCreate sets the activity as the click listener on the play, pause and stop buttons. onClick
 * also handles the prev, next, shuffle and repeat ids by comparing view ids, so any new control
 * needs its own id branch there.
 */
public class Radio133989 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Static, so one instance serves every Radio133989 activity; onCreate asks it whether the
	 * action bar's home button should act as up navigation.
	 */
	private static UpNavigation upNavigation = new UpNavigation();

	int themeId = -1; //don't load theme until super.onCreate()
	/**
	 * Read again from PodcastPreferences at each onStart, so a change made elsewhere applies the
	 * next time the screen becomes visible.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Radio133989PlaylistManagerReceiver playlistReceiver;

	private MenuItem refreshItem;
	private boolean progressRequested; //before menu item created
	private boolean needRefreshAction; //refresh action is shown in the menu
	/**
	 * Added to every adapter position in list clicks and in both context-menu methods to get the
	 * playlist index. While it is 0 the two are equal, so row 3 maps to playlist item 3.
	 */
	private int listOffset;

	/**
	 * The playlist this screen lists and plays. It is null until onCreate builds it or the
	 * playlist manager supplies it, so nearly every use is guarded.
	 */
	Playlist playlist;
	private Toast toast = null;
	/**
	 * Filled in by playbackConnection. onStop unbinds but keeps this reference, and only a
	 * disconnect or onDestroy sets it to null, which is why onServiceConnected compares against
	 * it.
	 */
	AudioService audioService;
	boolean serviceBound = false;
	/**
	 * True from a bindService call until the connection reports back, so onStart does not issue a
	 * second bind while one is outstanding; onStop and onServiceDisconnected reset it.
	 */
	private boolean bindPending = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareVisible = false;
	private static boolean sAutoStart = true;
	boolean initialized = false;
	private Radio133989AudioServiceReceiver audioReceiver;
	private Radio133989SetRingtoneReceiver ringtoneReceiver;
	/**
	 * A Handler created with no looper argument attaches to the thread that constructs the
	 * activity, the UI thread. Posts from metadata callbacks and dialog listeners therefore change
	 * dialogs on that thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * List scroll state taken in onRestoreInstanceState and held until onResume applies it once
	 * and clears it.
	 */
	private Parcelable listState;
	/**
	 * When true, the next refreshList that finds both a playlist and a bound service may start
	 * track 0 and then clears the flag; onCreate starts it as false.
	 */
	boolean needsListRefresh;
	private int displayRotation = -1;

	//title/status
	String statusText;
	private TextView titleView;

	//background image
	private ImageView backgroundImage;

	//playback controls
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	SeekBar seekBar;
	TextView timeView;
	/**
	 * Each run reads the service position (0 with no service) and writes it to the seek bar,
	 * looking the bar up again after onStop has cleared it. It then shows the position as
	 * formatted time; startProgressBlink and stopProgressBlink drive it.
	 */
	ProgressIndicator progressTimer = new ProgressIndicator(new Runnable() {
		public void run() {
			int progress = audioService != null ? audioService.getPosition() : 0;
			//update SeekBar
			if (seekBar == null) {
				seekBar = (SeekBar) findViewById(R.id.seekbar);
			}

			if (seekBar != null) {
				seekBar.setProgress(progress);
			}

			//update timer value
			setTimeText(TimeFormat.formatDuration(progress));
		}
	});

	/**
	 * showingTrackInfo gates onPrepareDialog's filling of dialog 2. These strings and
	 * trackInfoScrollY are written to the instance state so a recreated activity shows the same
	 * text at the same scroll offset.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * The item whose info is being fetched while progress dialog 3 is up. It is saved under
	 * GettingTrackInfo so a recreated activity can start the fetch again, and it is cleared on
	 * success, cancel, asset failure and onDestroy.
	 */
	AudioItem pendingItem;

	/**
	 * Called directly for downloads, deletes and priority when non-null; several context-menu
	 * actions send intents to AudioCacheService instead when it is null.
	 */
	AudioCacheService cacheService;
	boolean cacheServiceBound;

	private ServiceConnection playbackConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Takes the binder's service unless it is the one already held; a service bound before
			// onStop may have been destroyed since.
			if (audioService != ((ServiceBinder) service).getService()) {
				audioService = (AudioService) ((ServiceBinder) service).getService();
			}
			// Binding has finished whether or not the service object changed. The UI is redrawn
			// only when the service holds this screen's playlist, so playback started elsewhere is
			// not shown here.
			bindPending = false;
			serviceBound = true;

			if (audioService != null) {
				if (isPlayingThisPlaylist()) {
					updatePlaybackUi();
				}
			}
		}

		// The service went away unexpectedly; clearing all three fields lets the next onStart bind
		// afresh.
		public void onServiceDisconnected(ComponentName arg0) {
			serviceBound = false;
			audioService = null;
			bindPending = false;
		}
	};

	private ServiceConnection playlistConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {

		}

		public void onServiceDisconnected(ComponentName arg0) {

		}
	};

    TrackInfoTask infoLoadTask;
    private InfoTask infoTask;
    private View mTrackInfoView;
    /**
     * Holds the last stream URI whose metadata fetch reported an error, and it survives recreation
     * through the saved state. It is volatile so a write made on any thread is seen by isNewTrack
     * on the UI thread.
     */
    volatile String lastBadHtml;

    private boolean retainingConfig;

	private boolean playlistExpandable;
	AudioCacheStore pendingLoader;

	/**
	 * Fixed answers for this screen: a radio list with now-playing text, no audio cache and repeat
	 * OFF by default. They are static so callers can ask without an instance.
	 */
	static boolean isPodcast() {
		return false;
	}

	static boolean isRadio() {
		return true;
	}

	static boolean hasNowPlayingText() {
		return true;
	}

	static boolean usesAudioCache() {
		return false;
	}

	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	//true if the track has already been stored by the audio cache
	boolean isCached(String uri) {
		// The short-circuit order matters: a cache service and a non-empty URI are required before
		// getLocalPath is called. The result is true only when the cache's local file for that URI
		// exists.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Writes to the activity's private preferences. refreshList reads listIndex and listTop back,
	 * so calling this before anything that rebuilds the list keeps the user's place.
	 */
	private void savePosition() {
		//record the current scroll position.
		int oldIndex = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		// The top row may be partly scrolled off. If row 5 is first with its top at -12 px,
		// refreshList later calls setSelectionFromTop(5, -12) to land on the same pixel; with no
		// child views the offset is 0.
		int oldOffset = topView == null ? 0 : topView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", oldIndex);
				editor.putInt("listTop", oldOffset);
				//save player state
				if (playlist != null) {
					// The player state is stored by enum name next to the current index, which is
					// written as it is even when it is -1.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * Asks the playlist manager to rebuild the playlist from the resource arrays and save it to
	 * Radio133989_playlist.json. The result arrives later through playlistReceiver, so this method
	 * only starts the work and shows the refresh spinner.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio133989.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio133989_PlaylistManager.class);
		// The builder gets no tracks here, only the path, modes and owner; the track resources go
		// to the service as intent extras.
		Playlist newPlaylist = new PlaylistExpander(this)
				.setPath("Radio133989/radio_playlist_515672_254572_133989")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(Radio133989.this.getClass().getName())
				.build();
		if (newPlaylist != null) {
			// Installed before startService so the playlist is in place before the service
			// receives the EXPAND intent.
			Radio133989_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", R.array.Radio133989_track_files);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio133989_track_titles);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio133989_track_descriptions);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio133989_track_types);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio133989_playlist.json");
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If no playlist could be built, the user is told and the list is redrawn from
			// whatever playlist is already held.
			Toast.makeText(Radio133989.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}


	/**
	 * Returns true unless a TelephonyManager exists and reports PHONE_TYPE_NONE, so a missing
	 * TelephonyManager counts as a phone. The result gates the ringtone menu entry and the
	 * TYPE_RINGTONE request in setAsRingtone.
	 */
	private boolean isNotGsmPhone() {
		TelephonyManager tm  = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return !(tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
	}


	/**
	 * The playlist's current index is set before anything else is checked, so the selection moves
	 * even when nothing can play. Playback needs both an adapter item at that index and a bound
	 * service.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
			// The service gets this playlist first so that the TRACK_INDEX extra refers to it, and
			// auto-play is turned off before the play intent is sent.
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", index);
			startService(intent);

			//don't know which item was playing
			titleView = null;

			// If the service is not bound yet, binding with the play intent and BIND_AUTO_CREATE
			// lets onServiceConnected redraw the UI; otherwise the UI is redrawn at once.
			if (!serviceBound) {
				bindPending = true;
				bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Does nothing unless the service plays this playlist. An active service rewrites the title
	 * only when the cached title view was cleared (by playTrack or onStop), shows the position,
	 * and starts the one-second tick while playing; an inactive one shows 0:00. The buttons are
	 * updated in both cases.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.isActive()) {
				if (titleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				// Despite its name this is the playback position that TimeFormat.formatDuration
				// takes. The value -1, seen while a stream loads, is shown as 0:00 instead of
				// being formatted.
				int playerDuration = audioService.getPosition();

				//duration may be -1 when loading stream
				if (playerDuration != -1) {
					setTimeText(TimeFormat.formatDuration(playerDuration));
				} else {
					setTimeText("0:00");
				}
				
				// Each call made while the service is playing posts one more tick; tickRunnable
				// then reposts itself.
				if (audioService.isPlaying() && timeView != null) {
					timeView.postDelayed(tickRunnable, 1000);
				}
			} else {
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	//time update
	Runnable tickRunnable = new Runnable() {
		// Reschedules itself every 1000 ms only while the service is active and playing, so a
		// pause, stop or unbind ends the chain at the next run. It reposts through timeView, so a
		// null view stops it too.
		public void run() {
			//end of track may have already happened
			if (audioService != null && audioService.isActive() && audioService.isPlaying()) {
				int progress = audioService.getPosition();
				setTimeText(TimeFormat.formatDuration(progress));

				if (timeView != null) {
					timeView.postDelayed(tickRunnable, 1000);
				}
			}
		}
	};

	/**
	 * The spinner needs the menu item. If the options menu does not exist yet, progressRequested
	 * remembers the request, and onCreateOptionsMenu calls this again once refreshItem is set.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRequested = false;
		} else {
			progressRequested = true;
		}
	}

	/**
	 * Clears the request flag as well, so a menu created later does not show a stale spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressRequested = false;
	}

	/**
	 * Does nothing until setTimeText has looked up the time view, and the view is left visible
	 * once blinking stops.
	 */
	void stopProgressBlink() {
		if (progressTimer != null && timeView != null) {
			progressTimer.stopBlinking();
			timeView.setVisibility(View.VISIBLE);
		}
	}

	void startProgressBlink() {
		if (progressTimer != null) {
			progressTimer.startBlinking();
		}
	}

	/**
	 * Looks the seek bar up again if onStop cleared it, then sets the bar and the time text back
	 * to the start.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Asks the playlist manager to load the saved JSON file and passes the age limit on as
	 * MAX_AGE_MILLISECS. The answer comes back as one of the broadcasts playlistReceiver listens
	 * for.
	 */
	private void loadPlaylist(long age) {
		Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio133989.PlaylistManager.action.LOAD",
				null, Radio133989.this, Radio133989_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio133989_playlist.json");
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", age);
		startService(intent);
	}

	/**
	 * Installs this screen's playlist as the manager's current one before the SAVE intent is
	 * started, the same order expandPlaylist uses.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev254572.app515672.Radio133989.PlaylistManager.action.SAVE",
				null, Radio133989.this, Radio133989_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", "Radio133989_playlist.json");
		Radio133989_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * The first call creates the adapter and later calls rebind it to the playlist, whose length
	 * may have changed. The saved scroll position is then applied again, and the first track may
	 * be started once per needsListRefresh.
	 */
	void refreshList(ListView list) {
		//need full refresh because length can change
		if (list != null) {

			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio133989));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			//restore the current scroll position.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int offset = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, offset);
			}
			
			// The service must be idle, or stopped while holding a different playlist, for track 0
			// to start. If it is playing or paused, or stopped on this same playlist, nothing
			// starts. The flag is cleared whenever a playlist and a service are both present.
			if (needsListRefresh && playlist != null && audioService != null) {
				boolean playlistPlaying = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isStopped() && !playlistPlaying)) {
					playTrack(0); //Radio Playlist just track 0
				}
				needsListRefresh = false;
			}
		}
	}

	//hands a loaded playlist to the service, keeping the track that is playing
	void applyPlaylistToService(Playlist newPlaylist) {
		// Four cases. With no service or no new playlist, nothing happens. A service with no
		// playlist simply takes the new one. A service holding this screen's own instance only has
		// its state copied. A service holding another instance is left alone unless that instance
		// matches the new playlist, and in that case the playing track's index carries over.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				if (!oldPlaylist.isSameInstance(playlist)) {
					if (!oldPlaylist.matches(newPlaylist)) {
						return;
					}
					int loadedIndex = oldPlaylist.getCurrentIndex();
					// The service's stored index is trusted only if the item there is the one
					// actually playing. Otherwise the playing item is looked up in the new list,
					// first as an item and then by URI. For example, if a station was added at the
					// top and the playing item moves from 4 to 5, index 5 becomes current.
					if (loadedIndex == -1 || !AudioItem.isSame(oldPlaylist.getItem(loadedIndex), audioService.getCurrentItem())) {
						//look for the track being played
						AudioItem playedItem = audioService.getCurrentItem();
						if (playedItem != null) {
							loadedIndex = newPlaylist.indexOf(playedItem);
							if (loadedIndex == -1) {
								loadedIndex = newPlaylist.indexOf(playedItem.getUri());
							}
						} else {
							loadedIndex = -1;
						}
					}
					// An index that is still -1 or out of range leaves the new playlist's own
					// current index unchanged.
					if (newPlaylist.isValidIndex(loadedIndex)) {
						newPlaylist.setCurrentIndex(loadedIndex);
					}
				}
				//set current player state on the new playlist
				newPlaylist.setPlayerState(audioService.getState());
			}
			// updatePlaylist follows setPlaylist here as in playTrack and the play button.
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onBackPressed() {
		// Ad state is saved before super.onBackPressed leaves the screen.
		AdManager.onActivitySaveInstanceState(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play hands the playlist over, then sends the service's play action for the
			// playlist's current track, or track 0 when there is no playlist. With no bound
			// service the click is ignored.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
					startService(intent);
					Analytics.trackEvent("Radio", "Play", "Radio133989");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// Prev and next go to the service only when it is playing this playlist. Otherwise
				// they move this playlist's current index and redraw the rows so the current-track
				// marker follows.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged(); //update currently playing indicator
					}
				} else {
					Toast.makeText(Radio133989.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged(); //update currently playing indicator
					}
				} else {
					Toast.makeText(Radio133989.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches to SEQUENTIAL, and SEQUENTIAL switches
				// to SHUFFLE; each change shows a toast naming the new state.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// repeatMode is the one setRepeatMode last stored, OFF when none is stored.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				// Each tap advances the stored mode OFF, ONE_TRACK, ALL_TRACKS and back to OFF, so
				// a stored ALL_TRACKS becomes OFF with the repeat-off toast. valueOf throws on a
				// stored name that is not a RepeatMode constant.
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
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id carries the adapter position set in onCreateContextMenu, and the group id
		// selects the action. Every handled group returns true even when a feature flag or guard
		// stops the action, so those groups never reach the default handler.
		int pos = item.getItemId();
		if (pos != -1) { //the ID is invalid for some calls to the Ringtone Manager
			pos += listOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
				}
				return true;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
				}
				return true;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
				}
				return true;
			case 4:
				if (shareEnabled) {
					Intent i = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(pos);
						if (audioItem != null) {
							String trackString = describeTrack(audioItem);

							//get default if empty
							if (trackString.length() == 0) {
								// When the description is empty, the listening_to text is used
								// with the theme name in its place.
								trackString = this.getString(R.string.listening_to,
										ThemeHelper.getThemeName(this, themeId));
							}

							i = new Intent(Intent.ACTION_SEND);
							i.setType("text/plain");
							i.putExtra(Intent.EXTRA_TEXT, trackString);
						} else {
							Toast.makeText(Radio133989.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Radio133989.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (i != null) {
						startActivity(i);
					}
				}
				return true;
			case 6: //current track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(pos);
					if (audioItem != null) {
						// Remembered so that onPrepareDialog for dialog 3 knows which item to load
						// when the progress dialog appears.
						pendingItem = audioItem;
						showDialog(3);
					}
				}
				return true;
			case 11: //download and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(pos);
					if (audioItem != null && audioItem.isDownloadable()) {
						// Only non-live tracks are downloaded. A cache service is called directly
						// when present; otherwise a DOWNLOAD intent with the URI and the AUTOPLAY
						// extra starts AudioCacheService.
						if (!audioItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
								startService(intent);
							}
							Analytics.trackEvent("Radio", "Play", "Radio133989");
						}
					}
				}
				return true;
			case 12: //download
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(pos);
					if (audioItem != null && audioItem.isDownloadable()) {
						if (!audioItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				return true;
			case 13: //cancel download
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(pos);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				return true;
			case 14: //play now
				playTrack(pos);
				Analytics.trackEvent("Radio", "Play", "Radio133989");
				return true;
			case 15: //resume
				playTrack(pos);
				Analytics.trackEvent("Radio", "Play", "Radio133989");
				return true;
			case 16: //context menu - Pause
				if (audioService != null && playlist != null) {
					// Pause and stop act only on the row the service is playing from this
					// playlist; any other row is ignored.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				return true;
			case 17: //context menu stop
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				return true;
			case 18: //priority off
				if (audioService != null && playlist != null) {
					// The priority is reset to 0 through the cache service, and if the row is the
					// one playing, the player is reset first. Rows are redrawn only when something
					// changed.
					boolean playing = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos);
					boolean changed = false;
					if (playing) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
						audioService.resetPlayer();
						if (cacheService != null) {
							cacheService.setOrder(playlist.getItemUri(pos), 0);
						}
						changed = true;
					} else if (cacheService != null) {
						cacheService.setOrder(playlist.getItemUri(pos), 0);
						changed = true;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged(); //update priority
						}
					}
				}
				return true;
			case 19: //delete
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(pos);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.delete(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev254572.app515672.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				return true;
			default:

			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Returns false for a null URI and for the stream whose last fetch failed, so onPrepareDialog
	 * shows that stream's box at once with empty metadata instead of fetching again.
	 */
	private boolean isNewTrack(String trackUri) {
		return (trackUri != null && !trackUri.equals(lastBadHtml));
	}

	/**
	 * Builds the views, restores dialog and progress state, then chooses the playlist source. If
	 * the manager is already loading or expanding, this waits for its broadcast; if the resources
	 * are expandable, it requests a load; otherwise it builds the playlist from the resource
	 * arrays and fills the list at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout instead
			// of taking one from the stub.
			stub.setInflatedId(-1);
			View inflatedVaStub = stub.inflate();
			if (inflatedVaStub == null) {
				//hide the stub when nothing was inflated
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) inflatedVaStub.findViewById(R.id.track_title);
				if (titleView != null) {
					// If the colour string does not parse, the title keeps its layout colour.
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {

                    }
				}
			}
		}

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

		// -1 means not loaded yet. The theme is read only after super.onCreate, and onStart and
		// the share texts reuse the same id.
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, upNavigation.shouldUseHomeAsUp(this, "gallery"));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}

		final ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio133989_background_image);
		}

		View v = findViewById(R.id.background_frosting);
		if (v != null) {
			v.setBackgroundColor(0x7F333333);
		}

		//restore track info
		boolean showingInfo;
		// The keys read here pair with those written in onSaveInstanceState; a key that does not
		// match gives null, false or 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch that was still running counts as showing info, which later selects a load
			// age of 0.
			showingInfo = pendingItem != null ? true : showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			//restore now-playing info
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressRequested = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			showingInfo = false;
		}

		needsListRefresh = false;
		// A running load or expand will answer through playlistReceiver, so no new request is
		// made. Expandability is computed here only on a fresh start, because a recreation has
		// already restored it.
		if (Radio133989_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio133989_track_types, R.array.Radio133989_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio133989_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio133989_track_types, R.array.Radio133989_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				// The max age is 0 when track info is or was being shown and 86400000 otherwise;
				// the manager receives either value as it is.
				loadPlaylist(showingTrackInfo || showingInfo ? 0 : 86400000L);
			} else {
				// A playlist that cannot be expanded is built here from the four resource arrays,
				// so the list can be filled straight away.
				playlist = new PlaylistExpander(this)
						.setPath("Radio133989/radio_playlist_515672_254572_133989")
						.setTracks(this, R.array.Radio133989_track_files, R.array.Radio133989_track_titles, R.array.Radio133989_track_descriptions, R.array.Radio133989_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				refreshList(listView);
			}
		}

		// The hardware volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//enable ads
		AdManager.showBannerAd(this, (LinearLayout)findViewById(R.id.contentLayout));

		ThemeApplier.apply(this);

		//remember the display rotation
		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (d != null) {
			displayRotation = d.getRotation();
		}
	}

	/**
	 * Items are added with the adapter position as their id and a group id naming the action, and
	 * onContextItemSelected decodes them after adding listOffset. An index that is not valid for
	 * the playlist gets no header and no items.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int pos = contextMenuInfo.position + listOffset;

		if (playlist != null && playlist.isValidIndex(pos)) {
			AudioItem p = playlist.getItem(pos);
			if (p != null) {
				menu.setHeaderTitle(p.getTitle());
				// The track-info entry (group 6) is offered only when the item exists.
				menu.add(6, contextMenuInfo.position, Menu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs isNotGsmPhone to be true, while notification, alarm
			// and share depend on their flags alone.
			if (ringtoneEnabled && isNotGsmPhone()) {
				menu.add(1, contextMenuInfo.position, Menu.NONE, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(2, contextMenuInfo.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(3, contextMenuInfo.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, contextMenuInfo.position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * There are three managed dialogs: 3 is the indeterminate progress shown while track info
	 * loads, 2 is the track-info box that onPrepareDialog fills, and 0 is the about dialog. Any
	 * other id goes to super.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case 3: //getting track info
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// Cancelling the progress dialog stops the load and forgets the item.
					// removeDialog is posted instead of being called inside the cancel callback,
					// and removing the dialog makes the next showDialog(3) build a fresh one.
					showingTrackInfo = false;
					if (infoLoadTask != null) {
						infoLoadTask.cancel(true);
						infoLoadTask = null;
					}
					pendingItem = null;
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(3);
						}
					});

				}
			});
			dialog = pd;
			break;
        case 2:
            LayoutInflater factory = LayoutInflater.from(this);
            // The inflated view is kept in a field because onPrepareDialog fills it and
            // onSaveInstanceState reads its scroll offset.
            mTrackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dialog =  new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(mTrackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        // OK and cancel both clear showingTrackInfo, so onPrepareDialog and the
                        // saved state stop treating the box as shown.
                        public void onClick(DialogInterface dialog, int which) {
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    })
                    .create();
            break;
        case 0:
            dialog = AboutDialogs.createAboutDialog(this);
            break;
        default:
        return super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * The share and refresh actions are removed unless their flags are set. Keeping refreshItem
	 * lets showRefreshProgress reach the item, and a spinner requested before the menu existed is
	 * shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ThemeHelper.inflateCommonMenu(inflater, menu);

		//need refresh ActionView
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressRequested) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any metadata load and drops the service and pending item. The background image's
	 * drawables are cleared so the view no longer holds the loaded image.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();

		if (infoLoadTask != null) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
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
	 * Adds listOffset and plays only non-negative indexes; super runs in either case.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int pos = position + listOffset;
		if (pos >= 0) {
			playTrack(pos);
			Analytics.trackEvent("Radio", "Play", "Radio133989");
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * The shuffle cases leave handled false, so after the mode changes the item still reaches
	 * ThemeHelper.handleMenuItem and the superclass. The repeat cases count as handled only when a
	 * playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		//Turn on shuffle
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

			//Turn off shuffle
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;

			//Repeat off
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

			//Repeat one track
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

			//Repeat all tracks
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.refresh:
			// The scroll position is saved first so the list rebuilt after expansion comes back to
			// the same row.
			savePosition();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio133989");
			Analytics.logEvent("Radio", "Refresh", null);
			handled = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;

		// Shows the no-current-track toast whether or not a playlist exists.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(Radio133989.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		return handled || ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the share line for a track. Without a title, the URI stands in, or an empty string.
	 * With a title, whichever of artist, album and genre are present are added in brackets, and a
	 * link item gets its URI appended. For example, title T, artist A, no album and genre G give
	 * "T (A, G)" before it is placed in listening_to.
	 */
	private String describeTrack(AudioItem audioItem) {
		String trackString = "";
		if (audioItem != null) {
			trackString = audioItem.getTitle();
			if (trackString == null || trackString.length() <= 0) {
				trackString = audioItem.getUri();
				if (trackString != null && trackString.length() > 0) {
					trackString = audioItem.getUri();
				} else {
					trackString = "";
				}
			} else {
				//add info to title
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String genre = audioItem.getGenre();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasGenre = (genre != null && genre.length() > 0);
				if (hasArtist || hasAlbum || hasGenre) {
					trackString += " (";
					if (hasArtist) {
						trackString += artist;
						if (hasAlbum) {
							trackString += ", " + album;
						}
						if (hasGenre) {
							trackString += ", " + genre;
						}
					} else if (hasAlbum) {
						trackString += album;
						if (hasGenre) {
							trackString += ", " + genre;
						}
					} else if (hasGenre) {
						trackString += genre;
					}
					trackString += ")";
				}

				//append the track's address
				if (audioItem.isLink()) {
					if (trackString.length() > 0) {
						trackString += " ";
					}
					trackString += audioItem.getUri();
				}
			}
		}
		// The result always goes through listening_to, even when the text built above is empty.
		trackString = this.getString(R.string.listening_to,
				trackString);
		return trackString;
	}

	/**
	 * Takes the first of three sources: an active service's now-playing text, skipped when empty
	 * or equal to no_track, plus the current item's URI for links. Next comes the playlist's
	 * current item through describeTrack. When neither applies or the text is still empty,
	 * listening_to is used with the theme name.
	 */
	private Intent createShareIntent() {
        String trackString = "";
        if (audioService != null && audioService.isActive()) {
            String playerInfo = audioService.getNowPlayingText();
            if (playerInfo != null && playerInfo.length() > 0 && !playerInfo.equals(this.getString(R.string.no_track))) {
                trackString = this.getString(R.string.listening_to,
                        playerInfo);
            }

            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isLink()) {
                if (trackString.length() > 0) {
                    trackString += " ";
                }
                trackString += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem audioItem = playlist.getCurrentItem();
            trackString = describeTrack(audioItem);
        }

        //get default if empty
        if (trackString.length() == 0) {
            trackString = this.getString(R.string.listening_to,
                    ThemeHelper.getThemeName(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, trackString);
        return shareIntent;
	}

	/**
	 * Saves the scroll position because the user may have scrolled, and clears retainingConfig,
	 * which onRetainNonConfigurationInstance sets.
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();

		//might have scrolled
		savePosition();

		retainingConfig = false;
	}

	/**
	 * Called by the load listeners; the dialog swap is posted to the handler so it runs on the UI
	 * thread. showingTrackInfo is set before showDialog(2) because onPrepareDialog fills the box
	 * only while it is true.
	 */
	private void onMetadataLoaded(final AudioItem audioItem, final TrackMetadata metadata) {
		infoLoadTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					fillTrackInfo(audioItem, metadata);
					removeDialog(3);
					showingTrackInfo = true;
					showDialog(2);
				}
			});
		}
	}

	/**
	 * Compares metadata with TrackMetadata.empty() by reference. With real metadata, the title
	 * gains the current song after two line separators, and the stream block lists status,
	 * listeners, peak, maximum and bitrate on separate lines. Artist, album and year are always
	 * cleared here, so those rows stay hidden.
	 */
	private void fillTrackInfo(AudioItem audioItem, TrackMetadata metadata) {
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			// A status of 0 reads as offline and any other value as online.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners())).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners())).append(newline)
					.append(getString(R.string.metadata_bitrate,
							metadata.getBitrate())).toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Runs each time a managed dialog is shown. For 2 it copies the stored strings into the view
	 * and hides any heading, rule and text whose value is empty. For 3 it starts the load for
	 * pendingItem, and for 0 it refreshes the analytics notice.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			// Filling is skipped unless showingTrackInfo is true and dialog 2's view has been
			// inflated.
			if (showingTrackInfo && mTrackInfoView != null) {
                TextView trackTitle = (TextView) mTrackInfoView.findViewById(R.id.title_text);
                if (trackTitle != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        trackTitle.setText(trackInfoTitle);
                    } else {
                        trackTitle.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = mTrackInfoView.findViewById(R.id.artist_heading);
                View artistLine = mTrackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) mTrackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = mTrackInfoView.findViewById(R.id.album_heading);
                View albumLine = mTrackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) mTrackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = mTrackInfoView.findViewById(R.id.year_heading);
                View yearLine = mTrackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) mTrackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = mTrackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = mTrackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) mTrackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = mTrackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = mTrackInfoView.findViewById(R.id.description_line);
                TextView description = (TextView) mTrackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (description != null) {
                        description.setText(trackInfoDescription);
                        description.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)mTrackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it happens after the new text is laid out.
                            // The saved offset is used once and then reset to 0, so a later
                            // opening starts at the top.
                            scrollView.post(new Runnable() {
                                public void run() {
                                    //go to last position
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                    trackInfoScrollY = 0;
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                }
			}
		} else if (id == 3) {
            // Live streams are fetched from their URI by MetadataFetchTask, and other tracks read
            // file metadata from an asset or a path. In every branch that starts a task, the task
            // is kept in infoLoadTask so cancelling dialog 3 can stop it.
            final AudioItem audioItem = pendingItem;
            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    if (isNewTrack(audioItem.getUri())) {
                        pendingItem = audioItem;
                        PlaybackListener resultsEventListener = new PlaybackListener() {
                            public void onError(String trackUri, int errorCode) {
                                //remember streams without metadata so they are not parsed again
                                lastBadHtml = trackUri;
                            }
                            public void onResult(TrackMetadata info) {
                                onMetadataLoaded(audioItem, info);
                            }
                        };
                        MetadataFetchTask task = new MetadataFetchTask(resultsEventListener);
                        infoLoadTask = task;
                        task.execute(new String[]{audioItem.getUri()});
                    } else {
                        // A stream whose last fetch failed skips the network and shows the box at
                        // once with no stream details.
                        onMetadataLoaded(audioItem, TrackMetadata.empty());
                    }
                } else {
                    pendingItem = audioItem;
                    MetadataListener loadFromFileListener = new MetadataListener() {
                        public void onMetadataReady(FileMetadata info) {
                            // The file metadata is not used, so the box shows only the item's
                            // title and description.
                            onMetadataLoaded(audioItem, TrackMetadata.empty());
                        }
                    };
                    if (audioItem.isAsset()) {
                        MetadataExtractTask task = new MetadataExtractTask(loadFromFileListener);
                        infoLoadTask = task;
                        try {
                            //asset paths are relative to the playlist folder
                            String audioPath = audioItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Asset paths are joined to the playlist folder when it is non-empty,
                            // so folder radio and URI a.mp3 open radio/a.mp3. A null or empty
                            // folder uses the URI alone.
                            String metadataUri = folder != null && !"".equals(folder) ? folder + "/" + audioPath : audioPath;
                            task.execute(getAssets().openFd(metadataUri));
                        } catch (IOException ioe) {
                            // If the asset cannot be opened, the load is abandoned and the
                            // progress dialog is removed without showing the info box.
                            ioe.printStackTrace();
                            infoLoadTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        removeDialog(3);
                                    }
                                });
                            }
                        }
                    } else {
                        FileMetadataTask task = new FileMetadataTask(loadFromFileListener);
                        infoLoadTask = task;
                        task.execute(new String[]{audioItem.getUri()});
                    }
                }
			} else {
                // With no pending item there is nothing to load, so the progress dialog is removed
                // and the event is logged.
                if (handler != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }

                Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
        } else if (id == 0) {
            AboutDialogs.updateAnalyticsNotice(dialog);
		}
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Runs only for expandable playlists. It reads the manager's status again, expanding again if
	 * the status is EXPANDED or loading with 86400000 if it is SAVED; any other status requests
	 * nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdManager.isEnabled();
			//again check for downloaded playlist
			PlaylistStatus status = Radio133989_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		// Kept until onResume, after the list adapter is in place, and then applied to the
		// ListView.
		listState = inState.getParcelable("listState");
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
		// retainingConfig stays true from here until the next onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves what onCreate reads back. GettingTrackInfo is written only while a load is pending,
	 * and TrackInfoScrollY only while the info box is showing, so otherwise onCreate's default of
	 * 0 applies.
	 */
	@Override
	public void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
		listState = getListView().onSaveInstanceState();
		icicle.putParcelable("listState", listState);

		if (pendingItem != null) {
			icicle.putParcelable("GettingTrackInfo", pendingItem);
		}
		// The key LastBad7Html must match the one onCreate reads.
		icicle.putString("LastBad7Html", lastBadHtml);
		icicle.putBoolean("ShowingTrackInfo", showingTrackInfo);

		//save scrollY if showing dialog
		if (showingTrackInfo && mTrackInfoView != null) {
			// The offset is also kept in the field, where onPrepareDialog's posted scroll reads
			// it.
			View view = mTrackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				icicle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		icicle.putString("TrackInfoTitle", trackInfoTitle);
		icicle.putString("TrackInfoAlbum", trackInfoAlbum);
		icicle.putString("TrackInfoArtist", trackInfoArtist);
		icicle.putString("TrackInfoYear", trackInfoYear);
		icicle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		icicle.putString("TrackInfoDescription", trackInfoDescription);

		//progress and title state
		icicle.putBoolean("StartProgressWhenActionReady", progressRequested);
		icicle.putBoolean("NeedRefreshAction", needRefreshAction);
		icicle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		icicle.putString("StatusText", statusText);
	}


	/**
	 * Binds the playback service unless it is bound or a bind is pending, registers each of the
	 * three receivers once, then redraws the playback UI. Until the binding completes, that redraw
	 * uses whatever service reference is still held, and onServiceConnected redraws again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);

		//theme may have changed
        ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);

		//check where/how audio is playing
		playerType = PodcastPreferences.getPlayerType(this);

		// bindPending is raised before bindService, so a second onStart cannot bind again before
		// the connection arrives; the START intent carries the same PLAYER_TYPE extra as the play
		// button.
		if (!serviceBound && !bindPending) {
			bindPending = true;

			Intent intent = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
			bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {
			//get UI updates from background service
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			// Each receiver is created only when its field is null. onStop unregisters it and sets
			// the field to null, so each start and stop pair creates and drops one of each.
			audioReceiver = new Radio133989AudioServiceReceiver(this);
			if (audioReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, audioReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			//know if setting ringtone succeeded
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio133989SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null) {
			//receive responses when playlist is ready
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev254572.app515672.Radio133989.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.Radio133989.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.Radio133989.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.Radio133989.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev254572.app515672.Radio133989.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio133989PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, playlistReceiver, intentFilter);
			}
		}

		//playback state and position may have changed
		updatePlaybackUi();

		//start tracking
		Analytics.startSession(this, "Radio");
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then
	 * unbinds. It drops the receivers and the cached views so the next start looks them up again,
	 * and hides the refresh spinner.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		//make sure any new data is in file
		if (playlistExpandable && !Radio133989_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		// audioService keeps its value after unbinding, and onServiceConnected compares against it
		// on the next bind.
		if (serviceBound) {
			unbindService(playbackConnection);
			serviceBound = false;
			bindPending = false;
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

		// Clearing the cached title view also makes updatePlaybackUi rewrite the title on the next
		// redraw.
		titleView = null;
		seekBar = null;

		hideRefreshProgress();

		AdManager.onActivityStopped(this);
		Analytics.endSession(this);
	}


	@Override
	protected void onUserLeaveHint() {
        AudioService service = audioService;
	}

	/**
	 * Checks in order that external storage is mounted, that a playlist exists, that the index is
	 * valid with an item, and that the item is not a live stream. For TYPE_RINGTONE it also needs
	 * a phone type other than NONE. Only then does SetRingtoneService get the item, folder and
	 * type, and ringtoneReceiver hears the outcome.
	 */
	private void setAsRingtone(int pos, int type) {
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			//get current track
			if (playlist != null) {
				AudioItem audioItem = playlist.isValidIndex(pos) ? playlist.getItem(pos) : (AudioItem) null;
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(Radio133989.this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!isNotGsmPhone() && RingtoneManager.TYPE_RINGTONE == type) {
						Toast.makeText(Radio133989.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(Radio133989.this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(Radio133989.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Radio133989.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			//SD card not available
			Toast.makeText(Radio133989.this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names for the error toasts; any other type
	 * throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String msg;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			msg = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			msg = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			msg = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return msg;
	}

	/**
	 * Sets the mode on this screen's playlist and separately on the service's playlist, which may
	 * be another object, then stores it as PLAYLIST_MODE. Menu calls pass null and show no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		//might not have a playlist yet
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : (Playlist) null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}

		//save as default
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", mode.name());
				edit.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}



	/**
	 * Applies the mode to the service and to the playlist independently, then stores it as
	 * REPEAT_MODE, which the repeat indicator in onClick reads to pick the next mode.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev254572.app515672.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * When both buttons are found, exactly one of play and pause is visible. Pause shows only
	 * while this playlist is playing, so playback started elsewhere shows play.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * One Toast is reused, so a new message replaces the text on screen instead of queuing another
	 * toast.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}


	/**
	 * Looks the time view up lazily and caches it; nothing is shown if the layout has no such
	 * view.
	 */
	void setTimeText(String displayDuration) {
		if (timeView == null) {
			timeView = (TextView) findViewById(R.id.time_current);
		}
		if (timeView != null) {
			timeView.setText(displayDuration);
		}
	}


	/**
	 * statusText is set even when no view is found, so onSaveInstanceState still keeps the latest
	 * title.
	 */
	final void setTrackTitle(String value) {
		statusText = value;

		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}

		if (titleView != null) {
			titleView.setText(value);
		}
	}


	final PlaylistMode getPlaylistMode() {
		// The playlist's mode, then the service's, else SEQUENTIAL.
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


	/**
	 * Needs a bound service and a playlist, and compares the two with Playlist.matches; the
	 * buttons, prev/next and every UI redraw depend on this check.
	 */
	final boolean isPlayingThisPlaylist() {
		//check that this is the correct playlist
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}
}
