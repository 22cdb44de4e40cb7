/*
 * Kinds of player, stored by name in the preferences; STREAM is the only one.
 */
package com.mivorio.dev254572.app515672;

public enum PlayerType {
	STREAM
}
