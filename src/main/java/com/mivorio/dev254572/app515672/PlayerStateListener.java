/*
 * Marker interface with no methods, held by SafePlayer as its state listener.
 */
package com.mivorio.dev254572.app515672;

public interface PlayerStateListener {
}
