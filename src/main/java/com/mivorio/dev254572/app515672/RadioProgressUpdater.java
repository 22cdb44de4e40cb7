package com.mivorio.dev254572.app515672;

/**
 * Shows the playback position on the seek bar and in the time text, and runs again a second later
 * while playing.
 */
final class RadioProgressUpdater implements Runnable {
    final Radio131802 activity;

    RadioProgressUpdater(Radio131802 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no service nothing is shown and the loop is not rescheduled.
        if (activity.audioService != null) {
            int position = activity.audioService.getPosition();
            if (activity.progressBar != null) {
                activity.progressBar.setProgress(position);
            }
            // A position of -1 (nothing loaded) shows "0:00".
            activity.setTimeText(position != -1 ? TimeFormat.formatDuration(position) : "0:00");
            // The next run is posted on the time text view, so a missing view or a stop in
            // playback ends the one-second loop.
            if (activity.audioService.isPlaying() && activity.timeCurrentText != null) {
                activity.timeCurrentText.postDelayed(activity.progressUpdater, 1000);
            }
        }
    }
}
