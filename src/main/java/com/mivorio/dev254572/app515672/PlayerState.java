package com.mivorio.dev254572.app515672;

/** State of the playback service, broadcast as its name(). */
public enum PlayerState {
	/**
	 * Renaming a constant changes the name() it is broadcast as.
	 */
	Preparing, Stopped, Playing, Paused
}
