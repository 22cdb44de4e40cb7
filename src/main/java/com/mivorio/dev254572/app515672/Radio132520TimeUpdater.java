package com.mivorio.dev254572.app515672;

/**
 * Moves Radio132520's seek bar and time label to the playing position, again every second while it
 * plays.
 */
final class Radio132520TimeUpdater
  implements Runnable
{
  final Radio132520 radio;

  Radio132520TimeUpdater(Radio132520 radio)
  {
    this.radio = radio;
  }

  public final void run()
  {
    if (this.radio.audioService != null)
    {
      int i = this.radio.audioService.getPosition();
      // A position of -1 is shown as "0:00" instead of being formatted.
      String str = i != -1 ? TimeFormat.formatDuration(i) : "0:00";
      // The seek bar takes the raw value, -1 included.
      if (this.radio.seekBar != null)
        this.radio.seekBar.setProgress(i);
      Radio132520.updateTimeText(this.radio, str);
      // progressRunnable is posted again after 1000 ms only while playing and with a time view
      // present. Otherwise the repeat ends here.
      if ((this.radio.audioService.isPlaying()) && (this.radio.timeView != null))
        this.radio.timeView.postDelayed(this.radio.progressRunnable, 1000L);
    }
  }
}
