/*
 * Marker interface with no methods; SafePlayer keeps one as its data listener.
 */
package com.mivorio.dev254572.app515672;

public interface PlayerListener {
}
