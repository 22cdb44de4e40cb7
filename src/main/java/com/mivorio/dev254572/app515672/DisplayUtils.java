/*
 * Decides whether the device counts as a small screen from display metrics, read from the window
 * manager for an Activity and from resources for any other context.
 */
package com.mivorio.dev254572.app515672;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class DisplayUtils {
    // True when the display is at most 500 pixels high; false without a context or metrics.
    public static boolean isSmallScreen(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        if (context != null) {
            if (context instanceof Activity) {
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            } else {
                // A non-Activity context with null resources keeps an empty DisplayMetrics, whose
                // height of zero then counts as small.
                Resources resources = context.getResources();
                metrics = new DisplayMetrics();
                if (resources != null) {
                    metrics = resources.getDisplayMetrics();
                }
            }
        }
        if (context == null || metrics == null) {
            return false;
        }
        // Example: a height of 480 pixels returns true, 800 returns false, and exactly 500 still
        // counts as small.
        if (metrics.heightPixels > 500) {
            return false;
        }
        return true;
    }
}
