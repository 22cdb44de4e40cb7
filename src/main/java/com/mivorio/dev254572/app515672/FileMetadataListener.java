/*
 * Runs once a file's tags are read. It clears Radio133946's pending task and item, loads the track
 * info fields, closes dialog 3 and opens dialog 2.
 */
package com.mivorio.dev254572.app515672;

/**
 * Fills the track info fields from a file's tags and shows the info dialog.
 */
final class FileMetadataListener implements MetadataListener {
    final Radio133946 radio;
    final AudioItem item;

    FileMetadataListener(Radio133946 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataReady(FileMetadata metadata) {
        radio.pendingTask = null;
        radio.pendingItem = null;
        // Dialog 3 is removed before dialog 2 is shown, so the two are never open together.
        radio.removeDialog(3);
        radio.trackInfoTitle = item.getTitle();
        // Null metadata leaves artist, album and year as empty strings rather than null; the
        // Shoutcast field is always blanked here.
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
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
