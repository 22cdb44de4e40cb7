package com.mivorio.dev254572.app515672;

import android.util.Log;

/**
 * Stand-in for the ad services' event tracker, which is not rebuilt: events go to the log only.
 */
public final class Tracker {
    private static final Tracker INSTANCE = new Tracker();

    static Tracker getInstance() {
        return INSTANCE;
    }

    void trackEvent(String category, String action, String label, Long value) {
        Log.i("Tracker", category + "/" + action + "/" + label + "/" + value);
    }
}
