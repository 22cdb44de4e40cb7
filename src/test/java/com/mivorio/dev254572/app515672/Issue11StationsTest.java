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

import com.actionbarsherlock.app.SherlockListActivity;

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

/** The stations of issue 11, opened from the gallery and played through AudioService. */
@RunWith(RobolectricTestRunner.class)
public class Issue11StationsTest {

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

    /** Opens the station from the gallery and runs the services it starts until its playlist shows. */
    private <T extends SherlockListActivity> T open(Class<T> station) {
        String n = station.getSimpleName().substring("Radio".length());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://radio" + n + ".example/stream"),
                new MediaInfo(60000, 0));
        Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        shadowOf(gallery.getListView()).performItemClick(Arrays.asList(Gallery.SCREENS).indexOf(station));
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(station.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(station, started).setup().get();
        runServices();
        assertEquals(2, activity.getListAdapter().getCount());
        return activity;
    }

    /** Hands each started service its intent, as the system would. */
    private void runServices() {
        idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String cls = intent.getComponent().getClassName();
            if (cls.equals(AudioService.class.getName())) {
                service.onStartCommand(intent, 0, 1);
            } else if (cls.endsWith("_PlaylistManager")) {
                try {
                    Class<? extends android.app.IntentService> type = Class.forName(cls)
                            .asSubclass(android.app.IntentService.class);
                    android.app.IntentService manager = Robolectric.buildIntentService(type, intent).create().get();
                    java.lang.reflect.Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(manager, intent);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the live stream row, then pauses and stops it with the station's buttons. */
    private void playPauseStop(Activity activity) {
        ListView list = ((SherlockListActivity) activity).getListView();
        shadowOf(list).performItemClick(0);
        runServices();
        assertTrue(service.isPlaying());
        assertEquals(service.getPlaylist().getItem(0), service.getCurrentItem());
        activity.findViewById(R.id.pause).performClick();
        runServices();
        assertTrue(service.isPaused());
        activity.findViewById(R.id.stop).performClick();
        runServices();
        assertTrue(service.isStopped() && !service.hasCurrentTrack());
    }

    @Test
    public void radio135261PlaysFromTheGallery() {
        playPauseStop(open(Radio135261.class));
    }

    @Test
    public void radio135416PlaysFromTheGallery() {
        playPauseStop(open(Radio135416.class));
    }
}
