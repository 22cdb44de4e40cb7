/*
 * Fills the Radio135943 track info fields from the item alone when its bundled file could not be
 * opened. It then swaps dialog 3 for the track info dialog 2 and records the error.
 */
package com.mivorio.dev254572.app515672;

/**
 * Shows the track info without tags after the bundled file could not be opened.
 */
final class Radio135943TrackInfoErrorRunnable implements Runnable {
    final Radio135943 radio;
    final AudioItem item;

    Radio135943TrackInfoErrorRunnable(Radio135943 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoTitle = item.getTitle();
        // Artist, album, year and stream fields are blanked so no values from an earlier lookup
        // show.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
