package com.mivorio.dev254572.app515672;

import android.widget.ScrollView;

/**
 * Scrolls Radio132519's track-info text back to its saved offset once the view is laid out.
 */
final class Radio132519ScrollToBottomRunnable
  implements Runnable
{
  final Radio132519 radio;
  final ScrollView scrollView;

  Radio132519ScrollToBottomRunnable(Radio132519 radio, ScrollView scrollView)
  {
    this.radio = radio;
    this.scrollView = scrollView;
  }

  public final void run()
  {
    // trackInfoScrollY is read when this runs, not when it is posted, so the latest saved offset
    // is used.
    this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
