package com.mivorio.dev254572.app515672;

import android.widget.ScrollView;

/**
 * Scrolls Radio132080's track-info text back to its saved offset once the view is laid out.
 */
final class Radio132080ScrollToBottomRunnable
  implements Runnable
{
  final Radio132080 radio;
  final ScrollView scrollView;

  Radio132080ScrollToBottomRunnable(Radio132080 paramRadio132080, ScrollView paramScrollView)
  {
    this.radio = paramRadio132080;
    this.scrollView = paramScrollView;
  }

  public final void run()
  {
    this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
