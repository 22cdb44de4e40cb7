/*
 * A caller can check a call against the player's current state with isAllowedIn before making it,
 * and can use isTracked to learn whether the call is recorded as the last action.
 */
package com.mivorio.dev254572.app515672;

import static com.mivorio.dev254572.app515672.MediaPlayerState.*;

import java.util.EnumSet;

/**
 * Calls SafePlayer makes on its MediaPlayer, each with the player states it is valid in (the
 * MediaPlayer state diagram). Queries are not tracked as the last action.
 */
public enum PlayerAction {
	/**
	 * NONE and RELEASE accept every state, RELEASING and RELEASED included; RESET accepts every
	 * state except those two.
	 */
	NONE(false, EnumSet.allOf(MediaPlayerState.class)),
	SET_VOLUME(false, EnumSet.of(IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
	SET_LOOPING(false, EnumSet.of(IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
	SEEK_TO(true, EnumSet.of(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
	PAUSE(true, EnumSet.of(STARTED, PAUSED, PLAYBACK_COMPLETED)),
	IS_PLAYING(false, EnumSet.of(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),
	GET_CURRENT_POSITION(false, EnumSet.of(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),
	/**
	 * Valid only in IDLE, so a player that has been used must be reset before it is given a new
	 * source.
	 */
	SET_DATA_SOURCE(true, EnumSet.of(IDLE)),
	/**
	 * After STOP the player must be prepared again before START, which needs PREPARED or a later
	 * state.
	 */
	PREPARE(true, EnumSet.of(INITIALIZED, STOPPED)),
	START(true, EnumSet.of(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
	STOP(true, EnumSet.of(PREPARED, STARTED, STOPPED, PAUSED, PLAYBACK_COMPLETED)),
	RESET(true, EnumSet.complementOf(EnumSet.of(RELEASING, RELEASED))),
	RELEASE(true, EnumSet.allOf(MediaPlayerState.class));

	private final boolean tracked;
	private final EnumSet<MediaPlayerState> allowedIn;

	PlayerAction(boolean tracked, EnumSet<MediaPlayerState> allowedIn) {
		this.tracked = tracked;
		this.allowedIn = allowedIn;
	}

	public boolean isTracked() {
		return tracked;
	}

	public boolean isAllowedIn(MediaPlayerState state) {
		// A null state returns false rather than throwing.
		return allowedIn.contains(state);
	}
}
