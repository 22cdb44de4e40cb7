package com.mivorio.dev254572.app515672;

/**
 * Toggles the time label each run so that repeated posting makes it blink.
 */
final class AdProgressListener
  implements Runnable
{
  final Radio132519 radio;

  AdProgressListener(Radio132519 paramRadio132519)
  {
    this.radio = paramRadio132519;
  }

  public final void run()
  {
    if (this.radio.timeCurrentView != null)
    {
      if (this.radio.timeCurrentView.getVisibility() != 0)
        this.radio.timeCurrentView.setVisibility(0);
      else
        this.radio.timeCurrentView.setVisibility(4);
    }
  }
}
