/*
 * Scrolls the given ScrollView back to the vertical offset stored on the radio, with the
 * horizontal offset fixed at 0.
 */
package com.mivorio.dev254572.app515672;

import android.widget.ScrollView;

final class ScrollRunnable
  implements Runnable
{
  final Radio132079 radio;
  final ScrollView scrollView;

  ScrollRunnable(Radio132079 radio, ScrollView scrollView)
  {
    this.radio = radio;
    this.scrollView = scrollView;
  }

  public final void run()
  {
    // The offset is read from the radio when this runs, not when it is constructed, so later
    // changes to it still apply.
    this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
