package com.mivorio.dev254572.app515672;

/**
 * Moves Radio132518's seek bar and time label to the playing position, again every second while it
 * plays.
 */
final class PositionUpdateTask
  implements Runnable
{
  final Radio132518 radio;

  PositionUpdateTask(Radio132518 radio)
  {
    this.radio = radio;
  }

  public final void run()
  {
    // Without a service nothing is shown and the task is not reposted.
    if (this.radio.audioService != null)
    {
      int i = this.radio.audioService.getPosition();
      // A position of -1 is shown as "0:00" instead of being formatted.
      String str = i != -1 ? TimeFormat.formatDuration(i) : "0:00";
      if (this.radio.seekBar != null)
        this.radio.seekBar.setProgress(i);
      Radio132518.setTimeTextFor(this.radio, str);
      // Reposting only while playing ends the one-second loop on pause or stop.
      if ((this.radio.audioService.isPlaying()) && (this.radio.currentTimeView != null))
        this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000L);
    }
  }
}
