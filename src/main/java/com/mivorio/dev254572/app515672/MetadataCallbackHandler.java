/*
 * Receives file metadata for an audio item, copies it into the radio's track-info fields, closes
 * dialog 3, shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev254572.app515672;

final class MetadataCallbackHandler implements MetadataListener {
    final AudioItem audioItem;
    final Radio135583 radio;

    MetadataCallbackHandler(Radio135583 radio, AudioItem audioItem) {
        this.radio = radio;
        this.audioItem = audioItem;
    }

    @Override
    public final void onMetadataReady(FileMetadata metadata) {
        this.radio.removeDialog(3);
        this.radio.pendingItem = null;
        this.radio.trackInfoTitle = this.audioItem.getTitle();
        // Null metadata sets artist, album and year to empty strings, so values from an earlier
        // track are never shown.
        if (metadata != null) {
            this.radio.trackInfoArtist = metadata.getArtist();
            this.radio.trackInfoAlbum = metadata.getAlbum();
            this.radio.trackInfoYear = metadata.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // The Shoutcast field is always cleared here, and the item's URI fills the description.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.audioItem.getUri();
        this.radio.showingTrackInfo = true;
        // Clearing fetchTask and pendingItem marks the request as finished before the dialog
        // opens.
        this.radio.fetchTask = null;
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
