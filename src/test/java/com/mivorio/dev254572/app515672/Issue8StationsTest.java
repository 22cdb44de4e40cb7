package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** The stations of issue 8, opened from the gallery and played as a user does. */
@RunWith(RobolectricTestRunner.class)
public class Issue8StationsTest {

    private Application app;
    private AudioService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(AudioService.ACTION_START, null, app, AudioService.class);
        service = (AudioService) ((ServiceBinder) Robolectric.buildService(AudioService.class, start).create().get()
                .onBind(start)).getService();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.onBind(start));
    }

    /** Runs what the screen started: its playlist manager's jobs and the audio service's actions. */
    private void pump() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            if (started == null) {
                return;
            }
            String cls = started.getComponent().getClassName();
            if (cls.equals(AudioService.class.getName())) {
                service.onStartCommand(started, 0, 1);
            } else if (cls.endsWith("_PlaylistManager")) {
                try {
                    Class<? extends android.app.IntentService> type = Class.forName(cls)
                            .asSubclass(android.app.IntentService.class);
                    android.app.IntentService manager = Robolectric.buildIntentService(type, started).create().get();
                    java.lang.reflect.Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(manager, started);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Opens the station from the gallery and waits until its playlist shows. */
    private <T extends Activity> T open(Class<T> station) {
        Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        int row = java.util.Arrays.asList(Gallery.SCREENS).indexOf(station);
        assertEquals(station.getSimpleName().replace("Radio", "Radio "),
                gallery.getListAdapter().getItem(row).toString());
        shadowOf(gallery.getListView()).performItemClick(row);
        Intent started = shadowOf(gallery).getNextStartedActivity();
        T screen = Robolectric.buildActivity(station, started).setup().get();
        pump();
        return screen;
    }

    /** Plays the station's live stream from its row, then pauses and stops it with the buttons. */
    private void playPauseStop(Activity screen, String stream) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new MediaInfo(10000, 0));
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        pump();
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(stream, service.getCurrentItem().getUri());
        screen.findViewById(R.id.pause).performClick();
        pump();
        assertEquals(PlayerState.Paused, service.getState());
        screen.findViewById(R.id.stop).performClick();
        pump();
        assertEquals(PlayerState.Stopped, service.getState());
    }

    @Test
    public void radio131800PlaysFromTheGallery() {
        Radio131800 screen = open(Radio131800.class);
        playPauseStop(screen, "http://radio131800.example/stream");
        assertTrue(screen.isPlayingThisPlaylist());
    }

    @Test
    public void radio131801PlaysFromTheGallery() {
        Radio131801 screen = open(Radio131801.class);
        playPauseStop(screen, "http://radio131801.example/stream");
    }
}
