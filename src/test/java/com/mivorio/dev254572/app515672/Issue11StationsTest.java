package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stations of issue 11, opened from the gallery with AudioService and their managers behind them. */
@RunWith(RobolectricTestRunner.class)
public class Issue11StationsTest {

    private final StationTestSupport host = new StationTestSupport();

    /** Opens the station from the gallery, plays its live stream row, then pauses and stops it. */
    private <T extends ListActivity> T playPauseStop(Class<T> type) {
        T station = host.open(type).get();
        assertEquals(2, station.getListAdapter().getCount());
        host.playRow(station, 0);
        assertTrue(host.service.isPlaying());
        assertEquals("http://radio" + type.getSimpleName().substring(5) + ".example/stream",
                host.service.getCurrentItem().getUri());
        host.click(station, R.id.pause);
        assertTrue(host.service.isPaused());
        host.click(station, R.id.stop);
        assertTrue(host.service.isStopped() && !host.service.hasCurrentTrack());
        return station;
    }

    @Test
    public void radio133990PlaysFromTheGallery() {
        playPauseStop(Radio133990.class);
    }

    @Test
    public void radio135261PlaysFromTheGallery() {
        playPauseStop(Radio135261.class);
    }

    @Test
    public void radio135416PlaysFromTheGallery() {
        playPauseStop(Radio135416.class);
    }

    @Test
    public void radio135417PlaysFromTheGallery() {
        playPauseStop(Radio135417.class);
    }

    @Test
    public void radio135421PlaysFromTheGallery() {
        playPauseStop(Radio135421.class);
    }

    @Test
    public void radio135422PlaysFromTheGallery() {
        playPauseStop(Radio135422.class);
    }
}
