/*
 * Each run toggles the time view between visible and invisible, so repeated posts make the time
 * label blink; it does nothing when there is no time view.
 */
package com.mivorio.dev254572.app515672;

import android.view.View;

final class Radio132520ProgressCallback
  implements Runnable
{
  final Radio132520 radio;

  Radio132520ProgressCallback(Radio132520 radio)
  {
    this.radio = radio;
  }

  public final void run()
  {
    if (this.radio.timeView != null)
    {
      if (this.radio.timeView.getVisibility() != View.VISIBLE)
        this.radio.timeView.setVisibility(View.VISIBLE);
      else
        this.radio.timeView.setVisibility(View.INVISIBLE);
    }
  }
}
