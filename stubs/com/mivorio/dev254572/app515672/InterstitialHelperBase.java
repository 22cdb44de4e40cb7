package com.mivorio.dev254572.app515672;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ad services' interstitial network, which is not rebuilt: it initializes, but
 * never has an ad ready, so AdManager runs the caller's callback itself.
 */
public class InterstitialHelperBase {
    static boolean sInitialized;

    static void onStart(Context context) {
    }

    static void onStop(Context context) {
    }

    boolean initialize(Activity activity) {
        sInitialized = true;
        return true;
    }

    boolean isReady() {
        return false;
    }

    boolean show(Activity activity, Runnable callback) {
        return false;
    }

    void onDestroy(Activity activity) {
    }
}
