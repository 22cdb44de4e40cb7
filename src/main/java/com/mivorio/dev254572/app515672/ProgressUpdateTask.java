package com.mivorio.dev254572.app515672;

// updates the playback progress while playing
final class ProgressUpdateTask implements Runnable {
    final Radio132078 radio;

    ProgressUpdateTask(Radio132078 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // if the service is bound
        if (radio.audioService != null) {
            // if there is a time slider
            if (radio.seekBar != null) {
                // update the progress
                final int value = radio.audioService.getPosition();
                // A position of -1 shows "0:00" and not formatted time. The same -1 is passed on
                // to the seek bar.
                if (value != -1) {
                    radio.seekBar.setProgress(value);
                    radio.setTimeText(Radio132078.formatTime(value));
                } else {
                    radio.seekBar.setProgress(value);
                    radio.setTimeText("0:00");
                }
                // if currently playing
                if (radio.audioService.isPlaying()) {
                    // trigger the event again
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000);
                }
            } else {
                // update the progress
                final int value = radio.audioService.getPosition();
                if (value != -1) {
                    radio.setTimeText(Radio132078.formatTime(value));
                } else {
                    radio.setTimeText("0:00");
                }
                // if currently playing
                if (radio.audioService.isPlaying()) {
                    // trigger the event again
                    radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000);
                }
            }

        }
    }
}
