/*
 * Opens six stations through StationTestSupport. For each one it plays, pauses and stops the live
 * stream row, shares the second row, and opens track info for two kinds of track. For a live
 * stream, the station's playlist is replaced with one that points at an HttpServer on the loopback
 * address, whose /7.html answers with a comma-separated status line, and the dialog text must
 * equal STREAM_INFO. For the bundled track the station's own playlist is put back, and
 * Robolectric's metadata shadow reports an artist for any file descriptor. tearDown resets the
 * static data-source transform and stops the server so the next test starts clean.
 */
package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * Stations Radio132079, Radio132080, Radio132518, Radio132519, Radio132520 and Radio132521, each
 * opened from the gallery: a row plays, pauses and stops; a row is shared; the track info of a
 * live stream (its /7.html on a local server) and of a bundled file.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio132079To132521Test {

    /** Context menu groups of a station's rows. */
    private static final int SHARE = 4, TRACK_INFO = 6;

    private final StationTestSupport host = new StationTestSupport();
    /**
     * Set only by tests that call streamOnLocalServer; it stays null otherwise, which tearDown
     * checks.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        // The file-descriptor transform set by bundledTrackTags is static, so it is reset after
        // every test.
        DataSource.reset();
        if (server != null) {
            server.stop(0);
        }
    }

    private static boolean shown(Activity station, int id) {
        return station.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Plays the live stream row; then Pause and Stop act on the service and the controls follow. */
    private void playsPausesAndStops(ListActivity station) {
        assertEquals(2, station.getListAdapter().getCount());
        host.playRow(station, 0);
        assertTrue(host.service.isPlaying());
        // The played row becomes the playlist's current index, here 0.
        assertEquals(0, host.service.getPlaylist().getCurrentIndex());
        assertTrue(shown(station, R.id.pause) && !shown(station, R.id.play));
        host.click(station, R.id.pause);
        assertTrue(host.service.isPaused() && shown(station, R.id.play));
        // The paused time blinks, and shows again once stopped.
        shadowOf(station.getMainLooper()).idleFor(Duration.ofMillis(ProgressIndicator.BLINK_INTERVAL));
        assertFalse(shown(station, R.id.time_current));
        host.click(station, R.id.stop);
        assertTrue(host.service.isStopped() && shown(station, R.id.time_current));
    }

    /** The text a row's Share entry sends. */
    private String share(Activity station, int row) {
        assertTrue(host.contextItem(station, SHARE, row));
        // Share starts an ACTION_SEND activity whose text extra holds the message, such as
        // Listening to Radio 132079 Ident for row 1.
        Intent sent = shadowOf(station).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Opens a row's track info and returns what its dialog shows: title, then artist or status. */
    private String trackInfo(Activity station, int row, int secondField) {
        assertTrue(host.contextItem(station, TRACK_INFO, row));
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView second = (TextView) dialog.findViewById(secondField);
        // Title and second field are joined with a bar, and a hidden second field leaves its part
        // empty, so a track with no artist compares as its title followed by a bare bar.
        String shown = ((TextView) dialog.findViewById(R.id.title_text)).getText() + "|"
                + (second.getVisibility() == View.VISIBLE ? second.getText() : "");
        ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Robolectric's showDialog prepares a dialog only when it creates it; the next one is made anew.
        station.removeDialog(2);
        return shown;
    }

    /** A one-stream playlist on a local server whose /7.html answers with a status line. */
    private Playlist streamOnLocalServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server's address to
        // build the stream URI.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            // STREAM_INFO expects 12 and 9 as current and unique listeners, 30 as peak, 100 as max
            // and 128 as the bitrate in kbps, with Song Title ahead of the server status.
            // ISO-8859-1 gives one byte per character, so the length sent below matches the body.
            byte[] body = "<html><body>12,1,30,100,9,128,Song Title</body></html>".getBytes("ISO-8859-1");
            // A fixed body length is declared before the body is written, which the exchange
            // requires.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Only this host and port matter for the status lookup, which the server answers at
        // /7.html; no context is created for /stream.
        String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
        return new PlaylistExpander("local", "local").withTracks(new String[] { uri }, new String[] { "Local" },
                new String[] { "On this host" }, new String[] { "LIVE_STREAM" }).build();
    }

    /** The bundled track's tags, as the file's reader finds them. */
    private static void bundledTrackTags() {
        // Every file descriptor maps to the same key, so the artist below applies to whichever
        // bundled file the station opens.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
    }

    /**
     * The dialog's lines are compared using the platform line separator, so the expected text is
     * built with it too.
     */
    private static final String NL = System.getProperty("line.separator");
    private static final String STREAM_INFO = "Local" + NL + NL + "Song Title|Server online" + NL
            + "Current listeners: 12 (9 unique)" + NL + "Peak listeners: 30" + NL + "Max listeners: 100" + NL
            + "Bitrate: 128 kbps";

    @Test
    public void radio132079PlaysARowAndSharesIt() {
        Radio132079 station = host.open(Radio132079.class).get();
        playsPausesAndStops(station);
        assertEquals("Listening to Radio 132079 Ident", share(station, 1));
    }

    @Test
    public void radio132079TrackInfo() throws Exception {
        Radio132079 station = host.open(Radio132079.class).get();
        // The station's own playlist is saved and restored here because its second row is the
        // bundled track checked next.
        Playlist own = station.playlist;
        // Row 0 of the replacement playlist is the local stream, so the track info asks the local
        // server for its status.
        station.playlist = streamOnLocalServer();
        assertEquals(STREAM_INFO, trackInfo(station, 0, R.id.shoutcast_text));
        station.playlist = own;
        bundledTrackTags();
        // The title comes from the station's own playlist and the artist from the shadowed tags.
        assertEquals("Radio 132079 Ident|The Band", trackInfo(station, 1, R.id.artist_text));
    }

    @Test
    public void radio132080PlaysARowAndSharesIt() {
        Radio132080 station = host.open(Radio132080.class).get();
        playsPausesAndStops(station);
        assertEquals("Listening to Radio 132080 Ident", share(station, 1));
    }

    @Test
    public void radio132080TrackInfo() throws Exception {
        Radio132080 station = host.open(Radio132080.class).get();
        Playlist own = station.playlist;
        station.playlist = streamOnLocalServer();
        assertEquals(STREAM_INFO, trackInfo(station, 0, R.id.shoutcast_text));
        station.playlist = own;
        bundledTrackTags();
        assertEquals("Radio 132080 Ident|The Band", trackInfo(station, 1, R.id.artist_text));
    }

    @Test
    public void radio132518PlaysARowAndSharesIt() {
        Radio132518 station = host.open(Radio132518.class).get();
        playsPausesAndStops(station);
        assertEquals("Listening to Radio 132518 Ident", share(station, 1));
    }

    @Test
    public void radio132518TrackInfo() throws Exception {
        Radio132518 station = host.open(Radio132518.class).get();
        Playlist own = station.playlist;
        station.playlist = streamOnLocalServer();
        assertEquals(STREAM_INFO, trackInfo(station, 0, R.id.shoutcast_text));
        station.playlist = own;
        bundledTrackTags();
        assertEquals("Radio 132518 Ident|The Band", trackInfo(station, 1, R.id.artist_text));
    }

    @Test
    public void radio132519PlaysARowAndSharesIt() {
        Radio132519 station = host.open(Radio132519.class).get();
        playsPausesAndStops(station);
        assertEquals("Listening to Radio 132519 Ident", share(station, 1));
    }

    @Test
    public void radio132519TrackInfo() throws Exception {
        Radio132519 station = host.open(Radio132519.class).get();
        Playlist own = station.playlist;
        station.playlist = streamOnLocalServer();
        assertEquals(STREAM_INFO, trackInfo(station, 0, R.id.shoutcast_text));
        station.playlist = own;
        bundledTrackTags();
        assertEquals("Radio 132519 Ident|The Band", trackInfo(station, 1, R.id.artist_text));
    }

    @Test
    public void radio132520PlaysARowAndSharesIt() {
        Radio132520 station = host.open(Radio132520.class).get();
        playsPausesAndStops(station);
        assertEquals("Listening to Radio 132520 Ident", share(station, 1));
    }

    @Test
    public void radio132520TrackInfo() throws Exception {
        Radio132520 station = host.open(Radio132520.class).get();
        Playlist own = station.playlist;
        station.playlist = streamOnLocalServer();
        assertEquals(STREAM_INFO, trackInfo(station, 0, R.id.shoutcast_text));
        station.playlist = own;
        bundledTrackTags();
        assertEquals("Radio 132520 Ident|The Band", trackInfo(station, 1, R.id.artist_text));
    }

    @Test
    public void radio132521PlaysARowAndSharesIt() {
        Radio132521 station = host.open(Radio132521.class).get();
        playsPausesAndStops(station);
        assertEquals("Listening to Radio 132521 Ident", share(station, 1));
    }

    @Test
    public void radio132521TrackInfo() throws Exception {
        Radio132521 station = host.open(Radio132521.class).get();
        Playlist own = station.playlist;
        station.playlist = streamOnLocalServer();
        assertEquals(STREAM_INFO, trackInfo(station, 0, R.id.shoutcast_text));
        station.playlist = own;
        bundledTrackTags();
        assertEquals("Radio 132521 Ident|The Band", trackInfo(station, 1, R.id.artist_text));
    }
}
