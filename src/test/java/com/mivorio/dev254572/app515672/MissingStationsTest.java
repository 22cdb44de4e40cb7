package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/** The stations written from their helpers (issue 14), opened from the gallery and played. */
@RunWith(RobolectricTestRunner.class)
public class MissingStationsTest {

    private Application app;
    private AudioService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(10000, 0));
        Intent start = new Intent(AudioService.ACTION_START, null, app, AudioService.class);
        service = Robolectric.buildService(AudioService.class, start).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.onBind(start));
    }

    /** Opens the station from the gallery and lets its playlist manager load and expand its list. */
    private <T extends Activity> T open(Class<T> station) throws Exception {
        Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        shadowOf(gallery.getListView()).performItemClick(Arrays.asList(Gallery.SCREENS).indexOf(station));
        Intent started = shadowOf(gallery).getNextStartedActivity();
        T screen = Robolectric.buildActivity(station, started).setup().get();
        deliver(screen);
        return screen;
    }

    /** Runs the jobs the screen started: its playlist manager's, and the service's actions. */
    private void deliver(Activity screen) throws Exception {
        idle();
        for (Intent job = shadowOf(screen).getNextStartedService(); job != null; job = shadowOf(screen).getNextStartedService()) {
            Class<? extends Service> type = Class.forName(job.getComponent().getClassName()).asSubclass(Service.class);
            if (type == AudioService.class) {
                service.onStartCommand(job, 0, 1);
            } else if (IntentService.class.isAssignableFrom(type)) {
                Object manager = Robolectric.buildIntentService(type.asSubclass(IntentService.class), job).create().get();
                type.getDeclaredMethod("onHandleIntent", Intent.class).invoke(manager, job);
            }
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the bundled row, then pauses and stops it with the screen's buttons. */
    private void playPauseStop(Activity screen, ListView list) throws Exception {
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        deliver(screen);
        assertTrue(service.isPlaying());
        assertEquals("track1.wav", service.getCurrentItem().getUri());
        screen.findViewById(R.id.pause).performClick();
        deliver(screen);
        assertTrue(service.isPaused());
        screen.findViewById(R.id.stop).performClick();
        deliver(screen);
        assertTrue(service.isStopped());
    }

    @Test
    public void radio135871PlaysARowAndShowsTheUrlAsTrackInfo() throws Exception {
        Radio135871 screen = open(Radio135871.class);
        assertTrue(screen.serviceConnected);
        playPauseStop(screen, screen.getListView());
        // Its stream's track info carries the stream's address where other stations show the description.
        Radio135871.postTrackInfo(screen, screen.playlist.getItem(0), TrackMetadata.empty());
        assertEquals("http://radio135871.example/stream", screen.trackInfoUrl);
    }
}
