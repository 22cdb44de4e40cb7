package com.mivorio.dev254572.app515672;

/**
 * Fills the track info fields from media metadata and shows the info dialog.
 */
final class Radio135584TrackInfoCallback implements MetadataListener {
    final Radio135584 radio;
    final AudioItem item;

    Radio135584TrackInfoCallback(Radio135584 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataReady(FileMetadata metadata) {
        // Dialog 3 is removed before dialog 2 is shown below.
        radio.removeDialog(3);

        // The pending item is cleared first, so a recreated screen does not ask for it again.
        radio.pendingTrack = null;
        radio.trackInfoTitle = item.getTitle();

        // Null metadata gives empty artist, album and year instead of null strings.
        if (metadata != null) {
            // Values from non-null metadata are stored unchanged, including any null the getters
            // return.
            radio.trackInfoArtist = metadata.getArtist();
            radio.trackInfoAlbum = metadata.getAlbum();
            radio.trackInfoYear = metadata.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        // The description comes from the item, not from the metadata.
        radio.trackInfoDescription = item.getDescription();
        radio.showingTrackInfo = true;

        // The finished task is dropped before dialog 2 is shown.
        radio.trackInfoTask = null;
        radio.showDialog(2);

        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
