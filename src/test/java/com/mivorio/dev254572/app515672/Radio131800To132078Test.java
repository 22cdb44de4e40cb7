/*
 * Opens stations Radio131800 to Radio132078 through StationTestSupport and plays each one's live
 * stream from the first of its two rows. At each step it checks the service state and which of the
 * Play, Pause and current-time views are visible. Three stations get a one-track playlist swapped
 * in to check track info. Radio132076 and Radio132078 must toast for a bundled file that cannot be
 * opened, and Radio132077 must show a remote file's tags, taken from Robolectric's metadata
 * shadow, in its dialog.
 */
package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import java.time.Duration;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ListActivity;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The stations Radio131800 to Radio132078, each opened from the gallery and played as a user does. */
@RunWith(RobolectricTestRunner.class)
public class Radio131800To132078Test {

    /** Context menu group of a row's track info item. */
    private static final int TRACK_INFO = 6;

    /**
     * Opens stations and drives the playback service; host.service is the service each station
     * plays through.
     */
    private final StationTestSupport host = new StationTestSupport();

    private static boolean shown(ListActivity station, int id) {
        return station.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Opens the station, plays its live stream from the first row, then pauses and stops it. */
    private <T extends ListActivity> T playPauseStop(Class<T> type) {
        T station = host.open(type).get();
        assertEquals(2, station.getListAdapter().getCount());
        host.playRow(station, 0);
        assertTrue(host.service.isPlaying());
        // The expected stream URI is built from the number in the class name, so Radio131800 must
        // play the stream of host radio131800 on the example domain.
        String number = type.getSimpleName().substring("Radio".length());
        assertEquals("http://radio" + number + ".example/stream", host.service.getCurrentItem().getUri());
        // While playing, Pause shows and Play is hidden; once paused, Play shows again.
        assertTrue(shown(station, R.id.pause) && !shown(station, R.id.play));
        host.click(station, R.id.pause);
        assertTrue(host.service.isPaused() && shown(station, R.id.play));
        // The paused time blinks, and shows again once stopped.
        shadowOf(station.getMainLooper()).idleFor(Duration.ofMillis(ProgressIndicator.BLINK_INTERVAL));
        assertFalse(shown(station, R.id.time_current));
        host.click(station, R.id.stop);
        // Stopping must bring back both Play and the current time that blinked out while paused.
        assertTrue(host.service.isStopped() && shown(station, R.id.play) && shown(station, R.id.time_current));
        return station;
    }

    /** A playlist of one track of the given type, in the station's asset folder. */
    private static Playlist oneTrack(ListActivity station, String file, String type) {
        // The simple class name serves as both the folder and the id, so the one track resolves
        // inside the station's own asset folder.
        String name = station.getClass().getSimpleName();
        return new PlaylistExpander(name + "/radio_playlist_test", name).withTracks(new String[] { file },
                new String[] { "Only" }, new String[] { "The only track" }, new String[] { type }).build();
    }

    @Test
    public void radio131800() {
        playPauseStop(Radio131800.class);
    }

    @Test
    public void radio131801() {
        playPauseStop(Radio131801.class);
    }

    @Test
    public void radio131802() {
        playPauseStop(Radio131802.class);
    }

    @Test
    public void radio132076() {
        playPauseStop(Radio132076.class);
    }

    @Test
    public void radio132077() {
        playPauseStop(Radio132077.class);
    }

    @Test
    public void radio132078() {
        playPauseStop(Radio132078.class);
    }

    @Test
    public void radio132076ToastsWhereOthersShowTheItem() {
        Radio132076 station = host.open(Radio132076.class).get();
        // A bundled track that cannot be opened: a toast naming it, no track info.
        station.playlist = oneTrack(station, "missing.wav", "ASSET");
        // The list is refreshed so the context menu acts on the swapped-in playlist's row.
        station.refreshList(station.getListView());
        // contextItem reports the item as handled even though opening the track fails.
        assertTrue(host.contextItem(station, TRACK_INFO, 0));
        assertEquals("Error loading Only", ShadowToast.getTextOfLatestToast());
        assertFalse(station.showingTrackInfo);
        // No pending item: its own toast.
        station.removeDialog(3);
        station.showDialog(3);
        host.runServices();
        assertEquals("Error getting track info", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void radio132077ReadsTheTagsOfARemoteFile() {
        Radio132077 station = host.open(Radio132077.class).get();
        String file = "http://radio.example/show.mp3";
        // The shadow keys metadata by data source, so the artist is registered under the same URI
        // the station will open.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file, new HashMap<String, String>()),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
        station.playlist = oneTrack(station, file, "FILE");
        // Each station refreshes its list its own way: an instance method here, refreshList on
        // Radio132076, and a static method taking the station on Radio132078.
        station.updateListView(station.getListView());
        assertTrue(host.contextItem(station, TRACK_INFO, 0));
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        assertEquals("The Band", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
        assertEquals("The only track", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }

    @Test
    public void radio132078ToastsForABundledTrackItCannotOpen() {
        Radio132078 station = host.open(Radio132078.class).get();
        station.playlist = oneTrack(station, "missing.wav", "ASSET");
        Radio132078.refreshListFor(station, station.getListView());
        assertTrue(host.contextItem(station, TRACK_INFO, 0));
        // Radio132078 words its failure differently from Radio132076's "Error loading" toast.
        assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
        assertFalse(station.showingTrackInfo);
    }
}
