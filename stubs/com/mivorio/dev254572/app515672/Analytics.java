package com.mivorio.dev254572.app515672;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service, which is not rebuilt: it takes the calls the app makes and
 * writes each one to the log, and sends nothing anywhere.
 */
public final class Analytics {
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    /** Called from onCreate. */
    public static void init(Activity activity) {
        Log.i(TAG, "init " + activity.getClass().getSimpleName());
    }

    /** Called from onStart with the name of the screen. */
    public static void startSession(Activity activity, String screen) {
        Log.i(TAG, "startSession " + activity.getClass().getSimpleName() + " " + screen);
    }

    /** Called from onStop. */
    public static void endSession(Activity activity) {
        Log.i(TAG, "endSession " + activity.getClass().getSimpleName());
    }

    public static void trackEvent(String category, String action, String label) {
        Log.i(TAG, "trackEvent " + category + "/" + action + "/" + label);
    }

    public static void logEvent(String category, String action, String label) {
        Log.i(TAG, "logEvent " + category + "/" + action + "/" + label);
    }

    public static void reportEvent(String category, String action, String label) {
        Log.i(TAG, "reportEvent " + category + "/" + action + "/" + label);
    }

    /** The stand-in is always present. */
    public static boolean isAvailable() {
        return true;
    }

    /** Whether usage is tracked, which the About dialog's notice tells the user; the stand-in tracks. */
    public static boolean isTrackingEnabled(Context context) {
        return true;
    }
}
