/*
 * Each run shows or hides the current-time view by blinkVisible and then flips the flag, so
 * repeated runs make it blink.
 */
package com.mivorio.dev254572.app515672;

import android.view.View;

final class Radio132079BlinkRunnable
  implements Runnable
{
  final Radio132079 radio;

  Radio132079BlinkRunnable(Radio132079 radio)
  {
    this.radio = radio;
  }

  public final void run()
  {
    if (this.radio.timeCurrent != null)
    {
      if (this.radio.blinkVisible)
        this.radio.timeCurrent.setVisibility(View.VISIBLE);
      else
        this.radio.timeCurrent.setVisibility(View.INVISIBLE);
      Radio132079 radio = this.radio;
      // With no time view the flag is left unflipped, so the next run starts from the same state.
      boolean bool = !this.radio.blinkVisible;
      radio.blinkVisible = bool;
    }
  }
}
