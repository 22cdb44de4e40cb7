/*
 * Shows the audio service's position on the seek bar and time text. While playing, it posts the
 * activity's progressUpdater again one second later, so updates continue until playback stops.
 */
package com.mivorio.dev254572.app515672;

final class Radio132079ProgressUpdater
  implements Runnable
{
  final Radio132079 radio;

  Radio132079ProgressUpdater(Radio132079 radio)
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
        // A position of -1 shows 0:00 while the seek bar is still given -1.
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
          this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
      }
      else
      {
        int i = this.radio.audioService.getPosition();
        if (i != -1)
          str = TimeFormat.formatDuration(i);
        else
          str = "0:00";
        this.radio.setTimeText(str);
        // Without a seek bar, the next update is posted through timeCurrent instead.
        if (this.radio.audioService.isPlaying())
          this.radio.timeCurrent.postDelayed(this.radio.progressUpdater, 1000L);
      }
    }
  }
}
