package com.mivorio.dev254572.app515672;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ad services' network base, which is not rebuilt: a banner is loaded into the
 * container only when the network says it should show there.
 */
public abstract class AdBase {

    protected abstract boolean isVisible();

    protected abstract boolean shouldShow(Activity activity, View view);

    public abstract boolean loadAd(Activity activity, ViewGroup layout, AdRequest request);

    protected abstract int getAdHeight();

    public boolean showBanner(Activity activity, ViewGroup container, AdRequest request) {
        if (container == null || !shouldShow(activity, container)) {
            return false;
        }
        return loadAd(activity, container, request);
    }
}
