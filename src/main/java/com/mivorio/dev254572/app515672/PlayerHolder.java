/*
 * Holds a final reference to a single SafePlayer, set once.
 */
package com.mivorio.dev254572.app515672;

public final class PlayerHolder {

    final SafePlayer safePlayer;

    public PlayerHolder(SafePlayer safePlayer) {
        this.safePlayer = safePlayer;
    }

}
