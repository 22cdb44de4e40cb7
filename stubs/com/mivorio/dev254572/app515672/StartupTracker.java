package com.mivorio.dev254572.app515672;

/**
 * Stand-in for the ad services' startup tracker, which is not rebuilt: it keeps nothing.
 */
public final class StartupTracker {

    static void release() {
    }
}
