package com.mivorio.dev254572.app515672;

/**
 * Shows the playback position in the seek bar and the time view, again every second while
 * playing.
 */
final class Radio135870PositionUpdater implements Runnable {
	/**
	 * Held so each run reads the current service, seek bar and time view rather than copies taken
	 * at construction.
	 */
	final Radio135870 radio;

	Radio135870PositionUpdater(Radio135870 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// Without a bound service there is no position, and returning here also ends the repeating
		// loop.
		if (radio.audioService == null) {
			return;
		}
		int position = radio.audioService.getPosition();
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(position);
		}
		// -1 means there is no position.
		Radio135870.showTimeText(radio, position != -1 ? Radio135870.formatTime(position) : "0:00");
		// Reposts itself one second later only while playing, so the loop stops by itself once
		// playback pauses or stops.
		if (radio.audioService.isPlaying() && radio.timeView != null) {
			radio.timeView.postDelayed(radio.positionUpdater, 1000);
		}
	}
}
