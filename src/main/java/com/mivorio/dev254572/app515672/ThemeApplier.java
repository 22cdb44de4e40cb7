package com.mivorio.dev254572.app515672;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ListView;

/**
 * Lets the screen's background image show through its list: the list draws no background of
 * its own, nor a cache colour while it scrolls.
 */
final class ThemeApplier {

    private ThemeApplier() {
    }

    static void apply(Activity activity) {
        // A screen without a list view gets null here and is left untouched.
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        if (list != null) {
            list.setBackgroundColor(Color.TRANSPARENT);
            // A transparent cache hint stops the list from filling with a solid colour while it
            // scrolls.
            list.setCacheColorHint(Color.TRANSPARENT);
        }
    }
}
