/*
 * Refreshes Radio132080's elapsed-time text, and the seek bar when present, from
 * AudioService.getPosition(). While the service plays it posts radio.positionUpdater again after
 * 1000 ms, so the chain ends once playback stops.
 */
package com.mivorio.dev254572.app515672;

final class Radio132080ProgressUpdater
  implements Runnable
{
  final Radio132080 radio;

  Radio132080ProgressUpdater(Radio132080 radio)
  {
    this.radio = radio;
  }

  public final void run()
  {
    if (this.radio.audioService != null)
    {
      String str;
      if (this.radio.seekBar != null)
      {
        int k = this.radio.audioService.getPosition();
        // A position of -1 shows "0:00", but the seek bar still receives -1 on that path.
        if (k != -1)
        {
          this.radio.seekBar.setProgress(k);
          str = TimeFormat.formatDuration(k);
        }
        else
        {
          this.radio.seekBar.setProgress(k);
          str = "0:00";
        }
        this.radio.setTimeText(str);
        if (this.radio.audioService.isPlaying())
          this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
      }
      else
      {
        int i = this.radio.audioService.getPosition();
        if (i != -1)
          str = TimeFormat.formatDuration(i);
        else
          str = "0:00";
        this.radio.setTimeText(str);
        if (this.radio.audioService.isPlaying())
          this.radio.timeView.postDelayed(this.radio.positionUpdater, 1000L);
      }
    }
  }
}
