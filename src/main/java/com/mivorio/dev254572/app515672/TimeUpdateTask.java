package com.mivorio.dev254572.app515672;

/**
 * Shows the played position each second while the service plays this station's playlist.
 */
final class TimeUpdateTask implements Runnable {
    final Radio135421 activity;

    TimeUpdateTask(Radio135421 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Nothing is reposted when another playlist plays, so the updates stop until something
        // posts timeUpdater again.
        if (activity.isPlayingPlaylist()) {
            // -1 means no position: the time shows "0:00".
            int position = activity.audioService.getPosition();
            if (activity.seekBar != null) {
                activity.seekBar.setProgress(position != -1 ? position : 0);
            }
            activity.setCurrentTime(position != -1 ? TimeFormat.formatDuration(position) : "0:00");
            // The task reposts itself only while audio plays, so a pause ends the loop; a null
            // currentTimeView ends it too.
            if (activity.audioService.isPlaying() && activity.currentTimeView != null) {
                activity.currentTimeView.postDelayed(activity.timeUpdater, 1000L);
            }
        }
    }
}
