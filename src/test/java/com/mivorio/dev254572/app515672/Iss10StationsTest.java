package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The stations of issue 10, each opened from the gallery with AudioService and its
 * PlaylistManager behind it, and played as a user plays them; then what each does its own way.
 */
@RunWith(RobolectricTestRunner.class)
public class Iss10StationsTest {

    /** Context menu groups of a row. */
    private static final int SHARE = 4, TRACK_INFO = 6;

    private final StationTestSupport host = new StationTestSupport();

    /**
     * Opens the station, plays its bundled track (row 1) for two seconds, pauses it (the time
     * then blinks) and stops it.
     */
    private <T extends ListActivity> T playsItsTrack(Class<T> type) {
        T station = host.open(type).get();
        assertEquals(2, station.getListAdapter().getCount());
        host.playRow(station, 1);
        assertTrue(host.service.isPlaying());
        assertEquals(type.getSimpleName().replace("Radio", "Radio ") + " Ident", host.service.getCurrentItem().getTitle());
        idle(2100);
        assertEquals("0:02", time(station).getText().toString());
        host.click(station, R.id.pause);
        assertTrue(host.service.isPaused());
        if (type != Radio133989.class) {
            idle(ProgressIndicator.BLINK_INTERVAL);
            assertEquals(View.INVISIBLE, time(station).getVisibility());
        }
        host.click(station, R.id.stop);
        assertTrue(host.service.isStopped());
        assertEquals(View.VISIBLE, time(station).getVisibility());
        return station;
    }

    private static void idle(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static TextView time(ListActivity station) {
        return (TextView) station.findViewById(R.id.time_current);
    }

    private String share(ListActivity station, int row) {
        assertTrue(host.contextItem(station, SHARE, row));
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
    public void radio133989() throws Exception {
        Radio133989 station = playsItsTrack(Radio133989.class);
        assertEquals("Listening to Radio 133989 Ident", share(station, 1));

        // Paused, its time does not blink: it keeps showing where the track stopped.
        host.playRow(station, 1);
        idle(1100);
        host.click(station, R.id.pause);
        idle(ProgressIndicator.BLINK_INTERVAL);
        assertEquals(View.VISIBLE, time(station).getVisibility());
        assertEquals(TimeFormat.formatDuration(host.service.getPosition()), time(station).getText().toString());

        // A stream whose server has no status page at all is not asked again.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        try {
            String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
            station.playlist = new PlaylistExpander("Radio133989/radio_playlist_515672_254572_133989", "Radio133989")
                    .withTracks(new String[] { uri }, new String[] { "Local" }, new String[] { "" },
                            new String[] { "LIVE_STREAM" }).build();
            station.refreshList(station.getListView());
            assertTrue(host.contextItem(station, TRACK_INFO, 0));
            assertEquals(uri, station.lastBadHtml);
        } finally {
            server.stop(0);
        }
    }
}
