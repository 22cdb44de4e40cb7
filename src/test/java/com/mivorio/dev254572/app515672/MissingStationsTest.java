package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The stations written from their helpers, opened from the gallery and played. */
@RunWith(RobolectricTestRunner.class)
public class MissingStationsTest {

    private final StationTestSupport host = new StationTestSupport();

    /** Plays the bundled row (row 1), then pauses and stops it with the screen's buttons. */
    private void playPauseStop(android.app.ListActivity station) {
        // The station lists two rows; row 1 plays the bundled track1.wav.
        assertEquals(2, station.getListAdapter().getCount());
        host.playRow(station, 1);
        assertTrue(host.service.isPlaying());
        assertEquals("track1.wav", host.service.getCurrentItem().getUri());
        host.click(station, R.id.pause);
        assertTrue(host.service.isPaused());
        host.click(station, R.id.stop);
        assertTrue(host.service.isStopped());
    }

    /** Asks for a row's track info through its context menu and returns the dialog's description text. */
    private String trackInfoDescription(android.app.Activity station, int row) {
        // The menu item must report that it was handled before the dialog is read.
        assertTrue(host.contextItem(station, 6, row));
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.description_text)).getText().toString();
    }

    @Test
    public void radio135871PlaysARowAndShowsItsAddressAsTrackInfo() {
        // Each station keeps its own service-bound flag, so each test checks the field that its
        // class defines.
        Radio135871 station = host.open(Radio135871.class).get();
        assertTrue(station.serviceConnected);
        playPauseStop(station);
        // Where the other stations show the description, this one shows the track's address.
        assertEquals("track1.wav", trackInfoDescription(station, 1));
    }

    @Test
    public void radio133991PlaysARow() {
        Radio133991 station = host.open(Radio133991.class).get();
        assertTrue(station.isServiceBound);
        playPauseStop(station);
    }

    @Test
    public void radio135418PlaysARow() {
        Radio135418 station = host.open(Radio135418.class).get();
        assertTrue(station.serviceBound);
        playPauseStop(station);
    }
}
