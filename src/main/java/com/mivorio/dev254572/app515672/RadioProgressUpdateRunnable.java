/*
 * Copies the playback position into Radio135865's seek bar and current time view. While playing,
 * it reposts radio.m_progressUpdater one second later, through the seek bar or, without one,
 * through currentTimeView. The cycle ends once the service stops playing, because no further post
 * is made.
 */
package com.mivorio.dev254572.app515672;

final class RadioProgressUpdateRunnable implements Runnable {
    final Radio135865 radio;

    RadioProgressUpdateRunnable(Radio135865 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int currentPos = radio.audioService.getPosition();
                // -1 is displayed as 0:00, but the seek bar is still given -1 as its progress.
                if (currentPos != -1) {
                    radio.seekBar.setProgress(currentPos);
                    radio.setCurrentTime(TimeFormat.formatDuration(currentPos));
                } else {
                    radio.seekBar.setProgress(currentPos);
                    radio.setCurrentTime("0:00");
                }

                // The 1000 ms delay gives about one update per second while playing.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.m_progressUpdater, 1000);
                }
            } else {

                int currentPos = radio.audioService.getPosition();
                if (currentPos != -1) {
                    radio.setCurrentTime(TimeFormat.formatDuration(currentPos));
                } else {
                    radio.setCurrentTime("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.m_progressUpdater, 1000);
                }
            }
        }
    }
}
