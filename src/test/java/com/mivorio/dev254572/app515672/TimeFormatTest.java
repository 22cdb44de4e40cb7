/*
 * Checks TimeFormat.formatDuration on milliseconds, with partial seconds dropped and minutes
 * unpadded.
 */
package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatTest {

    @Test
    public void formatsWholeSecondsMinutesAndHours() {
        assertEquals("0:00", TimeFormat.formatDuration(999));
        assertEquals("1:23", TimeFormat.formatDuration(83000));
        // 3599999 ms is one millisecond short of an hour, so it stays minutes:seconds.
        assertEquals("59:59", TimeFormat.formatDuration(3599999));
        // 3723000 ms is 1 h 2 min 3 s, shown with zero-padded minutes.
        assertEquals("1:02:03", TimeFormat.formatDuration(3723000));
    }
}
