/*
 * Robolectric tests that drive the Radio131799 activity through the shared StationTestSupport
 * host, which opens it with AudioService and PlaylistManager behind it and forwards plays, clicks,
 * context items and queued service work. The small helpers read label text and visibility on the
 * activity or in the latest dialog, and assert that a context item was handled. Stream tests start
 * a JDK HttpServer that answers /7.html and counts hits, then give the station a one-track
 * playlist pointing at that server. tearDown undoes the per-test DataSource transform and stops
 * any server.
 */
package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Radio131799's jobs, opened from the gallery with AudioService and its PlaylistManager behind it. */
@RunWith(RobolectricTestRunner.class)
public class Radio131799Test {

    /** Context menu groups of the station's rows. */
    private static final int SHARE = 4, TRACK_INFO = 6;

    private final StationTestSupport host = new StationTestSupport();
    /**
     * JUnit builds a new test instance per method, so each test opens its own activity here.
     */
    private final ActivityController<Radio131799> controller = host.open(Radio131799.class);
    /**
     * Not final: the rotation test swaps in the recreated activity so every helper reads the live
     * one.
     */
    private Radio131799 station = controller.get();
    private HttpServer server;
    /**
     * Hits on /7.html; a value of 1 after two track-info requests shows the station cached a bad
     * page.
     */
    private int statusRequests;

    @After
    public void tearDown() {
        DataSource.reset();
        // Null when the test never served a stream.
        if (server != null) {
            server.stop(0);
        }
    }

    private String text(int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) station.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return station.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void select(int group, int row) {
        assertTrue(host.contextItem(station, group, row));
    }

    private View trackInfo() {
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Fails unless a dialog is showing; the returned scroll view is then searched by the
        // two-argument text.
        return dialog.findViewById(R.id.scrollview);
    }

    private static String text(View view, int id) {
        View v = view.findViewById(id);
        // A hidden label gives null, so assertNull means the field was hidden, not just empty.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    /** A stream on a local server whose /7.html answers page. */
    private void streamOnLocalServer(String page) throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            statusRequests++;
            // Content length is the byte count, which equals the character count under ISO-8859-1.
            byte[] body = page.getBytes("ISO-8859-1");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Only the item's address is /stream; the tests expect the status from /7.html on that
        // host and port.
        useTrack("http://127.0.0.1:" + server.getAddress().getPort() + "/stream", "LIVE_STREAM");
    }

    /** The station's playlist becomes one track, "Local". */
    private void useTrack(String uri, String type) {
        station.playlist = new PlaylistExpander("Radio131799/radio_playlist_515672_254572_131799", "Radio131799")
                .withTracks(new String[] { uri }, new String[] { "Local" }, new String[] { "On this host" },
                        new String[] { type }).build();
        // Rebuilds the adapter so row 0 is the new "Local" track.
        station.updateListAdapter(station.getListView());
    }

    @Test
    public void opensFromTheGalleryWithItsPlaylist() {
        assertEquals("Radio 131799", station.getTitle().toString());
        assertEquals(3, station.getListAdapter().getCount());
        assertEquals("Radio 131799 Ident", ((AudioItem) station.getListAdapter().getItem(2)).getTitle());
        assertTrue(shown(R.id.play) && !shown(R.id.pause));
    }

    @Test
    public void playsARowThenPausesResumesAndStops() {
        host.playRow(station, 2);
        assertTrue(host.service.isPlaying());
        assertEquals("Radio 131799 Ident", text(R.id.track_title));
        assertTrue(shown(R.id.pause) && !shown(R.id.play));
        // 2.1 s on the main looper shows as 0:02, whole seconds only.
        shadowOf(station.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        assertEquals("0:02", text(R.id.time_current));

        host.click(station, R.id.pause);
        assertTrue(host.service.isPaused() && shown(R.id.play));
        // The time blinks while paused.
        shadowOf(station.getMainLooper()).idleFor(java.time.Duration.ofMillis(ProgressIndicator.BLINK_INTERVAL));
        // One blink interval after the pause, the time is hidden.
        assertFalse(shown(R.id.time_current));
        host.click(station, R.id.play);
        assertTrue(host.service.isPlaying());
        host.click(station, R.id.stop);
        assertTrue(host.service.isStopped() && shown(R.id.play));
        // Stopping resets the shown position to zero.
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void previousAndNextMoveThroughThePlaylist() {
        host.playRow(station, 2);
        // Previous, then next, lands back on the Ident, so both buttons move by one row.
        host.click(station, R.id.prev);
        assertEquals("Radio 131799 (low bandwidth)", host.service.getCurrentItem().getTitle());
        assertEquals("Radio 131799 (low bandwidth)", text(R.id.track_title));
        host.click(station, R.id.next);
        assertEquals("Radio 131799 Ident", host.service.getCurrentItem().getTitle());
    }

    @Test
    public void shuffleAndRepeatReachTheService() {
        host.playRow(station, 0);
        // The shuffle items fall through to the common items, so the click reports not handled.
        shadowOf(station).clickMenuItem(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, host.service.getPlaylistMode());
        shadowOf(station).clickMenuItem(R.id.shuffle_mode_off);
        assertEquals(PlaylistMode.SEQUENTIAL, host.service.getPlaylistMode());
        // Repeat items report handled, unlike the shuffle items above.
        assertTrue(shadowOf(station).clickMenuItem(R.id.repeat_mode_single));
        assertEquals(RepeatMode.ONE_TRACK, host.service.getPlaylist().getRepeatMode());
        assertTrue(shadowOf(station).clickMenuItem(R.id.repeat_mode_all));
        assertEquals(RepeatMode.ALL_TRACKS, host.service.getPlaylist().getRepeatMode());
        assertTrue(shadowOf(station).clickMenuItem(R.id.repeat_mode_off));
        assertEquals(RepeatMode.OFF, host.service.getPlaylist().getRepeatMode());
    }

    @Test
    public void shuffleBoxTogglesAndRepeatBoxCycles() {
        host.playRow(station, 0);
        host.click(station, R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SHUFFLE, host.service.getPlaylistMode());
        host.click(station, R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SEQUENTIAL, host.service.getPlaylistMode());
        // Each tap moves on one mode: ONE_TRACK, then ALL_TRACKS, then back to OFF.
        host.click(station, R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ONE_TRACK, host.service.getPlaylist().getRepeatMode());
        host.click(station, R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ALL_TRACKS, host.service.getPlaylist().getRepeatMode());
        host.click(station, R.id.indicator_repeat_box);
        assertEquals(RepeatMode.OFF, host.service.getPlaylist().getRepeatMode());
    }

    @Test
    public void theChosenRepeatModeHoldsThroughARefreshAndAReopen() {
        host.playRow(station, 0);
        assertTrue(shadowOf(station).clickMenuItem(R.id.repeat_mode_all));
        assertTrue(shadowOf(station).clickMenuItem(R.id.refresh));
        // Lets the manager's queued work run so its broadcasts reach the receiver.
        host.runServices();
        assertEquals(RepeatMode.ALL_TRACKS, host.service.getPlaylist().getRepeatMode());
        // Opened again, the station loads the playlist saved by the refresh.
        assertEquals(RepeatMode.ALL_TRACKS, host.open(Radio131799.class).get().playlist.getRepeatMode());
    }

    @Test
    public void refreshExpandsThePlaylistThroughItsManager() {
        Playlist before = station.playlist;
        assertTrue(shadowOf(station).clickMenuItem(R.id.refresh));
        host.runServices();
        // SAVED shows the expansion was also written by the manager.
        assertEquals(PlaylistStatus.SAVED, Radio131799_PlaylistManager.readStatus(station));
        // The receiver installs a new Playlist instance rather than updating the old one.
        assertNotSame(before, station.playlist);
        assertEquals(3, station.getListAdapter().getCount());
    }

    @Test
    public void trackInfoOfALiveStreamComesFromItsServer() throws Exception {
        // The expected dialog text takes 12 as current, 30 as peak, 100 as max, 9 as unique, 128
        // as kbps and the last field as the song.
        streamOnLocalServer("<html><body>12,1,30,100,9,128,Song Title</body></html>");
        select(TRACK_INFO, 0);
        View info = trackInfo();
        // The dialog lines are joined with the platform separator, so the expectation is built the
        // same way.
        String nl = System.getProperty("line.separator");
        assertEquals("Local" + nl + nl + "Song Title", text(info, R.id.title_text));
        assertEquals("Server online" + nl + "Current listeners: 12 (9 unique)" + nl + "Peak listeners: 30" + nl
                + "Max listeners: 100" + nl + "Bitrate: 128 kbps", text(info, R.id.shoutcast_text));
        assertEquals("On this host", text(info, R.id.description_text));
    }

    @Test
    public void trackInfoOfABundledFileShowsItsTags() {
        // Every asset descriptor maps to the key "asset", so the metadata below answers for row 2.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        select(TRACK_INFO, 2);
        View info = trackInfo();
        assertEquals("Radio 131799 Ident", text(info, R.id.title_text));
        assertEquals("The Band", text(info, R.id.artist_text));
        assertEquals("1999", text(info, R.id.year_text));
        // No album was registered, so its label is hidden.
        assertNull(text(info, R.id.album_text));
    }

    @Test
    public void trackInfoErrors() throws Exception {
        // No item pending: a toast.
        station.showDialog(Radio131799.TRACK_INFO_PROGRESS_DIALOG);
        host.runServices();
        assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());

        // A server without a status page: the item alone, and the stream is not asked again.
        streamOnLocalServer("<html><body>not a status line</body></html>");
        select(TRACK_INFO, 0);
        assertEquals("Local", text(trackInfo(), R.id.title_text));
        assertNull(text(trackInfo(), R.id.shoutcast_text));
        // lastBadHtml keeps the address of the stream whose page did not parse.
        assertEquals(station.playlist.getItemUri(0), station.lastBadHtml);
        select(TRACK_INFO, 0);
        // The second request used lastBadHtml instead of asking the server again.
        assertEquals(1, statusRequests);

        // A bundled file that cannot be opened: its title and description alone.
        station.removeDialog(Radio131799.TRACK_INFO_DIALOG);
        // A bundled name that does not exist, so reading its tags fails.
        useTrack("missing.wav", "ASSET");
        select(TRACK_INFO, 0);
        assertEquals("Local", text(trackInfo(), R.id.title_text));
        assertEquals("On this host", text(trackInfo(), R.id.description_text));
        assertNull(text(trackInfo(), R.id.artist_text));
    }

    @Test
    public void sharesARow() {
        select(SHARE, 2);
        Intent sent = shadowOf(station).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The share text is the title after a fixed prefix.
        assertEquals("Listening to Radio 131799 Ident", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutDialog() {
        assertTrue(shadowOf(station).clickMenuItem(R.id.about));
        assertEquals("About Radio", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void keepsItsStateAcrossRotation() {
        host.playRow(station, 2);
        select(TRACK_INFO, 2);
        // Recreate stands in for rotation; station must be reassigned to the new activity.
        station = controller.recreate().get();
        // Runs the rebind so audioService is set again.
        host.runServices();
        assertNotNull(station.audioService);
        assertEquals("Radio 131799 Ident", text(R.id.track_title));
        assertTrue(shown(R.id.pause));
        assertTrue(station.playlist.isCurrentIndex(2));
        assertTrue(station.showingTrackInfo);
        // The track info dialog comes back with its content after the recreate.
        assertEquals("Radio 131799 Ident", text(trackInfo(), R.id.title_text));
        // The recreate did not stop playback in the service.
        assertFalse(host.service.isStopped());
    }
}
