/*
 * Runs the ringtone-setting intent service synchronously and reads the broadcast it answers with.
 * The success case first marks a track downloaded in the audio cache and writes its bytes to the
 * cache's local path. It then checks that the chosen default points at a content entry holding
 * those bytes, flagged as a ringtone, under Ringtones/ and titled after the track. The error case
 * sends a live stream and a track the cache never saw, and checks that an error broadcast comes
 * back and no default is set.
 */
package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Extras and broadcast actions are named by appending a suffix to this prefix.
     */
    private static final String PKG = "com.mivorio.dev254572.app515672.SetRingtoneService.";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every item shares the title "Morning Show", which the success case expects in the stored
     * entry.
     */
    private static AudioItem item(String uri, TrackType type) {
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.uri = uri;
        builder.title = "Morning Show";
        builder.trackType = type;
        return builder.build();
    }

    private Intent run(AudioItem item, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra(PKG + "AUDIO_ITEM", item);
        intent.putExtra(PKG + "AUDIO_FOLDER", "Radio131799");
        intent.putExtra(PKG + "RINGTONE_TYPE", type);
        // handleIntent runs the service's work on this thread, so the result is ready when it
        // returns.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
        // Idling the main looper lets anything the service posted there run before broadcasts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Takes the newest broadcast, so each call in a test reads its own answer; it throws if
        // none was sent.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void setsACachedTrackAsRingtone() throws Exception {
        // The success case marks external storage as mounted before saving the track.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String uri = "http://radio.example/shows/morning.mp3";
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // Marking the URI downloaded makes the cache treat it as present; its local path then
        // names where the bytes go.
        cache.setState(uri, CacheState.DOWNLOADED);
        File file = new File(cache.getLocalPath(uri));
        // The cache directory may not exist yet, so its parents are created before writing.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] { 'I', 'D', '3', 4 });
        out.close();

        Intent answer = run(item(uri, TrackType.FILE), RingtoneManager.TYPE_RINGTONE);

        // The error extra serves as the failure message, so a wrong action reports why.
        assertEquals(answer.getStringExtra(PKG + "ERROR_MESSAGE"), PKG + "RINGTONE_SET", answer.getAction());
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ringtone);
        assertEquals("content", ringtone.getScheme());
        InputStream in = app.getContentResolver().openInputStream(ringtone);
        // The entry holds exactly the four bytes written to the cache.
        assertArrayEquals(new byte[] { 'I', 'D', '3', 4 }, in.readAllBytes());
        in.close();
        Cursor row = app.getContentResolver().query(ringtone, new String[] { MediaStore.Audio.AudioColumns.IS_RINGTONE,
                MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.TITLE }, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(1, row.getInt(0));
        assertEquals("Ringtones/", row.getString(1));
        assertEquals("Morning Show", row.getString(2));
        row.close();
        // Only the requested type is set; the alarm default stays empty.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void answersErrorForALiveStreamAndForATrackNotCached() {
        Intent live = run(item("http://radio.example/live", TrackType.LIVE_STREAM), RingtoneManager.TYPE_NOTIFICATION);
        assertEquals(PKG + "ERROR", live.getAction());
        // This URI is never marked in the cache, unlike the success case.
        Intent missing = run(item("http://radio.example/never-downloaded.mp3", TrackType.FILE), RingtoneManager.TYPE_ALARM);
        assertEquals(PKG + "ERROR", missing.getAction());
        // Neither failed request changed a default.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }
}
