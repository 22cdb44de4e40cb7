/*
 * Shows fetched track info for an audio item by closing dialog 3, storing the item and metadata on
 * the radio, marking the info as showing, opening dialog 2 and logging an analytics event.
 */
package com.mivorio.dev254572.app515672;

final class TrackInfoDialogRunnable implements Runnable {
    final AudioItem audioItem;
    final TrackMetadata trackInfo;
    final Radio135583 radio;

    TrackInfoDialogRunnable(Radio135583 radio, AudioItem audioItem, TrackMetadata trackMetadata) {
        this.radio = radio;
        this.audioItem = audioItem;
        this.trackInfo = trackMetadata;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.setTrackInfo(this.audioItem, this.trackInfo);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        // The event label depends on differsFromLast for the item's URI, with true logging the
        // valid label and false the invalid one.
        if (this.radio.differsFromLast(this.audioItem.getUri())) {
            Analytics.trackEvent("Radio", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.trackEvent("Radio", "Show Track Info", "Invalid 7.html");
        }
    }
}
