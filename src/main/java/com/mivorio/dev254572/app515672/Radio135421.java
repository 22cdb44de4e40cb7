/*
 * Runs a radio screen that lists a playlist's tracks and offers play, pause, stop, previous and
 * next buttons, per-track context actions and a track-info dialog. When the resource arrays
 * describe an expandable playlist, a playlist-manager service loads, expands and saves it and
 * reports back by broadcast; otherwise the playlist is built at once from those arrays. Playback
 * commands go to a bound AudioService as intents whose actions come from that service, so most
 * controls do nothing until audioService is set. Shuffle and repeat modes are written to the local
 * playlist, the service's playlist and a shared preferences file.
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

public class Radio135421 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Receives the playlist manager's loaded, not-loaded, saved, expanded and error broadcasts. It
	 * is registered in onStart only while null and is unregistered and nulled in onStop, so each
	 * start registers it once.
	 */
	private Radio135421PlaylistManagerReceiver playlistReceiver;

	/**
	 * Rotation of the default display, read at the end of onCreate; stays -1 if no display is
	 * returned.
	 */
	private int displayRotation = -1;
	/**
	 * Decides whether onCreate asks the manager to load the playlist, whether onRestart reloads or
	 * re-expands it, and whether onStop saves it. It survives recreation through the saved bundle.
	 */
	private boolean playlistExpandable;
	/**
	 * When false, onCreateOptionsMenu removes the refresh item and leaves refreshMenuItem null.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	/**
	 * Set when a spinner is requested before the refresh menu item exists; onCreateOptionsMenu
	 * shows the spinner once the item is found.
	 */
	private boolean refreshPending;

	/**
	 * These flags gate both the context-menu entries built in onCreateContextMenu and the matching
	 * handlers in onContextItemSelected.
	 */
	private boolean notificationAllowed = false;
	private boolean ringtoneAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item, and no ShareActionProvider is set
	 * up.
	 */
	private boolean shareMenuEnabled = false;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Looked up lazily by setCurrentTime. updatePlaybackUi also uses it as the view that runs the
	 * delayed time update.
	 */
	TextView currentTimeView;
	private TextView trackTitleView;
	SeekBar seekBar;
	private Radio135421AudioServiceReceiver audioReceiver;
	/**
	 * Stops onStart from issuing a second bindService while a bind is already requested. onStop
	 * clears it after unbinding.
	 */
	private boolean bindRequested = false;
	boolean bindingDone;
	AudioService audioService;
	AudioCacheStore playlistTask;
	AudioCacheService audioCacheService;
	/**
	 * Checked in onStop before unbindService, and in playTrackAt to choose between binding and
	 * refreshing the UI directly.
	 */
	boolean serviceConnected = false;

	private Radio135421CacheSyncTask loadTask;

	private Radio135421SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Static, so all instances of this activity share one UpNavigation.
	 */
	private static UpNavigation upNavigation = new UpNavigation();
	/**
	 * -1 means no theme is resolved yet; onCreate then fetches it from ThemeHelper.
	 */
	int themeIndex = -1;

	/**
	 * Compared against a live stream's URI in hasNewHtml to skip a metadata fetch. It is saved
	 * under "LastBad7Html" and is volatile, so a write from another thread is seen here.
	 */
	volatile String lastBadHtml;

	private View trackInfoView;
	/**
	 * These strings fill the rows of dialog 2 in onPrepareDialog and are saved and restored with
	 * the instance state.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * The running metadata task. onDestroy cancels it, and showTrackInfo clears it when a result
	 * arrives.
	 */
	TrackInfoTask infoTask;
	/**
	 * The item whose info is being fetched. When non-null at onSaveInstanceState it is saved, so a
	 * recreated activity knows a fetch was under way.
	 */
	AudioItem pendingTrackItem;
	boolean showingTrackInfo;
	boolean trackInfoReady = false;

	/**
	 * List view state from the saved bundle, applied once in onResume and then dropped.
	 */
	private Parcelable listState;
	/**
	 * Added to each list position to turn it into a playlist index, both for clicks and for
	 * context-menu entries.
	 */
	private int listOffset;

	/**
	 * Created with the activity, so runnables posted to it run on the thread that built the
	 * activity.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * One Toast is reused, so a new message replaces the text of the one on screen instead of
	 * queueing behind it.
	 */
	private Toast toast = null;

	/**
	 * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
	 */
	private boolean retainingInstance;
	Playlist playlist;
	/**
	 * One-shot flag. While true, the next refreshListAdapter may start track 0 and then clears it.
	 */
	boolean restoreTrackPosition;
	private static boolean autoStartEnabled = true;
	private ServiceConnection audioConnection = new Radio135421AudioConnection(this);
	private ServiceConnection cacheConnection = new Radio135421CacheConnection(this);
	private ImageView backgroundImage;
	ProgressIndicator progressTimer = new ProgressIndicator(new Radio135421ProgressListener(this));
	/**
	 * Posted by updatePlaybackUi one second after a refresh while the service is playing.
	 */
	Runnable timeUpdater = new TimeUpdateTask(this);
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * The last text passed to setTrackTitle. It is kept even when the view is missing, so
	 * onSaveInstanceState can restore it.
	 */
	String statusText;
	


	/**
	 * Formats an item as title plus tags in parentheses, then the URI for link items. For example,
	 * title "Song", artist "A" and year "1999" give "Song (A, 1999)". Album "B" without an artist
	 * gives "Song (B)". The result always goes through the listening_to template, so a null item
	 * formats an empty string into it.
	 */
	private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                nowPlaying = title;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean validArtist = (artist != null && artist.length() > 0);
                boolean validAlbum  = (album  != null && album.length() > 0);
                boolean validYear   = (year   != null && year.length() > 0);
                // If there isn't tag info for this item, set the text to just the track title
                if (validArtist || validAlbum || validYear) {
                    nowPlaying += " (";
                    // Artist comes first, and album and year follow it with commas. Without an
                    // artist, the album leads and then the year; with only a year, the year stands
                    // alone.
                    if (validArtist) {
                        nowPlaying += artist;
                        if (validAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (validYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (validAlbum) {
                        nowPlaying += album;
                        if (validYear) {
                            nowPlaying += ", " + year;
                        }
                    }
                    else if (validYear) {
                    	nowPlaying += year;
                    }
                    nowPlaying += ")";
                }
                // Link items also show their URI after the tags, separated by one space.
                if (item.isLink()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            } else {
                // Without a title, tags and the link suffix are ignored, and only a non-empty URI
                // is used.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    nowPlaying = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the position is valid,
     * the item is not a live stream and, for ringtones, the device has telephony. Each failure
     * shows its own long toast. Only when all pass is SetRingtoneService started with the item,
     * the playlist folder and the RingtoneManager type; its outcome arrives on ringtoneReceiver.
     */
    private void setAsSound(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
            	AudioItem item = null;
            	if (playlist.isValidIndex(position)) {
            		item = playlist.getItem(position);
            	}
                if (item != null) {
                    // Live streams are rejected before the telephony check, so a live stream on a
                    // phoneless device gets the live-stream message.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Hand the item to the service that sets it as the chosen sound.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // soundTypeName throws for any type other than the three RingtoneManager constants, so
            // callers must pass one of those.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * Asks the playlist manager to load the playlist from its JSON file. maxAge goes along as
	 * milliseconds, and the outcome comes back as a broadcast to playlistReceiver.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent(
				"com.mivorio.dev254572.app515672.Radio135421.PlaylistManager.action.LOAD",
				null, this, Radio135421_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME",
				"Radio135421_playlist.json"); //$NON-NLS-1$
		intent
				.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge); //$NON-NLS-1$
		startService(intent);
	}

	/**
	 * Creates the PlaylistAdapter on first use and afterwards only swaps its playlist. It then
	 * restores the scroll position saved by savePlaybackState and may start playback once when
	 * restoreTrackPosition is set. Nothing happens for a null list.
	 */
	void refreshListAdapter(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio135421));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Uses the activity's own preferences file, the same one savePlaybackState writes.
			// Missing keys default to 0, 0, which scrolls to the top.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0); //$NON-NLS-1$
				int listTop = prefs.getInt("listTop", 0); //$NON-NLS-1$
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (restoreTrackPosition && playlist != null
					&& audioService != null) {
				boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
				// Starts track 0 only when the service is idle, or active on a different playlist,
				// so a playlist already playing here is not restarted.
				if (audioService.isIdle()
						|| (audioService.isActive() && !playingPlaylist)) {
					playTrackAt(0);
				}
				// Cleared even when nothing was played, so the check runs at most once per
				// setting.
				restoreTrackPosition = false;
			}
		}
	}

	/**
	 * Clears the pending item and task before posting, so a later onSaveInstanceState no longer
	 * records a fetch in progress. The dialog update runs through the posted runnable on the UI
	 * handler.
	 */
	void showTrackInfo(AudioItem item, TrackMetadata info) {
		pendingTrackItem = null;
		infoTask = null;
		if (uiHandler != null) {
			uiHandler.post(new Radio135421TrackInfoPoster(this, item, info));
		}
	}

	/**
	 * Builds the dialog strings from the item and its metadata. The check against
	 * TrackMetadata.empty() is by identity, so only that shared instance counts as no metadata.
	 */
	final void setTrackInfo(AudioItem item, TrackMetadata info) {
		if (info != null && info != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			// With a song title the item title is followed by a blank line; for example, "Station"
			// and "Tune" give "Station", an empty line, then "Tune".
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online when the status is non-zero and offline otherwise, then current
			// and unique listeners, peak listeners, maximum listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always emptied, so onPrepareDialog hides those three rows for
		// every item shown this way.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Sets the mode on both the activity's playlist and the service's playlist, since they can be
	 * separate objects. It saves the mode's name under PLAYLIST_MODE with a synchronous commit. A
	 * null or empty message shows no toast, which the options-menu callers rely on.
	 */
	private void setShuffleMode(PlaylistMode mode, String message) {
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
				"com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", mode.name());
				edit.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Applies the repeat mode to the service and the local playlist. The saved REPEAT_MODE value
	 * is what the repeat button in onClick reads to choose the next mode.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Shows exactly one of play and pause. Pause is visible only while playing and only when the
	 * service's playlist matches this one; otherwise play stays visible. The buttons are looked up
	 * lazily and skipped if the layout lacks them.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean shouldShowPause = (playing && isPlayingPlaylist());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (shouldShowPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (shouldShowPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the service's local path
	 * for it exists as a file.
	 */
	final boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Null input gives false. Otherwise it is true whenever the input differs from lastBadHtml,
	 * including when lastBadHtml is still null.
	 */
	private boolean hasNewHtml(String newHtml) {
		boolean newInfo;
		if (newHtml == null) {
			newInfo = false;
		} else {
			newInfo = !newHtml.equals(lastBadHtml);
		}
		return newInfo;
	}

	/**
	 * Marks the index as current, then reads the item through the list adapter, so the adapter
	 * must already be set. The service gets this playlist with auto-play off and a play intent
	 * carrying the index. The intent goes through startService, so playback continues even when
	 * the activity later unbinds.
	 */
	private void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem selectedItem = (AudioItem) getListAdapter().getItem(index);
		if (selectedItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoPlay(false);

			Intent intent = new Intent(
					audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", index);
			startService(intent);

			// Dropping the cached title view makes the next updatePlaybackUi look it up again and
			// reload the title, because that method only sets the title while this field is null.
			trackTitleView = null;

			// When not yet connected, the same play intent is used to bind; otherwise the UI is
			// refreshed right away.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Hands a newly loaded playlist to the service while keeping the track it is on. When the
	 * service holds a different object that does not match the new playlist, it returns without
	 * changes. When the service has no playlist, the new one is installed without index or state
	 * sync.
	 */
	final void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// Synchronize the index of the new playlist so it starts at the right track
					int curIndex = servicePlaylist.getCurrentIndex();
					// The service's own index is trusted only if it still points at the current
					// item. Otherwise the item is searched for in the new playlist, first as an
					// item and then by URI. For example, a current track that moved from index 3
					// to 5 yields 5.
					if (curIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(curIndex), audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							curIndex = newPlaylist.indexOf(currentTrack);
							if (curIndex == -1) {
								curIndex = newPlaylist.indexOf(currentTrack.getUri());
							}
						} else {
							curIndex = -1;
						}
					}
					// A -1 or out-of-range result leaves the new playlist's index as it was.
					if (newPlaylist.isValidIndex(curIndex)) {
						newPlaylist.setCurrentIndex(curIndex);
					}
				}
				// Runs whenever the service has a playlist, so even the same instance takes the
				// service's player state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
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

	private String soundTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type); //$NON-NLS-1$
        }
    }

	/**
	 * Dialog id for the track-info progress spinner. onCreateDialog also uses id 0 for the about
	 * dialog and 2 for track info.
	 */
	private final int PROGRESS_DIALOG = 3;

	/**
	 * Looks the view up only once; later calls reuse it until onStop clears related view fields.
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
	 * Stores the text before touching the view, so statusText holds it even when the layout has no
	 * title view.
	 */
	final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

	/**
	 * Starts an expansion by the playlist manager, using a playlist with a path but no tracks plus
	 * the four resource-array ids. It also asks the manager to save the result. On success the
	 * refresh spinner is shown. When the builder returns null, a toast appears and the list is
	 * redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev254572.app515672.Radio135421.PlaylistManager.action.EXPAND",
				null, this.getApplicationContext(), Radio135421_PlaylistManager.class);

		// This local shadows the field, so the activity's playlist field is left as it was here.
		Playlist playlist = new PlaylistExpander(this)
				.setPath("Radio135421/radio_playlist_515672_254572_135421")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName()).build();

		if (playlist != null) {
			// The playlist is placed in the manager's static slot before the intent is sent.
			Radio135421_PlaylistManager.setCurrentPlaylist(playlist);

			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio135421_track_files);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio135421_track_titles);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio135421_track_descriptions);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio135421_track_types);
			intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME",
					"Radio135421_playlist.json"); //$NON-NLS-1$
			intent.putExtra(
					"com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * The mode comes from the playlist, then the service, and is SEQUENTIAL when neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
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
	 * Records the first visible row and its pixel offset; for example, a row at top -12 is
	 * restored through setSelectionFromTop(index, -12). An empty list gives offset 0. Player state
	 * and current index are added only when a playlist exists, and commit writes synchronously.
	 */
	private void savePlaybackState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", listIndex); //$NON-NLS-1$
				ed.putInt("listTop", top); //$NON-NLS-1$
				if (playlist != null) {
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	/**
	 * True only when both objects exist and the service's playlist matches this activity's
	 * playlist.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * True when no TelephonyManager is returned. It is false only for PHONE_TYPE_NONE.
	 */
	private boolean isPhoneAvailable() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

	/**
	 * Builds the share text in order. First comes the service's now-playing text when it has a
	 * track, ignoring the no_track placeholder and adding a link URI. Next is the local playlist's
	 * current item. Last is the theme's radio name in the listening_to template. The service
	 * branch wins even when the service plays another playlist.
	 */
	private Intent buildShareIntent() {
		String nowPlaying = ""; //$NON-NLS-1$
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isLink()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " "; //$NON-NLS-1$
				}
				nowPlaying += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
		}

		if (nowPlaying.length() == 0) {
			String radioName = ThemeHelper.getThemeName(this, themeIndex);
			nowPlaying = getString(R.string.listening_to, radioName);
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain"); //$NON-NLS-1$
		share.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return share;
	}

	/**
	 * Before the options menu exists, the request is only remembered; onCreateOptionsMenu applies
	 * it later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	/**
	 * Clears refreshPending even without a menu item, so a spinner requested earlier is not shown
	 * later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			// No spinner visible, no pending actions
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}

	/**
	 * Does nothing unless the service plays this activity's playlist. The title is set only while
	 * trackTitleView is null, which is how playTrackAt and onStop force it to be reloaded.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isPlayingPlaylist()) {

			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int duration = audioService.getPosition();
				// A value of -1 from getPosition is shown as "0:00" rather than formatted.
				if (duration != -1) {
					setCurrentTime(TimeFormat.formatDuration(duration));
				} else {
					setCurrentTime("0:00");
				}

				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						// The time update is scheduled only while playing and only if the time
						// view was found.
						currentTimeView.postDelayed(timeUpdater, 1000);
					}
				}
			} else {
				setCurrentTime("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * Places the playlist in the manager's static slot and then sends the save intent for the JSON
	 * file.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev254572.app515672.Radio135421.PlaylistManager.action.SAVE",
				null, this, Radio135421_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME",
				"Radio135421_playlist.json"); //$NON-NLS-1$
		Radio135421_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Play installs this playlist on the service and sends the current index, or 0 without a
	 * playlist. Pause and stop just forward to the service. Previous and next go to the service
	 * only while it plays this playlist; otherwise they only move the local index and redraw the
	 * list, without playing.
	 */
	@Override
	public void onClick(View target) {
        if (target != null) {
            int id = target.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Set playlist on audio service, then send intent to
                    // resume or start next track so we get the right one
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();

                    final Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", index);
                    intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.trackEvent("Radio", "Play", "Radio135421");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(
                            audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(
                            audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent prevIntent = new Intent(
                            audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent nextIntent = new Intent(
                            audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles from the current mode as resolved by getPlaylistMode, so the playlist's
                // mode wins over the service's.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The next mode follows the one last saved by setRepeatMode.
                switch (RepeatMode.valueOf(getSharedPreferences(
                        "com.mivorio.dev254572.app515672.AudioActivity", Context.MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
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
	 * The menu item id is the list position set in onCreateContextMenu, and listOffset turns it
	 * back into a playlist index. The group id picks the action, and any handled group returns
	 * true even when its guards skip the work.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		if (itemId != -1) {
			int index = listOffset + itemId;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneAllowed) {
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                }
				break;
			case 2:
				if (notificationAllowed) {
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                }
				break;
			case 3:
				if (alarmAllowed) {
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                }
				break;
			case 4:
                if (shareAllowed) {
                    Intent send = null;
                    if (playlist != null) {
                        // The index is not re-validated here; onCreateContextMenu only adds
                        // entries for valid indices.
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            String nowPlaying = buildNowPlayingText(selectedItem);
                            if (nowPlaying.length() == 0) {
                                String radioName = ThemeHelper.getThemeName(this, themeIndex);
                                nowPlaying = getString(R.string.listening_to, radioName);
                            }
                            send = new Intent(Intent.ACTION_SEND);
                            send.setType("text/plain"); //$NON-NLS-1$
                            send.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (send != null) {
                        startActivity(send);
                    }
                }
				break;
			case 6:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(index);
					if (trackItem != null) {
						(trackItem.getTrackType()).isLiveStream();
						// The progress dialog's onPrepareDialog reads pendingTrackItem and starts
						// the fetch, so the item must be set before showDialog.
						pendingTrackItem = trackItem;
						showDialog(PROGRESS_DIALOG);
					}
				}
				break;
			case 11:
				// Groups 11 and 12 differ only in the auto-play flag. With the cache service bound
				// the download is requested directly; otherwise a DOWNLOAD intent is sent. Live
				// streams and items that cannot be downloaded are skipped.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null
							&& audioItem.isDownloadable()
							&& !(audioItem.getTrackType()).isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", true);
							startService(intent);
						}
						Analytics.trackEvent("Radio", "Play", "Radio135421");
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null
							&& audioItem.isDownloadable()
							&& !(audioItem.getTrackType()).isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev254572.app515672.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.mivorio.dev254572.app515672.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; there is no intent fallback.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				playTrackAt(index);
				Analytics.trackEvent("Radio", "Play", "Radio135421");
				break;
			case 15:
				playTrackAt(index);
				Analytics.trackEvent("Radio", "Play", "Radio135421");
				break;
			case 16:
				// Pause and stop act only when the service plays this playlist and the entry is
				// its current track.
				if (audioService != null && playlist != null) {
					boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
					if (playingPlaylist && playlist.isCurrentIndex(index)) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
						Intent pauseIntent = new Intent(
								audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
					if (playingPlaylist && playlist.isCurrentIndex(index)) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
						Intent stopIntent = new Intent(
								audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(stopIntent);
					}
				}
				break;
			case 18:
				// For the current track the player is reset before the cache order is set to 0.
				// For any other track only the order changes, and only when the cache service is
				// bound. The list is redrawn when either happened.
				if (audioService != null && playlist != null) {
					boolean requireListUpdate = false;
					boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
					if (playingPlaylist && playlist.isCurrentIndex(index)) {
						audioService.updatePlaylist();
						audioService.setAutoPlay(false);
						audioService.resetPlayer();
						if (audioCacheService != null) {
							audioCacheService.setOrder(playlist.getItemUri(index), 0);
						}
						requireListUpdate = true;
					} else if (audioCacheService != null) {
						audioCacheService.setOrder(playlist.getItemUri(index), 0);
						requireListUpdate = true;
					}
					if (requireListUpdate) {
						BaseAdapter list = (BaseAdapter) getListAdapter();
						if (list != null) {
							list.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				// Deletes through the bound cache service when available; otherwise it sends a
				// DELETE intent for the item's URI.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.delete(audioItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev254572.app515672.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev254572.app515672.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Inflates the radio controls into the stub, wires the buttons and applies the theme. It
	 * restores saved dialog and menu state, then either leaves an ongoing manager job alone, asks
	 * the manager to load an expandable playlist, or builds a fixed playlist from resource arrays
	 * and shows it at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
        	stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the inflated layout's own id, so later lookups of R.id.track_title and
            // the buttons still find their views.
            stub.setInflatedId(ViewStub.NO_ID);
            View infoPanel = stub.inflate();
            if (infoPanel == null) {
            	stub.setVisibility(View.GONE);
            } else {
          	  TextView title = (TextView) infoPanel.findViewById(R.id.track_title);
          	  if (title != null) {
          		try {
          		  // A parse failure is caught, and the title keeps its default color.
          		  title.setTextColor(ColorParser.parseColor("#bebebe"));
          		} catch (IllegalArgumentException e) {
          			// Show in default color if parse error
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

		if (themeIndex == -1) {
			themeIndex = ThemeHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, upNavigation.shouldUseHomeAsUp(this, "gallery"));
			ThemeHelper.applyTheme(this, actionBar, themeIndex);
		}
        
		ListView list = getListView();
		registerForContextMenu(list);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, this.getResources(), R.drawable.radio135421_background_image);
		}
		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		// True when a fetch was pending or the info dialog was open at save time; it makes the
		// playlist load use a maximum age of 0.
		boolean gettingTrackInfo;
		if (savedInstanceState != null) {

			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo"); //$NON-NLS-1$
			lastBadHtml = savedInstanceState.getString("LastBad7Html"); //$NON-NLS-1$
			pendingTrackItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo"); //$NON-NLS-1$
			gettingTrackInfo = pendingTrackItem != null ? true : showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle"); //$NON-NLS-1$
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum"); //$NON-NLS-1$
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist"); //$NON-NLS-1$
			trackInfoYear = savedInstanceState.getString("TrackInfoYear"); //$NON-NLS-1$
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast"); //$NON-NLS-1$
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription"); //$NON-NLS-1$
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0); //$NON-NLS-1$

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Restores the title text right away, before the service connects.
				setTrackTitle(statusText);
			}			

			refreshPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady"); //$NON-NLS-1$
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction"); //$NON-NLS-1$
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable"); //$NON-NLS-1$
		} else {
			gettingTrackInfo = false;
		}

		// Keeps the refreshListAdapter call below from starting playback on creation.
		restoreTrackPosition = false;

		// Only start loading or building the playlist when the playlist
		// manager isn't already busy with it.
		if (Radio135421_PlaylistManager.isLoadingOrExpanding(this)) {
			// On recreation the saved flags are kept; they are only computed for a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio135421_track_types,
						R.array.Radio135421_track_files);
				needRefreshAction = playlistExpandable;
			}
			// The spinner is shown for an expansion but not for a plain load.
			if (Radio135421_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio135421_track_types,
					R.array.Radio135421_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is 24 hours. A maximum age of 0 is sent instead when track info was
				// being shown or fetched.
				loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
			} else {
				// A playlist that cannot be expanded is built synchronously from the four resource
				// arrays, so the list fills without waiting for a broadcast.
				playlist = new PlaylistExpander(this)
						.setPath("Radio135421/radio_playlist_515672_254572_135421")
						.setTracks(this,
								R.array.Radio135421_track_files,
								R.array.Radio135421_track_titles,
								R.array.Radio135421_track_descriptions,
								R.array.Radio135421_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				refreshListAdapter(list);
			}
		}

		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBannerAd(this, (LinearLayout) findViewById(R.id.contentLayout));

		ThemeApplier.apply(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Each entry's item id is the list position, and onContextItemSelected adds listOffset back.
	 * No entries are added for an invalid index. The track-info entry appears only when the item
	 * exists, and the ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneAllowed && isPhoneAvailable()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu
						.add(4, info.position, 0,
								R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * The track-info view is kept in a field so onPrepareDialog and onSaveInstanceState can reach
	 * its rows and scroll view. Dialog 3 is an indeterminate spinner whose cancel goes to its own
	 * listener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio135421InfoOkListener(this))
                        .setOnCancelListener(new Radio135421InfoCancelListener(this))
                        .create();
                break;
            case PROGRESS_DIALOG:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new Radio135421ProgressCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
	}

	/**
	 * The share provider gets a share intent built now, so its text reflects the track at menu
	 * creation. The refresh item is kept only when needRefreshAction is set, and a pending spinner
	 * is then applied to it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ThemeHelper.inflateCommonMenu(inflater, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any metadata task, drops the service and pending item, and clears the background
	 * image's drawables so the view no longer holds the image.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		final AudioService tempService = audioService;

		if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        
        if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indices are ignored, and the base class is still called.
		int index = listOffset + position;
		if (index >= 0) {
			playTrackAt(index);
			Analytics.trackEvent("Radio", "Play", "Radio135421");
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		// Shuffle items never set processed, so they also reach ThemeHelper and the base class.
		// Repeat items count as handled only with a playlist. The go-to-current-track item always
		// shows the no_current_track toast.
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			processed = true;
			break;
		case R.id.refresh:
			// Saving the scroll position first lets refreshListAdapter put the list back where it
			// was after expansion.
			savePlaybackState();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio135421");
			Analytics.logEvent("Radio", "Refresh", null);
			processed = true;
			break;
		case R.id.share:
			Intent send = buildShareIntent();
			startActivity(send);
			processed = true;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                processed = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                processed = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                processed = true;
            }
            break;
        case R.id.goto_current_track:
            if (playlist != null) {
            	AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            processed = true;
            break;			

		}
		return processed || ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
        AdManager.onActivityPaused(this);
		super.onPause();

		// Scroll position, player state and current index are written on every pause, so
		// refreshListAdapter can restore them later.
		savePlaybackState();
		
		retainingInstance = false;
	}

	/**
	 * For dialog 2, each of the five rows is shown with its text when the string is non-empty and
	 * hidden with its heading and divider otherwise. For the progress dialog, it starts the fetch
	 * that suits pendingTrackItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
            case 2:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (text != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            text.setText(trackInfoTitle);
                        } else {
                            text.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);
                            final ScrollView scroller = (ScrollView)
                                    trackInfoView.findViewById(R.id.scrollview);
                            if (scroller != null) {
                                // The posted runnable runs after layout, so the scroll view can
                                // take a scroll offset once its content is measured.
                                scroller.post(new ScrollPoster(this, scroller));
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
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
            case PROGRESS_DIALOG:
                if (pendingTrackItem != null) {
                    AudioItem item = pendingTrackItem;
                    // Live streams are fetched from their URI, unless the URI equals lastBadHtml;
                    // then empty metadata is shown at once without a fetch.
                    if ((item.getTrackType()).isLiveStream()) {
                        if (hasNewHtml(item.getUri())) {
                            pendingTrackItem = item;
                            Radio135421MetadataCallback callback = new Radio135421MetadataCallback(this, item);
                            MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
                            infoTask = fetchTask;
                            fetchTask.execute(item.getUri());
                        } else {
                            showTrackInfo(item, TrackMetadata.empty());
                        }
                    } else {
                        pendingTrackItem = item;
                        Radio135421TrackInfoCallback callback = new Radio135421TrackInfoCallback(this, item);
                        // Asset items are opened from the app's assets, inside the playlist folder
                        // when it is non-empty; for example, folder "music" and file "a.mp3" give
                        // "music/a.mp3". Other items go to a file-based task by URI.
                        if (item.isAsset()) {
                            MetadataExtractTask extractTask = new MetadataExtractTask(callback);
                            infoTask = extractTask;
                            try {
                                String filename = item.getUri();
                                String parentDir = playlist != null ? playlist.getFolder() : null;
                                String resourcePath;
                                if (parentDir == null || "".equals(parentDir)) {
                                    resourcePath = filename;
                                } else {
                                    resourcePath = parentDir + "/" + filename; //$NON-NLS-1$
                                }
                                AssetFileDescriptor afd = getAssets().openFd(resourcePath);
                                extractTask.execute(afd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                infoTask = null;
                                pendingTrackItem = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new ErrorPoster(this, item));
                                }
                            }
                        } else {
                            FileMetadataTask metadataTask = new FileMetadataTask(callback);
                            infoTask = metadataTask;
                            String filename = item.getUri();
                            metadataTask.execute(filename);
                        }
                    }
                } else {
                    // A missing item still goes through the UI handler, so the dialog is handled
                    // by the posted runnable.
                    if (uiHandler != null) {
                        uiHandler.post(new Radio135421NullItemPoster(this));
                    }
                    Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
                }
                break;
            case 0:
                AboutDialogs.updateAnalyticsNotice(dialog);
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
		// When expandable, the manager's status decides the next step: EXPANDED re-runs the
		// expansion and SAVED reloads with a 24-hour maximum age. Other statuses do nothing.
		if (playlistExpandable) {
			AdManager.isEnabled();
			PlaylistStatus status = Radio135421_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept for onResume, which applies it after the adapter may have been set.
		listState = savedInstanceState.getParcelable("listState"); //$NON-NLS-1$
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
        // Marks that the activity is being recreated for a configuration change; onPause resets
        // the flag.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The dialog's scroll offset is saved only while the info dialog is showing; otherwise
		// onCreate reads 0. The pending item is stored only when a fetch is under way.
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState); //$NON-NLS-1$

		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem); //$NON-NLS-1$
		}
		outState.putString("LastBad7Html", lastBadHtml); //$NON-NLS-1$
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo); //$NON-NLS-1$

		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY); //$NON-NLS-1$
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle); //$NON-NLS-1$
		outState.putString("TrackInfoAlbum", trackInfoAlbum); //$NON-NLS-1$
		outState.putString("TrackInfoArtist", trackInfoArtist); //$NON-NLS-1$
		outState.putString("TrackInfoYear", trackInfoYear); //$NON-NLS-1$
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast); //$NON-NLS-1$
		outState.putString("TrackInfoDescription", trackInfoDescription); //$NON-NLS-1$
		outState.putBoolean("StartProgressWhenActionReady", refreshPending); //$NON-NLS-1$
		outState.putBoolean("NeedRefreshAction", needRefreshAction); //$NON-NLS-1$
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable); //$NON-NLS-1$
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		// Binds to AudioService only when neither connected nor already requested, so repeated
		// starts do not stack binds. It then registers the audio, ringtone and playlist receivers
		// through AudioCacheService, each only while its field is null.
		super.onStart();

		AdManager.onActivityStarted(this);
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);

		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent(
					"com.mivorio.dev254572.app515672.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {
			IntentFilter audioFilter = new IntentFilter(
					"com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED");
			audioFilter
					.addAction("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter
					.addAction("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev254572.app515672.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio135421AudioServiceReceiver(this);
			if (audioReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, audioReceiver, audioFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.mivorio.dev254572.app515672.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev254572.app515672.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio135421SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, ringtoneReceiver, ringtoneFilter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev254572.app515672.Radio135421.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter
					.addAction("com.mivorio.dev254572.app515672.Radio135421.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio135421.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio135421.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev254572.app515672.Radio135421.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio135421PlaylistManagerReceiver(
					this);
			if (playlistReceiver != null) {
				AudioCacheService.registerLocalReceiver(this, playlistReceiver, filter);
			}
		}

		// Refresh the title, time and buttons from the audio service
		updatePlaybackUi();

		Analytics.startSession(this, "Radio");
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It cancels
	 * the load task, unbinds and unregisters the three receivers, clearing their fields so the
	 * next onStart sets them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Radio135421_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (serviceConnected) {
			unbindService(audioConnection);
			serviceConnected = false;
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
		// Nulling the title view makes the next updatePlaybackUi reload the title from the
		// service.
		trackTitleView = null;
		seekBar = null;

		// Also clears refreshPending, so a spinner request does not survive a stop.
		hideRefreshProgress();

		AdManager.onActivityStopped(this);
        Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
