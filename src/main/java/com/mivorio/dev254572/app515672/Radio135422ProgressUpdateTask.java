/*
 * Runnable that refreshes the seek bar and elapsed-time text from the audio service's position.
 * While the service is playing it reposts the activity's timeUpdater one second later, so updates
 * stop once playback is no longer playing. With no service bound it does nothing.
 */
package com.mivorio.dev254572.app515672;

final class Radio135422ProgressUpdateTask
    implements Runnable
{

    final Radio135422 radio;

    Radio135422ProgressUpdateTask(Radio135422 radio1)
    {
        radio = radio1;
    }

    public void run()
    {
        if (radio.audioService != null)
            if (radio.seekBar != null)
            {
                int i = radio.audioService.getPosition();
                // A position of -1 still goes to setProgress, but the time text is reset to 0:00
                // instead of being formatted.
                if (i != -1)
                {
                	radio.seekBar.setProgress(i);
                    radio.setTimeText(TimeFormat.formatDuration(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying())
                {
                	radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
                    return;
                }
            } else
            {
                int j = radio.audioService.getPosition();
                if (j != -1)
                    radio.setTimeText(TimeFormat.formatDuration(j));
                else
                    radio.setTimeText("0:00");
                if (radio.audioService.isPlaying())
                {
                	// Without a seek bar, the reposting is done on currentTimeView, so that view
                	// must be non-null whenever playback is running here.
                	radio.currentTimeView.postDelayed(radio.timeUpdater, 1000L);
                    return;
                }
            }
    }
}
