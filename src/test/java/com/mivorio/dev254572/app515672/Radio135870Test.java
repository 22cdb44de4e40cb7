/*
 * Tests Radio135870 opened through StationTestSupport: playback controls, the track-info dialog
 * for a live stream, a bundled file and an item restored before its playlist loads, the options
 * menu, and sharing. The station is opened while the test instance is constructed, so each test
 * starts with it already open. trackInfo runs pending services before it reads the latest dialog,
 * so queued work finishes first. The HTTP server and DataSource's transform are shared resources,
 * and tearDown resets both.
 */
package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Radio135870 opened from the gallery: it plays a row, and its track-info helpers show the dialog. */
@RunWith(RobolectricTestRunner.class)
public class Radio135870Test {

    private final StationTestSupport host = new StationTestSupport();
    /**
     * Fields initialize in order, so host exists when open runs; JUnit builds a new instance, and
     * so a new station, for every test.
     */
    private final Radio135870 station = host.open(Radio135870.class).get();
    /**
     * Set only by the live-stream test; tearDown stops it when present.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        DataSource.reset();
        if (server != null) {
            server.stop(0);
        }
    }

    private boolean shown(int id) {
        return station.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String trackInfo(int id) {
        // Runs pending services before reading the dialog, so work queued by the selection
        // completes first; it runs again on every field read.
        host.runServices();
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View v = dialog.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    private void selectTrackInfo(int row) {
        // 6 is the track-info group of a row's context menu; asserting true fails the test if the
        // station does not handle the item.
        assertTrue(host.contextItem(station, 6, row));
    }

    @Test
    public void playsARowThenPausesAndStops() {
        // The title confirms the gallery opened this station with its own label.
        assertEquals("Radio 135870", station.getTitle().toString());
        assertEquals(2, station.getListAdapter().getCount());
        host.playRow(station, 1);
        assertTrue(host.service.isPlaying());
        // Playing row 1 must put that row's title into the track_title view.
        assertEquals("Radio 135870 Ident", ((TextView) station.findViewById(R.id.track_title)).getText().toString());
        assertTrue(shown(R.id.pause) && !shown(R.id.play));
        host.click(station, R.id.pause);
        assertTrue(host.service.isPaused() && shown(R.id.play));
        host.click(station, R.id.stop);
        // After stop, play is shown again, as it is after pause.
        assertTrue(host.service.isStopped() && shown(R.id.play));
    }

    @Test
    public void trackInfoOfALiveStreamAndOfABundledFile() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            byte[] body = "<html><body>12,1,30,100,9,128,Song Title</body></html>".getBytes("ISO-8859-1");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
        // Row 0 is a LIVE_STREAM on the local server and row 1 is the bundled track1.wav as an
        // ASSET; titles, descriptions and types line up by index.
        station.playlist = new PlaylistExpander("Radio135870/radio_playlist_515672_254572_135870", "Radio135870")
                .withTracks(new String[] { uri, "track1.wav" }, new String[] { "Local", "Ident" },
                        new String[] { "On this host", "Bundled" }, new String[] { "LIVE_STREAM", "ASSET" }).build();
        // bindListView is static and takes the station as an argument, then binds the replaced
        // playlist to the list.
        Radio135870.bindListView(station, station.getListView());

        selectTrackInfo(0);
        String nl = System.getProperty("line.separator");
        // For a stream, the status page's song follows the title after a blank line, using the
        // platform separator.
        assertEquals("Local" + nl + nl + "Song Title", trackInfo(R.id.title_text));
        assertEquals("On this host", trackInfo(R.id.description_text));
        assertTrue(trackInfo(R.id.shoutcast_text).startsWith("Server online" + nl + "Current listeners: 12 (9 unique)"));

        // Every file descriptor maps to the key "asset", so the artist registered next answers for
        // track1.wav.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
        // Robolectric prepares a managed dialog only when it creates it.
        station.removeDialog(2);
        selectTrackInfo(1);
        assertEquals("Ident", trackInfo(R.id.title_text));
        assertEquals("The Band", trackInfo(R.id.artist_text));
        assertEquals("Bundled", trackInfo(R.id.description_text));
        // A bundled file's dialog keeps the status field hidden, so trackInfo returns null.
        assertNull(trackInfo(R.id.shoutcast_text));
    }

    @Test
    public void gettingTrackInfoOfABundledFileBeforeThePlaylistLoads() {
        // As after a rotation with the progress dialog up: the item is restored, the playlist is still loading.
        station.pendingItem = station.playlist.getItem(1);
        station.playlist = null;
        // Dialog 3 is requested directly rather than through a row's context menu.
        station.showDialog(3);
        assertEquals("Radio 135870 Ident", trackInfo(R.id.title_text));
        assertEquals("The station ident, bundled with the app.", trackInfo(R.id.description_text));
    }

    @Test
    public void optionsMenuReachesTheServiceAndThePlaylistManager() {
        host.playRow(station, 1);
        // The shuffle items fall through to the common items, so the click reports not handled.
        shadowOf(station).clickMenuItem(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, host.service.getPlaylistMode());
        assertTrue(shadowOf(station).clickMenuItem(R.id.repeat_mode_all));
        assertEquals(RepeatMode.ALL_TRACKS, host.service.getPlaylist().getRepeatMode());
        // Keeps the old object so the refresh can be checked by identity rather than content.
        Playlist before = station.playlist;
        assertTrue(shadowOf(station).clickMenuItem(R.id.refresh));
        // The new playlist arrives only after services run, so the checks follow this call.
        host.runServices();
        assertNotSame(before, station.playlist);
        // The refreshed playlist still yields two rows.
        assertEquals(2, station.getListAdapter().getCount());
    }

    @Test
    public void sharesARow() {
        // 4 is the share group; row 1 is the bundled ident, whose share text is its title after
        // the prefix with no address.
        assertTrue(host.contextItem(station, 4, 1));
        Intent sent = shadowOf(station).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Radio 135870 Ident", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
