package com.mivorio.dev254572.app515672;

/**
 * Shows the track info dialog on the UI thread once the stream metadata is in.
 */
final class Radio133945ShowTrackInfoRunnable implements Runnable {
    final Radio133945 radio;
    final AudioItem item;
    final TrackMetadata metadata;

    Radio133945ShowTrackInfoRunnable(Radio133945 radio, AudioItem item, TrackMetadata metadata) {
        this.radio = radio;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        // The progress dialog goes first, so the two never appear together.
        radio.removeDialog(3);
        // The metadata is applied before dialog 2 is shown, so the dialog is built from the new
        // fields.
        Radio133945.applyTrackMetadata(radio, item, metadata);
        // This flag is set before showing. The OK and cancel listeners clear it again.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        // The analytics label depends only on hasNewHtml for this item's URI.
        if (radio.hasNewHtml(item.getUri())) {
            Analytics.trackEvent("Radio", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.trackEvent("Radio", "Show Track Info", "Invalid 7.html");
        }
    }
}
