package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The stations of issue 10, each opened from the gallery with AudioService and its
 * PlaylistManager behind it, and played as a user plays them; then what each does its own way.
 */
@RunWith(RobolectricTestRunner.class)
public class Iss10StationsTest {

    /** Context menu group of a row's Share item. */
    private static final int SHARE = 4;

    private final StationTestSupport host = new StationTestSupport();

    /** Opens the station, plays its bundled track (row 1), then pauses and stops it. */
    private <T extends ListActivity> T playsItsTrack(Class<T> type) {
        T station = host.open(type).get();
        assertEquals(2, station.getListAdapter().getCount());
        host.playRow(station, 1);
        String name = type.getSimpleName().replace("Radio", "Radio ");
        assertTrue(host.service.isPlaying());
        assertEquals(name + " Ident", host.service.getCurrentItem().getTitle());
        host.click(station, R.id.pause);
        assertTrue(host.service.isPaused());
        host.click(station, R.id.stop);
        assertTrue(host.service.isStopped());
        return station;
    }

    private String share(ListActivity station, int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(SHARE);
        assertTrue(station.onContextItemSelected(item));
        Intent sent = shadowOf(station).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void radio132523() {
        Radio132523 station = playsItsTrack(Radio132523.class);
        // Its share text adds the item's address in brackets after the title.
        assertEquals("Listening to Radio 132523 Ident (track1.wav)", share(station, 1));
    }

    @Test
    public void radio132524() {
        Radio132524 station = playsItsTrack(Radio132524.class);
        assertEquals("Listening to Radio 132524 Ident", share(station, 1));
    }

    @Test
    public void radio133944() {
        Radio133944 station = playsItsTrack(Radio133944.class);
        assertEquals("Listening to Radio 133944 Ident", share(station, 1));
    }

    @Test
    public void radio133945() {
        Radio133945 station = playsItsTrack(Radio133945.class);
        assertEquals("Listening to Radio 133945 Ident", share(station, 1));
    }

    @Test
    public void radio133946() {
        Radio133946 station = playsItsTrack(Radio133946.class);
        assertEquals("Listening to Radio 133946 Ident", share(station, 1));
    }

    @Test
    public void radio133989() {
        Radio133989 station = playsItsTrack(Radio133989.class);
        assertEquals("Listening to Radio 133989 Ident", share(station, 1));
    }
}
