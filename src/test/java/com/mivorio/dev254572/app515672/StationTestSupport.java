package com.mivorio.dev254572.app515672;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays the host's part for a station test: the real AudioService answers the station's
 * bindService, the intents the app starts reach their services (AudioService, the
 * IntentServices such as the PlaylistManager), every data source plays a minute of audio, and
 * background tasks run at once.
 */
final class StationTestSupport {

    final Application app = RuntimeEnvironment.getApplication();
    final AudioService service;

    StationTestSupport() {
        // The same intent is used to create the service and to bind it, so both see this action.
        Intent bind = new Intent("com.mivorio.dev254572.app515672.audio.action.START", null, app, AudioService.class);
        service = Robolectric.buildService(AudioService.class, bind).create().get();
        // Every bindService to AudioService gets this binder, so the station talks to this one
        // service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.onBind(bind));
        // Each source lasts 60000 ms (one minute) and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // AsyncTasks then run on the calling thread, so their results are ready after one idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Taps the station's row in the gallery and starts the screen it opens, its playlist loaded. */
    <T extends Activity> ActivityController<T> open(Class<T> station) {
        Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        shadowOf(gallery.getListView()).performItemClick(Arrays.asList(Gallery.SCREENS).indexOf(station));
        ActivityController<T> controller = Robolectric.buildActivity(station,
                shadowOf(gallery).getNextStartedActivity()).setup();
        // Runs the intents the screen started during setup, such as the playlist load.
        runServices();
        return controller;
    }

    /** Taps a row of the station's list. */
    void playRow(ListActivity station, int row) {
        shadowOf(station.getListView()).performItemClick(row);
        runServices();
    }

    /** Taps a view of the station (a control). */
    void click(Activity station, int viewId) {
        station.findViewById(viewId).performClick();
        runServices();
    }

    /** Picks an item of a row's context menu (group: the station's CONTEXT_MENU_ value); true if handled. */
    boolean contextItem(Activity station, int group, int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        boolean handled = station.onContextItemSelected(item);
        runServices();
        return handled;
    }

    /** Hands each intent the app started to its service, and the results back, until none is left. */
    void runServices() {
        // Idle first, so posted work that starts services has run before the queue is read.
        ShadowLooper.idleMainLooper();
        // After each service the main looper idles again, so intents it started are handled in
        // this same loop. The loop ends only when no started intent is left.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ShadowLooper.idleMainLooper()) {
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                if (type == AudioService.class) {
                    // Every call passes flags 0 and start id 1.
                    service.onStartCommand(intent, 0, 1);
                } else if (IntentService.class.isAssignableFrom(type)) {
                    // onHandleIntent is protected, so it is called by reflection on this thread,
                    // not on the IntentService's own worker. Intents for any other service are
                    // dropped.
                    IntentService worker = Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent)
                            .create().get();
                    Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    onHandleIntent.setAccessible(true);
                    onHandleIntent.invoke(worker, intent);
                }
            } catch (ReflectiveOperationException e) {
                // InvocationTargetException is a ReflectiveOperationException, so an exception
                // thrown inside onHandleIntent also fails the test here.
                throw new AssertionError(e);
            }
        }
    }
}
