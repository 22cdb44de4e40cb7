/*
 * Fills the Radio135943 screen's track info fields from a file's tags. It clears the finished
 * loader and the pending item, and swaps dialog 3 for dialog 2.
 */
package com.mivorio.dev254572.app515672;

/**
 * Receives the tags of a file and shows the track info dialog.
 */
final class Radio135943MetadataListener implements MetadataListener {
    final Radio135943 radio;
    final AudioItem item;

    Radio135943MetadataListener(Radio135943 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataReady(FileMetadata metadata) {
        radio.removeDialog(3);
        radio.trackInfoLoader = null;
        radio.trackInfoTitle = item.getTitle();
        // Null metadata still opens the dialog, with artist, album and year blank. The Shoutcast
        // field is always blank here, and the title and description come from the item.
        if (metadata != null) {
            radio.trackInfoArtist = metadata.getArtist();
            radio.trackInfoAlbum = metadata.getAlbum();
            radio.trackInfoYear = metadata.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.showingTrackInfo = true;
        radio.pendingTrackItem = null;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
