package com.mivorio.dev254572.app515672;

/**
 * Runnable that advances the seek bar progress during playback.
 * Reposts itself every second while playing to update the
 * progress slider and current time text display.
 */
final class Radio135416ProgressUpdater implements Runnable {
    
    final Radio135416 radio;
    
    // Stores the radio reference
    Radio135416ProgressUpdater(Radio135416 host) {
        this.radio = host;
    }
    
    // Updates seek bar progress and time display
    @Override
    public final void run() {
        // Without a bound service nothing is updated and the runnable is not posted again, which
        // ends the update cycle.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 means none is known; the time shows 0:00 while the raw -1 is
                // still passed to the seek bar.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormat.formatDuration(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                // The runnable only reposts itself while the service is playing; after a pause or
                // stop it must be posted again from outside.
                if (radio.audioService.isPlaying()) {
                    // Posting through the seek bar runs the next update on the UI thread about
                    // 1000 ms later.
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                }
            } else {

                // Same handling as above for a screen without a seek bar; only the time text
                // changes.
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setTimeText(TimeFormat.formatDuration(position));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // With no seek bar, the time view's handler is used for reposting, so the time
                    // view must not be null here.
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
                }
            }
        }
    }
}
