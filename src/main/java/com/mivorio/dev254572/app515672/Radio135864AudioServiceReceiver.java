/*
 * Updates the Radio135864 player screen from audio service broadcasts, but only while this
 * activity's playlist is the one playing. State changes reset the seek bar and time, set the play
 * buttons, start or stop the progress indicator's blinking and redraw the list rows. Position,
 * now-playing text and error broadcasts update the seek bar, time text and title.
 */
package com.mivorio.dev254572.app515672;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the player controls from audio service broadcasts.
 */
public class Radio135864AudioServiceReceiver extends BroadcastReceiver {

	final Radio135864 radio;

		/**
		 * Constructor used to set enclosing activity
		 * @param target Activity to receive notifications
		 */
		public Radio135864AudioServiceReceiver(Radio135864 target) {
			this.radio = target;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			final Radio135864 myActivity = radio;
			// Checked once per broadcast; when false, every action is ignored.
			final boolean wereWeThePlayer = radio.isPlayingThisPlaylist();
			if (wereWeThePlayer) {

				if ("com.mivorio.dev254572.app515672.broadcast.STATE_CHANGED".equals(action)) {
					// Use the player state provided rather than calling service directly.
					String stateString = intent.getStringExtra("com.mivorio.dev254572.app515672.extra.STATE");
					// valueOf throws NullPointerException if the STATE extra is missing and
					// IllegalArgumentException if it names no constant.
					PlayerState state = PlayerState.valueOf(stateString);


					switch (state) {
						case Stopped:
                            // The seek bar is looked up lazily and cached in the activity field,
                            // so later broadcasts reuse it. If the layout has no R.id.seekbar, the
                            // field stays null and the reset is skipped.
                            if (myActivity.seekBar == null) {
                                myActivity.seekBar = (SeekBar) myActivity.findViewById(R.id.seekbar);
                            }

                            if (myActivity.seekBar != null) {
                                myActivity.seekBar.setProgress(0);
                            }
							myActivity.setTimeText("0:00");

							myActivity.updatePlayButtons(false);
							// The blinking is stopped and the time shown only when both views
							// exist. Paused instead starts the blinking and leaves the time text
							// as it is.
							if (myActivity.progressIndicator != null && myActivity.timeText != null) {
                                myActivity.progressIndicator.stopBlinking();
								myActivity.timeText.setVisibility(View.VISIBLE);
							}
                            // Stopping blanks the title unless statusText is null or already
                            // equals the no-track text.
                            if (myActivity.statusText != null &&
                                    !myActivity.statusText.equals(myActivity
                                            .getString(R.string.no_track))) {
                                myActivity.setTrackTitle("");
                            }
							break;
						case Preparing:
							if (myActivity.audioService != null) {
								myActivity.setTrackTitle(
										myActivity.audioService
												.getNowPlayingText());
							}
							myActivity.updatePlayButtons(true);
							if (myActivity.progressIndicator != null && myActivity.timeText != null) {
								myActivity.progressIndicator.stopBlinking();
								myActivity.timeText.setVisibility(View.VISIBLE);
							}
                            if (myActivity.seekBar != null) {
                                myActivity.seekBar.setProgress(0);
                            }

							myActivity.setTimeText("0:00");
							break;
						case Playing:
							// Playing refreshes through updatePlaybackUi before setting the
							// buttons, rather than reading the now-playing text from the service
							// as Preparing does.
							myActivity.updatePlaybackUi();
							myActivity.updatePlayButtons(true);
							if (myActivity.progressIndicator != null && myActivity.timeText != null) {
                                myActivity.progressIndicator.stopBlinking();


								myActivity.timeText.setVisibility(View.VISIBLE);
							}
							break;
						case Paused:
							myActivity.updatePlayButtons(false);
							if (myActivity.progressIndicator != null) {
                                myActivity.progressIndicator.startBlinking();
							}
							break;
						default:
							break;
					}

					// Rows are redrawn after every state change, including states the switch
					// ignores.
					BaseAdapter listAdapter = (BaseAdapter) myActivity.getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev254572.app515672.broadcast.POSITION_CHANGED".equals(action)) {

                    if (myActivity.seekBar != null) {
                        // A missing SEEK_POSITION extra counts as 0. Without a seek bar, only the
                        // time text changes.
                        int position = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
                        myActivity.seekBar.setProgress(position);
						myActivity.setTimeText(TimeFormat.formatDuration(position));
                    } else {
                        int position = intent.getIntExtra("com.mivorio.dev254572.app515672.extra.SEEK_POSITION", 0);
						myActivity.setTimeText(TimeFormat.formatDuration(position));
					}

				} else if ("com.mivorio.dev254572.app515672.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText =
							intent.getStringExtra(
									"com.mivorio.dev254572.app515672.extra.NOW_PLAYING_TEXT");
					// A missing or empty text becomes the no-track string. A non-empty text is
					// blanked only when the service is stopped and statusText is set and differs
					// from the no-track string. For example, a title that arrives while stopped,
					// with a track name on screen, clears the title.
					if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
						nowPlayingText = myActivity.getString(R.string.no_track);
					} else if (myActivity.audioService != null &&
							myActivity.audioService.getState() ==
									PlayerState.Stopped) {
						if (myActivity.statusText != null &&
								!myActivity.statusText.equals(myActivity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}

					myActivity.setTrackTitle(nowPlayingText);
				} else if (!"com.mivorio.dev254572.app515672.broadcast.TRACK_CHANGED".equals(action)
						&& "com.mivorio.dev254572.app515672.broadcast.ERROR".equals(action)) {
					String errorMessage =
							intent.getStringExtra(
									"com.mivorio.dev254572.app515672.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						myActivity.setTrackTitle(errorMessage);
					}


				}
			}
		}
	}
