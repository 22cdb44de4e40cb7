/*
 * Replaces dialog 3 with dialog 2 once track metadata is ready. It removes dialog 3, copies the
 * item and its metadata into the activity through applyTrackMetadata, sets showingTrackInfo, shows
 * dialog 2 and logs one analytics event.
 */
package com.mivorio.dev254572.app515672;

final class Radio135584TrackInfoDialogRunnable implements Runnable {
    final AudioItem audioItem;
    final TrackMetadata trackInfo;
    final Radio135584 radio;

    Radio135584TrackInfoDialogRunnable(Radio135584 radio, AudioItem audioItem, TrackMetadata trackMetadata) {
        this.radio = radio;
        this.audioItem = audioItem;
        this.trackInfo = trackMetadata;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.applyTrackMetadata(this.audioItem, this.trackInfo);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        // The event label depends only on isNewUrl for the item's URI: true logs the valid label
        // and false the invalid one.
        if (this.radio.isNewUrl(this.audioItem.getUri())) {
            Analytics.trackEvent("Radio", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.trackEvent("Radio", "Show Track Info", "Invalid 7.html");
        }
    }
}
