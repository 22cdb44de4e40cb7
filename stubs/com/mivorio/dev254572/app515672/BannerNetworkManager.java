package com.mivorio.dev254572.app515672;

import android.app.Activity;

/**
 * Stand-in for the ad services' banner network choice, which is not rebuilt: the one network is
 * NoOpBanner, which never shows.
 */
public final class BannerNetworkManager {
    private static AdBase sAd;

    public AdBase getAd() {
        return sAd;
    }

    static void prepare() {
        if (sAd == null) {
            sAd = new NoOpBanner();
        }
    }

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
        sAd = null;
    }
}
