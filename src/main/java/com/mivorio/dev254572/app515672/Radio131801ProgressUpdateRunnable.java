/*
 * Updates a Radio131801 screen's seek bar and current-time text from the audio service's position,
 * then posts positionUpdater again after 1000 ms while playback continues. Without a seek bar only
 * the text is written, and the repeat is posted on currentTimeView.
 */
package com.mivorio.dev254572.app515672;

final class Radio131801ProgressUpdateRunnable implements Runnable {
    final Radio131801 activity;
    Radio131801ProgressUpdateRunnable(Radio131801 activity) {
        this.activity=activity;
    }

    @Override
    public final void run() {
        if (activity.audioService!=null) {
            if (activity.seekBar!=null) {
                int position = activity.audioService.getPosition();
                // -1 from getPosition is treated as no position: the text shows 0:00, though the
                // seek bar is still set to -1.
                if (position!=-1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormat.formatDuration(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }
                // Once playback stops, nothing is posted again, so the updates end until something
                // posts positionUpdater anew.
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000);
            } else {
                int position=activity.audioService.getPosition();
                if (position!=-1)
                    activity.setCurrentTime(TimeFormat.formatDuration(position));
                else
                    activity.setCurrentTime("0:00");
                // This path relies on currentTimeView to post the repeat.
                if (activity.audioService.isPlaying())
                    activity.currentTimeView.postDelayed(activity.positionUpdater, 1000);
            }
        }
    }
}
