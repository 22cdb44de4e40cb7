package com.mivorio.dev254572.app515672;

/**
 * Shows the track info dialog on the UI thread once the stream metadata is in.
 */
final class Radio133944TrackInfoReadyRunnable implements Runnable {
    final Radio133944 radio;
    final AudioItem item;
    final TrackMetadata metadata;

    Radio133944TrackInfoReadyRunnable(Radio133944 radio, AudioItem item, TrackMetadata metadata) {
        this.radio = radio;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        // The progress dialog goes first, so the two never appear together.
        radio.removeDialog(3);
        radio.applyTrackInfo(item, metadata);
        // The dialog is marked as showing before it is requested.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        // The event label depends only on differsFromLastHtml for the item's URI. The dialog is
        // shown either way.
        if (radio.differsFromLastHtml(item.getUri())) {
            Analytics.trackEvent("Radio", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.trackEvent("Radio", "Show Track Info", "Invalid 7.html");
        }
    }
}
