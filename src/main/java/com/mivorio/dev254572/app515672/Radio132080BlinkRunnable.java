/*
 * Each run shows or hides Radio132080's time view according to blinkVisible, then inverts that
 * flag, so repeated runs alternate; with no time view the flag is left unchanged.
 */
package com.mivorio.dev254572.app515672;

import android.view.View;

final class Radio132080BlinkRunnable
  implements Runnable
{
  final Radio132080 radio;

  Radio132080BlinkRunnable(Radio132080 radio)
  {
    this.radio = radio;
  }

  public final void run()
  {
    if (this.radio.timeView != null)
    {
      if (this.radio.blinkVisible)
        this.radio.timeView.setVisibility(View.VISIBLE);
      else
        this.radio.timeView.setVisibility(View.INVISIBLE);
      Radio132080 radio = this.radio;
      boolean bool = !this.radio.blinkVisible;
      radio.blinkVisible = bool;
    }
  }
}
