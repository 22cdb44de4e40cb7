package com.mivorio.dev254572.app515672;

/**
 * Shows the played position each second while the service plays this station's playlist.
 */
final class RadioPositionUpdater implements Runnable {
    final Radio133990 activity;

    RadioPositionUpdater(Radio133990 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // This checks isPlayingThisPlaylist rather than audioService for null, so that check must
        // imply a bound service.
        if (activity.isPlayingThisPlaylist()) {
            // -1 means no position: the time shows "0:00".
            int position = activity.audioService.getPosition();
            if (activity.seekBar != null) {
                // The seek bar gets 0 for -1 instead of a negative progress.
                activity.seekBar.setProgress(position != -1 ? position : 0);
            }
            activity.setTimeText(position != -1 ? TimeFormat.formatDuration(position) : "0:00");
            if (activity.audioService.isPlaying() && activity.timeCurrentView != null) {
                activity.timeCurrentView.postDelayed(activity.positionUpdater, 1000L);
            }
        }
    }
}
