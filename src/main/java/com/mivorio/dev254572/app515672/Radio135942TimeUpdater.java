package com.mivorio.dev254572.app515672;

// UI-thread update of the playback position; re-posts itself every second while playing.
final class Radio135942TimeUpdater implements Runnable
{
    final Radio135942 radio;

    Radio135942TimeUpdater(Radio135942 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        // Without a service the updater stops and does not post itself again.
        if(this.radio.audioService == null)
        {   return;
        }
        int ms = this.radio.audioService.getPosition();
        if(this.radio.seekBar != null)
        {   this.radio.seekBar.setProgress(ms);
        }
        // -1 means there is no position.
        this.radio.setTimeText(ms != -1 ? Radio135942.formatTime(ms) : "0:00");
        // The chain ends once playback stops or the time view is gone; nothing here restarts it.
        if(this.radio.audioService.isPlaying() && this.radio.currentTimeView != null)
        {   this.radio.currentTimeView.postDelayed(this.radio.timeUpdater, 1000);
        }
    }
}
