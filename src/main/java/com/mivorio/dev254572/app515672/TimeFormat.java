/*
 * Formats milliseconds as h:mm:ss from one hour up, else m:ss, truncating to whole seconds; e.g.
 * 3725000 gives 1:02:05, and 999 or less gives 0:00.
 */
package com.mivorio.dev254572.app515672;

public final class TimeFormat {

    static final long[] UNIT_MULTIPLIERS = {
        1024L * 1024L * 1024L * 1024L, // TB
        1024L * 1024L * 1024L, // GB
        1024L * 1024L, // MB
        1024L, // KB
        1 // bytes
    };

    static final String[] UNIT_NAMES = { "TB", "GB", "MB", "KB", "bytes" };

    public static String formatDuration(int durationMillis) {
        int d = durationMillis / 1000;
        return d >= 3600 ? String.format("%d:%02d:%02d", d / 3600, (d % 3600) / 60, (d % 60)) : (d > 0
                ? String.format("%d:%02d", d / 60, (d % 60)) : "0:00");
    }

}
