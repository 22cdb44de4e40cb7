/*
 * Scrolls the given ScrollView to x 0 and to the vertical offset in the activity's
 * trackInfoScrollY, read at the moment the task runs.
 */
package com.mivorio.dev254572.app515672;

import android.widget.ScrollView;

final class Radio135422ScrollToPositionTask
    implements Runnable
{

    final Radio135422 radio;
    final ScrollView scrollView;

    Radio135422ScrollToPositionTask(Radio135422 radio1, ScrollView scrollview)
    {
        radio = radio1;
        scrollView = scrollview;
    }

    public void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
