/*
 * Progress tick: reads the service position, shows it on the seek bar and time label, and reposts
 * radio.progressRunnable after 1000 ms while the service is playing. The loop stops when playback
 * stops or when the service is gone.
 */
package com.mivorio.dev254572.app515672;

final class Radio135871ProgressUpdateRunnable implements Runnable {
    public final void run() {
        if(this.radio.audioService != null) {
            if(this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 still goes to the seek bar unchanged, but the label shows
                // "0:00" instead of a formatted time.
                if(position != -1) {
                    this.radio.seekBar.setProgress(position);
                    Radio135871.setTimeText(this.radio, Radio135871.formatTime(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    Radio135871.setTimeText(this.radio, "0:00");
                }

                if(this.radio.audioService.isPlaying()) {
                    // This reposts radio.progressRunnable, not this instance, and uses the seek
                    // bar's view handler.
                    this.radio.seekBar.postDelayed(this.radio.progressRunnable, 1000L);
                }
            } else {
                int time = this.radio.audioService.getPosition();
                if(time != -1) {
                    Radio135871.setTimeText(this.radio, Radio135871.formatTime(time));
                } else {
                    Radio135871.setTimeText(this.radio, "0:00");
                }

                if(this.radio.audioService.isPlaying()) {
                    // Without a seek bar the repost goes through currentTimeView, which must be
                    // non-null in this branch.
                    this.radio.currentTimeView.postDelayed(this.radio.progressRunnable, 1000L);
                }
            }
        }

    }

    Radio135871ProgressUpdateRunnable(Radio135871 radio) {
        this.radio = radio;
    }

    final Radio135871 radio;
}
