/*
 * Closes dialog 3, stores the item and its fetched metadata through setTrackInfo, shows dialog 2
 * with showingTrackInfo set, and logs a track info event.
 */
package com.mivorio.dev254572.app515672;

final class Radio135585TrackInfoReadyRunnable implements Runnable {
    final Radio135585 radio;
    final AudioItem item;
    final TrackMetadata source;

    Radio135585TrackInfoReadyRunnable(Radio135585 radio, AudioItem item, TrackMetadata source) {
        this.radio = radio;
        this.item = item;
        this.source = source;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);

        radio.setTrackInfo(item, source);
        radio.showingTrackInfo = true;
        radio.showDialog(2);


        // The label follows isNewHtml for the item's URI: true logs the valid label and false the
        // invalid one.
        if (radio.isNewHtml(item.getUri())) {
            Analytics.trackEvent("Radio", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.trackEvent("Radio", "Show Track Info", "Invalid 7.html");
        }
    }
}
