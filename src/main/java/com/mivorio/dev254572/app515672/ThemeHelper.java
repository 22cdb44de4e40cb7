package com.mivorio.dev254572.app515672;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The look every screen shares: its theme, its action bar with the up button to the gallery, its
 * title, and the common menu items (About opens dialog 0, which each screen builds with
 * AboutDialogs).
 */
final class ThemeHelper {

    private ThemeHelper() {
    }

    /** The theme resource the activity runs with, or the application's when it names none. */
    static int getThemeId(Activity activity) {
        try {
            // getThemeResource already falls back to the application's theme; the catch covers a
            // component the package manager cannot find.
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return activity.getApplicationInfo().theme;
        }
    }

    static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
        // getThemeName ignores themeId and uses the activity's title.
        actionBar.setTitle(getThemeName(activity, themeId));
        applyActionBarTheme(actionBar, themeId);
    }

    /** Gives the action bar the background of the theme's action bar style. */
    static void applyActionBarTheme(ActionBar actionBar, int themeId) {
        // A null action bar or a theme id of 0 leaves the bar as it is.
        if (actionBar == null || themeId == 0) {
            return;
        }
        TypedArray theme = actionBar.getThemedContext().obtainStyledAttributes(themeId,
                new int[] { R.attr.actionBarStyle });
        // 0 when the theme names no action bar style.
        int styleId = theme.getResourceId(0, 0);
        // Recycled before the second obtainStyledAttributes, since each TypedArray must be
        // recycled once.
        theme.recycle();
        if (styleId != 0) {
            TypedArray style = actionBar.getThemedContext().obtainStyledAttributes(styleId,
                    new int[] { R.attr.background });
            Drawable background = style.getDrawable(0);
            style.recycle();
            // With no background in the style, the bar keeps its current one.
            if (background != null) {
                actionBar.setBackgroundDrawable(background);
            }
        }
    }

    static void setupActionBar(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
        actionBar.setDisplayUseLogoEnabled(useLogo);
        // The home button is enabled together with the up indicator, so a tap arrives as
        // android.R.id.home.
        actionBar.setHomeButtonEnabled(homeAsUp);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    static void inflateCommonMenu(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.common_options_menu, menu);
    }

    /** Home goes up to the gallery and About shows dialog 0; returns false for any other item. */
    @SuppressWarnings("deprecation")
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            Intent upIntent = getUpTarget(activity);
            // The gallery has no up target, so home is left to the caller.
            if (upIntent == null) {
                return false;
            }
            // CLEAR_TOP returns to a gallery already on the stack and drops the screens above it;
            // finish also ends this one.
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(upIntent);
            activity.finish();
            return true;
        case R.id.about:
            activity.showDialog(0);
            return true;
        default:
            return false;
        }
    }

    /** The activity's title, the name a share or the now-playing line falls back to. */
    static String getThemeName(Activity activity, int themeId) {
        CharSequence title = activity.getTitle();
        // A null or empty title falls back to app_name.
        return title != null && title.length() > 0 ? title.toString() : activity.getString(R.string.app_name);
    }

    /** The gallery, which every screen but the gallery itself goes up to. */
    static Intent getUpTarget(Activity activity) {
        // Null for the gallery itself, which ends the up chain.
        return activity instanceof Gallery ? null : new Intent(activity, Gallery.class);
    }
}
