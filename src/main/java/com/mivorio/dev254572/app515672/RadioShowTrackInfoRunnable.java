/*
 * Shows track info for an item on Radio135865. It removes dialog 3, has setTrackInfo fill the
 * fields from the item and metadata, marks the info as showing and shows dialog 2. It then logs an
 * analytics label chosen by hasNewHtml on the item's URI.
 */
package com.mivorio.dev254572.app515672;

final class RadioShowTrackInfoRunnable implements Runnable {
    final Radio135865 radio;
    final AudioItem item;
    final TrackMetadata source;

    RadioShowTrackInfoRunnable(Radio135865 radio, AudioItem item, TrackMetadata source) {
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

        if (radio.hasNewHtml(item.getUri())) {
            Analytics.trackEvent("Radio", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.trackEvent("Radio", "Show Track Info", "Invalid 7.html");
        }
    }
}
