/*
 * Drives the playback services as a station would and checks what they broadcast and report. Each
 * test builds a service through Robolectric with `bind`, then sends actions straight into
 * `onStartCommand` with `send`. It idles or advances the main looper so that preparation, state
 * changes and position ticks run before the assertions. The registered receiver turns every
 * broadcast into a short string in `events`, in arrival order. The stream tests add a loopback
 * HTTP server that serves a status page at `/7.html`; both the service and `MetadataFetchTask`
 * read and parse that page, and the tests check the result.
 */
package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** AudioService and SoundboardService, bound and sent their actions as a station does. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    /**
     * Three sources that `setUp` registers with the shadow player, so every test can prepare them;
     * the titles One, Two and Three follow this order.
     */
    private static final String[] FILES = { "http://radio.example/one.mp3", "http://radio.example/two.mp3",
            "http://radio.example/three.mp3" };

    /**
     * Broadcasts seen so far, in order, as the receiver formats them; tests clear it to assert
     * only what follows one step.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Records each broadcast by the last segment of its action name; `TRACK_CHANGED` is in the
     * filter but matches no branch here, so it adds nothing.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For example `...broadcast.STATE_CHANGED` becomes `STATE_CHANGED`.
            String a = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
            if (a.equals("STATE_CHANGED")) {
                events.add(intent.getStringExtra(AudioService.EXTRA_STATE));
            } else if (a.equals("NOW_PLAYING_TEXT_CHANGED")) {
                events.add("text " + intent.getStringExtra(AudioService.EXTRA_NOW_PLAYING_TEXT));
            } else if (a.equals("ERROR")) {
                events.add("error " + intent.getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
            } else if (a.equals("POSITION_CHANGED")) {
                events.add("position");
            }
        }
    };
    private Application app;
    private HttpServer server;
    /**
     * Body of the `/7.html` response; the handler reads it at request time, so a test can change
     * it between fetches.
     */
    private String statusLine;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        for (String a : new String[] { "STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED",
                "TRACK_CHANGED", "ERROR" }) {
            filter.addAction("com.mivorio.dev254572.app515672.broadcast." + a);
        }
        // A broadcast matches a filter only if the filter holds every category the intent carries,
        // so broadcasts sent with the default category still arrive.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(receiver, filter);
        for (String f : FILES) {
            // Each source is 10000 ms long with a preparation delay of 0, so preparing finishes as
            // soon as the looper idles.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f), new MediaInfo(10000, 0));
        }
    }

    @After
    public void tearDown() {
        // Only tests that called `serve` have a server; `stop(0)` returns without waiting for
        // exchanges to finish.
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Creates the service with a START intent and gets the instance back through the
     * `ServiceBinder` from `onBind`. It then gives the service its playlist and calls
     * `updatePlaylist`. Turning auto-play off means nothing plays until a test sends a play
     * action.
     */
    private <T extends AudioService> T bind(Class<T> type, Playlist playlist) {
        Intent start = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null, app, type);
        start.putExtra("com.mivorio.dev254572.app515672.extra.PLAYER_TYPE", 3);
        AudioService service = (AudioService) ((ServiceBinder) Robolectric.buildService(type, start).create().get()
                .onBind(start)).getService();
        service.setPlaylist(playlist);
        service.updatePlaylist();
        service.setAutoPlay(false);
        return type.cast(service);
    }

    /**
     * Every track gets the same type string, such as `FILE` or `LIVE_STREAM`; with one file, that
     * track is titled One.
     */
    private static Playlist playlist(String[] files, String type) {
        return new PlaylistExpander("Radio131799/radio_playlist_test", "radio_playlist_test")
                .withTracks(files, new String[] { "One", "Two", "Three" }, new String[0],
                        new String[] { type, type, type })
                .setOwner("com.mivorio.dev254572.app515672.Radio131799").build();
    }

    /**
     * Calls `onStartCommand` directly rather than starting the service, then idles, so work the
     * action posts has run before the caller asserts.
     */
    private void send(AudioService service, String action, Integer index) {
        Intent intent = new Intent(action, null, app, service.getClass());
        if (index != null) {
            intent.putExtra("com.mivorio.dev254572.app515672.extra.TRACK_INDEX", index);
        }
        service.onStartCommand(intent, 0, 1);
        idle();
    }

    /**
     * Runs the main looper's pending tasks that are due, without moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String notificationText(AudioService service) {
        Notification n = shadowOf(service).getLastForegroundNotification();
        // `String.valueOf` turns a missing text extra into the string "null" instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void playsAnItemWithTextAndPosition() {
        AudioService service = bind(AudioService.class, playlist(FILES, "FILE"));
        send(service, service.getPlayAction(), 1);
        // Playing index 1 broadcasts `Preparing`, then the title, then `Playing`, then a first
        // position update.
        assertEquals("[Preparing, text Two, Playing, position]", events.toString());
        assertEquals("Two", service.getNowPlayingText());
        assertTrue(service.isPlaying() && service.hasCurrentTrack() && service.isStreaming());
        assertEquals("Two (Playing)", notificationText(service));
        // Moving the clock 1500 ms advances the shadow player and fires the periodic position
        // broadcast again.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(service.getPosition() >= 1000);
        assertEquals("position", events.get(events.size() - 1));
    }

    @Test
    public void pauseWhilePreparingHoldsOnceReady() {
        // Replaces the source's preparation delay with 1000 ms, so after `send` the track is still
        // preparing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES[2]), new MediaInfo(10000, 1000));
        AudioService service = bind(AudioService.class, playlist(FILES, "FILE"));
        send(service, service.getPlayAction(), 2);
        assertTrue(service.isPreparing());
        send(service, service.getPauseAction(), null);
        // The clock passes the 1000 ms delay; preparation completes, but the pause requested
        // meanwhile keeps it from starting.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(service.isPaused() && !service.isPlaying());
        send(service, service.getPlayAction(), 2);
        assertTrue(service.isPlaying());
    }

    @Test
    public void pausesResumesAndStops() {
        AudioService service = bind(AudioService.class, playlist(FILES, "FILE"));
        send(service, service.getPlayAction(), 0);
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Drops the start-up events so the list holds only what pause, resume and stop broadcast.
        events.clear();
        send(service, service.getPauseAction(), null);
        int paused = service.getPosition();
        // With playback paused, 2000 ms more leaves the position where the pause put it.
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(paused, service.getPosition());
        assertTrue(service.isPaused() && paused >= 2000);
        assertEquals("One (Paused)", notificationText(service));
        send(service, service.getPlayAction(), 0);
        assertTrue(service.isPlaying());
        send(service, service.getStopAction(), null);
        // Pause and resume are each followed by a position broadcast; stop sends only its state.
        assertEquals("[Paused, position, Playing, position, Stopped]", events.toString());
        assertTrue(service.isStopped() && !service.hasCurrentTrack() && service.getPosition() == -1);
        assertTrue(shadowOf(service).isForegroundStopped());
        // A reset after stop finds the player released already, and the next play starts afresh.
        service.resetPlayer();
        send(service, service.getPlayAction(), 1);
        assertTrue(service.isPlaying());
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        Playlist playlist = playlist(FILES, "FILE");
        AudioService service = bind(AudioService.class, playlist);
        // Starts on index 2 (Three), the last track.
        send(service, service.getPlayAction(), 2);

        // Repeat off: the user's next wraps, previous stops at the first, a last track ends.
        send(service, service.getNextAction(), null);
        // With repeat off, a user's next from the last track wraps to One.
        assertEquals("One", service.getNowPlayingText());
        send(service, service.getPreviousAction(), null);
        assertEquals("One", service.getNowPlayingText());
        send(service, service.getPlayAction(), 2);
        // Simulates the last track ending; with repeat off the service stops, and the playlist
        // index becomes -1.
        shadowOf(service.playerController.player).invokeCompletionListener();
        idle();
        assertTrue(service.isStopped());
        assertEquals(-1, playlist.getCurrentIndex());

        // One track: a track that ends plays again; next still moves on.
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        send(service, service.getPlayAction(), 1);
        shadowOf(service.playerController.player).invokeCompletionListener();
        idle();
        assertTrue(service.isPlaying());
        assertEquals("Two", service.getNowPlayingText());
        send(service, service.getNextAction(), null);
        assertEquals("Three", service.getNowPlayingText());

        // All tracks: the last track goes on to the first, previous from the first to the last.
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        // With all tracks repeating, Three ending (after next moved there) goes on to One.
        shadowOf(service.playerController.player).invokeCompletionListener();
        idle();
        assertEquals("One", service.getNowPlayingText());
        send(service, service.getPreviousAction(), null);
        assertEquals("Three", service.getNowPlayingText());

        // Shuffle: next plays every track once, previous goes back the same way.
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        List<String> order = new ArrayList<>();
        order.add(service.getNowPlayingText());
        for (int i = 0; i < 2; i++) {
            send(service, service.getNextAction(), null);
            order.add(service.getNowPlayingText());
        }
        // Three distinct titles across three plays means shuffle repeated none.
        assertEquals(3, new java.util.HashSet<>(order).size());
        send(service, service.getPreviousAction(), null);
        // Previous in shuffle returns to the track played before, not to an index neighbour.
        assertEquals(order.get(1), service.getNowPlayingText());
    }

    @Test
    public void playerErrorsAreBroadcast() {
        AudioService service = bind(AudioService.class, playlist(FILES, "FILE"));
        send(service, service.getPlayAction(), 0);
        events.clear();
        // The message quotes the title and both error numbers; the expected event reads "error 1,
        // -1004".
        shadowOf(service.playerController.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
        idle();
        assertEquals("[Stopped, error Unable to play One (error 1, -1004)]", events.toString());

        // A source the player cannot open fails the same way, before preparing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(FILES[1]), new java.io.IOException("gone"));
        events.clear();
        send(service, service.getPlayAction(), 1);
        assertEquals("[Stopped, error Unable to load Two]", events.toString());
        assertTrue(service.isStopped());
    }

    @Test
    public void focusLossPausesAndItsReturnResumes() {
        AudioService service = bind(AudioService.class, playlist(FILES, "FILE"));
        send(service, service.getPlayAction(), 0);
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The shadow audio manager keeps the last focus request, which gives access to the
        // listener the service registered.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
        // A loss that allows ducking keeps playing at a lower volume; only a transient loss
        // pauses.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(service.isPlaying());
        assertTrue(shadowOf(service.playerController.player).getLeftVolume() < 1f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(service.isPaused());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());
        // Regaining focus resumes playback and restores the full volume exactly (delta 0).
        assertEquals(1f, shadowOf(service.playerController.player).getLeftVolume(), 0f);
    }

    @Test
    public void soundboardActions() {
        SoundboardService service = bind(SoundboardService.class, playlist(FILES, "FILE"));
        // Soundboard actions use their own prefix, not the getters that `AudioService` tests use.
        String action = "com.mivorio.dev254572.app515672.soundboard.action.";
        send(service, action + "PLAY", 0);
        ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(service.getPosition() >= 3000);
        // Play with no index on a track 3000 ms in restarts it, so the position falls below 500.
        send(service, action + "PLAY", null);
        assertTrue(service.isPlaying() && service.getPosition() < 500);
        send(service, action + "PAUSE", null);
        assertTrue(service.isPaused());
        // Skip from a paused state moves to the next track and plays it.
        send(service, action + "SKIP", null);
        assertTrue(service.isPlaying());
        assertEquals("Two", service.getNowPlayingText());
        send(service, action + "STOP", null);
        assertTrue(service.isStopped());

        String url = "http://radio.example/sounds/bell.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(1000, 0));
        // Plays an address outside the playlist, given as the intent's data; its last path segment
        // becomes the now-playing text.
        Intent intent = new Intent(action + "URL", Uri.parse(url), app, SoundboardService.class);
        service.onStartCommand(intent, 0, 2);
        idle();
        assertTrue(service.isPlaying());
        assertEquals("bell.mp3", service.getNowPlayingText());
    }

    private String serve() throws Exception {
        // Port 0 lets the system pick a free loopback port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            byte[] body = statusLine.getBytes("ISO-8859-1");
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Only `/7.html` is served. The `/stream` address is what the playlist and fetch task
        // receive, and the status page on the same host and port is found from it.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times with 10 ms sleeps, about 3 s, idling each time so results posted
        // to the main looper get delivered. On timeout it returns quietly, and the next assertion
        // fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void streamTextComesFromItsServersStatusPage() throws Exception {
        // Seven comma-separated fields inside HTML tags; the title keeps its own comma, so it is
        // everything after the sixth comma.
        statusLine = "<html><body>12,1,40,100,9,128,Artist - Song, Part 2</body></html>";
        String stream = serve();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new MediaInfo(600000, 0));
        AudioService service = bind(AudioService.class, playlist(new String[] { stream }, "LIVE_STREAM"));
        send(service, service.getPlayAction(), 0);
        waitFor(() -> service.getNowPlayingText().contains("Song"));
        // The station title is prefixed to the song title parsed from the page.
        assertEquals("One - Artist - Song, Part 2", service.getNowPlayingText());
        assertTrue(events.contains("text One - Artist - Song, Part 2"));
        assertEquals("One - Artist - Song, Part 2 (Playing)", notificationText(service));
    }

    /**
     * Records callbacks as strings; a failure shows as an error code followed by an empty result.
     */
    private static final class Recorder implements PlaybackListener {
        final List<String> calls = new ArrayList<>();
        TrackMetadata result;

        @Override
        public void onResult(TrackMetadata metadata) {
            result = metadata;
            // Compares by identity with `TrackMetadata.empty()`, so only that instance logs as
            // "empty".
            calls.add(metadata == TrackMetadata.empty() ? "empty" : metadata.getSongTitle());
        }

        @Override
        public void onError(String url, int errorCode) {
            calls.add("error " + errorCode);
        }
    }

    private Recorder fetch(String stream) throws Exception {
        Recorder recorder = new Recorder();
        // `get()` waits for the background work; the result callback may still be queued on the
        // main looper, which `waitFor` idles until it arrives.
        new MetadataFetchTask(recorder).execute(stream).get();
        waitFor(() -> recorder.result != null);
        return recorder;
    }

    @Test
    public void statusPageParsing() throws Exception {
        String stream = serve();
        // A plain line without HTML is parsed too; the six numbers map in order to current
        // listeners, status, peak, max, unique and bitrate.
        statusLine = "3,1,7,50,2,64,Title";
        TrackMetadata m = fetch(stream).result;
        assertEquals("3 1 7 50 2 64 " + stream, m.getCurrentListeners() + " " + m.getStatus() + " "
                + m.getPeakListeners() + " " + m.getMaxListeners() + " " + m.getUniqueListeners() + " "
                + m.getBitrate() + " " + m.getUri());
        statusLine = "<html><body>3,1,7</body></html>";
        // Too few fields gives error -1, then the empty result.
        assertEquals("[error -1, empty]", fetch(stream).calls.toString());
        statusLine = "3,up,7,50,2,64,Title";
        // A non-numeric status field gives error -3.
        assertEquals("[error -3, empty]", fetch(stream).calls.toString());
        server.stop(0);
        // Clearing the field keeps `tearDown` from stopping the server a second time; fetching
        // from the stopped server gives error -2.
        server = null;
        assertEquals("[error -2, empty]", fetch(stream).calls.toString());
    }

    @Test
    public void aBadStatusPageIsNotPolledAgain() throws Exception {
        statusLine = "no status here";
        String stream = serve();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new MediaInfo(600000, 0));
        AudioService service = bind(AudioService.class, playlist(new String[] { stream }, "LIVE_STREAM"));
        send(service, service.getPlayAction(), 0);
        // An unparsable status page records the stream address, which `shouldPollMetadata` then
        // refuses, leaving the plain title as the text.
        waitFor(() -> service.lastBad7Html != null);
        assertEquals(stream, service.lastBad7Html);
        assertFalse(service.shouldPollMetadata(stream));
        assertEquals("One", service.getNowPlayingText());
    }
}
