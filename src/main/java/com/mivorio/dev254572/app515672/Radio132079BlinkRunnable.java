package com.mivorio.dev254572.app515672;

import android.view.View;

/**
 * Toggles the time label each run so that repeated posting makes it blink.
 */
final class Radio132079BlinkRunnable
  implements Runnable
{
  final Radio132079 radio;

  Radio132079BlinkRunnable(Radio132079 paramRadio132079)
  {
    this.radio = paramRadio132079;
  }

  public final void run()
  {
    if (this.radio.timeCurrent != null)
    {
      if (this.radio.blinkVisible)
        this.radio.timeCurrent.setVisibility(View.VISIBLE);
      else
        this.radio.timeCurrent.setVisibility(View.INVISIBLE);
      Radio132079 localRadio132079 = this.radio;
      boolean bool = !this.radio.blinkVisible;
      localRadio132079.blinkVisible = bool;
    }
  }
}
