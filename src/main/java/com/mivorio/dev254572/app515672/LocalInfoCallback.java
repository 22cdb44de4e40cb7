package com.mivorio.dev254572.app515672;

/**
 * Fills the track info fields from media metadata and shows the info dialog.
 */
final class LocalInfoCallback implements MetadataListener {
    final Radio135585 radio;
    final AudioItem item;

    LocalInfoCallback(Radio135585 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataReady(TrackMetadata2 metadata) {
        radio.removeDialog(3);

        // Fields are reset first so nothing from an earlier track is left over.
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();

        // Null metadata gives empty artist, album and year instead of null strings.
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

        // Any open info view is dismissed before dialog 2 is shown again, so it appears with the
        // new fields.
        radio.trackInfoTask = null;
        radio.showDialog(2);

        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
