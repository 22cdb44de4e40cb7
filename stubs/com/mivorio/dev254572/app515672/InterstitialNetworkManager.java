package com.mivorio.dev254572.app515672;

/**
 * Stand-in for the ad services' interstitial network choice, which is not rebuilt: there is one
 * network, the never-ready InterstitialHelperBase.
 */
public final class InterstitialNetworkManager {

    static InterstitialHelperBase selectNetwork() {
        return new InterstitialHelperBase();
    }

    static void release() {
        InterstitialHelperBase.sInitialized = false;
    }
}
