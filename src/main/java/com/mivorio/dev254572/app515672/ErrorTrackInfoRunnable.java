/*
 * Shows track info built from the item alone. It removes dialog 3 and clears the pending item and
 * task. It takes title and description from the item, blanks artist, album, year and Shoutcast
 * text, then shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev254572.app515672;

final class ErrorTrackInfoRunnable implements Runnable {
    final Radio135864 radio;
    final AudioItem item;

    ErrorTrackInfoRunnable(Radio135864 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);

        radio.trackInfoItem = null;
        radio.infoTask = null;
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();

        radio.showingTrackInfo = true;
        radio.showDialog(2);

        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
