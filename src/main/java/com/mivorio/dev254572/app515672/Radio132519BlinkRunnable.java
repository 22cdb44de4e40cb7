/*
 * Toggles Radio132519's current-time label between visible and invisible on each run, giving one
 * blink step; nothing happens while the label is null.
 */
package com.mivorio.dev254572.app515672;

import android.view.View;

final class Radio132519BlinkRunnable
  implements Runnable
{
  final Radio132519 radio;

  Radio132519BlinkRunnable(Radio132519 radio)
  {
    this.radio = radio;
  }

  public final void run()
  {
    if (this.radio.timeCurrentView != null)
    {
      if (this.radio.timeCurrentView.getVisibility() != View.VISIBLE)
        this.radio.timeCurrentView.setVisibility(View.VISIBLE);
      else
        this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
    }
  }
}
