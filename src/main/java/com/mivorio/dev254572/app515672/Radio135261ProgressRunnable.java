/*
 * Refreshes the elapsed-time text, and the seek bar when present, from the service position,
 * showing "0:00" when the position is -1. While playing it reposts itself every 1000 ms on the
 * seek bar or, without one, on currentTimeView.
 */
package com.mivorio.dev254572.app515672;

final class Radio135261ProgressRunnable implements Runnable {
	final Radio135261 radio;

	Radio135261ProgressRunnable(Radio135261 activity) {
		this.radio = activity;
	}

	public void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int progress = radio.audioService.getPosition();
				if (progress != -1) {
					radio.seekBar.setProgress(progress);
					radio.setTimeText(TimeFormat.formatDuration(progress));
				} else {
					radio.seekBar.setProgress(progress);
					radio.setTimeText("0:00");
				}
				// Keep updating if we're playing.
				if (radio.audioService.isPlaying()) {
					// Posting stops once playback stops, so something else must post it again on
					// resume.
					radio.seekBar.postDelayed(radio.progressRunnable, 1000);
				}
			} else {
				int progress = radio.audioService.getPosition();
				if (progress != -1) {
					radio.setTimeText(TimeFormat.formatDuration(progress));
				} else {
					radio.setTimeText("0:00");
				}
				// Keep updating if we're playing.
				if (radio.audioService.isPlaying()) {
					radio.currentTimeView.postDelayed(radio.progressRunnable, 1000);
				}
			}
		}
	}
}
