package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** The stations of issue 12, each opened from the gallery and played as a user plays it. */
@RunWith(RobolectricTestRunner.class)
public class Issue12StationsTest {

    private Application app;
    private AudioService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Intent start = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null, app, AudioService.class);
        service = Robolectric.buildService(AudioService.class, start).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.onBind(start));
    }

    /** Opens the station from the gallery and lets its playlist manager load its playlist. */
    private <T extends Activity> T open(Class<T> station) {
        String n = station.getSimpleName().substring("Radio".length());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://radio" + n + ".example/stream"),
                new MediaInfo(60000, 0));
        Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        shadowOf(gallery.getListView()).performItemClick(Arrays.asList(Gallery.SCREENS).indexOf(station));
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(station.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(station, started).setup().get();
        pump();
        return activity;
    }

    /** Runs what the screen started: its playlist manager's jobs and the player's actions. */
    private void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.endsWith("_PlaylistManager")) {
                try {
                    Class<?> type = Class.forName(name);
                    Object manager = Robolectric.buildIntentService(type.asSubclass(android.app.IntentService.class),
                            intent).create().get();
                    Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(manager, intent);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            } else if (name.equals(AudioService.class.getName())) {
                service.onStartCommand(intent, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Plays the live stream row, then pauses and stops it with the screen's buttons. */
    private void playPauseStop(Activity activity) {
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        pump();
        assertTrue(service.isPlaying());
        assertEquals(list.getAdapter().getItem(0), service.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());

        activity.findViewById(R.id.pause).performClick();
        pump();
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());

        activity.findViewById(R.id.stop).performClick();
        pump();
        assertTrue(service.isStopped());
    }

    @Test
    public void radio135864PlaysFromTheGallery() {
        Radio135864 radio = open(Radio135864.class);
        assertNotNull(radio.playlist);
        playPauseStop(radio);
    }

    @Test
    public void radio135865PlaysFromTheGallery() {
        Radio135865 radio = open(Radio135865.class);
        assertNotNull(radio.playlist);
        playPauseStop(radio);
    }
}
