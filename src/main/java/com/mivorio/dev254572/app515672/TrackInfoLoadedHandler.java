package com.mivorio.dev254572.app515672;

// listener for the loaded track metadata
final class TrackInfoLoadedHandler implements MetadataListener {
    final Radio132078 radio;
    final AudioItem item;

    TrackInfoLoadedHandler(Radio132078 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * A null result leaves artist, album and year empty, and only the item supplies title and
     * description.
     */
    @Override
    public final void onMetadataReady(final FileMetadata result) {
        // dismiss the "getting" dialog
        radio.removeDialog(3);
        // clear the track info
        radio.trackInfoTask = null;
        radio.pendingTrackItem = null;
        String title = item.getTitle();
        String artist;
        String album;
        String year;
        if (result != null) {
            artist = result.getArtist();
            album = result.getAlbum();
            year = result.getYear();
        } else {
            artist = "";
            album = "";
            year = "";
        }
        String shoutcast = "";
        String artwork = item.getDescription();
        // The fields are assigned before showDialog so the dialog shows the new values.
        radio.trackInfoTitle = title;
        radio.trackInfoArtist = artist;
        radio.trackInfoAlbum = album;
        radio.trackInfoYear = year;
        radio.trackInfoShoutcast = shoutcast;
        radio.trackInfoDescription = artwork;
        // set the flag to say we are showing the info
        radio.showingTrackInfo = true;
        // save the scroll position
        radio.trackInfoScrollY = 0;
        // show the new dialog
        radio.showDialog(2);
        // The label "MediaMetadata" tells this success path apart from the fallback.
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
