/*
 * Updates Radio135584's seek bar and time label from the audio service's position, and posts
 * itself again one second later for as long as the service reports playing. Without a seek bar
 * only the label is updated, and the time view carries the repost.
 */
package com.mivorio.dev254572.app515672;

final class PlaybackProgressUpdater implements Runnable {
    final Radio135584 radio;

    PlaybackProgressUpdater(Radio135584 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int currentPos = radio.audioService.getPosition();
                // A position of -1 shows 0:00 instead of a formatted time, while the bar still
                // receives -1.
                if (currentPos != -1) {
                    radio.seekBar.setProgress(currentPos);
                    radio.setTimeText(TimeFormat.formatDuration(currentPos));
                } else {
                    radio.seekBar.setProgress(currentPos);
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // Once playback stops, no repost happens and the loop ends until something
                    // posts the updater again.
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                }
            } else {

                int currentPos = radio.audioService.getPosition();
                if (currentPos != -1) {
                    radio.setTimeText(TimeFormat.formatDuration(currentPos));
                } else {
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
                }
            }
        }
    }
}
