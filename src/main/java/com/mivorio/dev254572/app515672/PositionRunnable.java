package com.mivorio.dev254572.app515672;

/**
 * Shows the service's position on the seek bar and in the time text, and runs again a second
 * later while the service plays this playlist.
 */
final class PositionRunnable implements Runnable {
    final Radio131799 activity;

    PositionRunnable(Radio131799 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Nothing is shown or reposted unless the service plays this playlist, so the loop ends
        // when it changes.
        if (activity.isPlayingPlaylist()) {
            // -1 means no position: the time shows "0:00".
            int position = activity.audioService.getPosition();
            if (activity.seekBar != null) {
                activity.seekBar.setProgress(position != -1 ? position : 0);
            }
            activity.setTimeText(position != -1 ? TimeFormat.formatDuration(position) : "0:00");
            if (activity.audioService.isPlaying() && activity.timeCurrentView != null) {
                // Reposts only while playing; after a pause or stop updates stop until something
                // posts this again.
                activity.timeCurrentView.postDelayed(activity.positionUpdater, 1000L);
            }
        }
    }
}
