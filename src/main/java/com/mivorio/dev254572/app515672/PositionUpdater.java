package com.mivorio.dev254572.app515672;

/**
 * Runnable that refreshes the playback position once and reposts itself while audio keeps playing.
 */
final class PositionUpdater implements Runnable {

	final Radio135417 radio;

	PositionUpdater(Radio135417 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {

			// If we have a seek bar update it...
			if (radio.seekBar != null) {
				// A position of -1 still goes to the seek bar, but the text falls back to "0:00"
				// and buildTimeString is skipped.
				final int currentPosition = radio.audioService.getPosition();
				if (currentPosition != -1) {
					radio.seekBar.setProgress(currentPosition);
					radio.setTimeText(TimeFormat.formatDuration(currentPosition));
				} else {
					radio.seekBar.setProgress(currentPosition);
					radio.setTimeText("0:00");
				}

				// If we're still playing reschedule next update...
				if (radio.audioService.isPlaying()) {
					// The updater reposts itself once a second only while playing, so pausing or
					// stopping ends the loop until something posts it again.
					radio.seekBar.postDelayed(radio.positionUpdater, 1000);
				}
			}

			// Without a seek bar, update only the
			// time text and reschedule if still playing.
			else {
				final int currentPosition = radio.audioService.getPosition();
				if (currentPosition != -1) {
					radio.setTimeText(TimeFormat.formatDuration(currentPosition));
				} else {
					radio.setTimeText("0:00");
				}

				if (radio.audioService.isPlaying()) {
					// This posts through currentTimeView, so that view must be non-null whenever
					// there is no seek bar.
					radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
				}
			}
		}
	}

}
