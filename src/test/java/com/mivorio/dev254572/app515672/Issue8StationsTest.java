package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ListActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stations of issue 8, each opened from the gallery and played as a user does. */
@RunWith(RobolectricTestRunner.class)
public class Issue8StationsTest {

    private final StationTestSupport host = new StationTestSupport();

    private static boolean shown(ListActivity station, int id) {
        return station.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Opens the station, plays its live stream from the first row, then pauses and stops it. */
    private <T extends ListActivity> T playPauseStop(Class<T> type) {
        T station = host.open(type).get();
        assertEquals(2, station.getListAdapter().getCount());
        host.playRow(station, 0);
        assertTrue(host.service.isPlaying());
        String number = type.getSimpleName().substring("Radio".length());
        assertEquals("http://radio" + number + ".example/stream", host.service.getCurrentItem().getUri());
        assertTrue(shown(station, R.id.pause) && !shown(station, R.id.play));
        host.click(station, R.id.pause);
        assertTrue(host.service.isPaused() && shown(station, R.id.play));
        host.click(station, R.id.stop);
        assertTrue(host.service.isStopped() && shown(station, R.id.play));
        return station;
    }

    @Test
    public void radio131800() {
        playPauseStop(Radio131800.class);
    }

    @Test
    public void radio131801() {
        playPauseStop(Radio131801.class);
    }

    @Test
    public void radio131802() {
        playPauseStop(Radio131802.class);
    }

    @Test
    public void radio132076() {
        playPauseStop(Radio132076.class);
    }

    @Test
    public void radio132077() {
        playPauseStop(Radio132077.class);
    }

    @Test
    public void radio132078() {
        playPauseStop(Radio132078.class);
    }
}
