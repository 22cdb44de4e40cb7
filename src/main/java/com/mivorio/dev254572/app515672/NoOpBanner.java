/*
 * Ad placeholder that does nothing: loadAd and shouldShow return false, isVisible reports false
 * and getAdHeight reports zero, whatever activity, layout or request is passed.
 */
package com.mivorio.dev254572.app515672;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpBanner extends AdBase {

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
