package com.mivorio.dev254572.app515672;

// UI-thread update for playback progress.
// Updates the SeekBar/time label and re-posts itself every second while playing.
final class ProgressUpdater implements Runnable
{
    final Radio135872 radio;

    ProgressUpdater(Radio135872 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        // Nothing to do without the service
        if(this.radio.audioService == null)
        {   return;
        }

        if(this.radio.seekBar != null)
        {
            int ms = this.radio.audioService.getPosition();
            // -1 means there is no position; the bar is still set to -1, and the label shows 0:00.
            if(ms != -1)
            {   this.radio.seekBar.setProgress(ms);
                this.radio.setTimeText(TimeFormat.formatDuration(ms));
            }
            else
            {   this.radio.seekBar.setProgress(ms);
                this.radio.setTimeText("0:00");
            }

            // Schedule the next update while playing
            if(this.radio.audioService.isPlaying())
            {   this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
            }
        }
        else
        {   // No progress bar - just update the time text
            // Without a seek bar, currentTimeView is used for posting; it is not null-checked
            // here.
            int ms = this.radio.audioService.getPosition();
            if(ms != -1)
            {   this.radio.setTimeText(TimeFormat.formatDuration(ms));
            }
            else
            {   this.radio.setTimeText("0:00");
            }

            // Keep the timer updating if playing
            if(this.radio.audioService.isPlaying())
            {   this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000);
            }
        }
    }
}
