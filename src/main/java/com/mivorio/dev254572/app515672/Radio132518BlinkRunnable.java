/*
 * Each run flips Radio132518's current time view by reading its present visibility: VISIBLE
 * becomes INVISIBLE, and anything else, GONE included, becomes VISIBLE. A null view is skipped.
 */
package com.mivorio.dev254572.app515672;

import android.view.View;

final class Radio132518BlinkRunnable
  implements Runnable
{
  final Radio132518 radio;

  Radio132518BlinkRunnable(Radio132518 radio)
  {
    this.radio = radio;
  }

  public final void run()
  {
    if (this.radio.currentTimeView != null)
    {
      if (this.radio.currentTimeView.getVisibility() != View.VISIBLE)
        this.radio.currentTimeView.setVisibility(View.VISIBLE);
      else
        this.radio.currentTimeView.setVisibility(View.INVISIBLE);
    }
  }
}
