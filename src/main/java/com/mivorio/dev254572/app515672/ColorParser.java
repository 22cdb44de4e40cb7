package com.mivorio.dev254572.app515672;

import android.graphics.Color;

final class ColorParser {

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private ColorParser() {
    }

    /** Parses "#rrggbb" or "#aarrggbb"; throws IllegalArgumentException for anything else. */
    static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
