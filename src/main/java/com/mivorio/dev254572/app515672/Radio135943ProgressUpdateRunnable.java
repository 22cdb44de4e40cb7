package com.mivorio.dev254572.app515672;

/**
 * Shows the playback position in the seek bar and the time view, again every second while
 * playing.
 */
final class Radio135943ProgressUpdateRunnable implements Runnable {
    final Radio135943 radio;

    Radio135943ProgressUpdateRunnable(Radio135943 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Without a bound service there is no position to show, and nothing is rescheduled.
        if (radio.audioService == null) {
            return;
        }
        int position = radio.audioService.getPosition();
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(position);
        }
        // -1 means there is no position.
        radio.setTimeText(position != -1 ? TimeFormat.formatDuration(position) : "0:00");
        // Rescheduling stops once playback stops or the time view is gone, which ends the
        // one-second loop.
        if (radio.audioService.isPlaying() && radio.timeView != null) {
            radio.timeView.postDelayed(radio.progressUpdater, 1000);
        }
    }
}
