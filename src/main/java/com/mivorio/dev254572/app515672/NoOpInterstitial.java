/*
 * Interstitial placeholder with no behaviour: it never loads or shows, always reports itself
 * invisible, and gives a height of zero regardless of the arguments.
 */
package com.mivorio.dev254572.app515672;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpInterstitial extends AdBase {

    @Override
    protected final boolean isVisible() {
        return false;
    }

    @Override
    protected final boolean shouldShow(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean loadAd(Activity activity, ViewGroup layout, AdRequest request) {
        return false;
    }

    @Override
    protected final int getAdHeight() {
        return 0;
    }

}
