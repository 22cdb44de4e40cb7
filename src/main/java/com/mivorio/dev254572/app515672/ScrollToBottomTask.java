package com.mivorio.dev254572.app515672;

import android.widget.ScrollView;

/**
 * Scrolls Radio132518's track-info text back to its saved offset once the view is laid out.
 */
final class ScrollToBottomTask
  implements Runnable
{
  final Radio132518 radio;
  final ScrollView scrollView;

  ScrollToBottomTask(Radio132518 radio, ScrollView scrollView)
  {
    this.radio = radio;
    this.scrollView = scrollView;
  }

  public final void run()
  {
    // Only the vertical offset is restored, and ScrollView clamps it to the content height.
    this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
