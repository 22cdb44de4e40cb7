package com.mivorio.dev254572.app515672;

/**
 * Shows the playback position on the seek bar and in the time text, and runs again a second later
 * while playing.
 */
final class Radio132077ProgressRunnable implements Runnable {
    final Radio132077 activity;

    Radio132077ProgressRunnable(Radio132077 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no service nothing is updated and nothing is posted again, so the repeating chain
        // ends here.
        if (activity.audioService != null) {
            int position = activity.audioService.getPosition();
            if (activity.seekBar != null) {
                activity.seekBar.setProgress(position);
            }
            // A position of -1 (nothing loaded) shows "0:00".
            activity.setTimeText(position != -1 ? TimeFormat.formatDuration(position) : "0:00");
            if (activity.audioService.isPlaying() && activity.timeCurrentView != null) {
                // Posts itself again only while playing. After a pause or stop the chain ends and
                // has to be posted again from elsewhere.
                activity.timeCurrentView.postDelayed(activity.progressRunnable, 1000);
            }
        }
    }
}
