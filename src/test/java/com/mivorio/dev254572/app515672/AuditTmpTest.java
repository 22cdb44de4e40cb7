package com.mivorio.dev254572.app515672;

import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.view.View;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuditTmpTest {
    @Test
    public void audit() {
        StringBuilder out = new StringBuilder();
        for (Class<?> c : Gallery.SCREENS) {
            if (!ListActivity.class.isAssignableFrom(c)) continue;
            StationTestSupport host = new StationTestSupport();
            try {
                ListActivity st = (ListActivity) host.open((Class) c).get();
                host.playRow(st, 0);
                boolean playing = host.service.isPlaying();
                shadowOf(st.getMainLooper()).idleFor(Duration.ofMillis(1200));
                boolean shownPlaying = st.findViewById(R.id.time_current).getVisibility() == View.VISIBLE;
                host.click(st, R.id.pause);
                boolean paused = host.service.isPaused();
                shadowOf(st.getMainLooper()).idleFor(Duration.ofMillis(ProgressIndicator.BLINK_INTERVAL));
                boolean hidden1 = st.findViewById(R.id.time_current).getVisibility() != View.VISIBLE;
                shadowOf(st.getMainLooper()).idleFor(Duration.ofMillis(ProgressIndicator.BLINK_INTERVAL));
                boolean hidden2 = st.findViewById(R.id.time_current).getVisibility() != View.VISIBLE;
                host.click(st, R.id.stop);
                boolean stopped = host.service.isStopped();
                boolean shownStopped = st.findViewById(R.id.time_current).getVisibility() == View.VISIBLE;
                out.append(c.getSimpleName()).append(" play=").append(playing).append(" shownPlaying=").append(shownPlaying)
                   .append(" paused=").append(paused).append(" blink=").append(hidden1).append('/').append(hidden2)
                   .append(" stopped=").append(stopped).append(" shownStopped=").append(shownStopped).append('\n');
            } catch (Throwable t) {
                out.append(c.getSimpleName()).append(" EXC ").append(t).append('\n');
            }
        }
        System.out.println("AUDIT\n" + out);
    }
}
