package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stations of issue 12, each opened from the gallery and played as a user plays it. */
@RunWith(RobolectricTestRunner.class)
public class Issue12StationsTest {

    private final StationTestSupport host = new StationTestSupport();

    private static boolean shown(ListActivity station, int id) {
        return station.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Opens the station from the gallery, plays its live stream row, then pauses and stops it. */
    private <T extends ListActivity> T playPauseStop(Class<T> type) {
        T station = host.open(type).get();
        assertEquals(2, station.getListAdapter().getCount());
        host.playRow(station, 0);
        assertTrue(host.service.isPlaying());
        assertEquals(station.getListAdapter().getItem(0), host.service.getCurrentItem());
        assertTrue(shown(station, R.id.pause) && !shown(station, R.id.play));
        host.click(station, R.id.pause);
        assertTrue(host.service.isPaused() && shown(station, R.id.play));
        // The time blinks while paused, and shows again once stopped.
        shadowOf(station.getMainLooper()).idleFor(Duration.ofMillis(ProgressIndicator.BLINK_INTERVAL));
        assertFalse(shown(station, R.id.time_current));
        host.click(station, R.id.stop);
        assertTrue(host.service.isStopped() && shown(station, R.id.time_current));
        return station;
    }

    @Test
    public void radio135582PlaysFromTheGallery() {
        playPauseStop(Radio135582.class);
    }

    @Test
    public void radio135583PlaysFromTheGallery() {
        playPauseStop(Radio135583.class);
    }

    @Test
    public void radio135584PlaysFromTheGallery() {
        playPauseStop(Radio135584.class);
    }

    @Test
    public void radio135585PlaysFromTheGallery() {
        playPauseStop(Radio135585.class);
    }

    @Test
    public void radio135864PlaysFromTheGallery() {
        playPauseStop(Radio135864.class);
    }

    @Test
    public void radio135865PlaysFromTheGallery() {
        playPauseStop(Radio135865.class);
    }
}
