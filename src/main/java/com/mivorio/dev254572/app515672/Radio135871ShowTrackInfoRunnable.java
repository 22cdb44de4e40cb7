/*
 * On run, shows the track info dialog for one item. It removes dialog 3, posts the item and its
 * TrackMetadata, prepares the dialog, sets showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev254572.app515672;

final class Radio135871ShowTrackInfoRunnable implements Runnable {
    public final void run() {
        this.radio.removeDialog(3);
        Radio135871.postTrackInfo(this.radio, this.item, this.info);
        Radio135871.prepareTrackInfoDialog(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        // Logs one analytics event whose label depends on whether isValidTrack accepts the item's
        // URI.
        if(Radio135871.isValidTrack(this.radio, this.item.getUri())) {
            Analytics.trackEvent("Radio", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.trackEvent("Radio", "Show Track Info", "Invalid 7.html");
        }

    }

    Radio135871ShowTrackInfoRunnable(Radio135871 radio, AudioItem item, TrackMetadata info) {
        this.radio = radio;
        this.item = item;
        this.info = info;
    }

    final Radio135871 radio;
    final AudioItem item;
    final TrackMetadata info;
}
