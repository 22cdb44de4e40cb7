package com.mivorio.dev254572.app515672;

import android.view.View;

/**
* Toggles the time view on each run, so the time blinks while playback is paused.
*/
final class Radio135953BlinkRunnable implements Runnable {
  final Radio135953 radio;

  Radio135953BlinkRunnable(Radio135953 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    // Visibility follows timeVisible before it flips, so runs alternate; without a view the flag
    // is kept.
    if (radio.currentTimeView != null) {
      radio.currentTimeView.setVisibility(radio.timeVisible ? View.VISIBLE : View.INVISIBLE);
      radio.timeVisible = !radio.timeVisible;
    }
  }
}
