package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The stations Radio132523 to Radio133989, each opened from the gallery with AudioService and its
 * PlaylistManager behind it: each plays a row, shares one, answers its options menu and shows
 * the track info of a stream and of a file; then what each does its own way.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio132523To133989Test {

    /** Context menu groups of a row. */
    private static final int SHARE = 4, TRACK_INFO = 6;

    private final StationTestSupport host = new StationTestSupport();
    private HttpServer server;

    @After
    public void tearDown() {
        DataSource.reset();
        if (server != null) {
            server.stop(0);
        }
    }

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

    /**
     * The options menu reaches the service (shuffle, repeat) and the playlist manager (refresh);
     * then the track info of the bundled file, and of a live stream whose /7.html is served here
     * (show hands the station a playlist of that stream).
     */
    private void optionsAndTrackInfo(ListActivity station, Consumer<Playlist> show, boolean showsTags)
            throws Exception {
        host.playRow(station, 1);
        shadowOf(station).clickMenuItem(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, host.service.getPlaylistMode());
        assertTrue(shadowOf(station).clickMenuItem(R.id.repeat_mode_all));
        assertEquals(RepeatMode.ALL_TRACKS, host.service.getPlaylist().getRepeatMode());
        Object before = station.getListAdapter().getItem(0);
        assertTrue(shadowOf(station).clickMenuItem(R.id.refresh));
        host.runServices();
        assertTrue(before != station.getListAdapter().getItem(0));

        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
        assertTrue(host.contextItem(station, TRACK_INFO, 1));
        assertTrue(trackInfo(R.id.title_text).endsWith(" Ident"));
        assertEquals(showsTags ? "The Band" : null, trackInfo(R.id.artist_text));
        assertEquals("The station ident, bundled with the app.", trackInfo(R.id.description_text));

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
        show.accept(new PlaylistExpander("Local/local", "Local").withTracks(new String[] { uri },
                new String[] { "Local" }, new String[] { "On this host" }, new String[] { "LIVE_STREAM" }).build());
        // Robolectric prepares a managed dialog only when it creates it.
        station.removeDialog(2);
        assertTrue(host.contextItem(station, TRACK_INFO, 0));
        String nl = System.getProperty("line.separator");
        assertEquals("Local" + nl + nl + "Song Title", trackInfo(R.id.title_text));
        assertTrue(trackInfo(R.id.shoutcast_text).startsWith("Server online" + nl + "Current listeners: 12 (9 unique)"));
        assertEquals("On this host", trackInfo(R.id.description_text));
    }

    private String trackInfo(int id) {
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View v = dialog.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    private String share(ListActivity station, int row) {
        assertTrue(host.contextItem(station, SHARE, row));
        Intent sent = shadowOf(station).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void radio132523() throws Exception {
        Radio132523 station = playsItsTrack(Radio132523.class);
        // Its share text adds the item's address in brackets after the title.
        assertEquals("Listening to Radio 132523 Ident (track1.wav)", share(station, 1));
        optionsAndTrackInfo(station, p -> {
            station.playlist = p;
            station.populateList(station.getListView());
        }, true);
    }

    @Test
    public void radio132524() throws Exception {
        Radio132524 station = playsItsTrack(Radio132524.class);
        assertEquals("Listening to Radio 132524 Ident", share(station, 1));
        optionsAndTrackInfo(station, p -> {
            station.playlist = p;
            station.updateList(station.getListView());
        }, true);
    }

    @Test
    public void radio133944() throws Exception {
        Radio133944 station = playsItsTrack(Radio133944.class);
        assertEquals("Listening to Radio 133944 Ident", share(station, 1));
        optionsAndTrackInfo(station, p -> {
            station.playlist = p;
            station.updateListAdapter(station.getListView());
        }, true);
    }

    @Test
    public void radio133945() throws Exception {
        Radio133945 station = playsItsTrack(Radio133945.class);
        assertEquals("Listening to Radio 133945 Ident", share(station, 1));
        optionsAndTrackInfo(station, p -> {
            station.playlist = p;
            station.refreshList(station.getListView());
        }, true);
    }

    @Test
    public void radio133946() throws Exception {
        Radio133946 station = playsItsTrack(Radio133946.class);
        assertEquals("Listening to Radio 133946 Ident", share(station, 1));
        optionsAndTrackInfo(station, p -> {
            station.playlist = p;
            station.refreshListView(station.getListView());
        }, true);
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
        host.click(station, R.id.stop);

        // Its track info never shows a file's tags.
        optionsAndTrackInfo(station, p -> {
            station.playlist = p;
            station.refreshList(station.getListView());
        }, false);

        // A stream whose server has no status page at all is not asked again.
        server.removeContext("/7.html");
        station.lastBadHtml = null;
        station.removeDialog(2);
        assertTrue(host.contextItem(station, TRACK_INFO, 0));
        assertEquals(station.playlist.getItemUri(0), station.lastBadHtml);
    }

    @Test
    public void radio133989TakesTheNewServiceWhenItStartsAgain() {
        ActivityController<Radio133989> controller = host.open(Radio133989.class);
        // As on a device, unbinding tells the connection nothing.
        shadowOf(host.app).setUnbindServiceCallsOnServiceDisconnected(false);
        controller.pause().stop();
        // The service it was bound to is gone; binding again reaches a new one.
        Intent bind = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null, host.app, AudioService.class);
        AudioService restarted = Robolectric.buildService(AudioService.class, bind).create().get();
        shadowOf(host.app).setComponentNameAndServiceForBindService(new ComponentName(host.app, AudioService.class),
                restarted.onBind(bind));
        controller.restart().resume();
        host.runServices();
        assertSame(restarted, controller.get().audioService);
    }
}
