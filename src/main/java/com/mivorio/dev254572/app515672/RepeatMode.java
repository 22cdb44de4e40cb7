/*
 * Lists the three repeat settings a player can be in.
 */
package com.mivorio.dev254572.app515672;

public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
