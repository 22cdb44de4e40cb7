package com.mivorio.dev254572.app515672;

/**
 * Shows the track info dialog on the UI thread once the stream metadata is in.
 */
final class ItemMetadataRunnable implements Runnable {
    final Radio132524 radio;
    final AudioItem item;
    final TrackMetadata metadata;

    ItemMetadataRunnable(Radio132524 radio, AudioItem item, TrackMetadata metadata) {
        this.radio = radio;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        // The progress dialog goes first, so the two never appear together.
        radio.removeDialog(3);
        radio.applyTrackMetadata(item, metadata);
        radio.showingTrackInfoFlag = true;
        radio.showDialog(2);
        // Only the analytics label depends on the page check; the dialog opens either way.
        if (radio.isNewHtml(item.getUri())) {
            Analytics.trackEvent("Radio", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.trackEvent("Radio", "Show Track Info", "Invalid 7.html");
        }
    }
}
