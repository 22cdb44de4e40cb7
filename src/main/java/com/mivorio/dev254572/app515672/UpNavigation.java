/*
 * Decides once per instance whether home-as-up applies: true when upTo is not "none" (checked
 * first) or ThemeHelper.getUpTarget returns non-null; later calls return that first answer,
 * ignoring new arguments.
 */
package com.mivorio.dev254572.app515672;

import android.app.Activity;

public final class UpNavigation {
    private boolean homeAsUpChecked = false;
    private boolean homeAsUpEnabled = false;

    public final boolean shouldUseHomeAsUp(Activity activity, String upTo) {
        if (!homeAsUpChecked) {
            String msg = "shouldUseHomeAsUp called from " + activity;
            homeAsUpEnabled = !"none".equals(upTo) || ThemeHelper.getUpTarget(activity) != null
                    ? true
                    : false;
            homeAsUpChecked = true;
        }
        return homeAsUpEnabled;
    }
}
