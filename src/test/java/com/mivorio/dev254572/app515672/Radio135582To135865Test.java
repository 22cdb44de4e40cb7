/*
 * Runs each station from Radio135582 to Radio135865 through a shared play, pause and stop
 * scenario, and checks the track-info dialog for three of them. playPauseStop drives host.service
 * and reads which controls are visible. The track-info tests replace a station's playlist with a
 * one-row playlist from playlist and rebind the list with bindListAdapter. They then open the
 * dialog through trackInfo and read its fields with text. The only HTTP server is created and
 * stopped inside its own test, so no cleanup method is needed.
 */
package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ListActivity;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The stations Radio135582 to Radio135865, each opened from the gallery and played as a user plays it. */
@RunWith(RobolectricTestRunner.class)
public class Radio135582To135865Test {

    /** Context menu group of a row's track info. */
    private static final int TRACK_INFO = 6;

    /**
     * Opens each station and holds the AudioService whose state the assertions read; each test
     * gets a fresh one.
     */
    private final StationTestSupport host = new StationTestSupport();

    /**
     * Only VISIBLE counts, so the blink check sees INVISIBLE as hidden.
     */
    private static boolean shown(ListActivity station, int id) {
        return station.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A playlist of one track, "Local". */
    private static Playlist playlist(String id, String uri, String type) {
        // Title and description are always Local and On this host; uri and type vary, and id names
        // the playlist, e.g. Radio135582/radio_playlist_515672_254572_135582.
        return new PlaylistExpander(id, "Local").withTracks(new String[] { uri }, new String[] { "Local" },
                new String[] { "On this host" }, new String[] { type }).build();
    }

    /** Asks for a row's track info through its context menu and returns the dialog's content. */
    private View trackInfo(ListActivity station, int row) {
        // The result of the context-menu call is not checked; the isShowing assertion below is
        // what fails if nothing was shown.
        host.contextItem(station, TRACK_INFO, row);
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Returns the dialog's scroll view rather than the dialog, so text can look up fields
        // inside it.
        return dialog.findViewById(R.id.scrollview);
    }

    private static String text(View view, int id) {
        View v = view.findViewById(id);
        // null marks a field the dialog hides, distinct from an empty string.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    /** Opens the station from the gallery, plays its live stream row, then pauses and stops it. */
    private <T extends ListActivity> T playPauseStop(Class<T> type) {
        T station = host.open(type).get();
        assertEquals(2, station.getListAdapter().getCount());
        host.playRow(station, 0);
        assertTrue(host.service.isPlaying());
        // The service must be playing an item equal to the adapter's row 0, so the row the user
        // tapped is the one playing.
        assertEquals(station.getListAdapter().getItem(0), host.service.getCurrentItem());
        assertTrue(shown(station, R.id.pause) && !shown(station, R.id.play));
        host.click(station, R.id.pause);
        assertTrue(host.service.isPaused() && shown(station, R.id.play));
        // The time blinks while paused, and shows again once stopped.
        shadowOf(station.getMainLooper()).idleFor(Duration.ofMillis(ProgressIndicator.BLINK_INTERVAL));
        assertFalse(shown(station, R.id.time_current));
        host.click(station, R.id.stop);
        // Stopping must show the time again after the blink left it hidden.
        assertTrue(host.service.isStopped() && shown(station, R.id.time_current));
        return station;
    }

    @Test
    public void radio135582PlaysFromTheGallery() {
        playPauseStop(Radio135582.class);
    }

    @Test
    public void radio135582ShowsTheAddressOfABundledFileItCannotOpen() {
        // Opened as from the gallery, then its playlist is replaced before rebinding, so row 0
        // becomes the single asset below.
        Radio135582 station = host.open(Radio135582.class).get();
        // An ASSET named missing.wav; per this test the station cannot open it, and it is expected
        // to show the name itself as the description.
        station.playlist = playlist("Radio135582/radio_playlist_515672_254572_135582", "missing.wav", "ASSET");
        // Rebinding hands the replaced playlist to the list, so the context menu's row 0 is the
        // new item.
        station.bindListAdapter(station.getListView());
        View info = trackInfo(station, 0);
        assertEquals("Local", text(info, R.id.title_text));
        assertEquals("missing.wav", text(info, R.id.description_text));
    }

    @Test
    public void radio135583PlaysFromTheGallery() {
        playPauseStop(Radio135583.class);
    }

    @Test
    public void radio135583ShowsTheAddressOfABundledFileAsItsDescription() {
        Radio135583 station = host.open(Radio135583.class).get();
        // Row 1 of the station's own playlist is the bundled ident; its description is expected to
        // be its file address, track1.wav.
        View info = trackInfo(station, 1);
        assertEquals("Radio 135583 Ident", text(info, R.id.title_text));
        assertEquals("track1.wav", text(info, R.id.description_text));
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
    public void radio135585AsksALiveStreamsServerForItsTrackInfo() throws Exception {
        Radio135585 station = host.open(Radio135585.class).get();
        // Port 0 picks a free port, and the stream address is then read back from the bound
        // server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // From this status page the dialog is expected to show Song Title under the title and 12
        // and 9 as listener counts.
        server.createContext("/7.html", exchange -> {
            byte[] body = "<html><body>12,1,30,100,9,128,Song Title</body></html>".getBytes("ISO-8859-1");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // try/finally stops the server even when an assertion fails, because this class has no
        // tearDown.
        try {
            // LIVE_STREAM is the type for which the station asks the stream's server for its
            // status page.
            station.playlist = playlist("Radio135585/radio_playlist_515672_254572_135585",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/stream", "LIVE_STREAM");
            station.bindListAdapter(station.getListView());
            View info = trackInfo(station, 0);
            String nl = System.getProperty("line.separator");
            assertEquals("Local" + nl + nl + "Song Title", text(info, R.id.title_text));
            assertTrue(text(info, R.id.shoutcast_text).startsWith("Server online" + nl + "Current listeners: 12 (9 unique)"));
        } finally {
            server.stop(0);
        }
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
