package com.mivorio.dev254572.app515672;

/**
* Shows the playback position in the seek bar and the time view, again every second while
* playing.
*/
final class Radio135953ProgressUpdater implements Runnable {
  final Radio135953 radio;

  Radio135953ProgressUpdater(Radio135953 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    // Without a service nothing is rescheduled, so the one-second loop ends until something posts
    // it again.
    if (radio.audioService == null) {
      return;
    }
    int position = radio.audioService.getPosition();
    if (radio.seekBar != null) {
      radio.seekBar.setProgress(position);
    }
    // -1 means there is no position.
    Radio135953.showCurrentTime(radio, position != -1 ? Radio135953.formatPosition(position) : "0:00");
    // The loop continues only while playing and while the time view exists.
    if (radio.audioService.isPlaying() && radio.currentTimeView != null) {
      radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
    }
  }
}
