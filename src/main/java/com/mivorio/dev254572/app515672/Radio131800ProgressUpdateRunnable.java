/*
 * Refreshes the position display of a Radio131800 screen from audioService.getPosition() and,
 * while the service reports playing, posts the activity's progressUpdater to run again after 1000
 * ms on the seek bar or, without one, on the current-time view. A position of -1 is shown as 0:00
 * instead of being formatted.
 */
package com.mivorio.dev254572.app515672;

final class Radio131800ProgressUpdateRunnable implements Runnable {
    final Radio131800 activity;
    Radio131800ProgressUpdateRunnable(Radio131800 activity) {
        this.activity=activity;
    }

    @Override
    public final void run() {
        if (activity.audioService!=null) {
            if (activity.seekBar!=null) {
                int position = activity.audioService.getPosition();
                if (position!=-1) {
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormat.formatDuration(position));
                } else {
                    // Here the seek bar still receives -1; only the text falls back to 0:00.
                    activity.seekBar.setProgress(position);
                    activity.setTimeText("0:00");
                }
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000);
            } else {
                // Without a seek bar only the time text changes, and currentTimeView is used to
                // post the repeat.
                int position=activity.audioService.getPosition();
                if (position!=-1)
                    activity.setTimeText(TimeFormat.formatDuration(position));
                else
                    activity.setTimeText("0:00");
                if (activity.audioService.isPlaying())
                    activity.currentTimeView.postDelayed(activity.progressUpdater, 1000);
            }
        }
    }
}
