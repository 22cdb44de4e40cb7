package com.mivorio.dev254572.app515672;

/**
 * Shows the track info dialog of a live stream once its metadata is in.
 */
final class Radio135943ShowTrackInfoRunnable implements Runnable {
    final Radio135943 radio;
    final AudioItem item;
    final TrackMetadata metadata;

    Radio135943ShowTrackInfoRunnable(Radio135943 radio, AudioItem item, TrackMetadata metadata) {
        this.radio = radio;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        // Dialog 3 (getting track info) is closed before dialog 2 opens.
        radio.removeDialog(3);
        // Fields are filled before showDialog, so dialog 2 shows this item's metadata.
        radio.setTrackInfo(item, metadata);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        // hasNewHtml only picks the analytics label; the dialog opens either way.
        if (radio.hasNewHtml(item.getUri())) {
            Analytics.trackEvent("Radio", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.trackEvent("Radio", "Show Track Info", "Invalid 7.html");
        }
    }
}
