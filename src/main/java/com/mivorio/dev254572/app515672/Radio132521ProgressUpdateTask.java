/*
 * Sets Radio132521's time label, and the seek bar when there is one, from the service's position.
 * It then reposts positionUpdater one second later while the service plays, so the display ticks
 * once per second.
 */
package com.mivorio.dev254572.app515672;

final class Radio132521ProgressUpdateTask implements Runnable {
	final Radio132521 radio;

	Radio132521ProgressUpdateTask(Radio132521 host) {
		radio = host;
	}

	@Override
	public void run() {
		if (radio.audioService != null) {
			// two modes: we have a seekbar or we don't but we might still get a time textview
			if (radio.seekBar != null) {
				int position = radio.audioService.getPosition();
				// A position of -1 shows 0:00, while the seek bar still receives -1 as its
				// progress.
				if (position != -1) {
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormat.formatDuration(position));
				} else {
					radio.seekBar.setProgress(position);
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
				}
			} else {
				int position = radio.audioService.getPosition();
				if (position != -1) {
					radio.setTimeText(TimeFormat.formatDuration(position));
				} else {
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
				}
			}
		}
	}

}
