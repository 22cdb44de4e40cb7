/*
 * Shows the service's playback position on Radio135583 on each run and posts radio.timeUpdater
 * again after 1000 ms while the service reports playing, so the updates end once playback stops or
 * pauses. The position goes to the seek bar when there is one, and to the time text in every case.
 * When there is no seek bar, the repost goes through timeCurrentView.
 */
package com.mivorio.dev254572.app515672;

final class Radio135583ProgressUpdateRunnable implements Runnable {
    final Radio135583 radio;

    Radio135583ProgressUpdateRunnable(Radio135583 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int time = this.radio.audioService.getPosition();
                if (time != -1) {
                    this.radio.seekBar.setProgress(time);
                    this.radio.setTimeText(TimeFormat.formatDuration(time));
                } else {
                    // The seek bar still receives -1 here; only the text is reset to 0:00.
                    this.radio.seekBar.setProgress(time);
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.timeUpdater, 1000);
                }
            } else {
                int time2 = this.radio.audioService.getPosition();
                if (time2 != -1) {
                    this.radio.setTimeText(TimeFormat.formatDuration(time2));
                } else {
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.timeCurrentView.postDelayed(this.radio.timeUpdater, 1000);
                }
            }
        }
    }
}
