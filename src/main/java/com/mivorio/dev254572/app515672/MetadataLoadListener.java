package com.mivorio.dev254572.app515672;

/**
 * Fills the track info fields from media metadata and shows the info dialog.
 */
final class MetadataLoadListener implements MetadataListener {
    final Radio135864 radio;
    final AudioItem item;

    MetadataLoadListener(Radio135864 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataReady(FileMetadata metadata) {
        radio.removeDialog(3);

        // The pending item is cleared first, so a recreated screen does not ask for it again.
        radio.trackInfoItem = null;
        radio.trackTitle = item.getTitle();

        // Null metadata gives empty artist, album and year instead of null strings.
        if (metadata != null) {
            radio.trackArtist = metadata.getArtist();
            radio.trackAlbum = metadata.getAlbum();
            radio.trackYear = metadata.getYear();
        } else {
            radio.trackArtist = "";
            radio.trackAlbum = "";
            radio.trackYear = "";
        }
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();
        radio.showingTrackInfo = true;

        // The finished task is dropped before dialog 2 is shown.
        radio.infoTask = null;
        radio.showDialog(2);

        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
