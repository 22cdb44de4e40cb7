package com.mivorio.dev254572.app515672;

/**
* Shows the track info dialog of a live stream once its metadata is in.
*/
final class Radio135953TrackInfoRunnable implements Runnable {
  final Radio135953 radio;
  final AudioItem item;
  final TrackMetadata metadata;

  Radio135953TrackInfoRunnable(Radio135953 radio, AudioItem item, TrackMetadata metadata) {
    this.radio = radio;
    this.item = item;
    this.metadata = metadata;
  }

  @Override
  public final void run() {
    // Dialog 3 (getting track info) is closed before dialog 2 opens.
    radio.removeDialog(3);
    // Metadata is applied before showDialog, so dialog 2 shows this item.
    Radio135953.applyTrackMetadata(radio, item, metadata);
    radio.showingTrackInfo = true;
    radio.showDialog(2);
    // checkNewMetadata only picks the analytics label; the dialog opens either way.
    if (Radio135953.checkNewMetadata(radio, item.getUri())) {
      Analytics.trackEvent("Radio", "Show Track Info", "Valid 7.html");
    } else {
      Analytics.trackEvent("Radio", "Show Track Info", "Invalid 7.html");
    }
  }
}
