package com.mivorio.dev254572.app515672;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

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

/** Stations Radio132079, Radio132080, Radio132518, Radio132519, Radio132520 and Radio132521, opened from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class Issue9StationsTest {

    private Application app;
    private AudioService audio;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Intent start = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null, app, AudioService.class);
        audio = Robolectric.buildService(AudioService.class, start).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audio.onBind(start));
    }

    /** Opens the station from its gallery row and lets its playlist manager load and expand the playlist. */
    private <T extends Activity> T open(Class<T> station) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://" + station.getSimpleName().toLowerCase()
                + ".example/stream"), new MediaInfo(60000, 0));
        Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        shadowOf(gallery.getListView()).performItemClick(Arrays.asList(Gallery.SCREENS).indexOf(station));
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(station.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(station, intent).setup().get();
        drain();
        return activity;
    }

    /** Hands each service start to its service, as the system would, until none is left. */
    private void drain() {
        idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(AudioService.class.getName())) {
                audio.onStartCommand(intent, 0, 1);
            } else if (name.endsWith("_PlaylistManager")) {
                try {
                    Class<? extends IntentService> type = Class.forName(name).asSubclass(IntentService.class);
                    IntentService manager = Robolectric.buildIntentService(type, intent).create().get();
                    Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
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

    /** Plays the live stream row, then Pause and Stop act on the service. */
    private void playPauseStop(Activity activity) {
        assertTrue(((android.app.ListActivity) activity).getListAdapter().getCount() >= 2);
        shadowOf(((android.app.ListActivity) activity).getListView()).performItemClick(0);
        drain();
        assertTrue(audio.isPlaying());
        assertEquals(0, audio.getPlaylist().getCurrentIndex());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        activity.findViewById(R.id.pause).performClick();
        drain();
        assertTrue(audio.isPaused());
        activity.findViewById(R.id.stop).performClick();
        drain();
        assertTrue(audio.isStopped());
    }

    /** The text a row's Share entry (context menu group 4) sends. */
    private String shareRow(Activity activity, int row) {
        org.robolectric.fakes.RoboMenuItem item = new org.robolectric.fakes.RoboMenuItem(row);
        item.setGroupId(4);
        activity.onContextItemSelected(item);
        return shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void radio132079PlaysARowAndSharesItsTitle() {
        Radio132079 radio = open(Radio132079.class);
        playPauseStop(radio);
        assertEquals("Listening to Radio 132079 Ident", shareRow(radio, 1));
    }

    @Test
    public void radio132080PlaysARowAndSharesItsTitle() {
        Radio132080 radio = open(Radio132080.class);
        playPauseStop(radio);
        assertEquals("Listening to Radio 132080 Ident", shareRow(radio, 1));
    }
}
