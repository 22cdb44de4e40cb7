package com.mivorio.dev254572.app515672;

import android.widget.SeekBar;

/**
 * Shows the playback position on the seek bar and time label, and posts itself again every second
 * while audio is playing.
 */
final class Radio132524TimeUpdater implements Runnable {
    final Radio132524 radio;

    Radio132524TimeUpdater(Radio132524 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no bound service nothing is updated and the loop is not rescheduled, so a later
        // post must restart it.
        if (radio.audioService != null) {
            if (radio.seekBar == null) {
                radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
            }
            int position = radio.audioService.getPosition();
            // -1 means no position; the label then shows 0:00.
            if (radio.seekBar != null) {
                radio.seekBar.setProgress(position != -1 ? position : 0);
            }
            radio.setTimeText(position != -1 ? TimeFormat.formatDuration(position) : "0:00");
            // Rescheduling stops once playback stops or pauses. It also stops while the time label
            // is null, since the post goes through that view.
            if (radio.audioService.isPlaying() && radio.timeView != null) {
                radio.timeView.postDelayed(radio.timeUpdater, 1000);
            }
        }
    }
}
