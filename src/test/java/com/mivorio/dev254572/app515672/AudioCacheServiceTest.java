package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String PKG = "com.mivorio.dev254572.app515672";
    /**
     * Any bytes do; the download test compares the cached file with them byte for byte.
     */
    private static final byte[] AUDIO = "ID3 not really an mp3, but bytes all the same".getBytes();

    private HttpServer server;
    private final List<String> accepts = new ArrayList<>();
    /**
     * Released once the slow endpoint has flushed its first 1000 bytes, so a cancel lands
     * mid-transfer.
     */
    private final CountDownLatch firstChunkSent = new CountDownLatch(1);
    /**
     * Holds back the slow endpoint's remaining 100000 bytes until the test or tearDown counts it
     * down.
     */
    private final CountDownLatch sendRest = new CountDownLatch(1);
    private Application app;
    private ShadowApplication shadowApp;
    /**
     * How many broadcasts newBroadcasts has already handed out.
     */
    private int seen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // Downloads are only queued while shared storage is writable, as cacheStateRules shows by
        // switching to read-only.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system pick a free port; url reads it back from the server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/track.mp3", ex -> answer(ex, "audio/mpeg", AUDIO));
        // An HTML content type under an .mp3 path, which the cache must refuse.
        server.createContext("/page.mp3", ex -> answer(ex, "text/html; charset=utf-8", "<html></html>".getBytes()));
        server.createContext("/slow.mp3", ex -> {
            ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // A length of 0 makes the server send a chunked body of unknown length.
            ex.sendResponseHeaders(200, 0);
            OutputStream out = ex.getResponseBody();
            out.write(new byte[1000]);
            out.flush();
            firstChunkSent.countDown();
            try {
                // The 10-second cap ends the handler even if no one counts down; a write after the
                // client left throws and is ignored.
                sendRest.await(10, TimeUnit.SECONDS);
                out.write(new byte[100000]);
            } catch (Exception e) {
                // the client went away
            }
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Released first so a slow handler still waiting returns instead of holding its thread
        // while the server stops.
        sendRest.countDown();
        server.stop(0);
    }

    private void answer(HttpExchange ex, String type, byte[] body) throws java.io.IOException {
        // Handlers run on server threads, so additions to the shared list are synchronized.
        synchronized (accepts) {
            accepts.add(ex.getRequestHeaders().getFirst("Accept"));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private Intent cacheIntent(String action, String fromUri) {
        // Builds an explicit intent whose action is the package name plus ".AudioCache.action."
        // and the verb, such as "DOWNLOAD"; a null fromUri adds no FROM_URI extra.
        Intent intent = new Intent(PKG + ".AudioCache.action." + action, null, app, AudioCacheService.class);
        if (fromUri != null) intent.putExtra(PKG + ".extra.FROM_URI", fromUri);
        return intent;
    }

    /** Runs the IntentServices the cache service started, as the system would, and delivers their broadcasts. */
    private void runStartedServices() {
        Intent next;
        // Each call removes one queued start, so the loop also runs services started by the ones
        // it runs; starts for other classes are dropped unrun.
        while ((next = shadowApp.getNextStartedService()) != null) {
            String name = next.getComponent().getClassName();
            if (name.equals(FileDownloader.class.getName())) {
                Robolectric.buildIntentService(FileDownloader.class, next).create().handleIntent();
            } else if (name.equals(AudioCacheSaver.class.getName())) {
                Robolectric.buildIntentService(AudioCacheSaver.class, next).create().handleIntent();
            } else if (name.equals(AudioCacheLoader.class.getName())) {
                Robolectric.buildIntentService(AudioCacheLoader.class, next).create().handleIntent();
            }
            // Idling after each service delivers its broadcasts before the next one runs.
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The broadcasts sent since the last call, newest last. */
    private List<Intent> newBroadcasts() {
        List<Intent> all = shadowApp.getBroadcastIntents();
        // Example: with 5 broadcasts recorded and seen at 3, the last two are returned and seen
        // becomes 5.
        List<Intent> fresh = new ArrayList<>(all.subList(seen, all.size()));
        seen = all.size();
        return fresh;
    }

    private static Intent find(List<Intent> intents, String action) {
        for (Intent i : intents) {
            // The first match wins; null when no intent has that action.
            if (action.equals(i.getAction())) return i;
        }
        return null;
    }

    private AudioCacheService start(ServiceController<AudioCacheService> controller, Intent intent) {
        AudioCacheService service = controller.get();
        // Called directly with flags 0 and start id 1; the services it queues run before this
        // returns.
        service.onStartCommand(intent, 0, 1);
        runStartedServices();
        return service;
    }

    @Test
    public void downloadsIntoTheCacheThenAnswersAlreadyInCache() throws Exception {
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        String from = url("/track.mp3");
        AudioCacheService service = start(controller, cacheIntent("DOWNLOAD", from));

        Intent downloaded = find(newBroadcasts(), PKG + ".AudioCache.broadcast.DOWNLOADED");
        assertNotNull(downloaded);
        String path = service.getLocalPath(from);
        assertEquals(path, downloaded.getStringExtra(PKG + ".extra.TO_PATH"));
        assertTrue(path.startsWith(service.getDirectory()));
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(path).toPath()));
        assertEquals(CacheState.DOWNLOADED, service.getState(from));
        assertTrue(service.isPlayable(from));
        assertEquals("audio/*", accepts.get(0));

        start(controller, cacheIntent("DOWNLOAD", from));
        List<Intent> again = newBroadcasts();
        assertNotNull(find(again, PKG + ".AudioCache.broadcast.ALREADY_IN_CACHE"));
        assertNull(find(again, PKG + ".AudioCache.broadcast.DOWNLOADED"));
        // Still one entry: the second download never reached the server.
        assertEquals(1, accepts.size());
        assertEquals(CacheState.READY, service.getState(from));
    }

    @Test
    public void refusesAnHtmlAnswer() {
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        String from = url("/page.mp3");
        AudioCacheService service = start(controller, cacheIntent("DOWNLOAD", from));

        List<Intent> broadcasts = newBroadcasts();
        Intent error = find(broadcasts, PKG + ".AudioCache.broadcast.ERROR");
        assertNotNull(error);
        assertEquals(from, error.getStringExtra(PKG + ".extra.FILE"));
        assertTrue(error.getStringExtra(PKG + ".extra.ERROR_MESSAGE").contains("text/html"));
        assertNull(find(broadcasts, PKG + ".AudioCache.broadcast.DOWNLOADED"));
        assertEquals(CacheState.ERROR, service.getState(from));
        assertFalse(service.isPlayable(from));
        assertFalse(new File(service.getLocalPath(from)).exists());
    }

    @Test
    public void deletesACachedFile() throws Exception {
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        String from = url("/track.mp3");
        AudioCacheService service = start(controller, cacheIntent("DOWNLOAD", from));
        File file = new File(service.getLocalPath(from));
        assertTrue(file.exists());
        newBroadcasts();

        start(controller, cacheIntent("DELETE", from));
        Intent deleted = null;
        // The DELETED broadcast is awaited for up to 200 rounds of 10 ms, about two seconds,
        // idling the main looper each round.
        for (int i = 0; i < 200 && deleted == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            deleted = find(newBroadcasts(), PKG + ".AudioCache.broadcast.DELETED");
        }
        assertNotNull(deleted);
        assertEquals(from, deleted.getStringExtra(PKG + ".extra.FROM_URI"));
        assertFalse(file.exists());
        assertFalse(service.isPlayable(from));
        // The entry itself survives deletion, now READY.
        assertEquals(CacheState.READY, service.getState(from));
        // nothing left to delete
        assertFalse(service.delete(from));
    }

    @Test
    public void saveCacheThenLoadCacheBringsTheMapBack() {
        ServiceController<AudioCacheService> first = Robolectric.buildService(AudioCacheService.class).create();
        AudioCacheService service = first.get();
        String one = "http://radio.example/one.mp3";
        String two = "http://radio.example/two.mp3";
        service.setOrderAndState(one, 3, CacheState.DOWNLOADED);
        service.setFlag(one, true);
        service.setValue(one, "One");
        service.setState(two, CacheState.QUEUED);
        Intent save = cacheIntent("SAVE_CACHE", null);
        save.putExtra(PKG + ".extra.FILENAME", "radio_cache.dat");
        start(first, save);
        assertNotNull(find(newBroadcasts(), PKG + ".AudioCache.broadcast.SAVED"));
        String path = service.getLocalPath(one);
        first.destroy();

        ServiceController<AudioCacheService> second = Robolectric.buildService(AudioCacheService.class).create();
        Intent load = cacheIntent("LOAD_CACHE", null);
        load.putExtra(PKG + ".extra.FILENAME", "radio_cache.dat");
        AudioCacheService loaded = start(second, load);
        assertNotNull(find(newBroadcasts(), PKG + ".AudioCache.broadcast.LOADED"));
        assertTrue(loaded.isCached(one));
        assertTrue(loaded.isPlayable(one));
        assertEquals("One", loaded.getTitle(one));
        assertEquals(3, loaded.getItem(one).order);
        assertEquals(path, loaded.getLocalPath(one));
        assertEquals(CacheState.DOWNLOADED, loaded.getState(one));
        assertEquals(CacheState.QUEUED, loaded.getState(two));
        assertFalse(loaded.isPlayable(two));

        // the loaded map still reports its changes
        loaded.setState(two, CacheState.CANCELLED);
        // The status extra carries the state's name as a string.
        Intent status = find(newBroadcasts(), PKG + ".AudioCache.broadcast.STATUS_CHANGE");
        assertEquals("CANCELLED", status.getStringExtra(PKG + ".extra.STATUS"));
        assertEquals(two, status.getStringExtra(PKG + ".extra.FILE"));
    }

    @Test
    public void aCacheFileNotWrittenYetStartsEmptyAndIsSavedWhenTheServiceEnds() {
        ServiceController<AudioCacheService> first = Robolectric.buildService(AudioCacheService.class).create();
        AudioCacheService service = first.get();
        service.requestCache("station_cache.dat");
        runStartedServices();
        assertNotNull(find(newBroadcasts(), PKG + ".AudioCache.broadcast.LOADED"));
        service.setFlag("http://radio.example/kept.mp3", true);
        first.destroy();
        // Runs whatever the destroyed service queued, so its save is done before the second
        // service loads.
        runStartedServices();

        ServiceController<AudioCacheService> second = Robolectric.buildService(AudioCacheService.class).create();
        second.get().requestCache("station_cache.dat");
        runStartedServices();
        assertTrue(second.get().isPlayable("http://radio.example/kept.mp3"));
    }

    @Test
    public void cacheStateRules() {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        String from = "http://radio.example/a.mp3";
        // unknown paths: NONE, and an empty item
        assertEquals(CacheState.NONE, service.getState(from));
        assertFalse(service.isCached(from));
        assertEquals(CacheState.NONE, service.getItem(from).getState());
        // a change of state is broadcast once; setting the same state again is no change
        service.setState(from, CacheState.QUEUED);
        service.setState(from, CacheState.QUEUED);
        // Two identical setState calls must yield exactly one STATUS_CHANGE.
        int changes = 0;
        for (Intent i : newBroadcasts()) {
            if ((PKG + ".AudioCache.broadcast.STATUS_CHANGE").equals(i.getAction())) changes++;
        }
        assertEquals(1, changes);
        assertTrue(service.isCached(from));
        assertFalse(service.isPlayable(from));
        // only a flagged (downloaded) item can be deleted
        assertFalse(service.delete(from));

        // a flagged item whose file went away is downloaded again rather than answered from the cache
        service.setFlag(from, true);
        // Flagged but with no file on disk, the path is downloaded again: no ALREADY_IN_CACHE, a
        // FileDownloader start aimed at the local path, and state QUEUED.
        assertTrue(service.download(from, false, false));
        assertNull(find(newBroadcasts(), PKG + ".AudioCache.broadcast.ALREADY_IN_CACHE"));
        // Read straight from the queue rather than run, so no HTTP request is attempted.
        Intent started = shadowApp.getNextStartedService();
        assertEquals(FileDownloader.class.getName(), started.getComponent().getClassName());
        assertEquals(service.getLocalPath(from), started.getStringExtra(PKG + ".extra.TO_PATH"));
        assertEquals(CacheState.QUEUED, service.getState(from));

        // the downloader's answers move the state; answers for paths the cache lacks are ignored
        Intent downloading = new Intent(FileDownloader.BROADCAST_DOWNLOADING);
        downloading.putExtra(FileDownloader.EXTRA_FROM_URI, from);
        app.sendBroadcast(downloading);
        Intent other = new Intent(FileDownloader.BROADCAST_DOWNLOADED);
        other.putExtra(FileDownloader.EXTRA_FROM_URI, "http://radio.example/other.mp3");
        app.sendBroadcast(other);
        // Idling delivers both broadcasts; the one for an unknown path must not add an entry.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CacheState.DOWNLOADING, service.getState(from));
        assertFalse(service.isCached("http://radio.example/other.mp3"));
        Intent cancelled = new Intent(FileDownloader.BROADCAST_CANCELLED);
        cancelled.putExtra(FileDownloader.EXTRA_FROM_URI, from);
        app.sendBroadcast(cancelled);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CacheState.CANCELLED, service.getState(from));

        // nothing is queued while the shared storage can't be written
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        String b = "http://radio.example/b.mp3";
        // download returns false and leaves no entry, so the state stays NONE.
        assertFalse(service.download(b, false, false));
        assertEquals(CacheState.NONE, service.getState(b));
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class).create().get();
        String from = url("/slow.mp3");
        File to = new File(app.getCacheDir(), "slow.mp3");
        Intent download = new Intent(app, FileDownloader.class);
        download.putExtra(FileDownloader.EXTRA_FROM_URI, from);
        download.putExtra(FileDownloader.EXTRA_TO_PATH, to.getPath());
        // Start id 1 for the download and 2 for the cancel, as two separate starts.
        downloader.onStartCommand(download, 0, 1);
        assertTrue(firstChunkSent.await(10, TimeUnit.SECONDS));
        Intent cancel = new Intent(FileDownloader.ACTION_CANCEL, null, app, FileDownloader.class);
        cancel.putExtra(FileDownloader.EXTRA_FROM_URI, from);
        downloader.onStartCommand(cancel, 0, 2);
        sendRest.countDown();

        Intent result = null;
        List<Intent> got = new ArrayList<>();
        // Polls up to 500 rounds of 10 ms, about five seconds, gathering every broadcast, since
        // newBroadcasts only returns new ones.
        for (int i = 0; i < 500 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            got.addAll(newBroadcasts());
            result = find(got, FileDownloader.BROADCAST_CANCELLED);
        }
        assertNotNull(result);
        assertNotNull(find(got, FileDownloader.BROADCAST_DOWNLOADING));
        assertNull(find(got, FileDownloader.BROADCAST_DOWNLOADED));
        assertFalse(to.exists());
        assertFalse(new File(to.getPath() + ".part").exists());
    }
}
