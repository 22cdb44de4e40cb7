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

import java.lang.reflect.Method;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A station of issue 10 as the app runs it under Robolectric: opened from the gallery, bound to a
 * real AudioService, and each service it starts run (its PlaylistManager jobs, the player actions).
 */
final class Iss10Station<T extends Activity> {
    final Application app = RuntimeEnvironment.getApplication();
    final AudioService service;
    final T activity;

    Iss10Station(Class<T> station) {
        // Every data source the player is given plays for ten seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        Intent start = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null, app, AudioService.class);
        ServiceBinder binder = (ServiceBinder) Robolectric.buildService(AudioService.class, start).create().get().onBind(start);
        service = (AudioService) binder.getService();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), binder);

        Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        ListView screens = gallery.getListView();
        shadowOf(screens).performItemClick(Arrays.asList(Gallery.SCREENS).indexOf(station));
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(station.getName(), opened.getComponent().getClassName());
        activity = Robolectric.buildActivity(station, opened).setup().get();
        pump();
    }

    /** Runs what the screen started until nothing is left: manager jobs, player actions. */
    void pump() {
        idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(AudioService.class.getName())) {
                service.onStartCommand(intent, 0, 1);
            } else if (name.endsWith("_PlaylistManager")) {
                try {
                    Class<?> type = Class.forName(name);
                    Object manager = Robolectric.buildService(type.asSubclass(android.app.Service.class), intent).create().get();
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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    ListView list() {
        return ((android.app.ListActivity) activity).getListView();
    }

    /** Plays the row through the service, then pauses and stops it with the screen's buttons. */
    void playPauseStop(int row, String title) {
        shadowOf(list()).performItemClick(row);
        pump();
        assertTrue(service.isPlaying());
        assertEquals(title, service.getCurrentItem().getTitle());
        activity.findViewById(R.id.pause).performClick();
        pump();
        assertTrue(service.isPaused());
        activity.findViewById(R.id.stop).performClick();
        pump();
        assertTrue(service.isStopped());
    }
}
