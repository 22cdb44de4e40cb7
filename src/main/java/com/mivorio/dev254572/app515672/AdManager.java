/*
 * Coordinates banner and interstitial ads from static state. Its package-private lifecycle methods
 * pass events to LifecycleTracker and BannerNetworkManager and keep sActivity pointing at a
 * created or newly started activity, setting up the selected interstitial network for it.
 * showInterstitialAd keeps a 300000 ms gap between shows, stored in a SharedPreferences file, and
 * switches networks after repeated not-ready results. initializeInterstitial and
 * selectNextInterstitialNetwork share interstitialAd, interstitialReady and sNotReadyCount with
 * it. Banner calls prepare BannerNetworkManager and hand off to whatever ad its instance returns.
 */
package com.mivorio.dev254572.app515672;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Random;

public final class AdManager {
    /**
     * onStop is forwarded to the interstitial helper only for the tracked activity, and only once
     * a helper has been selected.
     */
    static void onActivityStopped(Activity activity) {
        LifecycleTracker.onStopped();
        BannerNetworkManager.onStopped();
        if(sActivity == activity && interstitialAd != null) {
            InterstitialHelperBase.onStop((Context) activity);
        }

    }

    static void onActivityStarted(Activity activity) {
        String message = "onActivityStarted: " + activity;
        LifecycleTracker.onStarted();
        BannerNetworkManager.onStarted();
        new StringBuilder("activity ").append(activity == sActivity ? "matches mActivity" : "does not match mActivity").toString();
        String s1 = "mInterstitialInitialized: " + interstitialReady;
        // Adopts a different activity. For the same activity it retries setup while the
        // interstitial is not ready, so each start gets another chance to initialize.
        if(activity != sActivity || !interstitialReady) {
            String message1 = "Setting mActivity: " + activity + ", was: " + sActivity;
            sActivity = activity;
            initializeInterstitial(activity);
        }

        if(activity != sActivity && !interstitialReady) {
            String message1 = "Setting mActivity: " + activity + ", was: " + sActivity;
            sActivity = activity;
            initializeInterstitial(activity);
        }

        // onStart reaches the helper only for the tracked activity, and only after
        // InterstitialHelperBase reports itself initialized.
        if(sActivity == activity && interstitialAd != null) {
            if(InterstitialHelperBase.sInitialized) {
                InterstitialHelperBase.onStart((Context) activity);
            }
        }

    }

    static void onActivitySaveInstanceState(Activity activity) {
    }

    /**
     * Returns whether the network showed an ad. On a false result the callback runs here before
     * returning, unless it was already handed to the network's show call.
     */
    public static boolean showInterstitialAd(Activity activity, Runnable callback) {
        boolean success = false;
        // A missing network or failed setup gets one initialization attempt now. If nothing is
        // ready after that, the method falls through and runs the callback.
        if(interstitialAd == null || !interstitialReady) {
            Log.w("AdManager", "showInterstitialAd called without any ad network selected, calling initializeInterstitial() to select one and initialize it...");
            initializeInterstitial(activity);
        }

        if(interstitialAd != null && interstitialReady) {
            long nextTime = activity.getSharedPreferences("com.mivorio.dev254572.app515672.interstitial", 0).getLong("interstitialAdExpiration", -1L);
            // The stored expiration defaults to -1, so with no earlier show the check passes at
            // once.
            boolean enoughTime = System.currentTimeMillis() > nextTime;
            String s = "hasEnoughTimePassed enoughTime: " + enoughTime;
            if(enoughTime) {
                if(interstitialAd.isReady()) {
                    String message = "Ready to show, calling " + interstitialAd.getClass().getSimpleName() + ".showInterstitial()";
                    // Stamping the expiration before showing blocks further shows for 300000 ms.
                    // For example, a show at time t makes later calls skip straight to the
                    // callback until t + 300000.
                    long expirationTime = System.currentTimeMillis() + 300000L;
                    SharedPreferences.Editor eventCount1 = activity.getSharedPreferences("com.mivorio.dev254572.app515672.interstitial", 0).edit();
                    eventCount1.putLong("interstitialAdExpiration", expirationTime);
                    eventCount1.apply();
                    String updateTimestamp = "updateTimestamp expirationTime: " + expirationTime;
                    // nextInt(3) + 2 yields 2, 3 or 4.
                    int eventCount = (new Random()).nextInt(3) + 2;
                    String resetEventCount = "resetEventCount eventCount: " + eventCount;
                    SharedPreferences.Editor editor = activity.getSharedPreferences("com.mivorio.dev254572.app515672.interstitial", 0).edit();
                    editor.putInt("interstitialAdEventCount", eventCount);
                    editor.apply();
                    success = interstitialAd.show(activity, callback);

                    // Clearing the reference keeps the fallback below from running the callback,
                    // even when show returned false.
                    callback = null;
                } else {
                    String message = "Not ready to show an ad yet. mNotReadyCounter = " + sNotReadyCount;
                    // Only selectNextInterstitialNetwork resets the count, so the switch comes on
                    // the fourth not-ready result since the last selection.
                    ++sNotReadyCount;
                    if(sNotReadyCount > 3) {
                        Log.w("AdManager", "Too many not readies in a row, switching to another ad network.");
                        selectNextInterstitialNetwork();
                    }
                }
            }
        }

        if(!success && callback != null) {
            callback.run();
        }

        return success;
    }

    static void onActivityResumed(Activity activity) {
        LifecycleTracker.onResumed(activity);
        BannerNetworkManager.onResumed(activity);
    }

    /**
     * Resets the not-ready count and readiness, so the newly chosen network must pass initialize
     * before showInterstitialAd uses it. interstitialAd becomes null when the manager returns
     * none.
     */
    static void selectNextInterstitialNetwork() {
        sNotReadyCount = 0;
        interstitialReady = false;
        interstitialAd = InterstitialNetworkManager.selectNetwork();
        String message = "SELECTED: " + (interstitialAd != null?interstitialAd.getClass().getSimpleName():"(null)");
    }

    static void releaseAll() {
        InterstitialNetworkManager.release();
        StartupTracker.release();
        BannerNetworkManager.release();
        LifecycleTracker.release();
    }

    static void onActivityDestroyed(Activity activity) {
        LifecycleTracker.onDestroyed(activity);
        BannerNetworkManager.onDestroyed(activity);
        // Clearing sActivity stops the static field from holding the destroyed activity; the next
        // create or start sets it again.
        if(sActivity == activity) {
            if(interstitialAd != null) {
                interstitialAd.onDestroy(activity);
            }

            String message = "Setting mActivity: null, was: " + sActivity;
            sActivity = null;
        }

    }

    /**
     * Works like the request-taking overload but with AdRequest.NONE, and returns false when no
     * banner ad is available.
     */
    public static boolean showBannerAd(Activity activity, ViewGroup container) {
        BannerNetworkManager.prepare();
        AdRequest NONE = AdRequest.NONE;
        BannerNetworkManager.prepare();
        AdBase bannerAdNetwork = getBannerAd();
        return bannerAdNetwork != null?bannerAdNetwork.showBanner(activity, container, NONE):false;
    }

    public static boolean showBannerAd(Activity activity, ViewGroup container, AdRequest request) {
        BannerNetworkManager.prepare();
        AdBase bannerAdNetwork = getBannerAd();
        return bannerAdNetwork != null?bannerAdNetwork.showBanner(activity, container, request):false;
    }

    /**
     * Readiness is cleared first, so any path that skips or fails initialization leaves
     * interstitialReady false.
     */
    private static void initializeInterstitial(Activity activity) {
        interstitialReady = false;
        if(interstitialAd == null) {
            Log.w("AdManager", "initializeInterstitial called without any ad network selected, calling selectNextInterstitialNetwork()...");
            selectNextInterstitialNetwork();
        }

        if(interstitialAd != null) {
            long nextTime = activity.getSharedPreferences("com.mivorio.dev254572.app515672.interstitial", 0).getLong("interstitialAdExpiration", -1L);
            // True unless the stored expiration lies 300000 ms or more ahead. With the default -1,
            // or a stamp that showInterstitialAd set even a millisecond earlier, the difference is
            // below 300000 and setup proceeds.
            boolean isTimeToInitialize = nextTime - System.currentTimeMillis() < 300000L;
            String s = "isTimeToInitialize based on time: " + isTimeToInitialize;
            if(isTimeToInitialize) {
                String message = "Ready to initialize, calling " + interstitialAd.getClass().getSimpleName() + ".initializeInterstitial()";
                boolean initialized = interstitialAd.initialize(activity);
                // On failure exactly one other network is tried. If that also fails, or no network
                // is returned, readiness stays false.
                if(!initialized) {
                    Log.w("AdManager", "Initialize failed, calling selectNextInterstitialNetwork");
                    selectNextInterstitialNetwork();
                    if(interstitialAd != null) {
                        String s1 = "Second time\'s the charm, calling " + interstitialAd.getClass().getSimpleName() + ".initializeInterstitial()";
                        initialized = interstitialAd.initialize(activity);
                    }
                }

                interstitialReady = initialized;
            }

        }
    }

    static boolean isEnabled() {
        return true;
    }

    /**
     * Creation always adopts the new activity and attempts interstitial setup for it.
     */
    static void onActivityCreated(Activity activity) {
        String message = "onActivityCreated: " + activity;

        String s1 = "Setting mActivity: " + activity + ", was: " + sActivity;
        sActivity = activity;
        initializeInterstitial(activity);
    }

    /**
     * The opportunity event is recorded on every call, whether or not an ad is returned.
     */
    private static AdBase getBannerAd() {
        AdBase ad = bannerNetwork.getAd();
        Tracker.getInstance().trackEvent("Banner Ad Opportunity", "com.mivorio.dev254572.app515672", "User", null);
        return ad;
    }

    static void onActivityPaused(Activity activity) {
        LifecycleTracker.onPaused(activity);
        BannerNetworkManager.onPaused(activity);
    }

    private static BannerNetworkManager bannerNetwork = new BannerNetworkManager();
    private static LifecycleTracker lifecycleTracker = new LifecycleTracker();
    private static InterstitialNetworkManager interstitialNetwork = new InterstitialNetworkManager();
    private static StartupTracker startupTracker = new StartupTracker();
    /**
     * The currently selected interstitial network, or null when none could be selected.
     */
    private static InterstitialHelperBase interstitialAd;
    /**
     * True only after initialize succeeded on the current interstitialAd.
     */
    private static boolean interstitialReady;
    /**
     * The activity the interstitial was last set up for. Lifecycle callbacks act on the
     * interstitial only when their activity matches it.
     */
    private static Activity sActivity;
    private static int sNotReadyCount;
}
