/*
 * Drives each station from Radio133990 to Radio135422 through two shared scenarios, and each
 * scenario runs as its own test. playPauseStop opens the station and steps the AudioService
 * through play, pause and stop, checking which controls and which time view are visible. It then
 * uses the options menu and checks the service's modes and that a new playlist object replaces the
 * old one. trackInfoAndShare swaps in a two-row playlist that points at an in-process HTTP server,
 * then reads the track-info dialog and the share intent. The server and DataSource's
 * file-descriptor transform outlive a test's own objects, so tearDown resets both after every
 * test.
 */
package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
 * The stations Radio133990 to Radio135422, opened from the gallery with AudioService and their
 * managers behind them.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio133990To135422Test {

    /** Context menu groups of the stations' rows. */
    private static final int SHARE = 4, TRACK_INFO = 6;

    /**
     * Opens each station and holds the AudioService whose state the assertions read; JUnit makes a
     * new instance per test method, so each test gets its own host.
     */
    private final StationTestSupport host = new StationTestSupport();
    /**
     * Set only by trackInfoAndShare and stays null in the playback tests, which is why tearDown
     * checks it before stopping.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        // Clears the transform that maps every file descriptor to "asset", so metadata registered
        // in one test cannot answer for another.
        DataSource.reset();
        if (server != null) {
            // A delay of 0 stops the server at once and frees its port.
            server.stop(0);
        }
    }

    /**
     * True only for VISIBLE, so both INVISIBLE and GONE read as hidden; the blink check relies on
     * that.
     */
    private static boolean shown(ListActivity station, int id) {
        return station.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Opens the station from the gallery, plays its live stream row, then pauses (the time blinks)
     * and stops it; its options menu sets shuffle and repeat on the service's playlist and
     * refreshes (expands) its playlist.
     */
    private <T extends ListActivity> void playPauseStop(Class<T> type) throws Exception {
        T station = host.open(type).get();
        assertEquals(2, station.getListAdapter().getCount());
        host.playRow(station, 0);
        assertTrue(host.service.isPlaying() && shown(station, R.id.pause));
        assertEquals("http://radio" + type.getSimpleName().substring(5) + ".example/stream",
                host.service.getCurrentItem().getUri());
        host.click(station, R.id.pause);
        assertTrue(host.service.isPaused() && shown(station, R.id.play));
        // Advancing the main looper by one blink interval lets the paused time blink, leaving
        // R.id.time_current hidden.
        shadowOf(station.getMainLooper()).idleFor(Duration.ofMillis(ProgressIndicator.BLINK_INTERVAL));
        assertFalse(shown(station, R.id.time_current));
        host.click(station, R.id.stop);
        // Stop both changes the state and clears the current track, which pause does not.
        assertTrue(host.service.isStopped() && !host.service.hasCurrentTrack());
        assertTrue(shown(station, R.id.time_current));

        // The click's return value is not asserted here; only its effect on the service's playlist
        // mode is.
        shadowOf(station).clickMenuItem(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, host.service.getPlaylistMode());
        assertTrue(shadowOf(station).clickMenuItem(R.id.repeat_mode_all));
        assertEquals(RepeatMode.ALL_TRACKS, host.service.getPlaylist().getRepeatMode());
        // Read by reflection because T only promises a ListActivity; getDeclaredField finds
        // playlist only if the station class itself declares it, not a superclass.
        Object before = type.getDeclaredField("playlist").get(station);
        assertTrue(shadowOf(station).clickMenuItem(R.id.refresh));
        // The refresh completes only after host.runServices, so the identity check must come after
        // it.
        host.runServices();
        // Compared by identity: a refresh must store a new Playlist object, while the row count
        // stays at 2.
        assertNotSame(before, type.getDeclaredField("playlist").get(station));
        assertEquals(2, station.getListAdapter().getCount());
    }

    /**
     * Returns null when the field is not VISIBLE, so a hidden field is told apart from an empty
     * one.
     */
    private String dialogText(int id) {
        View v = ShadowAlertDialog.getLatestDialog().findViewById(id);
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    /**
     * With a linked stream on a local server and the bundled track in its list, the station shows
     * the stream's status page and the track's tags as track info, and shares the stream with its
     * address.
     */
    private <T extends ListActivity> void trackInfoAndShare(Class<T> type) throws Exception {
        T station = host.open(type).get();
        // Port 0 lets the system pick a free port; the stream address below is built from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The status page asked for at /7.html; from this body the station is expected to show 12
        // and 9 as listener counts and Song Title under the track title.
        server.createContext("/7.html", exchange -> {
            byte[] body = "<html><body>12,1,30,100,9,128,Song Title</body></html>".getBytes("ISO-8859-1");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
        // Strips "Radio" to give the station number, e.g. 135261, which goes into the playlist id
        // and name.
        String n = type.getSimpleName().substring(5);
        // Row 0 is a LINK to the local stream and row 1 is the bundled track1.wav as an ASSET;
        // titles, descriptions and types line up by index.
        Playlist playlist = new PlaylistExpander("Radio" + n + "/radio_playlist_515672_254572_" + n, "Radio" + n)
                .withTracks(new String[] { uri, "track1.wav" }, new String[] { "Local", "Ident" },
                        new String[] { "On this host", "Bundled" }, new String[] { "LINK", "ASSET" }).build();
        // Both the station's field and its adapter get the new playlist, so the rows the context
        // menu acts on match what the station looks up.
        type.getDeclaredField("playlist").set(station, playlist);
        ((PlaylistAdapter) station.getListAdapter()).setPlaylist(playlist);

        assertTrue(host.contextItem(station, TRACK_INFO, 0));
        // Expected text joins lines with the platform separator, so the comparison holds on any
        // OS.
        String nl = System.getProperty("line.separator");
        assertEquals("Local" + nl + nl + "Song Title", dialogText(R.id.title_text));
        assertTrue(dialogText(R.id.shoutcast_text).startsWith("Server online" + nl + "Current listeners: 12 (9 unique)"));
        assertEquals("On this host", dialogText(R.id.description_text));
        // Discarding dialog 2 makes the next request build a fresh dialog for row 1 instead of
        // reshowing row 0's contents.
        station.removeDialog(2);

        // Every file descriptor used as a data source maps to the key "asset", so the artist tag
        // registered next is what the retriever returns for track1.wav.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
        assertTrue(host.contextItem(station, TRACK_INFO, 1));
        assertEquals("Ident", dialogText(R.id.title_text));
        assertEquals("The Band", dialogText(R.id.artist_text));
        assertEquals("Bundled", dialogText(R.id.description_text));

        // Sharing row 0 sends ACTION_SEND with the stream's address appended after its title.
        assertTrue(host.contextItem(station, SHARE, 0));
        Intent sent = shadowOf(station).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Local " + uri, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void radio133990PlaysFromTheGallery() throws Exception {
        playPauseStop(Radio133990.class);
    }

    @Test
    public void radio133990ShowsTrackInfoAndShares() throws Exception {
        trackInfoAndShare(Radio133990.class);
    }

    @Test
    public void radio135261PlaysFromTheGallery() throws Exception {
        playPauseStop(Radio135261.class);
    }

    @Test
    public void radio135261ShowsTrackInfoAndShares() throws Exception {
        trackInfoAndShare(Radio135261.class);
    }

    @Test
    public void radio135416PlaysFromTheGallery() throws Exception {
        playPauseStop(Radio135416.class);
    }

    @Test
    public void radio135416ShowsTrackInfoAndShares() throws Exception {
        trackInfoAndShare(Radio135416.class);
    }

    @Test
    public void radio135417PlaysFromTheGallery() throws Exception {
        playPauseStop(Radio135417.class);
    }

    @Test
    public void radio135417ShowsTrackInfoAndShares() throws Exception {
        trackInfoAndShare(Radio135417.class);
    }

    @Test
    public void radio135421PlaysFromTheGallery() throws Exception {
        playPauseStop(Radio135421.class);
    }

    @Test
    public void radio135421ShowsTrackInfoAndShares() throws Exception {
        trackInfoAndShare(Radio135421.class);
    }

    @Test
    public void radio135422PlaysFromTheGallery() throws Exception {
        playPauseStop(Radio135422.class);
    }

    @Test
    public void radio135422ShowsTrackInfoAndShares() throws Exception {
        trackInfoAndShare(Radio135422.class);
    }
}
