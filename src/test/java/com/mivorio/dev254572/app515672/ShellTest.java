/*
 * Covers pieces shared across screens, each test standing alone. The gallery lists its screens and
 * starts the tapped one, whose up button returns to the gallery. The About menu item opens the
 * About dialog, and the progress indicator repeats its callback each blink interval until stopped.
 * Two metadata tasks are also tested: one reads tags from a span of a file, and one reads the year
 * for a URL. Both tasks run on the calling thread, and an idle main looper delivers their results.
 */
package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The parts every screen shares: the gallery, the About dialog, the blink, the file tags. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Test
    public void galleryListsScreensAndOpensTheOneTapped() {
        Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        // One list row per entry in SCREENS.
        assertEquals(Gallery.SCREENS.length, gallery.getListAdapter().getCount());
        // The row index comes from the screen's position in SCREENS; the test expects it to be
        // present, since -1 would fail at getItem.
        int row = java.util.Arrays.asList(Gallery.SCREENS).indexOf(Website327337.class);
        assertEquals("Website", gallery.getListAdapter().getItem(row).toString());
        shadowOf(gallery.getListView()).performItemClick(row);
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Website327337.class.getName(), started.getComponent().getClassName());

        // The opened screen's up button leads back to the gallery.
        Website327337 screen = Robolectric.buildActivity(Website327337.class, started).setup().get();
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        assertEquals(Gallery.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Going home also finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aboutItemShowsAboutDialog() {
        Website327337 screen = Robolectric.buildActivity(Website327337.class).setup().get();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.about));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("About Radio", shadowOf(dialog).getTitle().toString());
        // The dialog shows a version line and a visible analytics notice.
        assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.analytics_notice).getVisibility());
    }

    @Test
    public void progressIndicatorBlinksUntilStopped() {
        AtomicInteger runs = new AtomicInteger();
        ProgressIndicator indicator = new ProgressIndicator(runs::incrementAndGet);
        indicator.startBlinking();
        // Three blink intervals give exactly three callback runs, one per interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * ProgressIndicator.BLINK_INTERVAL));
        assertEquals(3, runs.get());
        indicator.stopBlinking();
        // After stopping, idling the same span adds no runs, so the count stays at 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * ProgressIndicator.BLINK_INTERVAL));
        assertEquals(3, runs.get());
    }

    @Test
    public void metadataExtractTaskReadsTagsOfAnAsset() throws Exception {
        // A track stored in the package uncompressed, as aapt stores audio: a span of a file.
        File file = File.createTempFile("track", ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Sixty-four zero bytes; the tags come from the shadow below, not from the file's
            // contents.
            out.write(new byte[64]);
        }
        // The descriptor covers bytes 16 to 47 of the file, a 32-byte span starting at offset 16.
        AssetFileDescriptor asset = new AssetFileDescriptor(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 16, 32);
        // The key is built from the same descriptor, offset and length the task will use, so the
        // registered tags match what it opens.
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Live");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        AtomicReference<FileMetadata> result = new AtomicReference<>();
        // Running on Runnable::run does the background work on this thread; the idle below
        // delivers the result.
        new MetadataExtractTask(result::set).executeOnExecutor(Runnable::run, asset);
        shadowOf(Looper.getMainLooper()).idle();
        // No artist tag: the album artist stands in.
        assertEquals("Band", result.get().getArtist());
        assertEquals("Live", result.get().getAlbum());
        assertEquals("1999", result.get().getYear());
    }

    @Test
    public void fileMetadataTaskReportsTheYearNotTheDuration() {
        String url = "http://radio.example/track.mp3";
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");
        // A duration is registered too, so the test tells the year apart from the duration.
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_DURATION, "180000");
        AtomicReference<FileMetadata> result = new AtomicReference<>();
        // The task runs on the calling thread, and the main-looper idle then hands its result to
        // the callback.
        new FileMetadataTask(result::set).executeOnExecutor(Runnable::run, url);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2001", result.get().getYear());
    }
}
