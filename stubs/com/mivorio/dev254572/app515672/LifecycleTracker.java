package com.mivorio.dev254572.app515672;

import android.app.Activity;

/**
 * Stand-in for the ad services' lifecycle tracker, which is not rebuilt: it keeps nothing.
 */
public final class LifecycleTracker {

    static void onStarted() {
    }

    static void onStopped() {
    }

    static void onResumed(Activity activity) {
    }

    static void onPaused(Activity activity) {
    }

    static void onDestroyed(Activity activity) {
    }

    static void release() {
    }
}
